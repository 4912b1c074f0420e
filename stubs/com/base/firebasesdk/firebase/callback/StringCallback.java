// Stand-in for the maker's push SDK layer (com.base.firebasesdk.firebase), which no registry serves and of which the project holds no source.
package com.base.firebasesdk.firebase.callback;

public interface StringCallback {
    void onSuccess(String msg);

    void onFailure(Exception e);
}
