/*
 * Turns one JSON entry into a string config item holding its cfg_id and its magic_pen value.
 */
package com.video.master.abtest.parser;

import com.video.master.remote.abtest.bean.ConfigStringBean;
import com.video.master.abtest.config.AbTestParser;

import org.json.JSONObject;

public class MagicPenParser implements AbTestParser<ConfigStringBean>{

    @Override
    public ConfigStringBean parse(JSONObject jsonObject) {
        ConfigStringBean magicPenBean = null;
        try {
            magicPenBean = new ConfigStringBean();
            magicPenBean.setCfgId(jsonObject.getInt("cfg_id"));
            magicPenBean.setValue(jsonObject.getString("magic_pen"));
        } catch (Exception e) {
            // If either key is missing or mistyped the result is null, which AbTestGroup.parse
            // leaves out of the group.
            e.printStackTrace();
            magicPenBean = null;
        }
        return magicPenBean;
    }

    @Override
    public int getType() {
        return 406;
    }
}
