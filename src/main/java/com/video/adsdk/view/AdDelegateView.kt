/*
 * A frame layout that shows one cached ad module. A caller binds a position and module once, then
 * calls showAd on the UI thread. showAd picks a presenter from the module's data source code and
 * may hand the ad to a dialog or full-screen container, which rebinds the same position and shows
 * it in strict mode. Otherwise it renders the ad inline and drops the cache entry. reset releases
 * the presenter and clears all state so the view can be bound again.
 */
package com.video.adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.Nullable
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.util.AdKit
import com.video.adsdk.view.display.AdPresenter
import com.video.adsdk.view.display.AppLovinAdPresenter
import com.video.adsdk.view.display.GoogleAdPresenter
import com.video.adsdk.view.display.PangleAdPresenter

class AdDelegateView : FrameLayout {

    /**
     * Set before rendering is tried, so after a handoff or failed attempt further showAd calls do
     * nothing until reset.
     */
    private var displayed: Boolean = false

    private var adPosition: Int = 0

    private var adRenderer: AdPresenter? = null
    private var moduleInfo: AdModuleInfoBean? = null

    private var adObject: Any? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * 是否在弹窗或全屏显示
     */
    private fun tryLaunchContainer(target: Any?): Boolean {
        if (adRenderer!!.listener == null) {
            return false
        }
        // The listener's code picks the host: 2 opens a dialog fragment, 1 a full-screen activity,
        // and 0 or any other value keeps the ad inline. Both containers fetch the ad from the
        // cache by position, so the entry must still be there.
        when (adRenderer!!.listener!!.selectStrategy(moduleInfo!!, target, adPosition)) {
            0 -> {
                return false
            }

            2 -> {
                val hostActivity = AdKit.findFragmentActivity(this)!!
                AdDialogContainerFragment.show(hostActivity, adPosition)
                return true
            }

            1 -> {
                AdFullScreenContainerActivity.start(context, adPosition)
                return true
            }

            else -> return false
        }
    }

    private fun findAdObject(): Any? {
        // Once adObject is null, the first entry of the source's view list is used; a missing
        // source or an empty list gives null, and showAd stops.
        if (adObject != null) {
            return adObject
        }
        val entry = moduleInfo?.sdkAdSourceAdInfoBean ?: return null
        val adObjects = entry.adViewList
        if (adObjects.isNullOrEmpty()) {
            return null
        }
        return adObjects[0].adObject
    }

    private fun isHostDestroyed(): Boolean {
        val activity = AdKit.findFragmentActivity(this)
        if (activity == null) {
            // 无法获知其所在的activity，不进行判断
            return false
        }
        // A finishing or destroyed host stops showAd before any state changes.
        return activity.isFinishing || activity.lifecycle.currentState == Lifecycle.State.DESTROYED
    }

    @Nullable
    fun createRenderer(bean: BaseModuleDataItemBean?): AdPresenter? {
        if (bean == null) {
            return null
        }
        val activity = AdKit.findFragmentActivity(this)
        if (activity == null) {
            return null
        }
        // Only codes 8, 20 and 64 map to a presenter; any other code gives null, and showAd
        // returns with displayed already true.
        return when (bean.advDataSource) {
            8 -> GoogleAdPresenter(adPosition, activity, this, null)
            20 -> AppLovinAdPresenter(adPosition, activity, this, null)
            64 -> PangleAdPresenter(adPosition, activity, this, null)
            else -> null
        }
    }

    fun isDisplayed(): Boolean {
        return displayed
    }

    @UiThread
    fun reset() {
        adPosition = 0
        displayed = false
        adRenderer?.release()
        adRenderer = null
        moduleInfo = null
        adObject = null
        if (childCount > 0) {
            removeAllViews()
        }
        if (visibility != VISIBLE) {
            visibility = VISIBLE
        }
    }

    fun bind(adId: Int, moduleInfo: AdModuleInfoBean) {
        // The first bind wins; later calls are ignored until reset clears moduleInfo.
        if (this.moduleInfo != null) return
        adPosition = adId
        this.moduleInfo = moduleInfo
    }

    @UiThread
    fun showAd(strict: Boolean = false) {
        if (moduleInfo == null || displayed) return
        if (isHostDestroyed()) return
        val target = findAdObject() ?: return

        displayed = true
        adRenderer = createRenderer(moduleInfo?.moduleDataItemBean)
        if (adRenderer == null) return

        // strict skips the handoff. The containers call showAd(true), so they render inline
        // instead of launching yet another container.
        if (!strict && tryLaunchContainer(target)) return

        // 展示出现异常时仍视为已展示
        var success = true
        try {
            adRenderer?.moduleInfo = moduleInfo
            success = adRenderer!!.show(moduleInfo!!, target)
        } catch (e: Exception) {
        }
        // The cache entry is dropped on success, which includes the exception case; a false result
        // keeps the entry.
        if (success) {
            AdCacheManager.removeEntry(adPosition)
        }
        AdKit.logRequest(adPosition, "调用了展示代码")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the presenter is released here; the bound module and the displayed flag stay until
        // reset.
        adRenderer?.release()
    }

}
