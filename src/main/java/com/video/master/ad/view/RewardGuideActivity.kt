/*
 * Shows a prompt that invites the user to watch a rewarded video for the REWARD_INNER ad position.
 * It appears either as a bottom half-sheet (display style 0, with slide animations) or full
 * screen. The companion's start sets a shared active flag before launching, and onDestroy clears
 * it. Tapping watch shows the cached ad from GlobalRewardInnerAdManager if it is still valid;
 * otherwise it shows a loading overlay and observes the manager's live data until an ad module
 * arrives. EventBus events close the screen on a completed purchase or when the REWARD_INNER ad
 * closes, and hide the overlay when the ad fails.
 */
package com.video.master.ad.view

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.library.gppay.bean.PurchaseState
import com.video.adsdk.config.AdPosition
import com.video.adsdk.engine.AdCore.EventType
import com.video.adsdk.engine.AdEvent
import com.video.adsdk.view.AdDelegateView
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.application.EventBusHelper
import com.video.master.config.ConfigPlaceholder
import com.video.master.function.edit.GlobalRewardInnerAdManager
import com.video.master.reward.RewardAdStat
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.model.SubscribeRequest
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RewardGuideActivity : AppCompatActivity() {

    companion object Launcher {

        /**
         * Process-wide flag, set true in start before the activity exists and cleared in
         * onDestroy; isActive reports it.
         */
        private var active = false

        fun isActive() = active

        fun setActive(active: Boolean) {
            this.active = active
        }

        fun start(
            context: Activity,
            displayStyle: Int,
            subscribeEntrance: SubscribeEntrance,
        ) {
            // Set before startActivity, so isActive is already true while the launch is pending.
            setActive(true)
            val intent = Intent(context, RewardGuideActivity::class.java)
            intent.putExtra("key_display_style", displayStyle)
            intent.putExtra("key_sub_entrance", subscribeEntrance)
            context.startActivity(intent)
            // Only the half-sheet style (0) slides in from the bottom; finish applies the matching
            // exit animation.
            if (displayStyle == 0) {
                context.overridePendingTransition(R.anim.slide_bottom_to_enter, 0)
            }
        }
    }

    /**
     * 0 selects the half-sheet layout and bottom slide animations; any other value selects the
     * full-screen layout.
     */
    private var displayStyle: Int = 0

    private val flLoading by lazy {
        findViewById<View>(R.id.fl_loading)
    }

    lateinit var adDelegateView: AdDelegateView

    /**
     * Guards the live-data observer so that repeated taps on watch, each calling requestAd,
     * register only one observer.
     */
    private var loadStarted = false

    /**
     * Layouts and strings inflated here use the language manager's resources instead of the
     * activity's own.
     */
    override fun getResources(): Resources {
        return AppCore.getInstance().languageManager.resources
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to 0, the half-sheet style.
        displayStyle = intent.getIntExtra("key_display_style", 0)
        if (displayStyle == 0) {
            setContentView(R.layout.activity_reward_guide_half)
        } else {
            setContentView(R.layout.activity_reward_guide_full)
        }
        adDelegateView = findViewById(R.id.ad_delegate_view)

        val tvWatchVideo = findViewById<View>(R.id.tv_watch_video)
        tvWatchVideo.setOnClickListener(::onWatchVideoClicked)

        val viewClose = findViewById<View>(R.id.view_close)
        viewClose.setOnClickListener(::onCloseClicked)

        // register event bus
        EventBusHelper.register(this)

        // report event
        RewardAdStat.reportMotivateInvited(AdPosition.REWARD_INNER)
    }

    /**
     * overridePendingTransition has to follow super.finish to replace the exit animation; each
     * call also posts a ConfigPlaceholder event.
     */
    override fun finish() {
        super.finish()
        if (displayStyle == 0) {
            overridePendingTransition(0, R.anim.slide_bottom_pop_to_exit)
        }
        EventBusHelper.postEvent(ConfigPlaceholder())
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The close is reported after the default back handling has run.
        RewardAdStat.reportMotivateClose(AdPosition.REWARD_INNER)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfRegistered(this)
        // Clears the shared flag set by start.
        active = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseEvent(event: SubscribeRequest) {
        // Any other purchase state leaves the guide open.
        if (event.purchaseState == PurchaseState.Purchased) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRewardAdClosed(event: AdEvent) {
        // Events for other ad positions reach this same subscriber and are ignored.
        if (event.adId != AdPosition.REWARD_INNER) {
            return
        }
        // A failed show only hides the loading overlay, so watch can be tapped again; a close
        // dismisses the guide; other event types do nothing.
        if (event.eventType == EventType.FAILED) {
            // 显示广告失败
            flLoading.visibility = View.GONE
        } else if (event.eventType == EventType.CLOSE) {
            // 关闭广告页
            finish()
        }
    }

    private fun requestAd() {
        // The overlay stays visible until onAdModuleLoaded receives a non-null module or a FAILED
        // event arrives.
        flLoading.visibility = View.VISIBLE

        if (!loadStarted) {
            loadStarted = true
            // Observing with this activity as owner ties the observer's lifetime to the activity.
            GlobalRewardInnerAdManager.rewardAdLiveData.observe(this) {
                onAdModuleLoaded(it)
            }
        }
        // Runs on every request, including the first, so each retry asks for another load.
        GlobalRewardInnerAdManager.loadRewardAdIfNeeded()
    }

    private fun onAdModuleLoaded(adBean: AdModuleInfoBean?) {
        // 广告加载成功
        if (adBean != null) {
            // A null value leaves the overlay up; only a non-null module hides it and shows the ad
            // in adDelegateView.
            flLoading.visibility = View.GONE
            GlobalRewardInnerAdManager.showRewardAd(
                adDelegateView,
            )
        }
    }

    /**
     * 点击了视频广告
     */
    private fun onWatchVideoClicked(view: View) {
        // 统计
        RewardAdStat.reportMotivateVideoClick(AdPosition.REWARD_INNER)

        // A still-valid cached ad is shown at once, without the loading overlay.
        if (GlobalRewardInnerAdManager.isRewardAdValid()) {
            // 缓存广告未过期
            GlobalRewardInnerAdManager.showRewardAd(
                adDelegateView,
            )
        } else {
            // 缓存广告过期
            requestAd()
        }
    }

    /**
     * 点击了关闭
     */
    private fun onCloseClicked(view: View) {
        finish()

        // 统计
        RewardAdStat.reportMotivateClose(AdPosition.REWARD_INNER)
    }
}
