/*
 * Decides whether a premium function runs at once or goes through a paywall first, and routes the
 * outcome back to the caller. startWithCallback or startWithFunction installs a fresh
 * OppCallbackHolder and calls tryShowOpp. That either grants BEFORE_SAVE straight away, or
 * registers a purchase listener and then reports the theme preview path or starts
 * SubscribeActivity. EventBus events complete the holder later: SubscribeRequest for purchases and
 * RewardHolder for ad unlocks. Entry points synchronize on this object.
 */
package com.video.master.subscribe.opp

import android.content.Context
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.ad.view.AdRewardHelper
import com.video.master.application.AppCore
import com.video.master.application.EventBusHelper
import com.video.master.function.WowFunctionManager
import com.video.master.remote.abtest.bean.SubscribeOppCfgBean
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.model.RewardHolder
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.utils.StringUtils2
import com.video.master.utils.log.DebugLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 收费实验管理类
 */
object SubscribeOppManager {

    /**
     * Built once per process from prefs. A missing "subscribe_style" key yields an invalid bean;
     * otherwise values are read with string-resource fallbacks. Later pref changes are not picked
     * up.
     */
    val cfgBean: SubscribeOppCfgBean by lazy {
        val prefs = AppCore.getInstance().prefs
        if (!prefs.containsKey("subscribe_style")) {
            val abBean = SubscribeOppCfgBean(false)
            DebugLog.debug("SubscribeOpp", "get cfgBean by lazy: $abBean")
            return@lazy abBean
        }
        val abBean = SubscribeOppCfgBean(
            isValid = true,
            plan = prefs.getInt("subscribe_style", 0),
            buttonFirstDesc = prefs.getString("button_big_word", StringUtils2.getString(R.string.subscribe_opp_button_desc_1st)),
            buttonSecondDesc = prefs.getString("button_small_word", ""),
            subscribeDesc = prefs.getString("charging_copywriting", StringUtils2.getString(R.string.subscribe_opp_pay_desc))
        )
        DebugLog.debug("SubscribeOpp", "get cfgBean by lazy: $abBean")
        abBean
    }

    @JvmStatic
    fun isSubscribeStyleEnabled(): Boolean {
        // Plan 1 means the paywall is never shown: canShowSubscribe and shouldShowBeforeSave both
        // return false whenever this is true.
        return cfgBean.plan == 1
    }

    @JvmStatic
    fun canShowSubscribe(entrance: SubscribeEntrance, enable: Boolean): Boolean {
        // Example: plan 2, state NotPurchase and enable true gives true. Plan 1, any state other
        // than NotPurchase, or enable false each give false.
        return cfgBean.plan != 1 && PayFacade.getPurchaseQuery().purchaseState == PurchaseState.NotPurchase && enable
    }

    @JvmStatic
    fun shouldShowBeforeSave(enable: Boolean): Boolean {
        return cfgBean.plan != 1 && PayFacade.getPurchaseQuery().purchaseState == PurchaseState.NotPurchase && enable
    }

    @JvmStatic
    fun shouldShowFunctionOpp(): Boolean {
        // Unlike the two checks above, this requires plan 1 instead of excluding it.
        return isSubscribeStyleEnabled() && WowFunctionManager.hasAnyVip() && PayFacade.getPurchaseQuery().purchaseState == PurchaseState.NotPurchase
    }

    /**
     * 当前回调
     * */
    private var callbackHolder = OppCallbackHolder()

    @Synchronized
    private fun tryShowOpp(context: Context, entrance: SubscribeEntrance, enable: Boolean) {
        if (canShowSubscribe(entrance, enable)) {
            // The check stops a repeated call from registering the same subscriber twice; the
            // listener unregisters itself after its first purchase event.
            if (!EventBusHelper.isRegistered(purchaseStateListener)) {
                EventBusHelper.register(purchaseStateListener)
            }
            // 是否可以显示广告入口（目前只有水印、主题可以看广告移除）
            if (tryShowUnlockReward(context, entrance)) return
            // The theme path only notifies and keeps the holder, so a later purchase event can
            // still complete it.
            if (entrance == SubscribeEntrance.VIDEO_EDIT_THEME) {
                callbackHolder.notifyEntrance(OppEntrance.THEME_REWARD_PREVIEW)
            } else {
                SubscribeActivity.start(context, entrance)
            }
        } else {
            // The paywall is skipped, so the caller's function is granted immediately and the
            // holder is cleared.
            callbackHolder.notifySuccess(OppEntrance.BEFORE_SAVE)
        }
    }

    @JvmStatic
    @Synchronized
    fun startWithCallback(context: Context?, info: OppInfo, premiumFunc: OppCallback) {
        if (context == null) {
            DebugLog.logCallerMessage("SubscribeOpp", "context为null，不运行收费功能")
            return
        }
        // Replaces any earlier holder, so a caller still waiting from a previous call is never
        // notified.
        callbackHolder = OppCallbackHolder(callback = premiumFunc)
        tryShowOpp(context, info.subscribeEntrance, info.hasVipFunction)
    }

    @JvmStatic
    @Synchronized
    fun startWithFunction(context: Context?, info: OppInfo, premiumFunc: (OppEntrance) -> Unit) {
        if (context == null) {
            DebugLog.logCallerMessage("SubscribeOpp", "context为null，不运行收费功能")
            return
        }
        callbackHolder = OppCallbackHolder(listener = premiumFunc)
        tryShowOpp(context, info.subscribeEntrance, info.hasVipFunction)
    }

    /**
     * 尝试打开奖励页面，条件不满足则不打开
     * */
    @JvmStatic
    private fun tryShowUnlockReward(context: Context, entrance: SubscribeEntrance): Boolean {
        // Because isOppEntranceAllowed returns false for every entrance, this returns false, and
        // tryShowOpp continues to its own branches.
        if (isOppEntranceAllowed(entrance)) {
            if (entrance == SubscribeEntrance.VIDEO_WATER_MARK) {
                EventBusHelper.registerIfNeeded(unlockListener)
                AdRewardHelper.openUnlockPage(context)
                return true
            } else if (entrance == SubscribeEntrance.VIDEO_EDIT_THEME) {
                EventBusHelper.registerIfNeeded(unlockListener)
                callbackHolder.notifyEntrance(OppEntrance.THEME_REWARD_PREVIEW)
                AdRewardHelper.setOppCallback(callbackHolder)
                return true
            }
        }
        return false
    }

    private fun isOppEntranceAllowed(entrance: SubscribeEntrance): Boolean {
        // 广告解锁入口当前关闭
        return false
    }

    private val purchaseStateListener = object : Any() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onPurchaseStateChange(event: SubscribeRequest) {
            // Purchased grants via SUBSCRIBE and clears the holder. NotPurchase reports failure.
            // Any other state is ignored, but the listener still unregisters below.
            when (event.purchaseState) {
                PurchaseState.Purchased -> {
                    callbackHolder.notifySuccess(OppEntrance.SUBSCRIBE)
                }
                PurchaseState.NotPurchase -> {
                    callbackHolder.notifyFailure(OppEntrance.SUBSCRIBE)
                }
                else -> {}
            }
            EventBusHelper.unregister(this)
        }
    }

    private val unlockListener = object : Any() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onUnlock(event: RewardHolder) {
            // A theme reward only tells AdRewardHelper to finish. A watermark reward grants via
            // UNLOCK_WITH_AD and clears the holder. Other reward types do nothing.
            when (event.reward.getRewardType()) {
                "edit_one_key_theme" -> {
                    AdRewardHelper.finishOpp()
                }
                "edit_watermark" -> {
                    callbackHolder.notifySuccess(OppEntrance.UNLOCK_WITH_AD)
                }
            }
        }
    }
}
