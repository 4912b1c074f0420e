/*
 * Holds the home screen's UI state as LiveData and keeps it up to date. On creation it registers
 * with the event bus and seeds the purchase flags and both new-tag flags from preferences. After
 * that, main-thread event handlers refresh the language and purchase values. loadItems builds the
 * headline list and one bitmap per item. The check and mark methods clear the new tags both in
 * memory and in preferences. Registration in init is paired with unregistration in onCleared, so
 * the bus drops this instance when the ViewModel is cleared.
 */
package com.video.master.function.home.home2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.face.FaceHelper
import com.video.master.function.home.HomeNavigator
import com.video.master.function.home.callback.HomeClickListener
import com.video.master.function.home.headline.HomeHeadlineData
import com.video.master.language.event.LanguageChangedEvent
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.subscribe.festival.easter.EasterPromoHelper
import com.video.master.subscribe.festival.easter.HomeEasterFragment
import com.video.master.utils.BitmapUtils
import com.video.master.utils.log.DebugLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFunction2ViewModel : ViewModel() {
    var navigator: HomeNavigator? = null
    var callback: HomeClickListener? = null
    /**
     * True only when the purchase query reports NotPurchase; any other purchase state sets it
     * false.
     */
    val showLottie = MutableLiveData<Boolean>()
    val showSubscribeLayout = MutableLiveData<Boolean>()
    private val ageCameraNewTag = MutableLiveData<Boolean>()
    val editNewTag = MutableLiveData<Boolean>()
    private val textEvent = MutableLiveData<String?>()
    val textLiveData: LiveData<String?> = textEvent

    init {
        EventBusHelper.register(this)
        // These loaders call setValue, which LiveData allows only on the main thread, so the
        // ViewModel must be created there. They run after registration, so observers find initial
        // values already set.
        refreshPurchaseState()
        loadAgeCameraNewTag()
        loadEditNewTag()
    }

    val currentValue: String = ""
    val languageLiveData = MutableLiveData<String?>()
    val itemsLiveData = MutableLiveData<List<HomeHeadlineData>>()
    private val bitmapsLiveData = MutableLiveData<List<Bitmap>>()

    private fun refreshPurchaseState() {
        showLottie.value = PayFacade.getPurchaseQuery().purchaseState == PurchaseState.NotPurchase
        DebugLog.debug("HomeFunction2Activity", "showLottie=" + showLottie.value)
        // Read from PayManager rather than the purchase query behind showLottie, so neither flag
        // is derived from the other.
        showSubscribeLayout.value = PayManager.isSubscribed()
        DebugLog.debug("HomeFunction2Activity", "showSubscribeLayout=" + showSubscribeLayout.value)
    }

    private fun loadAgeCameraNewTag() {
        val prefs = AppCore.getInstance().prefs
        // When the key is absent, the default is whether face support exists, so an unsupported
        // device starts with the tag hidden.
        ageCameraNewTag.value = prefs.getBoolean("key_should_show_age_camera_new_tag", isAgeCameraEnabled())
    }

    private fun loadEditNewTag() {
        val prefs = WowApplication.getApplication()
            .getSharedPreferences("sp_gomo",
                Context.MODE_PRIVATE)
        // A missing key counts as not clicked, so the tag shows until markEditNewTagClicked stores
        // true.
        editNewTag.value = !prefs.getBoolean("key_has_click_edit_new_tag", false)
    }

    /**
     * MAIN thread mode lets the handlers call setValue directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLanguageChanged(event: LanguageChangedEvent) {
        languageLiveData.value = event.languageCode
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseEvent(event: SubscribeRequest) {
        DebugLog.debug("HomeFunction2Activity",
            "PurchaseStateChangeEvent: event=" + event.purchaseState)
        // The event's state is only logged; both flags are re-read from their sources.
        refreshPurchaseState()
    }

    fun loadItems() {
        val headlineDatas = ArrayList<HomeHeadlineData>()
        // Only the Easter promo adds an item, so when its conditions fail both the bitmap list and
        // the item list are published empty.
        if (EasterPromoHelper.checkActivityConditions()) {
            // A nonzero bgColor makes buildBitmaps produce a 10x10 color bitmap for this item
            // unless its imgRes is nonzero.
            headlineDatas.add(HomeHeadlineData(HomeEasterFragment(), bgColor = -0x190c, loopStayTime = 5000L))
            EasterPromoHelper.subscribeFestivalTopic()
        }
        // Bitmaps are published before items, so they are already set when item observers fire.
        buildBitmaps(headlineDatas)
        itemsLiveData.value = headlineDatas
    }

    private fun buildBitmaps(headlineDatas: List<HomeHeadlineData>) {
        val bitmaps = ArrayList<Bitmap>()
        if (headlineDatas.size > 0) {
            for (i in headlineDatas.indices) {
                val headlineData = headlineDatas[i]
                // Priority is imgRes, then bgColor, then the default home background. For example,
                // imgRes 0 with a nonzero bgColor yields a color bitmap, and both 0 falls through
                // to home_page_bg.
                if (headlineData.imgRes != 0) {
                    bitmaps.add(BitmapFactory.decodeResource(WowApplication.getApplication()
                        .resources, headlineData.imgRes))
                } else if (headlineData.bgColor != 0) {
                    bitmaps.add(BitmapUtils.createColorBitmap(headlineData.bgColor,
                        10,
                        10))
                } else {
                    bitmaps.add(BitmapFactory.decodeResource(WowApplication.getApplication()
                        .resources, R.drawable.home_page_bg))
                }
            }
        }
        bitmapsLiveData.value = bitmaps
    }

    fun isAgeCameraEnabled(): Boolean {
        return FaceHelper.isSupported()
    }

    /**
     * Uses the same key and default as loadAgeCameraNewTag. If the tag is still due, it hides it
     * and persists false immediately so later loads read false. If it is already false, nothing is
     * written.
     */
    fun checkAgeCameraNewTag() {
        val prefs = AppCore.getInstance().prefs
        val shouldShowAgeCameraNewTag =
            prefs.getBoolean("key_should_show_age_camera_new_tag", isAgeCameraEnabled())
        if (shouldShowAgeCameraNewTag) {
            ageCameraNewTag.value = false
            prefs.saveBooleanNow("key_should_show_age_camera_new_tag", false)
        }
    }

    @SuppressLint("ApplySharedPref")
    fun markEditNewTagClicked() {
        editNewTag.value = false
        val prefs = WowApplication.getApplication()
            .getSharedPreferences("sp_gomo",
                Context.MODE_PRIVATE)
        // commit writes synchronously before returning, and that is what the ApplySharedPref
        // suppression covers.
        prefs.edit().putBoolean("key_has_click_edit_new_tag", true).commit()
    }

    fun clearText() {
        // postValue may be called from any thread. The empty string reaches observers later on the
        // main thread, not during this call.
        textEvent.postValue("")
    }

    override fun onCleared() {
        super.onCleared()
        // The tolerant variant pairs with the register call in init.
        EventBusHelper.unregisterIfRegistered(this)
    }
}
