package com.cs.bd.infoflow.sdk.core;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

/** Fills the wrappers once the host has initialised the info flow; until then they stay empty. */
public class InfoFlowCore {

    public static synchronized void initWrappers(Context context) {
        if (!InfoFlow.isInitialized(context) || !Wrappers.isEmpty()) {
            return;
        }
        // The app builds the info flow in, so it never runs as a plugin.
        Wrappers.set(IEnvHelper.class, new IEnvHelper() {
            @Override
            public boolean isPluginIntegration() {
                return false;
            }
        });
    }
}
