package com.cs.bd.infoflow.sdk.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A receiver of one action that logs each broadcast it gets under its tag. */
public abstract class BaseReceiver extends BroadcastReceiver {
    protected final String mTag;
    protected final String mAction;

    public BaseReceiver(String tag, String action) {
        mTag = tag;
        mAction = action;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(mTag, "onReceive: ", intent != null ? intent.getAction() : null);
    }
}
