/*
 * Manages the paid-content overlays of the template edit screen: the watermark, the VIP flag and
 * an inflated premium unlock panel. Construction reads the module's binding, decides whether the
 * VIP flag shows, hooks the watermark click, and registers with both the host lifecycle and
 * EventBus; the host's ON_DESTROY later unregisters from EventBus. Clicks route into subscription
 * or reward flows through RewardGate, pausing the player first. Purchase and reward-ad events
 * arriving over EventBus hide the flag and panel or remove the watermark. Removing the watermark
 * always ends with an explosion animation over explosionView.
 */
package com.video.master.function.template.editpage.module

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.airbnb.lottie.LottieAnimationView
import com.library.gppay.bean.PurchaseState
import com.video.adsdk.util.AdKit
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.base.adapter.animation.ExplosionField
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.watermark.WatermarkView
import com.video.master.reward.RewardAdRegistry
import com.video.master.reward.unlock.RewardGate
import com.video.master.reward.unlock.RewardUnlockManager
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.model.RewardHolder
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.ui.FeatureSwitches
import com.video.master.utils.ViewUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TemplatePremiumLayer(
    val module: TemplateEditModule
) : LifecycleObserver {

    private val watermarkView: WatermarkView = module.activityBinding.viewWatermarkview
    private val explosionView: ImageView = module.activityBinding.waterExplosion
    private lateinit var mExplosionField: ExplosionField
    /**
     * Null until showPremiumView first inflates the stub; it is never reset, so hiding keeps it
     * non-null.
     */
    private var premiumView: View? = null
    private val vipFlagView: ImageView = module.activityBinding.viewVipFlag
    private val entrance: SubscribeEntrance = module.subscribeEntrance

    /**************************************** Watermark  *******************************************/

    init {
        // Runs after the property initializers above, since Kotlin runs them in declaration order,
        // and setUpListeners reads those fields.
        setUpListeners()
    }

    private fun setUpListeners() {
        // Example: needPurchase true, isNotPurchased() true and no reward unlock shows the flag;
        // any one of them false hides it. The !! relies on the needPurchase check having just seen
        // a non-null templateListData.
        val isSubs = PayManager.isNotPurchased()
        watermarkView.setOnClickListener { v: View -> this.onWatermarkClick(v) }

        // The VIP flag is shown only for a template that needs a purchase and has not been unlocked yet
        if (module.templateDataModel?.templateListData?.needPurchase == true && isSubs
            && !RewardUnlockManager.isUnlocked(module.templateDataModel?.templateListData!!)
        ) {
            ViewUtils2.setVisible(vipFlagView, true)
        } else {
            ViewUtils2.setVisible(vipFlagView, false)
        }

        // Registering as a lifecycle observer is what lets onHostDestroy unregister from EventBus
        // later.
        module.host.lifecycle.addObserver(this)
        EventBusHelper.registerIfNeeded(this)
    }

    private fun onWatermarkClick(v: View) {
        val rewardUnlock = RewardGate.checkRewardStatus(
            RewardAdRegistry.FUNNY_TEMPLATE_WATERMARK_AD,
            true,
            true
        )
        // 0: open the subscription page, 1: show the reward ad guide, 2: remove the watermark right away
        when (rewardUnlock) {
            0 -> {
                // Pause before leaving for the subscription page, so playback does not continue
                // behind it.
                module.playerControl?.pause()
                SubscribeActivity.start(module.host, SubscribeEntrance.VIDEO_WATER_MARK)
            }

            1 -> {
                module.playerControl?.pause()
                RewardGate.showRewardGuide(
                    module.host, RewardAdRegistry.FUNNY_TEMPLATE_WATERMARK_AD, SubscribeEntrance.VIDEO_WATER_MARK, 1
                )
            }

            2 -> {
                StatisticsTools.uploadEventDetail("c000_edit_stamp_cli", "2")
                unlockWatermark()
            }
            else -> {

            }
        }
    }

    private fun hidePremiumView() {
        // Does nothing if the panel was never inflated; the player's setUnlocked(false) call is
        // made only when a panel exists.
        if (premiumView == null) return
        premiumView?.visibility = View.GONE
        module.playerControl?.setUnlocked(false)
    }

    fun showPremiumView() {
        // Inflates at most once: a second call, even after hidePremiumView, returns here without
        // showing the panel again.
        if (premiumView != null) return
        ViewUtils2.setVisible(vipFlagView, false)
        premiumView = module.activityBinding.vsUnlockEffect.viewStub?.inflate()
        val tipText = premiumView?.findViewById<TextView>(R.id.tv_tips)
        val lottieView = premiumView?.findViewById<LottieAnimationView>(R.id.anim_king)
        lottieView?.imageAssetsFolder = "template_images/"
        lottieView?.setAnimation("template_data.json")
        lottieView?.playAnimation()
        premiumView?.findViewById<View>(R.id.tv_unlock)
            ?.setOnClickListener { v -> onUnlockClick(v) }

        // Only special-classify templates change the tip: art class 3 uses one string, 4 to 6 use
        // another, and any other value keeps the layout's text.
        if (module.templateDataModel?.isSpecialClassify() == true) {
            when (module.templateDataModel?.templateListData?.artClassType) {
                3 -> tipText?.setText(R.string.template_maihahi_unlock_tips)

                5, 4, 6 -> {
                    tipText?.setText(R.string.template_oldphoto_unlock_tips)
                }

                else -> {

                }
            }
        }
    }

    private fun onUnlockClick(v: View) {
        module.playerControl?.pause()
        RewardGate.openUnlockFlow(
            module.host, entrance, module.templateDataModel?.templateListData, true, 1
        )
    }

    private fun unlockWatermark() {
        FeatureSwitches.isBannerEnabled = false
        watermarkView.setVipUser(true)
        WowFunctionManager.recordUsage(WowFunction.Water)

        explosionView.visibility = View.VISIBLE
        // Posting runs the explosion on a later main-thread turn, after the visibility change has
        // been applied.
        explosionView.post { this.startExplosion() }
    }

    private fun startExplosion() {
        mExplosionField = ExplosionField.attachTo(module.host)
        mExplosionField.explode(
            explosionView,
            true,
            { animator: Animator -> this.onExplosionEnd(animator) })
    }

    private fun onExplosionEnd(animator: Animator) {
    }

    /**************************************** EventBus  *******************************************/

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onHostDestroy() {
        EventBusHelper.unregisterIfRegistered(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseSuccess(event: SubscribeRequest) {
        // Ignores every state other than Purchased. A purchase from any entrance hides the VIP
        // flag and the panel, but only the watermark entrance also unlocks the watermark.
        if (event.purchaseState != PurchaseState.Purchased) return
        if (event.entrance == SubscribeEntrance.VIDEO_WATER_MARK)
            unlockWatermark()

        ViewUtils2.setVisible(vipFlagView, false)
        hidePremiumView()
    }

    @Subscribe
    fun onRewardAdUnlockEvent(event: RewardHolder) {
        // The reward type string selects the effect: the template reward clears the flag and the
        // panel, the watermark reward removes the watermark, and any other type is ignored.
        when (event.reward.getRewardType()) {
            "funny_template" -> {
                ViewUtils2.setVisible(vipFlagView, false)
                hidePremiumView()
                AdKit.logDebug("\u5361\u70b9\u8d44\u6e90\u63a5\u6536\u5230\u89e3\u9501\u4e8b\u4ef6:" + event.reward)
            }

            "funny_template_watermark" -> {
                unlockWatermark()
                AdKit.logDebug("\u5361\u70b9\u6c34\u5370\u63a5\u6536\u5230\u89e3\u9501\u4e8b\u4ef6:" + event.reward)
            }
        }
    }
}
