/*
 * Strategy hook returning an integer choice for a module's ad and its position.
 */
package com.video.adsdk.view.display

import com.cs.bd.ad.bean.AdModuleInfoBean

/**
 * AdPresenter 的外部回调接口
 */
interface AdCallback {
	fun selectStrategy(moduleInfo: AdModuleInfoBean, ad: Any?, adPosition: Int): Int
}
