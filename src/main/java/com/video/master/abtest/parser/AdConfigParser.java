/*
 * Builds an ad config from one JSON entry and wraps it in a holder item.
 */
package com.video.master.abtest.parser;

import com.video.adsdk.config.AdConfigBean;
import com.video.master.remote.abtest.bean.AdConfigHolderBean;
import com.video.master.abtest.config.AbTestParser;

import org.json.JSONObject;

public class AdConfigParser implements AbTestParser<AdConfigHolderBean>{

    @Override
    public int getType() {
        return 1031;
    }

    @Override
    public AdConfigHolderBean parse(JSONObject jsonObject) {
        // Uses optInt and optString, so missing keys give defaults instead of an exception and
        // this parser never returns null; cfg_id is not read here.
        AdConfigBean adConfigBean = new AdConfigBean();
        adConfigBean.setAdInterval(jsonObject.optInt("ad_interval"));
        adConfigBean.setAdSwitch(jsonObject.optString("ad_switch"));
        adConfigBean.setVirtualId(jsonObject.optString("ad_ids"));

        AdConfigHolderBean adConfigHolderBean = new AdConfigHolderBean();
        adConfigHolderBean.adConfig = adConfigBean;
        return adConfigHolderBean;
    }
}
