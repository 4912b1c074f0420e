/*
 * Shows a subscription paywall and runs purchases through the pay strategy from PayFacade. The
 * companion launchers pick a config for each entrance, put it and the flags into intent extras and
 * report the page show. onCreate reads those same extra keys back into entrance, cfgBean and the
 * flags, so the launchers and onCreate must use matching keys. A purchase starts at payByUser or
 * at the exit dialog; purchaseProduct maps a product number to a sku, and startPurchase wraps the
 * result callback and hands it to PayWrapper. Exits go through handleExit, the confirm dialog or
 * returnToHome, and every finish posts an EntranceEvent.
 */
package com.video.master.subscribe.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.appsflyer.AppsFlyerLib
import com.cs.bd.subscribe.billing.Product2
import com.go.subfloat.GPayGuideManager
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseException
import com.library.gppay.bean.PurchaseState
import com.library.gppay.callback.PayManager2
import com.library.gppay.api.PayCallback
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.view.AdDelegateView
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.ad.own.SplashAdManager2
import com.video.master.ad.rewards.guide.RewardLauncherGuideActivity
import com.video.master.application.AppCore
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.base.activity.BaseActivity
import com.video.master.camera.CameraPrefs
import com.video.master.reward.unlock.AdOverlayManager
import com.video.master.function.edit.EditStatistics
import com.video.master.function.home.HomePageManager
import com.video.master.function.home.home2.HomeFunction2Activity
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean
import com.video.master.statistics.Statistics59BeanFactory
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.counter.CounterBiz
import com.video.master.statistics.counter.CounterBizTracker
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.SubscribeReporter
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.subscribe.ui.home.SubscribeBusinessActivity
import com.video.master.subscribe.ui.home.SubscribeDirectActivity
import com.video.master.subscribe.ui.home.bottom.BottomPlan1Fragment
import com.video.master.subscribe.ui.home.bottom.BottomPlan2Fragment
import com.video.master.subscribe.ui.home.bottom.ButtonsPlanAFragment
import com.video.master.subscribe.ui.home.fragment.SubscribeAdvancedFragment
import com.video.master.utils.log.DebugLog
import com.video.master.utils.TimeUtils
import java.util.HashMap
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 订阅页Activity
 */
open class SubscribeActivity : BaseActivity() {
    /**
     * Placeholder until onCreate overwrites it with the "entrance" extra; handleExit,
     * uploadAfEvent and the exit dialog all branch on this value.
     */
    private var entrance: SubscribeEntrance = SubscribeEntrance.DEBUG_TOOLS

    /**
     * Set in onCreate, either from the "key_input_cfg_bean" extra or from SubscribeStyleManager;
     * reading it through getCfgBean before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var cfgBean: SubscribeStyleCfgBean
    /**
     * Filled from the "isEnterprise" extra, which startBusinessPage writes from its isMainLauncher
     * argument.
     */
    private var enterprise = false

    // 当前时间, 进入订阅页时初始化
    private var startTimeMillis: Long = 0
    // 是否包含前置订阅页
    private var containsAdvancePage = false
    /**
     * When true, returnToHome only finishes this page and opens no home page, so the user lands
     * back on the screen that launched it.
     */
    private var needBackActivity = false

    /**
     * Holds the wrapped callback of the latest startPurchase; onDestroy replaces it with a no-op
     * callback.
     */
    private lateinit var payCallBack: PayManager2

    private fun initAdView() {
        AdDelegateView(this)
    }

    /**
     * Checks run in order: needBackActivity first, then the reward guide check, and the home page
     * opens only when neither applies; finish runs in every branch.
     */
    private fun returnToHome() {
        if (needBackActivity) {
            finish()
            return
        }

        if (RewardLauncherGuideActivity.shouldShow(this)) {
            finish()
            return
        }

        // The LAUNCHER entrance extra tells the home page it was reached from the launcher flow.
        startActivity(HomePageManager.createIntent(this)
                .apply { putExtra("entrance", SubscribeEntrance.LAUNCHER) })
        finish()
    }

    /**
     * The product argument is not read here; the sku has already been resolved by purchaseProduct.
     */
    private fun startPurchase(sku: String, entrance: SubscribeEntrance, product: Int, startTime: Long) {
        val diff = System.currentTimeMillis() - startTime
        // Integer division truncates, so 2999 ms gives 2 and counts as quick, while 3000 ms gives
        // 3 and does not. Callers that pass 0 get the full epoch time as diff and are never quick.
        val isQuick = diff / 1000 < 3
        DebugLog.debug(TAG, "观看 -> 付费时间: ${(System.currentTimeMillis() - startTime) / 1000}, $isQuick")

        // The J005 event was already uploaded by purchaseProduct before this check, so an empty
        // sku is reported but never paid.
        if (sku.isEmpty()) {
            DebugLog.debug(TAG, "sku is empty")
            return
        }

        val plan = getCfgBean().plan
        // 实际支付回调
        val payBack = object : PayManager2 {
            override fun onPurchaseSuccess(skuId: String, billingProduct: Product2?) {
                DebugLog.debug(TAG, skuId)
                // 显示订阅成功弹窗
                val goPlayDialog = SubscribeSuccessDialog(this@SubscribeActivity)
                // The success dialog treats a purchase from the advance page as a launcher
                // purchase.
                if (entrance == SubscribeEntrance.ADVANCE) {
                    goPlayDialog.setEntrance(SubscribeEntrance.LAUNCHER)
                } else {
                    goPlayDialog.setEntrance(entrance)
                }
                goPlayDialog.show()
                StatisticsTools.upload59Info(Statistics59BeanFactory.createJ005BeanWithParam(sku,
                        billingProduct?.orderId ?: "", entrance))

                // 成功订阅次数增加
                if (CounterBizTracker.getTotal(CounterBiz.SubscribeSuccess) == 0) {
                    AppCore.getInstance().prefs.saveLongNow("key_first_sub_succuess", TimeUtils.getTimeMillis())
                }
                CounterBizTracker.increment(CounterBiz.SubscribeSuccess)

                // 上报AF支付事件
                uploadAfEvent(isQuick, sku, billingProduct)
                DebugLog.debug(TAG, "sub success -> skuId: $skuId, orderId: ${billingProduct?.orderId}")
            }

            override fun onPurchaseFailed(skuId: String, purchaseException: PurchaseException, billingProduct: Product2?) {
                showPayFailDialog(this@SubscribeActivity, purchaseException)
                // 上报AF支付事件
                uploadAfEvent(isQuick, sku, billingProduct)
                DebugLog.debug(TAG, "sub failed -> skuId: $skuId, orderId: ${billingProduct?.orderId}")
            }
        }
        // The raw callback is wrapped with the entrance and plan, and the wrapper is stored in the
        // field so onDestroy can swap it out.
        payCallBack = SubscribePayCallback(entrance, plan, payBack)
        val innerCallback = payCallBack

        val content = getCfgBean().plan
        // PayWrapper reports the click and then passes the wrapped callback to the strategy from
        // PayFacade.
        PayWrapper(entrance, content, sku, PayFacade.getPayStrategy()).pay(this@SubscribeActivity,
                sku, innerCallback)
    }

    private fun purchaseProduct(product: Int, entrance: SubscribeEntrance, startTime: Long) {
        DebugLog.debug(TAG, "product=$product, entranceType=$entrance")
        // Example: product 4 with a null advanceProduct resolves to goods3Id, and any product
        // outside 1 to 4 also falls back to goods3Id.
        val sku = when (product) {
            1 -> getCfgBean().goods1Id
            2 -> getCfgBean().goods2Id
            3 -> getCfgBean().goods3Id
            4 -> getCfgBean().advanceProduct ?: getCfgBean().goods3Id
            else -> getCfgBean().goods3Id
        }

        DebugLog.debug("PayManager", "当前配置类的goodsIds:${getCfgBean().goodsIds}, 实例:${getCfgBean().hashCode()}")
        DebugLog.debug("PayManager", "当前配置的商品Id:${getCfgBean().goods1Id}, ${getCfgBean().goods2Id}, ${getCfgBean().goods3Id}")
        DebugLog.debug("PayManager", "当前配置的超前付费商品Id:${getCfgBean().advanceProduct}, 若为空则默认拿第3个商品id")

        StatisticsTools.upload59Info(Statistics59BeanFactory.createJ005Bean(sku, entrance))
        startPurchase(sku, entrance, product, startTime)
    }

    /**
     * Reports that all three goods were shown; initButtons calls it for plan categories 0 and 1.
     */
    private fun reportGoodsShow() {
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(cfgBean.goods1Id, entrance))
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(cfgBean.goods2Id, entrance))
        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(cfgBean.goods3Id, entrance))
    }

    /**
     * 启动页入口快速支付后，向af上报数据
     * @param isQuickPurchase 是否快速支付
     * @param sku sku
     * @param billingProduct 交易结果
     */
    private fun uploadAfEvent(isQuickPurchase: Boolean, sku: String, billingProduct: Product2?) {
        // Sends only when the purchase was quick and the page was opened from the launcher. A
        // launcher exit-dialog purchase passes startTime 0, so it never sends.
        if (!isQuickPurchase || entrance != SubscribeEntrance.LAUNCHER) {
            return
        }

        DebugLog.debug(TAG, "uploading AF event")

        val eventValue = HashMap<String, Any>()
        // Missing price or currency become empty strings, and the order id is added only when a
        // billing product was returned.
        eventValue["af_price"] = PayFacade.getSkuPrice(sku) ?: ""
        eventValue["af_content_type"] = "sub"
        billingProduct?.let {
            eventValue["af_content_id"] = it.orderId
        }
        eventValue["af_currency"] =
                PayFacade.getCurrencyTypeBySkuId(sku) ?: ""
        eventValue["af_level"] = Build.VERSION.SDK_INT
        AppsFlyerLib.getInstance().logEvent(WowApplication.getAppContext(),
                "af_initiative_clicksub", eventValue)
    }

    /**退出订阅页*/
    fun handleExit(readyNow: Boolean) {
        // These three entrances ask for confirmation in a dialog before leaving; any other
        // entrance closes at once with the exit animation.
        if (entrance == SubscribeEntrance.LAUNCHER
                || entrance == SubscribeEntrance.SUB_ENTERPRISE_FIRST
                || entrance == SubscribeEntrance.INSTALLED_N_DAYS) {
            openConfirmDialog(readyNow)
        } else {
            finish()
            overridePendingTransition(0, R.anim.video_select_exit)
        }
    }

    fun getCfgBean(): SubscribeStyleCfgBean {
        return cfgBean
    }

    fun setCfgBean(bean: SubscribeStyleCfgBean) {
        cfgBean = bean
    }

    fun getContainsAdvancePage(): Boolean {
        return containsAdvancePage
    }

    fun getEntrance(): SubscribeEntrance {
        return entrance
    }

    /**
     * Decorator around a PayCallback: it reports the subscribe click with its own sku, plan and
     * entrance type, then delegates unchanged.
     */
    inner class PayWrapper(
        private val entrance: SubscribeEntrance,
        private val plan: Int,
        private val sku: String,
        private val pay: PayCallback
    ) : PayCallback {

        override fun pay(activity: Activity, skuId: String, callback: PayManager2) {
            SubscribeReporter.reportSubClick(sku, plan, entrance.type)
            pay.pay(activity, skuId, callback)
        }
    }

    /**
     * No-op callback used after onDestroy, so a late purchase result finds nothing left to act on.
     */
    private class EmptyPayCallback : PayManager2 {

        override fun onPurchaseSuccess(skuId: String, billingProduct: Product2?) {
        }

        override fun onPurchaseFailed(skuId: String, purchaseException: PurchaseException, billingProduct: Product2?) {
        }
    }

    /**
     * Open so subclasses can change how failures are shown. Code 1 shows nothing, 409 shows the
     * duplicate-order text, and every other code shows the default fail dialog.
     */
    open fun showPayFailDialog(act: Activity, purchaseException: PurchaseException) {
        DebugLog.info(TAG, "payFailCode=${purchaseException.payFailCode}, msg=${purchaseException.msg}")
        when (purchaseException.payFailCode) {
            1 -> {
            }
            // 重复订单
            409 -> {
                SubscribeFailDialog(act).apply {
                    setDescription(act.getString(R.string.subscribe_free_failed_duplicate_tran_order))
                    // Only the 409 branch checks isFinishing before showing its dialog.
                    if (!act.isFinishing) {
                        show()
                    }
                }
            }
            else -> {
                SubscribeFailDialog(act).show()
            }
        }
    }

    fun getCloseIconRes(): Int {
        return R.drawable.subscribe_close_strong
    }

    /**
     * Plan categories 0 and 1 keep the layout buttons and report all three goods. Any other
     * category hides the button group, puts a bottom fragment into bottomFrameLayout, and reports
     * only goods1 and goods3.
     */
    open fun initButtons() {
        if (getCfgBean().planCategory == 1 || getCfgBean().planCategory == 0) {
            // 上报商品展示
            reportGoodsShow()
        } else {
            // 设置成不可见
            val buttonGroup: Group = findViewById(ResourceIds.buttonGroup)
            buttonGroup.visibility = View.INVISIBLE

            val fragment: Fragment

            when (getCfgBean().planCategory) {
                3 -> {
                    fragment = ButtonsPlanAFragment().apply {
                        // Plan A buttons pay with the page's start time, so startPurchase can
                        // measure how long the user took to buy.
                        payListener = {
                            payByUser(it, this@SubscribeActivity.startTimeMillis)
                        }
                    }
                }
                2 -> {
                    fragment = BottomPlan2Fragment()
                }
                4 -> {
                    fragment = BottomPlan1Fragment()
                }
                else -> {
                    // Unknown categories get an empty Fragment, which leaves the bottom area
                    // blank.
                    fragment = Fragment()
                }
            }
            supportFragmentManager.beginTransaction()
                    .replace(R.id.bottomFrameLayout, fragment).commitAllowingStateLoss()
            StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(cfgBean.goods1Id, entrance))
            StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(cfgBean.goods3Id, entrance))
        }
    }

    override fun finish() {
        // Runs on every finish, including returnToHome and handleExit, so listeners hear which
        // entrance the page closed from.
        val evt = EntranceEvent().apply { setEntrance(getEntrance()) }
        EventBusHelper.postEvent(evt)
        super.finish()
    }

    /**是否为企业版订阅页面*/
    fun isEnterprise(): Boolean {
        return enterprise
    }

    /**是否包含前置订阅界面*/
    fun hasAdvanceFragment(): Boolean {
        // Returns true only when the config wants the advance page for this entrance and a
        // fragment tagged with SubscribeAdvancedFragment's simple name is attached.
        if (!getCfgBean().shouldShowOnLauncher(entrance)) {
            return false
        }

        val fm = supportFragmentManager
        return null != fm.findFragmentByTag(SubscribeAdvancedFragment::class.java.simpleName)
    }

    /**
     * 订阅退出对话框
     */
    fun openConfirmDialog(readyNow: Boolean) {
        // Exit-dialog purchase: buys product 3 under an exit entrance with startTime 0, so it is
        // never quick. Other entrances, such as INSTALLED_N_DAYS, start no purchase here.
        val payCallback = fun() {
            GPayGuideManager.getInstance().setGuideIndex(2)
            when (getEntrance()) {
                SubscribeEntrance.LAUNCHER ->
                    purchaseProduct(3, SubscribeEntrance.VIDEO_SUBSCRIBE_EXIT, 0)
                SubscribeEntrance.SUB_ENTERPRISE_FIRST ->
                    purchaseProduct(3, SubscribeEntrance.SUB_ENTERPRISE_EXIT, 0)
                else -> {
                }
            }
        }
        val onClose = fun(position: Int, dialog: SubscribeExitDialog) {
            val prefs = AppCore.getInstance().prefs
            // Both branches return home; the else branch also queues a pending ad for the home
            // activity, using the same id as the splash ad that onCreate preloads for launcher
            // entries.
            if (AdConfigManager.isConfigured && prefs.getBoolean("key_show_front_result", true)) {
                returnToHome()
            } else {
                AdOverlayManager.setPendingAd(HomeFunction2Activity::class.java.name, 1004)
                returnToHome()
            }
        }
        when (getEntrance()) {
            SubscribeEntrance.LAUNCHER -> {
                // Reports goods3 as shown under the exit entrance that matches the entrance used
                // by payCallback above.
                StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(getCfgBean().goods3Id,
                        SubscribeEntrance.VIDEO_SUBSCRIBE_EXIT))
            }
            SubscribeEntrance.SUB_ENTERPRISE_FIRST -> {
                StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(getCfgBean().goods3Id,
                        SubscribeEntrance.SUB_ENTERPRISE_EXIT))
            }
            else -> {
            }
        }

        val dialog = SubscribeExitDialog(
                getCfgBean(),
                payCallback,
                onClose,
                SubscribeEntrance.VIDEO_SUBSCRIBE_EXIT)

        // Back key exits pass true, so the dialog can then be dismissed with back or outside
        // touches.
        dialog.isCancelable = readyNow
        supportFragmentManager.beginTransaction()
                .add(dialog, "SubExitDialog")
                .commitAllowingStateLoss()
        SubscribeReporter.reportSubPopShow(getCfgBean().plan, SubscribeEntrance.VIDEO_SUBSCRIBE_EXIT.type)
    }

    /**
     * Carries the closing entrance through the event bus; finish fills it in.
     */
    open class EntranceEvent {
        private var entrance: SubscribeEntrance = SubscribeEntrance.DEBUG_TOOLS

        fun setEntrance(e: SubscribeEntrance) {
            entrance = e
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registers for onPurchaseStateChange; onDestroy unregisters it.
        EventBusHelper.register(this)

        // The cast throws if the "entrance" extra is missing, so every launcher must put it; all
        // the launchers here do.
        entrance = intent.getSerializableExtra("entrance") as SubscribeEntrance
        containsAdvancePage = intent.getBooleanExtra("key_contains_advance_page", false)
        needBackActivity = intent.getBooleanExtra("key_need_back_activity", false)

        // SubscribeDirectActivity intents carry only the entrance, so they fall through to the
        // shared style config.
        val inputCfgBean = intent.getParcelableExtra<SubscribeStyleCfgBean>("key_input_cfg_bean")
        if (inputCfgBean != null) {
            setCfgBean(inputCfgBean)
            DebugLog.debug("PayManager", "采用输入配置, 样式:${getCfgBean().plan}")
        } else {
            setCfgBean(SubscribeStyleManager.getStyleConfig())
            DebugLog.debug("PayManager", "采用单例配置, 样式:${getCfgBean().plan}")
        }

        // Runs after cfgBean is set, because getCfgBean fails while the lateinit is still empty.
        getCfgBean().logLockUp()
        initAdView()

        // Start of the timer that startPurchase uses to judge quick purchases made from the plan A
        // buttons.
        startTimeMillis = System.currentTimeMillis()
        DebugLog.debug(TAG, "name=${entrance.name}, ordinal=${entrance.ordinal}, type=${entrance.type}")

        // 是否企业版
        enterprise = intent.getBooleanExtra("isEnterprise", false)
        // 是否为安装后首次进入
        val isFromFirstOpen = intent.getBooleanExtra("key_is_from_first_open", false)

        CounterBizTracker.increment(CounterBiz.SubScribeShow)

        DebugLog.debug("PayManager", "订阅页 - 采用配置实例:${getCfgBean().hashCode()}")
        DebugLog.debug("PayManager", "订阅页 - goodsIds:${getCfgBean().goodsIds}, 配置实例:${getCfgBean().hashCode()}")
        DebugLog.debug("PayManager", "订阅页 - 商品Id:${getCfgBean().goods1Id}, ${getCfgBean().goods2Id}, ${getCfgBean().goods3Id}")

        // 提前加载广告
        if (entrance == SubscribeEntrance.LAUNCHER) {
            // Launcher entries preload the splash ad early so it is ready when the exit dialog
            // queues it.
            SplashAdManager2.preloadSplashAd(1004)
        }
    }

    override fun onDestroy() {
        EventBusHelper.unregisterIfRegistered(this)
        // Swapping in the no-op callback drops the reference to the purchase wrapper, which
        // captures this activity.
        payCallBack = EmptyPayCallback()
        // Counted on every destroy, whatever the purchase outcome.
        CounterBizTracker.increment(CounterBiz.SubscribeCancel)
        super.onDestroy()
    }

    /**
     * Hook for subclasses: returning true makes the back key do nothing.
     */
    open fun shouldInterceptBack(): Boolean {
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (shouldInterceptBack()) {
                    return true
                }

                // handleExit runs first, then the close is reported with source 2, and the key is
                // consumed so the default back handling never runs.
                handleExit(true)
                SubscribeReporter.reportSubClose(2,
                        getCfgBean().plan, entrance.type)
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseStateChange(event: SubscribeRequest) {// 启动页或退出弹窗入口购买成功时回首页
        // Only launcher and exit-dialog purchases leave for home; other entrances, such as
        // SUB_ENTERPRISE_EXIT, stay on the page.
        if ((event.entrance == SubscribeEntrance.LAUNCHER || event.entrance == SubscribeEntrance.VIDEO_SUBSCRIBE_EXIT)
                && event.purchaseState == PurchaseState.Purchased) {
            returnToHome()
        }
    }

    /**
     * Switches the entrance to ADVANCE while the advance fragment is attached; the default start
     * time of 0 means the purchase never counts as quick.
     */
    fun payByUser(product: Int, startTimeMillis: Long = 0) {
        val entrance = if (hasAdvanceFragment()) SubscribeEntrance.ADVANCE else entrance
        purchaseProduct(product, entrance, startTimeMillis)
    }

    companion object {
        private const val TAG = "SubscribeActivity"

        /**
         * Shows the front paywall at most once: it returns false when the priority is empty or
         * "1", when the user is already subscribed, when the config is disabled, or once the shown
         * flag is set. Example: a priority of "2" with a fresh install opens the page and saves
         * the flag.
         */
        fun showFrontSubscribeIfNeeded(activity: Activity, needBackActivity: Boolean = false): Boolean {
            val startupPriority = SubscribeStyleManager.getStyleConfig().startupPriority
            val prefs = AppCore.getInstance().prefs

            val frontSubscribeEnabled = startupPriority.isNotEmpty() && "1" != startupPriority
            if (!frontSubscribeEnabled || PayManager.isPurchased() ||
                    !SubscribeStyleManager.getStyleConfig().enable ||
                    prefs.getBoolean("key_show_front_subscribe", false)) {
                return false
            }

            startBusinessPage(activity, SubscribeEntrance.LAUNCHER, false, CameraPrefs.isFirstOpen(), needBackActivity)
            // The flag is saved right after launch, so later calls return false even if the page
            // is closed without buying.
            prefs.saveBooleanNow("key_show_front_subscribe", true)
            return true
        }

        /**
         * @param subscribeEntrance      订阅入口
         */
        fun startSubscribeInternal(context: Context, subscribeEntrance: SubscribeEntrance, readyNow: Boolean, needBackActivity: Boolean = false) {
            // The direct path puts only the entrance on its intent. The business path goes through
            // startBusinessPage, which adds the config and flags.
            if (readyNow) {
                val intent = Intent(context, SubscribeDirectActivity::class.java)
                intent.putExtra("entrance", subscribeEntrance)
                context.startActivity(intent)
            } else {
                startBusinessPage(context, subscribeEntrance, false, needBackActivity)
            }

            // The click report runs for both paths; entrances not listed here report nothing.
            when (subscribeEntrance) {
                // 编辑页水印
                SubscribeEntrance.VIDEO_WATER_MARK -> {
                    EditStatistics.reportSubStampClick(1)
                }
                // 编辑页滤镜
                SubscribeEntrance.VIDEO_EDIT_FILTER -> {
                    SubscribeReporter.reportFilterClick(1)
                }
                // 主题
                SubscribeEntrance.VIDEO_EDIT_THEME -> {
                    SubscribeReporter.reportThemeClick(1)
                }
                // 编辑页贴纸
                SubscribeEntrance.VIDEO_EDIT_STICKER -> {
                    SubscribeReporter.reportStickerClick(true, 1)
                }
                // 资源商店贴纸
                SubscribeEntrance.VIDEO_STORE_STICKER -> {
                    SubscribeReporter.reportStickerClick(false, 1)
                }
                // 编辑页神笔
                SubscribeEntrance.VIDEO_EDIT_MAGIC_PAINT -> {
                    SubscribeReporter.reportMagicClick(true, 1)
                }
                // 资源商店神笔
                SubscribeEntrance.VIDEO_STORE_MAGIC_PAINT -> {
                    SubscribeReporter.reportMagicClick(false, 1)
                }
                // 超能力
                SubscribeEntrance.VIDEO_SUPER_POWER -> {
                    SubscribeReporter.reportSuperClick(1)
                }
                // 保存
                SubscribeEntrance.VIDEO_SAVE -> {
                    SubscribeReporter.reportHdClick(1.toString())
                }
                // 调节页
                SubscribeEntrance.VIDEO_EDIT_ADJUST -> {
                    SubscribeReporter.reportAdjustClick(1)
                }
                // 故障页
                SubscribeEntrance.VIDEO_EDIT_GLITCH -> {
                    SubscribeReporter.reportGlitchClick(1)
                }
                // 首页功能
                SubscribeEntrance.HOME_FUNCTION -> {
                    SubscribeReporter.reportHpClick()
                }
                else -> {
                }
            }
        }

        /**直接进入订阅页面*/
        fun startSubscribeDirect(context: Context, subscribeEntrance: SubscribeEntrance) {
            startSubscribeInternal(context, subscribeEntrance, true)
        }

        fun startBusinessPage(context: Context, subscribeEntrance: SubscribeEntrance, isMainLauncher: Boolean = false,
                             isFromFirstOpen: Boolean = false, needBackActivity: Boolean = false) {
            // The config is chosen for this entrance, and the same bean travels in the intent so
            // onCreate uses it instead of the shared one.
            val cfgBean = SubscribeStyleManager.getConfigForEntrance(subscribeEntrance)
            // 需要显示前置订阅且尚未显示过时, 包含前置订阅页
            val containsAdvancePage = cfgBean.shouldShowOnLauncher(subscribeEntrance)
                    && !SubscribeReporter.hasShownAdvancePage()
            // 上报订阅页展示
            if (containsAdvancePage) {
                SubscribeReporter.reportSubShow(cfgBean.plan,
                        SubscribeEntrance.ADVANCE.type)
            } else {
                SubscribeReporter.reportSubShow(cfgBean.plan, subscribeEntrance.type)
            }

            val intent = Intent(context, SubscribeBusinessActivity::class.java)
                    .apply {
                        putExtra("entrance", subscribeEntrance)
                        putExtra("isEnterprise", isMainLauncher)
                        putExtra("key_is_from_first_open", isFromFirstOpen)
                        putExtra("key_input_cfg_bean", cfgBean)
                        putExtra("key_contains_advance_page", containsAdvancePage)
                        // 返回按钮以后回退到打开前的页面
                        putExtra("key_need_back_activity", needBackActivity)
                    }
            if (context is Activity) {
                DebugLog.debug(TAG, "在Activity中启动订阅页")
            } else {
                DebugLog.debug(TAG, "注意：不在Activity中启动订阅页")
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK on Android.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**启动订阅页*/
        @JvmStatic
        fun start(context: Context, subscribeEntrance: SubscribeEntrance) {
            startSubscribeInternal(context, subscribeEntrance, false, false)
        }

        /**
         * 启动订阅页
         */
        @JvmStatic
        fun startWithBack(context: Context, subscribeEntrance: SubscribeEntrance, needBackActivity: Boolean) {
            startSubscribeInternal(context, subscribeEntrance, false, needBackActivity)
        }
    }
}
