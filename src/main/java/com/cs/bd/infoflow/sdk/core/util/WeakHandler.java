package com.cs.bd.infoflow.sdk.core.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/** A main-thread handler that holds its owner weakly, and drops messages once the owner is gone. */
public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T t = owner.get();
        if (t != null) {
            handleMessage(t, msg);
        }
    }

    protected abstract void handleMessage(@NonNull T owner, Message msg);

    /** One message after the delay; a message still waiting is replaced. */
    public void sendDelayed(long delayMillis) {
        removeMessages(0);
        sendEmptyMessageDelayed(0, delayMillis);
    }
}
