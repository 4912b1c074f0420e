/*
 * Turns an A/B test JSON object into a SubscribeOppCfgBean for type code 695. The bean holds a
 * button style number and three texts, each read from a fixed key.
 */
package com.video.master.abtest.parser

import com.google.gson.JsonParseException

import org.json.JSONException
import org.json.JSONObject

import com.video.master.abtest.config.AbTestParser
import com.video.master.remote.abtest.bean.SubscribeOppCfgBean

class SubscribeButtonParser : AbTestParser<SubscribeOppCfgBean> {
	override fun parse(jsonObject: JSONObject?): SubscribeOppCfgBean {
		return if (jsonObject == null) {
			SubscribeOppCfgBean()
		} else try {
			// getInt and getString throw when a key is missing or cannot be converted, so one
			// absent field drops all four values, not just that one.
			val button_style = jsonObject.getInt("subscribe_style")
			val buttonFirstDesc = jsonObject.getString("button_big_word")
			val buttonSecondDesc = jsonObject.getString("button_small_word")
			val subscribeDesc = jsonObject.getString("charging_copywriting")
			// true marks the config as received. Null input or a JSONException yields the
			// default bean instead.
			SubscribeOppCfgBean(true, button_style, buttonFirstDesc, buttonSecondDesc, subscribeDesc)
		} catch (e: JSONException) {
			SubscribeOppCfgBean()
		}
	}

	override fun getType(): Int {
		return 695
	}
}
