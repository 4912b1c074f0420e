package com.cs.bd.infoflow.sdk.core.data.bean;

import java.util.Collections;
import java.util.List;

/**
 * A page load's answer as the feed adapter takes it: the loader's answer, with no items when the
 * request failed (the adapter keeps what it shows), and whether the server's answer was read (an
 * answer with no new items then counts as "already the latest", not as a network error).
 */
public interface InfoCallback extends com.cs.bd.infoflow.sdk.core.data.loader.InfoCallback<InfoItem> {

    void onLoaded(List items, boolean success, boolean hasData);

    @Override
    default void onLoadFinish(List<InfoItem> items, boolean success, boolean fromNetwork) {
        List<InfoItem> loaded = success && items != null ? items : Collections.<InfoItem>emptyList();
        onLoaded(loaded, success, success && fromNetwork);
    }
}
