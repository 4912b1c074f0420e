// Stand-in for the maker's push SDK layer (com.base.firebasesdk.firebase), which no registry serves and of which the project holds no source.
package com.base.firebasesdk.firebase.callback;

import java.util.List;

public interface ListCallback<T> {
    void onSuccess(List<T> list);

    void onFailure(Exception e);
}
