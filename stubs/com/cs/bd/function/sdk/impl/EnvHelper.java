// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), which no registry serves and of which the project holds no source.
package com.cs.bd.function.sdk.impl;

import android.content.Context;

/** The host's identity for the SDK: its cid and the plugin it runs in. */
public class EnvHelper {
    private final Context mContext;
    private String mCid;
    private String mPluginStatKey;
    private int mPluginProductId;

    public EnvHelper(Context context) {
        mContext = context;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public void setPluginInfo(String pluginStatKey, int pluginProductId) {
        mPluginStatKey = pluginStatKey;
        mPluginProductId = pluginProductId;
    }
}
