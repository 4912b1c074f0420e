/*
 * Reads plan_id and theme_name from one JSON entry into a channel name item.
 */
package com.video.master.abtest.parser;

import com.video.master.remote.abtest.bean.ChannelNameBean;
import com.video.master.abtest.config.AbTestParser;

import org.json.JSONObject;

public class PlanParser implements AbTestParser<ChannelNameBean>{

    @Override
    public int getType() {
        return 254;
    }

    @Override
    public ChannelNameBean parse(JSONObject jsonObject) {
        // Both reads use opt methods, so missing keys yield defaults and a bean is returned in
        // every case, never null; cfg_id is not set.
        ChannelNameBean channelNameBean = new ChannelNameBean();
        try {
            channelNameBean.setUnused(jsonObject.optInt("plan_id"));
            channelNameBean.setName(jsonObject.optString("theme_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelNameBean;
    }
}
