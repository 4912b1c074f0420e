/*
 * Holds a single string as an A/B test item, returned as stored and null until its setter runs.
 */
package com.video.master.remote.abtest.bean;

import com.video.master.abtest.config.AbTestItem;

public class ConfigStringBeanTwo extends AbTestItem {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
