/*
 * Holds six observable strings for a VIP card, first filled from a card model that
 * HomePageManager.createCardModel builds once per instance. The model registers itself on the
 * event bus when it is built and unregisters in onCleared, so events reach it only while it is
 * alive. A SubscribeRequest event rewrites only the title, while refreshVipTexts rewrites all six
 * fields from HomePageManager's current values.
 */
package com.video.master.function.home.home2

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import com.video.master.application.EventBusHelper
import com.video.master.function.home.HomePageManager
import com.video.master.function.home.headline.HomePageData
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.utils.log.DebugLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeVipViewModel : ViewModel() {
    val vipConfig: HomePageData = HomePageManager.createCardModel()

    val vipTitle = ObservableField<String>(vipConfig.vipTitle)
    val vipSubtitle = ObservableField<String>(vipConfig.newTitle)
    val vipButtonText = ObservableField<String>(vipConfig.powerTitle)
    val vipFeatureText = ObservableField<String?>(vipConfig.comingText)
    val vipPriceText = ObservableField<String?>(vipConfig.funnyTitle)
    val vipFooterText = ObservableField<String?>(vipConfig.faceSwapTitle)

    init {
        EventBusHelper.register(this)
    }

    /**
     * Reads HomePageManager's live values rather than the cached vipConfig, so each call reflects
     * whatever HomePageManager holds at that moment.
     */
    fun refreshVipTexts() {
        vipTitle.set(HomePageManager.vipText)
        vipSubtitle.set(HomePageManager.newTitle)
        vipFeatureText.set(HomePageManager.comingText)
        vipButtonText.set(HomePageManager.powerTitle)
        vipPriceText.set(HomePageManager.videoEntranceText)
        vipFooterText.set(HomePageManager.faceSwapTabText)
    }

    override fun onCleared() {
        super.onCleared()
        EventBusHelper.unregisterIfRegistered(this)
    }

    /**
     * Delivered on the main thread, so views bound to vipTitle update there; the other five fields
     * keep their earlier values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SubscribeRequest) {
        DebugLog.debug(TAG, "PurchaseStateChangeEvent: event=" + event.getPurchaseState())
        vipTitle.set(HomePageManager.vipText)
        DebugLog.debug(TAG, "vipTitle=" + vipTitle.get())
    }

    companion object {
        private const val TAG = "HomeVipViewModel"
    }
}
