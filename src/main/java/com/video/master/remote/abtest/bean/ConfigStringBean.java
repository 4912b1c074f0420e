/*
 * Carries one string value as an A/B test item, returned exactly as set and null before any set.
 */
package com.video.master.remote.abtest.bean;

import com.video.master.abtest.config.AbTestItem;

public class ConfigStringBean extends AbTestItem {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue( String value ) {
        this.value = value;
    }
}
