/*
 * Shows ads at numbered positions in the editor and turns the ad engine's events into caller
 * callbacks and statistics. The singleton keeps the current position, a reward callback, a close
 * callback and a set of positions remembered after a show. Each show call overwrites the position
 * and both callbacks first, so only the latest caller's callbacks can fire. A cached ad is bound
 * to the given AdDelegateView at once. Without one, showAdWithActivity opens a loading dialog and
 * loads through AdViewLoadCallback, which dismisses the dialog and binds the ad. onAdEvents
 * filters bus events by position and dispatches them, and reset() clears the state and drops the
 * bus registration.
 */
package com.video.master.function.edit

import android.view.View
import androidx.annotation.UiThread
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.engine.AdCore.EventType
import com.video.adsdk.engine.AdEvent
import com.video.adsdk.engine.AdLoadCallback2
import com.video.adsdk.view.AdDelegateView
import com.video.master.R
import com.video.master.ad.view.AdLoadingDialog
import com.video.master.application.EventBusHelper
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.PayManager
import com.video.master.utils.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

object EditAdManager {

    /**
     * Position of the latest preload or show call. onAdEvents handles only events for this
     * position or for positions in shownPositions, so after reset sets it to null, only
     * shownPositions can let events through.
     */
    private var adPosition: Int? = null

    /**
     * Invoked on a REWARD event and then cleared, so a second reward event from the same show does
     * nothing.
     */
    private var rewardCallback: (() -> Unit)? = null
    /**
     * Invoked on a CLOSE event and then cleared, so it fires at most once for each stored
     * callback.
     */
    private var closeCallback: (() -> Unit)? = null
    /**
     * Positions whose config listed type 1004 when a SHOW arrived. Their events keep passing the
     * filter after adPosition moves to another position, until reset() clears the set.
     */
    private val shownPositions: MutableSet<Int> = mutableSetOf()

    /**
     * Warms the cache without a view. Nothing loads for purchasers, for a position already loaded,
     * or when the config forbids showing. It also sets adPosition, so events for this position
     * pass the filter in onAdEvents.
     */
    fun preloadAd(position: Int) {
        adPosition = position
        // 未付费、该点位尚未加载且允许展示时预加载
        if (!PayManager.isPurchased() && !AdCacheManager.isLoaded(position)) {
            if (AdConfigManager.canShow(position)) {
                AdCacheManager.loadOrUseCache(position)
            }
        }
    }

    /**
     * Must run on the main thread because it touches views and fragments. A cached object that is
     * not an AdModuleInfoBean shows nothing and starts no load, and no callback runs for it.
     */
    @UiThread
    fun showAdWithActivity(
        fragmentActivity: FragmentActivity,
        position: Int,
        adView: AdDelegateView,
        onReward: (() -> Unit)? = null,
        onClose: (() -> Unit)? = null
    ) {
        rewardCallback = onReward
        closeCallback = onClose
        adPosition = position

        // 如果是付费用户或者不能展示广告，执行回调并返回
        if (PayManager.isPurchased() || !AdConfigManager.canShow(position)) {
            onClose?.invoke()
            return
        }

        // 从缓存里获取广告对象，有则直接展示，没有则需要加载广告
        val adInfoBean = AdCacheManager.getCachedAd(position)
        if (adInfoBean != null) {
            if (adInfoBean is AdModuleInfoBean) {
                adView.visibility = View.VISIBLE
                adView.reset()
                adView.bind(position, adInfoBean)
                adView.showAd()
            }
        } else {
            val weakReference = WeakReference(fragmentActivity)
            val activity = weakReference.get()!!
            // The loading dialog appears only when the lifecycle is at least CREATED. The load
            // starts either way.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                // 展示 loading 弹窗
                AdLoadingDialog.show(activity.supportFragmentManager)
            }

            // The callback holds this activity and view until the load ends.
            AdCacheManager.loadOrUseCache(position, AdViewLoadCallback(position, activity, adView))
        }
    }

    /**
     * Makes the same checks and stores the same state as showAdWithActivity, but never loads. With
     * no cached AdModuleInfoBean, the view is left unchanged and no callback runs.
     */
    fun showAdView(
        position: Int, adView: AdDelegateView,
        onReward: (() -> Unit)? = null, onClose: (() -> Unit)? = null
    ) {
        rewardCallback = onReward
        closeCallback = onClose
        adPosition = position

        if (PayManager.isPurchased() || !AdConfigManager.canShow(position)) {
            onClose?.invoke()
            return
        }

        // 从缓存里获取广告对象，可以展示则直接展示
        val adInfoBean = AdCacheManager.getCachedAd(position)
        if (adInfoBean != null && adInfoBean is AdModuleInfoBean) {
            adView.visibility = View.VISIBLE
            adView.reset()
            adView.bind(position, adInfoBean)
            adView.showAd()
        }
    }

    fun unregister() {
        EventBusHelper.registerIfNeeded(this)
    }

    /**
     * Drops all state, so no later event passes the filter in onAdEvents, and removes this object
     * from the event bus.
     */
    fun reset() {
        adPosition = null
        rewardCallback = null
        closeCallback = null
        shownPositions.clear()
        EventBusHelper.unregisterIfRegistered(this)
    }

    /**
     * Delivered on the main thread, so callbacks may touch UI. Example: with adPosition 1012 and
     * shownPositions {1011}, events for 1012 and 1011 pass, while one for 1013 returns at the
     * check below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdEvents(event: AdEvent) {
        // 只处理当前点位或已记录点位的事件
        if ((adPosition == null || event.adId != adPosition) && !shownPositions.contains(event.adId)) {
            return
        }

        when(event.eventType) {
            EventType.FAILED -> {
                // This local adPosition is the position's config from AdCacheManager.configs and
                // shadows the field. A position with no config shows no toast.
                val adPosition = AdCacheManager.configs[event.adId]
                adPosition?.let {
                    // 这些广告类型加载失败时提示网络不可用
                    if (it.supportAdTypes.contains(1003) || it.supportAdTypes.contains(2003) ||
                        it.supportAdTypes.contains(3001) ) {
                        ToastUtils2.show(WowApplication.getApplication(), R.string.network_unavailable)
                    }
                }
            }

            EventType.SHOW -> {
                reportAdEvent(event.eventType, event.adId)

                val adPosition = AdCacheManager.configs[event.adId]
                adPosition?.let {
                    // Only configs listing type 1004 are remembered, so their later REWARD and
                    // CLOSE events still reach the callbacks after adPosition changes.
                    if (it.supportAdTypes.contains(1004)) {
                        shownPositions.add(event.adId)
                    }
                }
            }

            EventType.CLICK -> reportAdEvent(event.eventType, event.adId)

            // REWARD events are not reported to statistics.
            EventType.REWARD -> {
                rewardCallback?.invoke()
                rewardCallback = null
            }

            EventType.CLOSE -> {
                closeCallback?.invoke()
                closeCallback = null
                reportAdEvent(event.eventType, event.adId)
            }

            else -> {

            }
        }
    }

    /**
     * Maps a position and event type to a statistics key, source page and result, then uploads
     * them with the position's virtual id. Example: SHOW at 1016 with success gives
     * adflow_reward_show, page 2, result 0. CLICK at 1016 gives adflow_reward_click with an empty
     * result. Unlisted positions or types upload an empty key.
     */
    private fun reportAdEvent(type: EventType, position: Int, success: Boolean = true, from: String = "") {
        // Set to 0 on success and 1 on failure. CLICK, CLOSE and unlisted types clear it to empty.
        var eventResult = if (success) "0" else "1"
        var sourcePage = "1"

        val eventKey: String
        when(position) {
            // 激励广告点位
            1011, 1016, 1017 -> {
                when(type) {
                    EventType.SHOW -> {
                        eventKey = "adflow_reward_show"
                    }

                    EventType.CLICK -> {
                        eventKey = "adflow_reward_click"
                        eventResult = ""
                    }

                    EventType.CLOSE -> {
                        eventKey = "adflow_reward_close"
                        eventResult = ""
                    }

                    EventType.LOADED -> {
                        eventKey = "adflow_reward_request"
                    }

                    else -> {
                        eventKey = ""
                        eventResult = ""
                    }
                }

                // Example: 1011 maps to page 1, 1016 to page 2 and 1017 to page 3.
                sourcePage = when(position) {
                    1011 -> "1"
                    1016 -> "2"
                    1017 -> "3"
                    else -> ""
                }
            }

            // 插屏广告点位
            1012, 1014, 1015 -> {
                when(type) {
                    EventType.SHOW -> {
                        eventKey = "adflow_inter_show"
                    }

                    EventType.CLICK -> {
                        eventKey = "adflow_inter_click"
                        eventResult = ""
                    }

                    EventType.CLOSE -> {
                        eventKey = "adflow_inter_close"
                        eventResult = ""
                    }

                    EventType.LOADED -> {
                        eventKey = "adflow_inter_request"
                    }

                    else -> {
                        eventKey = ""
                        eventResult = ""
                    }
                }

                // Here 1014 maps to page 3 and 1015 to page 2, the reverse of their numeric order.
                sourcePage = when(position) {
                    1012 -> "1"
                    1014 -> "3"
                    1015 -> "2"
                    else -> ""
                }
            }

            // banner 广告点位
            1013 -> {
                when(type) {
                    EventType.SHOW -> {
                        eventKey = "adflow_banner_show"
                    }

                    EventType.CLICK -> {
                        eventKey = "adflow_banner_click"
                        eventResult = ""
                    }

                    EventType.CLOSE -> {
                        eventKey = "adflow_banner_close"
                        eventResult = ""
                    }

                    EventType.LOADED -> {
                        eventKey = "adflow_banner_request"
                    }

                    else -> {
                        eventKey = ""
                        eventResult = ""
                    }
                }

                // Banner events carry no source page.
                sourcePage = ""
            }

            else -> {
                eventKey = ""
                sourcePage = ""
            }
        }

        // The upload runs even when eventKey is empty. The from field holds the failure code from
        // AdViewLoadCallback and is empty otherwise.
        StatisticsTools.uploadEventFields5(
            eventKey, sourcePage, eventResult, "", from,
            AdCacheManager.getVirtualId(position).toString()
        )
    }

    /**
     * Load callback for one showAdWithActivity call, bound to that call's position, activity and
     * view.
     */
    private class AdViewLoadCallback(
        private val position: Int,
        private val activity: FragmentActivity,
        private val adView: AdDelegateView
    ) : AdLoadCallback2 {

        /**
         * Dismissing and binding go through ThreadUtils.runOnMain, while the LOADED report is made
         * directly on the thread that calls back.
         */
        override fun onAdLoaded(adInfoBean: Any) {
            // 在主线程关闭弹窗并展示广告
            ThreadUtils.runOnMain {
                dismissLoadingAndShowAd(activity, adInfoBean, adView, position)
            }
           reportAdEvent(EventType.LOADED, position)
        }

        /**
         * A failure reports both the request and the show as failed, with the error code as from.
         * No close callback runs here.
         */
        override fun onAdFailed(code: Int) {
            ThreadUtils.runOnMain {
                dismissLoadingDialog(activity)
            }

            // 广告加载失败的异常统计
            reportAdEvent(EventType.LOADED, position, false, code.toString())
            reportAdEvent(EventType.SHOW, position, false, code.toString())
        }

        private fun dismissLoadingDialog(activity: FragmentActivity) {
            AdLoadingDialog.dismiss(activity.supportFragmentManager)
        }

        /**
         * The dialog is dismissed first, so it closes even when the loaded object is not an
         * AdModuleInfoBean and nothing is shown.
         */
        private fun dismissLoadingAndShowAd(
            activity: FragmentActivity,
            adInfoBean: Any,
            adView: AdDelegateView,
            position: Int
        ) {
            // 关闭弹窗
            AdLoadingDialog.dismiss(activity.supportFragmentManager)

            // 展示广告
            if (adInfoBean is AdModuleInfoBean) {
                adView.visibility = View.VISIBLE
                adView.reset()
                adView.bind(position, adInfoBean)
                adView.showAd()
            }
        }
    }
}
