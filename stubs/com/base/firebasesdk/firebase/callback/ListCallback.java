// Stand-in for the maker's push SDK layer (com.base.firebasesdk.firebase), of which the first commit holds no file.
package com.base.firebasesdk.firebase.callback;

import java.util.List;

public interface ListCallback<T> {
    void onSuccess(List<T> list);

    void onFailure(Exception e);
}
