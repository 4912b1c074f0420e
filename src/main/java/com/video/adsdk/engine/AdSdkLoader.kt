/*
 * Turns an AdRequest2 into SDK load parameters and starts the load through AdSdkApi.loadAdBean.
 * The listener built in loadAd forwards the load outcome to the caller's AdLoadCallback2. It also
 * reports click, close and show through AdEventReporter for the bean it received. When the
 * descriptor lists a recognized type, an OuterAdLoader is attached first; the SDK calls it to run
 * the load through AdLoadDispatcher on the main thread.
 */
package com.video.adsdk.engine

import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.cs.bd.ad.manager.AdSdkManager
import com.cs.bd.ad.params.AdSdkParamsBuilder
import com.cs.bd.ad.params.AdSet
import com.cs.bd.ad.params.OuterAdLoader
import com.video.adsdk.router.AdEnvironmentProvider
import com.video.adsdk.util.AdKit
import app.ads.request.AdRequest2
import app.ads.request.AdRequestWrapper
import app.ads.request.AdLoadCallback2 as OuterAdLoadCallback

class AdSdkLoader {
    /**
     * Outer-source loads reach this dispatcher only via AdKit.runOnMainThread.
     */
    private val core = AdLoadDispatcher()

    private fun bindOnOuterAdLoader(adRequest: AdRequest2, builder: AdSdkParamsBuilder.Builder) {
        builder.outerAdLoader(object : OuterAdLoader() {
            // The source type, request id and source info are read from this OuterAdLoader
            // instance and wrapped with the descriptor and request. The SDK listener is paired
            // with that wrapper so the dispatcher's result can go back to the SDK.
            override fun loadAd(listener: OuterAdLoader.OuterSdkAdSourceListener?) {
                val descriptor = adRequest.descriptor
                val adSourceType: Int = this.adSourceType
                val adRequestId: String = this.adRequestId
                val adSourceInfo: BaseModuleDataItemBean = this.adSourceInfo
                val wrapper = AdRequestWrapper(descriptor, adRequest, adSourceType, adRequestId, adSourceInfo)
                val callback = OuterAdLoadCallback(wrapper, listener)
                AdKit.runOnMainThread { core.loadAd(wrapper, callback) }
            }

            // 30 * 1000L gives a 30000 ms timeout.
            override fun getTimeOut(): Long = 30 * 1000L
        })
    }


    /**
     * Returns true when any listed type is one of the eight codes in the two when blocks. For
     * example, [1002, 2002, 3002] returns true, while [] or [5000] returns false and no outer
     * loader is attached. The AdSet is passed to the builder in either case.
     */
    private fun setupSupportTypes(adRequest: AdRequest2, builder: AdSdkParamsBuilder.Builder): Boolean {
        val supportAdTypes = adRequest.descriptor.supportAdTypes
        var supportSdk = false
        val adSet = AdSet.Builder()
        for (type in supportAdTypes) {
            when (type) {
                1001,
                1002,
                1003,
                1004 -> {
                    supportSdk = true
                }
            }
            when (type) {
                2002,
                2003,
                3001,
                3002 -> {
                    supportSdk = true
                }
            }
        }
        builder.supportAdTypeArray(adSet.build())
        return supportSdk
    }

    /**
     * The count passed here becomes returnAdCount; in loadAd it comes from adRequest.state. The
     * context and the user-from, channel and install-day values come from AdEnvironmentProvider.
     */
    private fun buildParams(adTypes: IntArray, count: Int, virtualId: Int, listener: AdSdkManager.ILoadAdvertDataListener): AdSdkParamsBuilder.Builder {
        return AdSdkParamsBuilder.Builder(AdEnvironmentProvider.getAdContext(), virtualId, null, listener).apply {
            returnAdCount(count)
            isNeedDownloadIcon(true)
            isNeedDownloadBanner(true)
            isPreResolveBeforeShow(false)
            isRequestData(true)
            userFrom(AdEnvironmentProvider.business.getUserFrom())
            buyuserchannel(AdEnvironmentProvider.business.getBuyUserChannel())
            cdays(AdEnvironmentProvider.business.getInstallDays())
        }

    }

    /**
     * These helpers report nothing while no bean has been stored, so clicks, closes and shows are
     * reported only after onAdInfoFinish delivered a bean.
     */
    private fun reportClick(adRequest: AdRequest2, bean: AdModuleInfoBean?) {
        if (bean == null) return
        AdEventReporter.reportClick(adRequest.descriptor.positionId, bean)
    }

    private fun reportClose(adRequest: AdRequest2, bean: AdModuleInfoBean?) {
        if (bean == null) return
        AdEventReporter.reportClose(adRequest.descriptor.positionId, bean)
    }

    private fun reportShow(adRequest: AdRequest2, bean: AdModuleInfoBean?) {
        if (bean == null) return
        AdEventReporter.reportShow(adRequest.descriptor.positionId, bean)
    }

    fun loadAd(adRequest: AdRequest2, callBack: AdLoadCallback2) {
        // This is a one-slot array so every listener callback below shares the bean stored by
        // onAdInfoFinish.
        val holder = arrayOfNulls<AdModuleInfoBean>(1)
        val builder = buildParams(
            adRequest.descriptor.supportAdTypes,
            adRequest.state,
            adRequest.descriptor.virtualId,
            object : AdSdkManager.IVLoadAdvertDataListener {
                // The outcome depends on whether the bean is null rather than on isSuccess; a null
                // bean fails with code 0.
                override fun onAdInfoFinish(isSuccess: Boolean, adModuleInfoBean: AdModuleInfoBean?) {
                    if (adModuleInfoBean != null) {
                        holder[0] = adModuleInfoBean
                        callBack.onAdLoaded(adModuleInfoBean)
                    } else {
                        callBack.onAdFailed(0)
                    }
                }

                override fun onAdClicked(adViewObj: Any?) {
                    reportClick(adRequest, holder[0])
                }

                override fun onVideoPlayFinish(adViewObj: Any?) {
                }

                override fun onAdClosed(adViewObj: Any?) {
                    reportClose(adRequest, holder[0])
                }

                // SDK failure codes pass through unchanged, so the callback can see failures from
                // either this method or onAdInfoFinish.
                override fun onAdFail(statusCode: Int) {
                    callBack.onAdFailed(statusCode)
                }

                override fun onAdShowed(adViewObj: Any?) {
                    reportShow(adRequest, holder[0])
                }

                override fun onAdImageFinish(adModuleInfoBean: AdModuleInfoBean?) {
                }
            })

        // The outer loader is attached before build(), so the params passed to loadAdBean include
        // it.
        if (setupSupportTypes(adRequest, builder)) {
            bindOnOuterAdLoader(adRequest, builder)
        }
        AdSdkApi.loadAdBean(builder.build())
    }
}
