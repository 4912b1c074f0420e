package com.cs.bd.infoflow.sdk.core.data.loader;

import java.util.List;

/** The answer of a load, on the main thread. */
public interface InfoCallback<T> {
    /**
     * @param items       the page's items: fresh ones, or the cached ones when the request failed
     * @param success     whether the server answered with items
     * @param fromNetwork whether the items came from the server rather than the cache
     */
    void onLoadFinish(List<T> items, boolean success, boolean fromNetwork);
}
