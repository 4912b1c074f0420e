/*
 * Base class for presenters that put a loaded ad on screen for one module id and report what
 * happens to it. Subclasses implement show and release. Their ad listeners call the protected
 * report helpers, and each helper passes the module id and the current moduleInfo to
 * AdEventReporter.
 */
package com.video.adsdk.view.display

import android.app.Activity
import android.widget.FrameLayout
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.video.adsdk.engine.AdEventReporter

/**
 * 广告展示主组件
 */
abstract class AdPresenter(
	val moduleId: Int,
	val activity: Activity,
	val adParent: FrameLayout,
	val listener: AdCallback?
) {
	// 当前正在展示的广告信息
	var moduleInfo: AdModuleInfoBean? = null

	abstract fun show(moduleBean: AdModuleInfoBean, ad: Any?): Boolean
	abstract fun release()

	/**
	 * Set by the first reportShow and never reset, so each presenter instance sends at most one
	 * show report.
	 */
	private var impressionSent = false





	protected fun reportClick() {
		AdEventReporter.reportClick(moduleId, moduleInfo)
	}

	protected fun reportClose() {
		AdEventReporter.reportClose(moduleId, moduleInfo)
	}

	protected fun reportReward() {
		AdEventReporter.reportReward(moduleId, moduleInfo)
	}

	protected fun reportShow() {
		if (impressionSent) {
			return
		}
		impressionSent = true

		AdEventReporter.reportShow(moduleId, moduleInfo)
	}
}
