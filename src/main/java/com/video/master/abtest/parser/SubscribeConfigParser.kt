/*
 * Builds a SubscribeStyleCfgBean for type code 702 from eighteen keys of an A/B test JSON object.
 * Once a non-null object has been read, it switches premium on in SubscribeStyleManager. A null
 * object returns the default bean and leaves the manager untouched.
 */
package com.video.master.abtest.parser

import com.google.gson.JsonParseException

import org.json.JSONObject

import com.video.master.abtest.config.AbTestParser
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean
import com.video.master.subscribe.SubscribeStyleManager

class SubscribeConfigParser : AbTestParser<SubscribeStyleCfgBean> {
	override fun parse(jsonObject: JSONObject?): SubscribeStyleCfgBean {
		if (jsonObject == null) {
			return SubscribeStyleCfgBean()
		}
		return try {
			// The opt readers give 0, 0L or an empty string for a missing or mistyped key instead
			// of throwing. So only an explicit 1 enables, and absent fields pass through as those
			// defaults.
			val enable = jsonObject.optInt("open_subscribe") == 1
			val session = jsonObject.optInt("install_n_eject")
			val subscribePlan = jsonObject.optInt("subscribe_plan")
			val goodsIds = jsonObject.optString("goods_id_list")
			val goodsDescriptions = jsonObject.optString("goods_is_button_list")
			val chargingDesc = jsonObject.optString("pay_desc")
			val exitDialogDesc = jsonObject.optString("sec_button_big_word")
			val exitDialogDescLittle = jsonObject.optString("sec_button_smaller_word")
			val deputyTitleDesc = jsonObject.optString("deputy_title_desc")
			val closeButtonTime = jsonObject.optLong("close_button_time")
			val titleDesc = jsonObject.optString("title_desc")
			val subCloseOpacity = jsonObject.optInt("sub_close_opacity")
			val subStayCloseOpacity = jsonObject.optInt("sub_stayclose_opacity")
			val subLeadSwitch = jsonObject.optString("sub_lead_switch")
			val subLeadTime = jsonObject.optInt("sub_lead_time")
			val subChaoqian = jsonObject.optString("sub_chaoqian")
			val subChaoqianGoodsId = jsonObject.optString("sub_chaoqian_goods_id")
			val startupPriority = jsonObject.optString("startup_priority")
			// The first seventeen arguments are positional and must follow the constructor's
			// parameter order; startupPriority is passed by name.
			val bean = SubscribeStyleCfgBean(
				enable, session, subscribePlan, goodsIds,
                goodsDescriptions, chargingDesc, exitDialogDesc, exitDialogDescLittle,
                deputyTitleDesc, closeButtonTime, titleDesc, subCloseOpacity,
                subStayCloseOpacity, subLeadSwitch, subLeadTime, subChaoqian,
                subChaoqianGoodsId, startupPriority=startupPriority
            )
			// Runs for every non-null object, even when open_subscribe is not 1, because nothing
			// here checks enable first.
			SubscribeStyleManager.setPremiumEnabled(true)
			bean
		} catch (e: JsonParseException) {
			e.printStackTrace()
			SubscribeStyleCfgBean()
		}
	}

	override fun getType(): Int {
		return 702
	}
}
