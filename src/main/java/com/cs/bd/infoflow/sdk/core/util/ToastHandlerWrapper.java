package com.cs.bd.infoflow.sdk.core.util;

import android.os.Handler;
import android.os.Message;

/**
 * Runs a toast's own handler, but catches what it throws: a toast whose window is gone (a bad
 * token when the floating view shows as a toast) must not bring the app down.
 */
public class ToastHandlerWrapper extends Handler {
    private final Handler impl;

    public ToastHandlerWrapper(Handler impl) {
        super(impl.getLooper());
        this.impl = impl;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Throwable e) {
            Logger.w("ToastHandlerWrapper", "dispatchMessage: ", e);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        impl.handleMessage(msg);
    }
}
