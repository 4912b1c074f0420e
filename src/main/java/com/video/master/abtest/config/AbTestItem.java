/*
 * Base class for config items, each carrying a numeric cfg id set by its parser.
 */
package com.video.master.abtest.config;

public abstract class AbTestItem {

    private int cfgId;

    public int getCfgId() {
        return cfgId;
    }

    public void setCfgId(int cfgId) {
        this.cfgId = cfgId;
    }
}
