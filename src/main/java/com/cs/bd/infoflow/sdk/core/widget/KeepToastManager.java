package com.cs.bd.infoflow.sdk.core.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps a FloatLayout shown as a toast: a toast lasts a few seconds, so it is shown again before
 * it ends, until stop.
 */
public class KeepToastManager {
    /** A long toast lasts 3.5 s; it is shown again a little before. */
    static final long RESHOW_MS = 3000;

    private final FloatLayout layout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private final Runnable reshow = new Runnable() {
        @Override
        public void run() {
            if (running) {
                layout.showAsToast();
                handler.postDelayed(this, RESHOW_MS);
            }
        }
    };

    public KeepToastManager(FloatLayout layout) {
        this.layout = layout;
    }

    public void start() {
        if (!running) {
            running = true;
            reshow.run();
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(reshow);
        layout.hideToast();
    }

    public boolean isRunning() {
        return running;
    }
}
