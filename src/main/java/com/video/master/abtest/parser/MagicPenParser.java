package com.video.master.abtest.parser;

import com.video.master.remote.abtest.bean.ConfigStringBean;
import com.video.master.abtest.config.AbTestParser;

import org.json.JSONObject;

public class MagicPenParser implements AbTestParser<ConfigStringBean>{

    /**
     * Returns null when "cfg_id" or "magic_pen" cannot be read. The group then drops the entry
     * instead of keeping a half-filled bean.
     */
    @Override
    public ConfigStringBean parse(JSONObject jsonObject) {
        ConfigStringBean questionnaireBean = null;
        try {
            questionnaireBean = new ConfigStringBean();
            questionnaireBean.setCfgId(jsonObject.getInt("cfg_id"));
            questionnaireBean.setValue(jsonObject.getString("magic_pen"));
        } catch (Exception e) {
            e.printStackTrace();
            questionnaireBean = null;
        }
        return questionnaireBean;
    }

    @Override
    public int getType() {
        return 406;
    }
}
