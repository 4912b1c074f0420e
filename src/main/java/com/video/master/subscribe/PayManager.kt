/*
 * Wraps the Google Play billing facade behind static calls. setupBilling configures the facade
 * with the fixed SKU list and wraps its purchase checker so that any unpurchased state becomes
 * NotPurchase or Free, depending on the subscribe style config. It also schedules the observation
 * of server-provided SKUs for an extra subscription query. queryProductInfo runs setup on first
 * use, queries products and, on success, posts the purchase state on the event bus and may log a
 * one-time AppsFlyer event. The isPurchased/isSubscribed family reads purchaseState from the
 * facade's purchase query, so their answers depend on setup having run.
 */
package com.video.master.subscribe

import com.appsflyer.AppsFlyerLib
import com.video.master.utils.log.DebugLog
import com.library.gppay.PayFacade
import com.library.gppay.PayService
import com.library.gppay.bean.GpPurchaseParams
import com.library.gppay.bean.ProductInfo
import com.library.gppay.bean.PurchaseException
import com.library.gppay.bean.PurchaseState
import com.library.gppay.bean.SkuType
import com.library.gppay.callback.ResultCallback
import com.library.gppay.api.AccountChecker
import com.library.gppay.api.PurchaseChecker
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.application.EventBusHelper
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.statistics.counter.CounterBiz
import com.video.master.statistics.counter.CounterBizTracker
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.utils.StringUtils2
import com.video.master.utils.LogUtils2
import com.video.master.utils.TimeUtils2

object PayManager {

    /**
     * Set only at the end of setupBilling; queryProductInfo checks it so that path sets billing up
     * once, though setupBilling is public and can still be called directly.
     */
    private var initialized = false

    /**
     * Captured in setupBilling from the "first_open_app" preference before that preference is
     * overwritten with false, so it is true only in the run where the default was read.
     */
    private var firstOpen = false

    /**
     * Passed to the billing facade in setupBilling and used by getSubscribeSet as a whitelist; the
     * period prefix of each id decides its set.
     */
    private val skuIds: Array<String> = arrayOf(
        "1mon_0trial_9.99_9.99",
        "1mon_0trial_12.99_12.99",
        "1mon_0trial_19.99_19.99",
        "1mon_3trial_9.99_9.99",
        "1mon_3trial_12.99_12.99",
        "1mon_3trial_19.99_19.99",
        "6mon_0trial_7.99_46.99",
        "6mon_0trial_8.99_49.99",
        "6mon_0trial_10.99_64.99",
        "6mon_0trial_13.99_79.99",
        "6mon_3trial_7.99_46.99",
        "6mon_3trial_8.99_49.99",
        "6mon_3trial_10.99_64.99",
        "6mon_3trial_13.99_79.99",
        "12mon_0trial_5.99_69.99",
        "12mon_0trial_6.99_79.99",
        "12mon_0trial_10.99_129.99",
        "12mon_3trial_5.99_69.99",
        "12mon_3trial_6.99_79.99",
        "12mon_3trial_10.99_129.99",
        "12mon_3trial_6.99_79.99_new",
        "12mon_3trial_6.99_79.99_new",
        "1mon_a_sub",
        "1mon_b_sub",
        "1mon_1_sub",
        "1mon_2_sub",
        "1mon_2_sub_new",
        "6mon_sub",
        "12mon_a_sub",
        "12mon_b_sub",
        "12mon_c_sub",
        "12mon_d_sub",
        "week_5.99",
        "week_7.99",
        "week_9.99",
        "week_sub",
        "1mon_3trial_14.99",
        "1mon_3trial_15.99",
        "1mon_3trial_16.99",
        "week_3trial_6.99",
        "week_3trial_11.99",
        "week_3trial_12.99",
        "week_3trial_19.99",
        "week_3trial_25.99"
    )

    /**
     * The same array instance is returned to every caller, so writing into it changes what later
     * callers see.
     */
    private val highlightSkuIds = arrayOf(
        "1mon_2_sub",
        "1mon_2_sub_new",
        "12mon_3trial_6.99_79.99",
        "12mon_3trial_6.99_79.99_new",
        "12mon_3trial_5.99_69.99",
        "12mon_3trial_6.99_79.99",
        "12mon_3trial_10.99_129.99",
        "1mon_3trial_19.99_19.99"
    )

    /**
     * LiveData.observeForever must be called on the main thread, which is why setupBilling posts
     * this through runOnMainDelayed; the observer has no lifecycle owner and stays attached.
     */
    private fun fetchSkuNavigation() {
        SkuNavigationConfig.getLiveData().observeForever {
            onSkuConfigLoaded(it)
        }
    }

    /**
     * Only the ids are forwarded, e.g. entries "week_sub" and "6mon_sub" become
     * querySubSku(["week_sub", "6mon_sub"]); an empty delivery sends no query.
     */
    private fun onSkuConfigLoaded(it: List<SkuNavigationConfig.QuerySku>) {
        if (it.isEmpty()) {
            return
        }
        // This local list shadows the object's skuIds array.
        val skuIds = ArrayList<String>()
        for (sku in it) {
            skuIds.add(sku.skuId)
        }
        PayService.querySubSku(skuIds)
    }

    @JvmStatic
    fun isFirstOpen(): Boolean {
        return firstOpen
    }

    @JvmStatic
    fun isNotPurchased(): Boolean {
        return PayFacade.getPurchaseQuery().purchaseState == PurchaseState.NotPurchase
    }

    @JvmStatic
    fun isPurchased(): Boolean {
        return PayFacade.getPurchaseQuery().purchaseState == PurchaseState.Purchased
    }

    // Unpaid users see the pro badge and the free-use limit; a purchase hides both.
    @JvmStatic
    fun shouldShowPro(): Boolean {
        return !isPurchased()
    }

    @JvmStatic
    fun shouldShowLimit(): Boolean {
        return !isPurchased()
    }

    /**
     * True for every state except Free, including NotPurchase, so it marks the subscription group
     * rather than a paid user.
     */
    @JvmStatic
    fun isSubscribed(): Boolean {
        return PayFacade.getPurchaseQuery().purchaseState != PurchaseState.Free
    }

    //    启动时调用
    @JvmStatic
    fun queryProductInfo() {
        // Billing must be configured before the facade's purchase query is used below.
        if (!initialized) {
            setupBilling()
        }

        DebugLog.logCallerMessage("PayManager", "启动时主动获取服务器商品信息")
        PayFacade.getPurchaseQuery().queryProducts(object : ResultCallback<List<ProductInfo>> {
            override fun onSuccess(result: List<ProductInfo>) {
                DebugLog.logCallerMessage("PayManager", "查询商品信息成功")
                val state = PayFacade.getPurchaseQuery().purchaseState
                EventBusHelper.postEvent(SubscribeRequest(state))
                reportSubPaySuccess()
            }

            override fun onFailure(e: PurchaseException) {
                DebugLog.logCallerMessage("PayManager", "查询商品信息失败（原因：${e.msg})")
            }

            /**
             * 向AppsFlyer上报订阅付费事件
             * **/
            private fun reportSubPaySuccess() {
                // 首次订阅超过三天后才上报订阅付费事件
                val prefs = AppCore.getInstance().prefs
                // 首次订阅或购买时间
                val subSuccessTime = prefs.getLong("key_first_sub_succuess", 0L)
                // 三天
                if (TimeUtils2.now() - subSuccessTime > 3 * 86400000L) {

                    // With no stored first-subscription time the default 0 makes the three-day
                    // check pass; the counter then limits the event to while its total is still
                    // zero.
                    if (isPurchased() && CounterBizTracker.getTotal(
                            CounterBiz.AFTrackSubPaySuccess
                        ) == 0
                    ) {
                        DebugLog.d("appflyer", "sub_payment_success")
                        AppsFlyerLib.getInstance()
                            .logEvent(
                                WowApplication.getAppContext(),
                                "sub_payment_success",
                                null
                            )
                        // Incremented right after logging so later successful queries do not send
                        // the event again.
                        CounterBizTracker
                            .increment(CounterBiz.AFTrackSubPaySuccess)
                    }
                }
            }
        })
    }

    /**
     * Ids outside skuIds return Unknown before any logging; a listed id is classified by
     * substring, e.g. "6mon_3trial_8.99_49.99" gives HalfYearSet and "week_sub" gives Week.
     */
    @JvmStatic
    fun getSubscribeSet(skuId: String): SubscribeSet {
        if (skuId !in skuIds) {
            return SubscribeSet.Unknown
        }
        val set: SubscribeSet = when {
            skuId.contains("1mon") -> SubscribeSet.MonthSet
            skuId.contains("6mon") -> SubscribeSet.HalfYearSet
            skuId.contains("12mon") -> SubscribeSet.YearSet
            skuId.contains("week") -> SubscribeSet.Week
            else -> SubscribeSet.Unknown
        }
        DebugLog.logCallerMessage("PayManager", "商品ID（$skuId）对应的套餐 = ${set.name}")
        return set
    }

    /**
     * Maps ISO 8601 period codes to localized strings; any other code, such as "P3D", yields the
     * literal "period".
     */
    fun getPeriodText(periodIOS: String): String {
        return when (periodIOS) {
            "P1W" -> StringUtils2.getStringById(R.string.period_week)
            "P1M" -> StringUtils2.getStringById(R.string.period_month)
            "P3M" -> StringUtils2.getStringById(R.string.period_3_months)
            "P6M" -> StringUtils2.getStringById(R.string.period_6_months)
            "P1Y" -> StringUtils2.getStringById(R.string.period_year)
            else -> {
                "period"
            }
        }
    }

    fun getHighlightSkuIds(): Array<String> {
        return highlightSkuIds
    }

    private val EMPTY_STRINGS = arrayOf<String>()

    /**
     * Order matters: the checker is read only after PayFacade.init and wrapped rather than
     * replaced, so the mapper still delegates the raw check to it.
     */
    fun setupBilling() {
        val appName = WowApplication.getAppContext().getString(R.string.app_name)
        val params = GpPurchaseParams(
            appName,
            "YOUR_GOOGLE_PLAY_LICENSE_KEY",
            "",
            skuIds,
            EMPTY_STRINGS
        )
        val callback = EmptyCallback()
        val application = WowApplication.getApplication()
        PayFacade.init(application, params, false, false, callback)
        val converter = PayFacade.getConfig().purchaseChecker
        val mapper = PurchaseStateMapper(converter)
        PayFacade.getConfig().purchaseChecker = mapper

        ThreadUtils.runOnMainDelayed({
            fetchSkuNavigation()
        }, 1500L)

        SkuDetailsCacheManager.initialize()

        initialized = true

        // Read before the write below, so only the first setup ever sees the default true.
        firstOpen = AppCore.getInstance().prefs.getBoolean("first_open_app", true)
        AppCore.getInstance().prefs.putBoolean("first_open_app", false)
    }


    /**
     * Unknown covers ids outside skuIds and listed ids without a recognised period prefix.
     */
    enum class SubscribeSet {
        MonthSet,
        HalfYearSet,
        YearSet,
        Week,
        Unknown
    }

    /**
     * Implements AccountChecker without overriding anything and serves as the init callback.
     */
    private class EmptyCallback : AccountChecker

    /**
     * 根据ABTest结果转换查询得出的订阅状态
     */
    private class PurchaseStateMapper(private val mConverter: PurchaseChecker) : PurchaseChecker {
        /**
         * Purchased passes through unchanged; any other raw state becomes NotPurchase when the
         * style config is enabled and Free otherwise. Example: raw NotPurchase with enable false
         * becomes Free, so isSubscribed() returns false while shouldShowPro() stays true.
         */
        override fun checkPurchaseState(skuType: SkuType, productInfoList: List<ProductInfo>): PurchaseState {
            // Any exception reading the style config counts as disabled, so the check yields Free
            // instead of throwing out of the billing query.
            val showPrice = try {
                SubscribeStyleManager.getStyleConfig().enable
            } catch (e: Exception) {
                false
            }
            val state = mConverter.checkPurchaseState(skuType, productInfoList)
            val result = when (state) {
                PurchaseState.Purchased -> PurchaseState.Purchased
                else -> {
                    if (showPrice) {
                        PurchaseState.NotPurchase
                    } else {
                        PurchaseState.Free
                    }
                }
            }
            LogUtils2.debug("PayManager", "查询得出的订阅状态为：$state, AbTest是否为订阅类用户：$showPrice, 通过对比AbTest得出的订阅状态为：$result")
            return result
        }
    }
}
