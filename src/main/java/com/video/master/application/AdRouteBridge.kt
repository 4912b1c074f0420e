/*
 * Supplies the ad SDK router with two objects. One is a listener that turns ad lifecycle callbacks
 * into statistics uploads, toasts and crash reports; the other provides device, channel and
 * install data. Each statistics event is tagged with the ad position's source id from
 * getAdSourceId. Show and click callbacks also pass the module's first SDK ad view to AdSdkApi's
 * own show and click statistics through reportAdShow and reportAdClick.
 */
package com.video.master.application

import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper
import com.cs.statistic.StatisticsManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.video.adsdk.router.AdComponentProvider
import com.video.adsdk.router.AdModuleListener
import com.video.adsdk.router.BusinessInfo
import com.video.master.R
import com.video.master.banner.BannerSwitch
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.reward.RewardAdStat
import com.video.master.reward.RewardState
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.utils.TimeUtils
import com.video.master.utils.ToastUtils2
import com.video.master.utils.device.AppFlags

internal object AdRouteBridge : AdComponentProvider {

    /**
     * Each call to either getter returns a new instance; neither class holds state.
     */
    override fun getModuleListener(): AdModuleListener = AdEventReporter()

    override fun getBusinessInfo(): BusinessInfo = DeviceInfoProvider()

    private class AdEventReporter : AdModuleListener {

        override fun onAdShow(
            adType: Int,
            result: AdModuleInfoBean?
        ) {
            // fire show event
            StatisticsTools.upload(
                StatisticsEvent("f000_ads_show").apply {
                    position = getAdSourceId(adType)
                }
            )

            reportAdShow(result)
        }

        override fun onAdRequest(adType: Int) {
            // fire request event
            StatisticsTools.upload(
                StatisticsEvent("t000_ads_request").apply {
                    position = getAdSourceId(adType)
                }
            )
        }

        override fun onShowFailed(adType: Int) {
            // Applies to every ad type: the failure is reported as a motivate failure and the user
            // sees a failure toast.
            RewardAdStat.reportMotivateFail(adType)
            ToastUtils2.show(WowApplication.getAppContext(), R.string.reward_toast_failed)
        }

        override fun onReward(adType: Int) {
            RewardAdStat.reportMotivateFinish(adType)
        }

        override fun onAdClose(adType: Int) {
            // fire close event
            StatisticsTools.upload(
                StatisticsEvent("c000_ads_close").apply {
                    position = getAdSourceId(adType)
                }
            )
        }

        override fun onAdClick(adType: Int, result: AdModuleInfoBean?) {
            StatisticsTools.upload(
                StatisticsEvent("c000_ads_click").apply {
                    position = getAdSourceId(adType)
                }
            )

            reportAdClick(result)
        }

        override fun onAdStateChanged(adType: Int, isLoad: Boolean) {
            // fire request result event
            StatisticsTools.upload(
                StatisticsEvent("t000_ads_request_result").apply {
                    position = getAdSourceId(adType)
                    // The load outcome is encoded as "1" for loaded and "2" for not loaded.
                    result = if (isLoad) "1" else "2"
                }
            )
        }

        // Types 1001, 1002 and 1003 are never blocked; every other type is blocked exactly when
        // RewardState.isRewardFeatureOff is true. For example, type 1002 returns false even with
        // the reward feature off.
        override fun isBlocked(adType: Int) =
            if (adType != 1001 && adType != 1002 && adType != 1003) {
                RewardState.isRewardFeatureOff()
            } else {
                false
            }

        override fun onModuleError(
            message: String?
        ) {
            // A null message becomes "no message"; the exception is only recorded with
            // Crashlytics, never thrown.
            val exception = SplashLoadFailedException(message ?: "no message")
            // 使用Crashlytics上传异常
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    private class DeviceInfoProvider : BusinessInfo {

        /**
         * Expression bodies, so each value is read fresh on every call.
         */
        override fun getTimeoutMillis() = TimeUtils.getTimeMillis()

        override fun getAppId() = "UNABLE-TO-RETRIEVE"

        override fun getAppName() = StatisticsManager.getUserId(WowApplication.getAppContext())

        override fun getInstallDays() = TimeUtils.getDays()

        override fun getUserFrom() = BuyChannelInfo.getInstance().getChannelType()

        override fun getBuyUserChannel() = BuyChannelInfo.getInstance().getChannel()

        override fun getChannelId() = 200

        override fun isDebug() = BannerSwitch.isOpen()

        override fun getUserId2() = AppFlags.getAndroidId(WowApplication.getAppContext())
    }

    fun reportAdShow(adBean: AdModuleInfoBean?) {
        // The SDK statistic is sent only when the module, its source info and its view list are
        // all non-null; only the first view is reported, cast to SdkAdSourceAdWrapper.
        if (adBean != null && adBean.sdkAdSourceAdInfoBean != null && adBean.sdkAdSourceAdInfoBean.adViewList != null) {
            AdSdkApi.sdkAdShowStatistic(
                WowApplication.getAppContext(),
                adBean.moduleDataItemBean,
                adBean.sdkAdSourceAdInfoBean.adViewList[0] as SdkAdSourceAdWrapper,
                ""
            )
        }
    }

    /**
     * Same guards and first-view rule as reportAdShow, applied to clicks.
     */
    fun reportAdClick(adBean: AdModuleInfoBean?) {
        if (adBean != null && adBean.sdkAdSourceAdInfoBean != null && adBean.sdkAdSourceAdInfoBean.adViewList != null) {
            AdSdkApi.sdkAdClickStatistic(
                WowApplication.getAppContext(),
                adBean.moduleDataItemBean,
                adBean.sdkAdSourceAdInfoBean.adViewList[0] as SdkAdSourceAdWrapper,
                ""
            )
        }
    }
}
