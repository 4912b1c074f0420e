/*
 * Manages one ad position for a screen. The constructor subscribes to EventBus and to the host
 * lifecycle, so ON_DESTROY releases it. onReceiveAdEvent stores LOADED data for this position and
 * forwards events for the held ad to the callback. requestAd either reports a held ad at once or
 * asks AdCacheManager to load, and bindAdView hands the held bean to a view. setCallBack must run
 * before the events it should see.
 */
package com.video.adsdk.engine

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.view.AdDelegateView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AdComposeHelper(private val adPosition: Int, private val lifecycleOwner: LifecycleOwner?) :
    LifecycleObserver {
    private var callBack: AdEventListener? = null
    private val resultHolder = AdResultHolder()

    init {
        //自动销毁
        lifecycleOwner?.lifecycle?.addObserver(this)
        EventBus.getDefault().register(this)
    }

    private fun clearCurrentAd() {
        resultHolder.currentAd = null
    }

    fun release() {
        resultHolder.clear()
        EventBus.getDefault().unregister(this)
        callBack = null
    }

    fun bindAdView(adView: AdDelegateView) {
        // A null or non-AdModuleInfoBean result is ignored without notice.
        if (resultHolder.currentAd !is AdModuleInfoBean) return
        if (adView.isDisplayed()) return
        val result = resultHolder.currentAd as AdModuleInfoBean
        adView.bind(adPosition, result)
        adView.showAd()
        // Only currentAd is cleared; payload keeps the shown ad, so its later click, show or close
        // events still reach the callback.
        clearCurrentAd()
    }

    fun isAdEnabled(): Boolean {
        return AdConfigManager.checkCanShow(adPosition, false)
    }

    fun isAdReady(): Boolean {
        //只针对持有缓存有效
        if (resultHolder.currentAd == null) return false
        // When the cache reports this position as not requested, both the held ad and the payload
        // are dropped, so the next requestAd loads again.
        if (AdCacheManager.isNotRequested(adPosition)) {
            resultHolder.clear()
            return false
        }
        return true
    }

    fun requestAd(check: Boolean) {
        if (isAdReady()) {
            callBack?.onEvent(AdCore.EventType.LOADED)
            return
        }
        // Passing check=false skips the AdConfigManager gate and always loads.
        if (check && !isAdEnabled()) return
        AdCacheManager.loadOrUseCache(adPosition)
    }

    fun setCallBack(callBack: AdEventListener) {
        this.callBack = callBack
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onHostDestroy() {
        release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveAdEvent(event: AdEvent) {
        if (adPosition != event.adId) return
        if (event.eventType == AdCore.EventType.LOADED) {
            resultHolder.currentAd = event.data
        }
        if (event.eventType == AdCore.EventType.CLOSE) {
            // 关闭事件无额外处理
        }
        // LOADED passes this check because the setter just copied event.data into payload. Events
        // whose data is null are forwarded only while payload is also null.
        if (resultHolder.payload == event.data) {
            callBack?.onEvent(event.eventType, event.data)
        }
    }
}
