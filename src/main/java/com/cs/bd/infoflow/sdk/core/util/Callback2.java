package com.cs.bd.infoflow.sdk.core.util;

/** A listener handed one value. */
public interface Callback2<T> {
    void onCall(T data);
}
