/*
 * Keeps at most one listener and forwards each ratio change to it unchanged; with no listener set,
 * a notification is dropped.
 */
package com.video.master.function.edit.ratio;

import android.content.Context;

/**
 * Forwards ratio-change events to a registered listener.
 */
public class RatioNotifier {

    /** Receives ratio changes. */
    public interface RatioListener {
        void onRatioChanged(int horizontalRatio, int verticalRatio);
    }

    /**
     * Replaced on each setListener call; null means notifications go nowhere.
     */
    private RatioListener listener;
    private Context appContext;

    public RatioNotifier(Context context) {
        // Stores the application context rather than the passed context.
        appContext = context.getApplicationContext();
    }

    public void notifyRatioChanged(int horizontalRatio, int verticalRatio) {
        if (listener != null) {
            listener.onRatioChanged(horizontalRatio, verticalRatio);
        }
    }

    public void setListener(RatioListener listener) {
        this.listener = listener;
    }
}
