package com.video.master.reward.unlock

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.engine.AdCore
import com.video.adsdk.engine.AdEvent
import com.video.adsdk.view.AdDelegateView
import com.video.master.application.EventBusHelper
import com.video.master.subscribe.PayManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

/**
 * onActivityResumed is called only once this object is registered as lifecycle callbacks.
 */
object AdOverlayManager : Application.ActivityLifecycleCallbacks {

    private var pendingAd: Pair<String, Int>? = null

    private var adView: AdDelegateView? = null

    init {
        // Events arrive only after this object is first touched.
        EventBusHelper.registerIfNeeded(this)
    }

    /**
     * A weak reference, so this process-long object does not keep the activity alive.
     */
    private var resumedActivityRef: WeakReference<AppCompatActivity>? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity !is AppCompatActivity) {
            return
        }

        // The first resumed AppCompatActivity, or the first after the old one is collected, is
        // only remembered. The pending ad is not shown on that resume.
        if (resumedActivityRef?.get() == null) {
            resumedActivityRef = WeakReference(activity)
            return
        } else if (resumedActivityRef?.get() != activity) {
            resumedActivityRef?.clear()
            resumedActivityRef = WeakReference(activity)
        }

        pendingAd?.let {
            // Compared with the fully qualified class name passed to setPendingAd.
            if (activity::class.java.name == it.first) {
                showAdOverlay(it.second, activity)
            }
        }
    }

    private fun showAdOverlay(adId: Int, activity: Activity) {
        // For purchased users, or when config forbids the ad, nothing is shown and pendingAd is
        // kept.
        if (!PayManager.isPurchased() && AdConfigManager.canShow(adId)) {
            AdCacheManager.getCachedAd(adId)?.let {
                if (it is AdModuleInfoBean) {
                    adView = AdDelegateView(activity)
                    // Added straight to the decor view so it sits above the activity content.
                    val contentView = activity.window.decorView as FrameLayout
                    contentView.addView(adView)
                    adView!!.reset()
                    adView!!.bind(adId, it)
                    adView!!.showAd()
                }
            } ?: let {
                // 广告不在缓存中, 清除pending ad.
                pendingAd = null
            }
        }
    }

    fun setPendingAd(activityClassName: String?, adId: Int) {
        if (activityClassName == null) {
            return
        }
        pendingAd = Pair(activityClassName, adId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdEvents(event: AdEvent) {
        val pending = pendingAd?.second ?: return

        if (event.adId != pending) {
            return
        }
        // The overlay is removed only for CLOSE on the pending ad id while the remembered activity
        // is the pending class. pendingAd stays set otherwise.
        if (event.eventType == AdCore.EventType.CLOSE && resumedActivityRef?.get()?.let { it::class.java.name == pendingAd?.first } == true) {
            val activity = resumedActivityRef!!.get()!!
            val contentView = activity.window.decorView as FrameLayout
            contentView.removeView(adView)
            pendingAd = null
            adView = null
        }
    }
}
