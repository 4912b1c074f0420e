package com.cs.bd.infoflow.sdk.core;

import android.app.Application;
import android.content.Context;

import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.core.wrapper.ad.AdSdkAdHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;

/** Fills the wrappers once the host has initialised the info flow; until then they stay empty. */
public class InfoFlowCore {

    public static synchronized void initWrappers(Context context) {
        if (!InfoFlow.isInitialized(context) || !Wrappers.isEmpty()) {
            return;
        }
        // The app builds the info flow in, so it never runs as a plugin.
        final Context appContext = context.getApplicationContext();
        Wrappers.set(IEnvHelper.class, new IEnvHelper() {
            @Override
            public boolean isPluginIntegration() {
                return false;
            }

            @Override
            public Application getApplication() {
                return appContext instanceof Application ? (Application) appContext : null;
            }
        });
        // Ads come through the maker's ad SDK that the app holds.
        Wrappers.set(IAdHelper.class, new AdSdkAdHelper());
    }
}
