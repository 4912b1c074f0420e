package com.video.adsdk.view.display

import com.cs.bd.ad.bean.AdModuleInfoBean

/**
 * AdPresenter 的外部回调接口
 */
interface AdCallback {
	/**
	 * The parameter named moduleId is an AdModuleInfoBean here, not the Int module id.
	 */
	fun selectStrategy(moduleId: AdModuleInfoBean, ad: Any?, adSource: Int): Int
}
