/*
 * Carries one name string as an A/B test item; the name is stored and returned unchanged and is
 * null until set.
 */
package com.video.master.remote.abtest.bean;

import com.video.master.abtest.config.AbTestItem;

public class ChannelNameBean extends AbTestItem{

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Intentionally does nothing.
    public void setUnused(int unused) {

    }
}
