// Stand-in for the maker's push SDK layer (com.base.firebasesdk.firebase), of which the first commit holds no file.
package com.base.firebasesdk.firebase.callback;

public interface ResultCallback {
    void onSuccess(String msg);

    void onFailure(Exception e);
}
