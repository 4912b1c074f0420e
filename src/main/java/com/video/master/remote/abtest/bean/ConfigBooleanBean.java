/*
 * Carries one on/off flag as an A/B test item; it starts true, so an item never set reads as
 * enabled.
 */
package com.video.master.remote.abtest.bean;

import com.video.master.abtest.config.AbTestItem;

public class ConfigBooleanBean extends AbTestItem {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
