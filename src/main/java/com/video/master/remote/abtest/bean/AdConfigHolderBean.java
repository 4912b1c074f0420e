/*
 * Wraps one ad SDK configuration object as an A/B test item, and prints as that object's string,
 * or "null" when it is unset.
 */
package com.video.master.remote.abtest.bean;

import com.video.adsdk.config.AdConfigBean;
import com.video.master.abtest.config.AbTestItem;

public class AdConfigHolderBean extends AbTestItem {

    public AdConfigBean adConfig;

    @Override
    public String toString() {
        return String.valueOf( adConfig );
    }
}
