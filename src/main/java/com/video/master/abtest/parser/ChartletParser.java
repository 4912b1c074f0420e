/*
 * Turns one JSON entry into a string config item holding its cfg_id and its chartlet_classify
 * value.
 */
package com.video.master.abtest.parser;

import com.video.master.remote.abtest.bean.ConfigStringBeanTwo;
import com.video.master.abtest.config.AbTestParser;

import org.json.JSONObject;

public class ChartletParser implements AbTestParser<ConfigStringBeanTwo>{

    @Override
    public ConfigStringBeanTwo parse(JSONObject jsonObject) {
        ConfigStringBeanTwo chartletBean = null;
        try {
            chartletBean = new ConfigStringBeanTwo();
            chartletBean.setCfgId(jsonObject.getInt("cfg_id"));
            chartletBean.setValue(jsonObject.getString("chartlet_classify"));
        } catch (Exception e) {
            e.printStackTrace();
            chartletBean = null;
        }
        return chartletBean;
    }

    @Override
    public int getType() {
        return 407;
    }
}
