/*
 * Turns an A/B test JSON object into a GpRateLockBean for type code 689. The flag is true only
 * when praise_switch equals 2. Null input, or a missing or non-integer key, gives the default
 * bean.
 */
package com.video.master.abtest.parser

import com.google.gson.JsonParseException

import org.json.JSONException
import org.json.JSONObject

import com.video.master.abtest.config.AbTestParser
import com.video.master.remote.abtest.bean.GpRateLockBean

class PraiseConfigParser : AbTestParser<GpRateLockBean> {
	override fun parse(jsonObject: JSONObject?): GpRateLockBean {
		return if (jsonObject == null) {
			GpRateLockBean()
		} else try {
			GpRateLockBean(jsonObject.getInt("praise_switch") == 2)
		} catch (e: JSONException) {
			GpRateLockBean()
		}
	}

	override fun getType(): Int {
		return 689
	}
}
