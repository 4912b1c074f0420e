package com.cs.bd.infoflow.sdk.core.util;

/** One result handed back, on the main thread. */
public interface ResultCallback<T> {
    void onResult(T result);
}
