/*
 * Fans one AdRequester's events out to its listeners. Each notify method passes the same requester
 * to each listener in turn.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners of one AdRequester, each told of every event in the order added. */
class AdListenerSet {
    /**
     * A copy-on-write list lets a listener add listeners or call clear during a notify without an
     * error. That loop still reaches every listener that was present when it began.
     */
    private final List<AdRequester.Listener> listeners = new CopyOnWriteArrayList<>();

    void add(AdRequester.Listener listener) {
        // Null is ignored, and so is a listener that is equal to one already held, so each is told
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void clear() {
        listeners.clear();
    }

    void notifyLoaded(AdRequester requester) {
        for (AdRequester.Listener listener : listeners) {
            listener.onLoaded(requester);
        }
    }

    void notifyFailed(AdRequester requester) {
        for (AdRequester.Listener listener : listeners) {
            listener.onFailed(requester);
        }
    }

    void notifyClicked(AdRequester requester) {
        for (AdRequester.Listener listener : listeners) {
            listener.onClicked(requester);
        }
    }

    void notifyClosed(AdRequester requester) {
        for (AdRequester.Listener listener : listeners) {
            listener.onClosed(requester);
        }
    }

    void notifyShowed(AdRequester requester) {
        for (AdRequester.Listener listener : listeners) {
            listener.onShowed(requester);
        }
    }
}
