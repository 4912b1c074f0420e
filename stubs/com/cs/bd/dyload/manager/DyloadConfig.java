// Stand-in for the maker's dynamic plugin loader (com.cs.bd.dyload core and manager), which no registry serves and of which the project holds no source.
package com.cs.bd.dyload.manager;

/** The loader's settings. */
public class DyloadConfig {
    private static final DyloadConfig INSTANCE = new DyloadConfig();
    private boolean mUseTestPluginProductId;

    public static DyloadConfig getInstance() {
        return INSTANCE;
    }

    public void setUseTestPluginProductId(boolean use) {
        mUseTestPluginProductId = use;
    }

    public boolean isUseTestPluginProductId() {
        return mUseTestPluginProductId;
    }
}
