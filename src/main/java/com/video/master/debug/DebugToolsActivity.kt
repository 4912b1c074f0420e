/*
 * Debug screen that shows device, buy-channel and subscription details and lets a tester override
 * subscription style, purchase state, simulated buyer type, ad source and guide state, then open
 * the matching pages, dialogs, ads and purchases. onCreate wires it in order: the guide spinner
 * and the two front-page buttons, the info text, the pay and buyer panels, then it caches the
 * style config in subCfgBean before any handler can read it. Spinner choices are held in
 * debugStyleIndex and debugGuideType, or written straight into shared config beans, and take
 * effect only when a button reads them.
 */
package com.video.master.debug

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.applovin.sdk.AppLovinSdk
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.cs.bd.buychannel.BuyChannelApi
import com.cs.bd.subscribe.billing.Product2
import com.library.gppay.PayFacade
import com.library.gppay.bean.GpPurchaseDebug
import com.library.gppay.bean.PurchaseException
import com.library.gppay.bean.PurchaseState
import com.library.gppay.callback.PayManager2
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.engine.AdLoadCallback2
import com.video.adsdk.engine.AppOpenAdController
import com.video.adsdk.util.AdKit
import com.video.adsdk.view.AdDelegateView
import com.video.master.R
import com.video.master.ad.rewards.guide.RewardLauncherGuideActivity
import com.video.master.application.AppCore
import com.video.master.application.WowApplication
import com.video.master.base.activity.BaseActivity
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.databinding.ActivityDebugToolsBinding
import com.video.master.function.VipStatus
import com.video.master.function.WowFunctionManager
import com.video.master.function.guide.edit.EditGuideManager
import com.video.master.function.home.HomePageManager
import com.video.master.function.rate.PopRateConsultant
import com.video.master.language.activity.LanguageSettingActivity
import com.video.master.preference.ABTestManager
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.opp.OppInfo
import com.video.master.subscribe.opp.SubscribeOppManager
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.subscribe.ui.SubscribeExitDialog
import com.video.master.subscribe.ui.SubscribeFailDialog
import com.video.master.subscribe.ui.SubscribeSuccessDialog
import com.video.master.utils.CountryUtils
import com.video.master.utils.SpUtils
import com.video.master.utils.TimeUtils
import com.video.master.utils.ToastUtils2
import com.video.master.utils.clientinfo.DeviceIds
import com.video.master.utils.log.DebugLog
import com.video.master.utils.time.TimeFormat
import java.util.Locale

/**
 * Front-page button clicks go to this activity's onClick; every other control gets its own lambda
 * listener inside onCreate.
 */
class DebugToolsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Lazy, so the view is looked up on the first ad load, after setContentView has installed the
     * layout, not while the activity is being built.
     */
    private val mAdView: AdDelegateView by lazy { findViewById<AdDelegateView>(R.id.ad_view) }
    /**
     * Read once when the activity is built; onClick uses it to store the front-page flag.
     */
    private val preferences: ABTestManager = AppCore.getInstance().prefs
    /**
     * Set in onCreate and read only from click handlers (the function page and the exit dialog),
     * so it is always set before those handlers run.
     */
    private lateinit var subCfgBean: SubscribeStyleCfgBean
    /**
     * Style-spinner position; equals the style number because the label list keeps one slot per
     * number.
     */
    private var debugStyleIndex = 0
    /**
     * Guide-spinner position, 0 or 1 since that spinner has two entries; onClick maps it to a
     * launch argument.
     */
    private var debugGuideType = 0
    private lateinit var binding: ActivityDebugToolsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebugToolsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 初始化按钮点击事件与下拉
        setupCarrierSpinner();

        // 显示设备信息
        showDeviceInfo()

        // 支付下拉
        setupPayDebug()

        // 模拟付费用户下拉
        setupBuyerDebug()

        // Assigned after the setup calls above because none of them read subCfgBean; only later
        // click handlers do.
        subCfgBean = SubscribeStyleManager.getStyleConfig()

        // 订阅界面
        findViewById<Button>(R.id.subscribe_page).setOnClickListener { v ->
            // 保存调试样式
            val styleConfig = SubscribeStyleManager.getStyleConfig()
            // The index from the style spinner is written into the config only here, on click, so
            // picking a style alone does not change the page.
            styleConfig.plan = debugStyleIndex
            // 如果是高级样式，就重置高级样式页的已展示标记
            if(debugStyleIndex in 27..30){
                // Styles 27 to 30 reset this flag so their page shows again; e.g. index 28 clears
                // it, index 26 leaves it.
                SpUtils.saveBoolean("has_show_advance_page", false)
            }
            // Text defaults are applied to the config that now holds the debug plan before the
            // page opens.
            SubscribeStyleManager.applyTextDefaults(SubscribeStyleManager.getStyleConfig())
            SubscribeActivity.start(this, SubscribeEntrance.LAUNCHER)
        }

        //功能触发页
        findViewById<Button>(R.id.runFunction).setOnClickListener { v ->
            val skuPrice = PayFacade.getSkuPrice(subCfgBean.goods3Id)
            // getSkuPrice may return null, so the toast is shown only when a price exists.
            if (skuPrice != null) {
                skuPrice.makeToast(this)
            }
            // Opens the function page with the debug-tools entrance; the callback toasts the name
            // of the entrance the page reports.
            val info = OppInfo(SubscribeEntrance.DEBUG_TOOLS, true)
            SubscribeOppManager.startWithFunction(this, info) { entrance ->
                "subscribe opp: run from ${entrance.name}".makeToast(this)
            }
        }

        // 购买成功页
        findViewById<Button>(R.id.successDialog).setOnClickListener { v ->
            SubscribeSuccessDialog(this).show()
        }

        // 购买失败弹窗
        findViewById<Button>(R.id.failDialog).setOnClickListener { v ->
            SubscribeFailDialog(this).show()
        }

        // 订阅退出弹窗
        findViewById<Button>(R.id.exitDialog).setOnClickListener { showExitDialog() }

        //  加载并展示 1010 广告位
        findViewById<Button>(R.id.startSdk).setOnClickListener { v ->
            AdCacheManager.loadOrUseCache(1010, object: AdLoadCallback2{
                // reset comes before bind so the previous ad is cleared before the new one is
                // drawn; the cast throws if the cache returns another type.
                override fun onAdLoaded(adEntity: Any) {
                    mAdView.reset()
                    // 绑定广告数据
                    mAdView.bind(1010, adEntity as AdModuleInfoBean)
                    // 显示广告
                    mAdView.showAd()
                }

                // Load failures are ignored, so the ad view keeps whatever it showed before.
                override fun onAdFailed(errorCode: Int) {}
            })
        }

        //  splash 广告
        findViewById<Button>(R.id.btn_splash_ad).setOnClickListener { v ->
            val showHelper = AppOpenAdController(1001)
            // The controller is told to show on the top activity before requestShow is called.
            showHelper.showOnTopActivity()
            showHelper.requestShow(false)
        }

        //  加载并展示 1006 广告位
        findViewById<Button>(R.id.stopSdk).setOnClickListener { v ->
            AdCacheManager.loadOrUseCache(1006, object: AdLoadCallback2{
                // Same flow as the other ad button, bound to a different placement id.
                override fun onAdLoaded(adEntity: Any) {
                    mAdView.reset()
                    // 绑定广告数据
                    mAdView.bind(1006, adEntity as AdModuleInfoBean)
                    // 显示广告
                    mAdView.showAd()
                }

                override fun onAdFailed(errorCode: Int) {}
            })
        }

        // 设置VIP功能文字
        findViewById<TextView>(R.id.tv_vip_function).text =
            WowFunctionManager.newProvider().queryToStr { it.toString() }

        //  评分引导弹窗
        findViewById<Button>(R.id.popGuideDialog).setOnClickListener { v ->
            PopRateConsultant.getInstance().showRateDialog(this)
        }

        //  订阅弹窗方案
        setupSpinners()

        // AD source
        findViewById<Button>(R.id.source_admob).setOnClickListener {
            // Each source button stores its own id: 1 here, 2 and 3 below. The toast says the
            // switch is done and that killing the process has no effect.
            AdKit.setCachedId(1)
            ToastUtils2.show(this, "切换完成, 杀进程无效")
        }
        findViewById<Button>(R.id.source_applovin).setOnClickListener {
            AdKit.setCachedId(2)
            ToastUtils2.show(this, "切换完成, 杀进程无效")
        }
        findViewById<Button>(R.id.source_tt).setOnClickListener {
            AdKit.setCachedId(3)
            ToastUtils2.show(this, "切换完成, 杀进程无效")
        }
        // Opens language settings on top of this screen, which stays in the back stack.
        findViewById<View>(R.id.lang).setOnClickListener {
            startActivity(LanguageSettingActivity.createIntent(this))
        }
        findViewById<Button>(R.id.btn_clear_guide_cache).setOnClickListener {
            // Resets the edit-guide state so the guides can be shown again.
            EditGuideManager(this).resetGuides()
        }
    }

    /**
     * 显示信息
     */
    private fun showDeviceInfo() {
        // The three goods lines come from this config; a null price is printed as the text "null"
        // by string concatenation.
        val s = SubscribeStyleManager.getStyleConfig()
        val currentCountry = CountryUtils.getCountry()
        val currentLanguage = Locale.getDefault().language
        val androidId = DeviceIds.getAndroidId(this)
        // One multi-line string holding country, language, Android ID, buy-channel type and
        // number, install time and the three configured goods.
        val buyerInfo = ("\n当前国家：" + currentCountry
                + "\n当前语言：" + currentLanguage
                + "\nAndroidId：" + androidId
                + "\n买量用户类型："
                + BuyChannelInfo.getInstance().channel + "（" + BuyChannelInfo.getInstance().channelType + "）"
                + "\n买量渠道号：" + BuyChannelApi.getBuyChannelBean(this).buyChannel
                + "\n首次安装时间：" + TimeFormat.formatDateTime(TimeUtils.getInstallTime())
                + "\n订阅配置信息："
                + "\n" + s.goods1Id + "-（" + s.goods1Title + ", " + PayFacade.getSkuPrice(s.goods1Id) + "）"
                + "\n" + s.goods2Id + "-（" + s.goods2Title + ", " + PayFacade.getSkuPrice(s.goods2Id) + "）"
                + "\n" + s.goods3Id + "-（" + s.goods3Title + ", " + PayFacade.getSkuPrice(s.goods3Id) + "）"
                + "\n")
        findViewById<TextView>(R.id.tv_info).text = buyerInfo
    }

    /**
     * 显示退出订阅弹窗
     */
    private fun showExitDialog() {
        // The first callback does nothing; the second only closes the dialog.
        // dismissAllowingStateLoss avoids an IllegalStateException if the activity state has
        // already been saved.
        val exitDialog = SubscribeExitDialog(
            subCfgBean,
            {

            },
            { plan, dialog ->
                dialog.dismissAllowingStateLoss()
            },
            SubscribeEntrance.VIDEO_SUBSCRIBE_EXIT
        )
        exitDialog.show(supportFragmentManager, "ExitDialog")
    }

    /**
     * 付费调试
     */
    private fun setupPayDebug() {
        // The radio group starts from the current real purchase state; any other state leaves
        // every radio unchecked.
        val state: PurchaseState = PayFacade.getPurchaseQuery().purchaseState
        when (state) {
            PurchaseState.Free -> {
                findViewById<RadioButton>(R.id.rb_state_free).isChecked = true
            }

            PurchaseState.NotPurchase -> {
                findViewById<RadioButton>(R.id.rb_state_not_pay).isChecked = true
            }

            PurchaseState.Purchased -> {
                findViewById<RadioButton>(R.id.rb_state_payed).isChecked = true
            }

            else -> {}
        }
        // 设置按钮点击事件
        findViewById<Button>(R.id.bt_pay_debug).setOnClickListener { v ->
            val debug = GpPurchaseDebug()
            // The first checked radio decides the forced state; if none is checked, subscribeState
            // is not assigned.
            if (findViewById<RadioButton>(R.id.rb_state_free).isChecked) {
                debug.subscribeState = PurchaseState.Free
            } else if (findViewById<RadioButton>(R.id.rb_state_not_pay).isChecked) {
                debug.subscribeState = PurchaseState.NotPurchase
            } else if (findViewById<RadioButton>(R.id.rb_state_payed).isChecked) {
                debug.subscribeState = PurchaseState.Purchased
            }
            // The delay is set only when the trimmed text parses as a Long: " 3000 " gives 3000,
            // while "abc" or an empty field leaves payDelay as it was.
            findViewById<EditText>(R.id.et_pay_delay).text.toString().trim().toLongOrNull()?.let { debug.payDelay = it }
            debug.paySuccess = findViewById<CheckBox>(R.id.cb_pay_result).isChecked
            // The whole debug config is handed to the pay facade at once, so each click replaces
            // the state, delay and result together.
            PayFacade.setDebugConfig(debug)
            Toast.makeText(this, "设置成功:" + debug.subscribeState, Toast.LENGTH_SHORT)
                .show()
        }

        // 打开 AppLovin 聚合调试页
        findViewById<Button>(R.id.bt_pay_query).setOnClickListener {
            // Opens the AppLovin mediation debugger for the application-wide SDK instance.
            AppLovinSdk.getInstance(application).showMediationDebugger()
        }

        // pay
        findViewById<Button>(R.id.bt_pay_pay).setOnClickListener { v ->
            PayFacade.getPayStrategy().pay(this, "12mon_3trial_5.99_69.99", object : PayManager2 {
                // A successful purchase of the fixed SKU is logged and shows the success dialog.
                override fun onPurchaseSuccess(skuId: String, billingProduct: Product2?) {
                    DebugLog.debug("PayLibrary", skuId)
                    SubscribeSuccessDialog(this@DebugToolsActivity).show()
                }

                override fun onPurchaseFailed(
                    skuId: String,
                    purchaseException: PurchaseException,
                    billingProduct: Product2?
                ) {
                    // A failure is only logged; no dialog is shown.
                    DebugLog.debug("PayLibrary", purchaseException.toString())
                }
            })
        }

        // Shows the state as PayFacade reports it now, including any debug override set above.
        findViewById<Button>(R.id.bt_pay_state).setOnClickListener { v ->
            ToastUtils2.show(
                WowApplication.getApplication(),
                "订阅状态: " + PayFacade.getPurchaseQuery().purchaseState
            )
        }
    }

    override fun onClick(v: View) {
        // Compares against the binding's views, the only two views registered to this listener.
        if (v == binding.openFrontButton) {
            when (debugGuideType) {
                // Guide position 0 launches with argument 2 and position 1 with 3.
                0 -> RewardLauncherGuideActivity.start(this, 2)
                1 -> RewardLauncherGuideActivity.start(this, 3)
                else -> {
                }

            }
        } else if (v == binding.passFrontButton) {
            // 跳过前端演示页面
            preferences.saveBooleanNow("key_show_front_result", false)
            // Turns the front-result flag off, then opens the home page with the launcher entrance
            // and finishes, so Back does not return to this debug screen.
            val intent = HomePageManager.createIntent(this)
            intent.putExtra("entrance", SubscribeEntrance.LAUNCHER)
            startActivity(intent)
            finish()
        }
    }

    /**
     * 模拟买量用户类型
     */
    private fun setupBuyerDebug() {
        // The label shows the override count plus a category taken from lacksAllowedCount; without
        // an override it says none is simulated.
        if (VipStatus.isOverrideEnabled()) {
            findViewById<TextView>(R.id.tv_debug_buyer_style).text =
                "当前模拟买量用户类型：${VipStatus.getOverrideCount()}（" + (if (VipStatus.lacksAllowedCount()) "优先视频功能用户" else "优先视频特效用户") + "）"
        } else {
            findViewById<TextView>(R.id.tv_debug_buyer_style).text =
                "当前没有模拟买量用户类型"
        }
        val rbEdit = findViewById<RadioButton>(R.id.rb_edit_buyer)
        // The radios mirror VipStatus: the edit radio follows lacksAllowedCount and the effect
        // radio follows hasAllowedCount.
        rbEdit.isChecked = VipStatus.lacksAllowedCount()
        val rbEffect = findViewById<RadioButton>(R.id.rb_effect_buyer)
        rbEffect.isChecked = VipStatus.hasAllowedCount()
        findViewById<Button>(R.id.bt_debug_buyer).setOnClickListener { v ->
            if (findViewById<RadioButton>(R.id.rb_edit_buyer).isChecked) {
                // The edit choice writes 4 and the effect choice writes 2; with neither checked
                // nothing is written but the label is still refreshed.
                VipStatus.enableOverride(this, 4)
            } else if (findViewById<RadioButton>(R.id.rb_effect_buyer).isChecked) {
                VipStatus.enableOverride(this, 2)
            }
            // The label is rebuilt from what VipStatus reports after the write, not from the radio
            // that was picked.
            findViewById<TextView>(R.id.tv_debug_buyer_style).text =
                "当前模拟买量用户类型：${VipStatus.getOverrideCount()}（" + (if (VipStatus.lacksAllowedCount()) "优先视频功能用户" else "优先视频特效用户") + "）"
        }
    }

    /**
     * 初始化下拉菜单（订阅页样式、订阅弹窗方案）
     */
    private fun setupSpinners() {
        val cfg = SubscribeStyleManager.getStyleConfig()
        // 31 labels, with the "无" entries at 12 to 14 keeping each position equal to its style
        // number, e.g. position 15 is style 15.
        val labels_styles: List<String> = listOf(
            "样式0：视频三按钮",
            "样式1：视频双按钮",
            "样式2：视频双选项+箭头",
            "样式3：感恩节", "样式4", "样式5", "样式6", "样式7",
            "样式8", "样式9", "样式10", "样式11",
            "无", "无", "无",
            "样式15", "样式16", "样式17",
            "样式18", "样式19", "样式20",
            "样式21", "样式22", "样式23",
            "样式24", "样式25", "样式26",
            "样式27", "样式28", "样式29",
            "样式30",
        )
        val styleAdapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, labels_styles
        )
        styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val styleSpinner = findViewById<Spinner>(R.id.subsStylePlan)
        styleSpinner.adapter = styleAdapter
        // The modulo keeps the selection inside the list: plan 33 with 31 entries selects position
        // 2.
        styleSpinner.setSelection(cfg.plan % styleAdapter.count)
        styleSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Picking a style marks the config as debug, but the index is applied to the plan
                // only when the subscribe-page button is clicked.
                cfg.isDebug = true
                debugStyleIndex = position
                DebugLog.debug("Subscribe", "设置debug样式： $cfg")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val oppPlanStrings: List<String> = listOf(
            "方案0(分功能弹出)", "方案1（选项导出视频弹出）", "无法获取AbTest"
        )
        val oppPlanAdapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, oppPlanStrings
        )
        oppPlanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val oppSpinner = findViewById<Spinner>(R.id.subscribeOpp)
        val oppCfg = SubscribeOppManager.cfgBean
        oppSpinner.adapter = oppPlanAdapter
        // A valid config selects plan % 3; an invalid one selects the third entry, which says the
        // AB test could not be fetched.
        if (oppCfg.isValid()) {
            oppSpinner.setSelection(oppCfg.plan % 3)
        } else {
            oppSpinner.setSelection(2)
        }
        oppSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Writes into the shared opp config right away, with no confirm button: positions
                // 0 and 1 set that plan and mark it valid, and any other position sets plan 2 and
                // marks it invalid.
                oppCfg.changed(true)
                oppCfg.plan = when (position) {
                    0 -> 0
                    1 -> 1
                    else -> 2
                }
                oppCfg.setIsValid(position == 0 || position == 1)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * 前端引导样式 spinner
     */
    private fun setupCarrierSpinner() {
        // Both front-page buttons use the activity's onClick, so they read debugGuideType at click
        // time.
        binding.openFrontButton.setOnClickListener(this)
        binding.passFrontButton.setOnClickListener(this)
        val guideStrings: List<String> = listOf<String>(
            "卡通",
            "动物"
        )
        val guideAdapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item, guideStrings
        )
        guideAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val guideSpinner = binding.frontEntranceSpinner
        guideSpinner.adapter = guideAdapter
        guideSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Only stores the position; nothing launches until the open-front button is
                // clicked.
                debugGuideType = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
