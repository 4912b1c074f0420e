/*
 * Holds one subscription style config. It is built on the object's first access, from stored
 * preferences when "open_subscribe" is set and from country-based defaults otherwise, and then
 * given texts from string resources. Callers read that single instance. refreshConfig builds a new
 * config and copies it into the same instance, so references already held see the new values, and
 * then posts true to a LiveData for observers. The other public methods read this instance to
 * decide close-button opacity, whether a subscription may be offered, and whether a one-time popup
 * is due some days after install.
 */
package com.video.master.subscribe

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.lifecycle.MutableLiveData
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.application.WowApplication
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.camera.CameraPrefs
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.utils.CountryUtils
import com.video.master.utils.StringUtils2
import com.video.master.utils.log.DebugLog
import java.lang.ref.WeakReference

/**
 * 付费配置中心，拉取、缓存参数
 *
 */
object SubscribeStyleManager {
    private var appContextRef: WeakReference<Context> = WeakReference(WowApplication.getAppContext())
    /**
     * Assigned once at object initialisation; refreshConfig changes its contents in place.
     */
    private val styleConfig: SubscribeStyleCfgBean = loadStyleConfig()
    /**
     * Created on first use and only ever given true, as a signal that the config was reloaded.
     */
    private val _configLiveData by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Returns 0 when the context has been released or the package lookup fails, which makes the
     * elapsed time in shouldShowInstallPopup equal to the current epoch milliseconds.
     */
    private fun getInstallTime(): Long {
        var installTime: Long = 0
        try {
            val packageInfo: PackageInfo? =
                appContextRef.get()?.packageManager?.getPackageInfo(appContextRef.get()?.packageName ?: "", 0)
            installTime = packageInfo?.firstInstallTime ?: 0
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return installTime
    }

    private fun isStyleEnabled(): Boolean {
        return styleConfig.enable
    }

    /**
     * 加载配置
     */
    private fun loadStyleConfig(): SubscribeStyleCfgBean {
        val prefs =
            AppCore.getInstance().prefs
        var subStyleCfgBean: SubscribeStyleCfgBean
        val open = prefs.getBoolean("open_subscribe", false)
        // The preference branch sets isValid to true; the default branch leaves isValid as the
        // no-argument SubscribeStyleCfgBean constructor sets it.
        subStyleCfgBean = if (open) {
            val ejectAfterInstall = prefs.getInt("install_n_eject", 0)
            val planType = prefs.getInt("subscribe_plan", 0)
            val goodsIds = prefs.getString("goods_id_list", "")

            val closeButtonTime = prefs.getLong("close_button_time", 0)
            val subCloseOpacity = prefs.getInt("sub_close_opacity", 0) // default 0
            val subStayCloseOpacity = prefs.getInt("sub_stayclose_opacity", 0) // default 0
            val subLeadSwitch = prefs.getString("sub_lead_switch", null)
            val subLeadTime = prefs.getInt("sub_lead_time", 0)
            val subChaoqian = prefs.getString("sub_chaoqian", null)
            val subChaoqianGoodsId = prefs.getString("sub_chaoqian_goods_id", null)
            val startupPriority = prefs.getString("startup_priority", "1")
            SubscribeStyleCfgBean(
                true,
                ejectAfterInstall,
                planType,
                goodsIds,
                closeButtonTime = closeButtonTime,
                subCloseOpacity = subCloseOpacity,
                subStayCloseOpacity = subStayCloseOpacity,
                subLeadSwitch = subLeadSwitch,
                subLeadTime = subLeadTime,
                advanceSwitch = subChaoqian,
                advanceProduct = subChaoqianGoodsId,
                isValid = true,
                startupPriority = startupPriority
            )
        } else {
            buildDefaultConfig()
        }
        DebugLog.debug(
            "PayManager",
            "刷新订阅配置, 实例: " + subStyleCfgBean.hashCode()
        )
        // Set in both branches, so these replace the title, subtitle and exit-dialog texts that
        // buildDefaultConfig assigns.
        subStyleCfgBean.exitDialogDesc = StringUtils2.getStringById(R.string.subscribe_button_2_title)
        subStyleCfgBean.deputyTitleDesc = StringUtils2.getStringById(R.string.subscribe_description_15)
        subStyleCfgBean.titleDesc = StringUtils2.getStringById(R.string.subscribe_title)
        subStyleCfgBean.buildGoodsDescriptions()
        subStyleCfgBean.buildChargingDesc()
        subStyleCfgBean.updateExitDialogDesc()
        DebugLog.debug("Subscribe", "更新订阅配置: $subStyleCfgBean")
        return subStyleCfgBean
    }

    /**
     * Goods ids use the underscore form that SkuDetailsCacheManager.buildCacheFromSku parses.
     * Example: "DE" gives "1mon_0trial_12.99_12.99, ,12mon_3trial_5.99_69.99". For "US" and
     * unlisted countries, "week_9.99, ,1mon_2_sub" stays unless the channel type is -1.
     */
    private fun buildDefaultConfig(): SubscribeStyleCfgBean {
        val cfgBean = SubscribeStyleCfgBean()
        val country = CountryUtils.getCountry()
        DebugLog.debug("Subscribe", "根据国家设定默认配置，当前国家： $country.")
        val contains = listOf(
            "FR",
            "IE",
            "AT",
            "AU",
            "BE",
            "CA",
            "DK",
            "FI",
            "GB",
            "HK",
            "JP",
            "KR",
            "NL",
            "NO",
            "NZ",
            "SE",
            "SG",
            "TW",
            "ZA",
            "PR",
            "HU",
            "LU",
            "IS",
            "MO",
            "DE",
            "IT",
            "ES",
            "PT",
            "MX",
            "RU",
            "SA",
            "IL",
            "KW",
            "MY",
            "ID",
            "PH",
            "TH",
            "AR",
            "PE",
            "BR",
            "CO",
            "EC",
            "HN",
            "BO",
            "PY",
            "VE",
            "CL",
            "NG",
            "AE",
            "RO",
            "UA",
            "PL",
            "EG",
            "KZ",
            "MA",
            "TR",
            "TZ",
            "TT",
            "BG",
            "PK",
            "IN",
            "VN",
            "US"
        ).contains(country)
        // A country outside the list, including an unknown one, gets enable false, which makes
        // isEligibleForSubscribe return false.
        cfgBean.enable = contains
        cfgBean.ejectAfterInstall = 1

        cfgBean.plan = if (country == "US") {
            24
        } else {
            24
        }

        // Read only in the "US" and unlisted-country branches.
        val type = BuyChannelInfo.getInstance().channelType
        var goodsIds = "week_9.99, ,1mon_2_sub"
        when (country) {
            "IN", "PK", "BG", "VN" -> {
                goodsIds = "1mon_0trial_9.99_9.99, ,12mon_0trial_5.99_69.99"
            }

            "DE", "ES", "RU", "SA", "MX", "IL", "IT", "PT", "KW" -> {
                goodsIds = "1mon_0trial_12.99_12.99, ,12mon_3trial_5.99_69.99"
            }

            "KZ", "PL", "BR", "MA", "EG", "AR", "CO", "CL", "PE", "VE", "BO", "TH", "RO", "ID", "TR", "TZ", "PH", "MY", "TT", "UA", "PY", "HN", "NG", "AE", "EC" -> {
                goodsIds = "1mon_3trial_12.99_12.99, ,12mon_0trial_6.99_79.99"
            }

            "PR", "FR", "BE", "NL", "CA", "DK", "SG", "SE", "NO", "AT", "NZ", "ZA", "AU", "KR", "GB", "FI", "MO", "HK", "JP", "TW", "LU", "IE", "HU", "IS" -> {
                goodsIds = "1mon_0trial_12.99_12.99, ,12mon_3trial_6.99_79.99"
            }

            "US" -> {
                if (-1 == type) {
                    goodsIds = "1mon_0trial_12.99_12.99, ,12mon_3trial_6.99_79.99"
                }
            }

            else -> {
                if (-1 == type) {
                    goodsIds = "1mon_0trial_12.99_12.99, ,12mon_3trial_6.99_79.99"
                }
            }
        }
        cfgBean.goodsIds = goodsIds
        cfgBean.goodsDescriptions = WowApplication.getAppContext()
            .getString(R.string.subscribe_button_describe)

        cfgBean.chargingDesc =
            WowApplication.getAppContext().getString(R.string.subscribe_cancel_description)
        cfgBean.exitDialogDesc =
            WowApplication.getAppContext().getString(R.string.subscribe_dialog_button)
        cfgBean.exitDialogDescLittle = ""
        cfgBean.titleDesc = WowApplication.getAppContext().getString(R.string.subscribe_title)
        cfgBean.deputyTitleDesc =
            WowApplication.getAppContext().getString(R.string.subscribe_description)
        return cfgBean
    }

    /**
     * The launcher entrance gets the shared instance itself, so any change made to it is seen by
     * every later caller. Every other entrance gets a copy with plan forced to 24 and its texts
     * rebuilt, and the shared config stays untouched.
     */
    fun getConfigForEntrance(
        entrance: SubscribeEntrance
    ): SubscribeStyleCfgBean {
        styleConfig.logLockUp()
        if (entrance == SubscribeEntrance.LAUNCHER) {
            return styleConfig
        } else {
            val subStyleCfgBean = SubscribeStyleCfgBean()
            subStyleCfgBean.copyFrom(styleConfig)
            subStyleCfgBean.plan = 24
            applyTextDefaults(subStyleCfgBean)
            return subStyleCfgBean
        }
    }

    fun getStyleConfig(): SubscribeStyleCfgBean {
        return styleConfig
    }

    /**
     * Turns a percentage into a 0–1 alpha. Non-launcher entrances and any visit after the first
     * open get 1.0. Otherwise the configured stay-page or main-page percentage is used when it is
     * non-zero. A 0 means unset and falls back to 100 for non-buy users and 40 for buy users.
     * Example: buy user, subCloseOpacity 0 → 40 / 100 = 0.4; subCloseOpacity 60 → 0.6.
     */
    fun getCloseButtonOpacity(
        subEntrance: SubscribeEntrance,
        isSubStayPage: Boolean
    ): Float {
        var opacity = 100

        if (subEntrance != SubscribeEntrance.LAUNCHER) {
            DebugLog.debug(
                "SubStyleConfig",
                "非启动订阅页入口, 关闭按钮透明度100%"
            )
            return opacity / 100.0f
        }
        val firstOpen = CameraPrefs.isFirstOpen()
        if (!firstOpen) {
            DebugLog.debug(
                "SubStyleConfig",
                "非首次订阅页, 关闭按钮透明度100%"
            )
            return opacity / 100.0f
        }

        val buyUser = BuyChannelInfo.getInstance().isBuyUser()
        if (isSubStayPage) {
            // 留存页挽留关闭按钮-读取后台下发的开关
            opacity = styleConfig.subStayCloseOpacity
            if (opacity != 0) {
                DebugLog.debug(
                    "SubStyleConfig",
                    "挽留页关闭按钮 - 走AB下发值:$opacity%"
                )
            } else if (!buyUser) {
                opacity = 100
                DebugLog.debug(
                    "SubStyleConfig",
                    "自然用户挽留页关闭按钮 - 走默认值${opacity}%"
                )
            } else {
                opacity = 40
                DebugLog.debug(
                    "SubStyleConfig",
                    "买量用户进入挽留页关闭按钮 - 走默认值${opacity}%"
                )
            }
        } else {
            opacity = styleConfig.subCloseOpacity
            if (opacity != 0) {
                DebugLog.debug(
                    "SubStyleConfig",
                    "订阅页关闭按钮 - 走AB下发值:$opacity%"
                )
            } else if (!buyUser) {
                opacity = 100
                DebugLog.debug(
                    "SubStyleConfig",
                    "自然用户订阅页关闭按钮 - 走默认值${opacity}%"
                )
            } else {
                opacity = 40
                DebugLog.debug(
                    "SubStyleConfig",
                    "买量用户进入订阅页关闭按钮 - 走默认值${opacity}%"
                )
            }
        }
        return opacity / 100.0f
    }

    private fun getConfigLiveData(): MutableLiveData<Boolean> {
        return _configLiveData
    }

    /**
     * refreshConfig posts true here after each reload.
     */
    fun getConfigObservable(): MutableLiveData<Boolean> {
        return getConfigLiveData()
    }

    //是否是韩国地区
    fun isKoreaRegion(): Boolean {
        val country = CountryUtils.getCountry()
        DebugLog.debug("Subscribe", "当前国家是： $country")
        return "kr" == country
    }


    /**
     * True only when the purchase state is anything other than Purchased and the config's enable
     * flag is set.
     */
    fun isEligibleForSubscribe(): Boolean {
        val purchaseState = PayFacade.getPurchaseQuery().purchaseState
        val permanentDataEnable = isStyleEnabled()
        //本地是否已经购买
        val localPurchasedEnable =
            purchaseState != PurchaseState.Purchased

        return localPurchasedEnable && permanentDataEnable
    }

    //安装了 n天后弹出
    fun shouldShowInstallPopup(): Boolean {
        // Requires isValid, a non-zero day count and the "premium_15" flag still at 0. The day
        // count becomes milliseconds, e.g. 1 day → 86,400,000 and 3 days → 259,200,000. The method
        // returns true only when the time since install exceeds that and isEligibleForSubscribe
        // also passes.
        val isValidStyleCfg = styleConfig.isValid
        if (isValidStyleCfg) {
            //条件成立
            val pref =
                AppCore.getInstance().prefs
            val prefKeyIsPop = pref.getInt("premium_15", 0)
            val days = styleConfig.ejectAfterInstall
            DebugLog.debug(
                "Subscribe",
                "安装第n天后弹出： $days"
            )
            if (days != 0 && prefKeyIsPop == 0) {
                val isInstall = System.currentTimeMillis() - getInstallTime()
                val validTimestamp = days * 24 * 60 * 60 * 1000L
                //未弹出过 且 安装时长超过设定天数
                if (isInstall > validTimestamp && isEligibleForSubscribe()) {
                    // Saving the flag before returning makes every later call return false, so the
                    // popup is reported at most once.
                    pref.saveIntNow("premium_15", 1)
                    return true
                }
            }
        }
        return false
    }


    /**
     * 刷新订阅配置
     */
    fun refreshConfig(): SubscribeStyleCfgBean {
        // Copying into the existing object, rather than reassigning, keeps current the references
        // already handed out by getStyleConfig and the launcher entrance.
        styleConfig.copyFrom(loadStyleConfig())
        // postValue may be called from any thread; observers receive the value on the main thread.
        getConfigLiveData().postValue(true)
        return styleConfig
    }

    /**
     * 兜底配置
     */
    fun buildFallbackConfig(): SubscribeStyleCfgBean {
        // Builds a standalone config with fixed English texts, plan 0 and three goods ids. It is
        // returned but not stored, so the shared config is unaffected.
        val cfgBean = SubscribeStyleCfgBean()
        DebugLog.debug("Subscribe", "根据国家判断是否使用默认配置")
        cfgBean.ejectAfterInstall = 1
        cfgBean.plan = 0
        cfgBean.goodsIds = "1mon_0trial_12.99_12.99,6mon_0trial_8.99_49.99,12mon_3trial_6.99_79.99"
        cfgBean.goodsDescriptions = "\$12.99/month@monthly,\$8.99/month@6 months,Try For Free"
        cfgBean.chargingDesc =
            "Cancel anytime during 3 days. Will automatically extend to 12 \n months for $ 6.99 / month."
        cfgBean.exitDialogDesc = "Try For Free"
        cfgBean.exitDialogDescLittle = ""
        return cfgBean
    }

    /**
     * Runs the bean's three text builders in the same order that loadStyleConfig uses.
     */
    fun applyTextDefaults(bean: SubscribeStyleCfgBean) {
        bean.buildGoodsDescriptions()
        bean.buildChargingDesc()
        bean.updateExitDialogDesc()
    }

    fun setPremiumEnabled(enabled: Boolean) {

    }
}
