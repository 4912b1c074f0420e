/*
 * Tracks ad events for several positions over EventBus, which it registers with on construction.
 * An event whose id is in allowedIds has its LOADED data stored in adObjects and its type passed
 * to that id's callback. release, also run on ON_DESTROY once the instance is added to a
 * lifecycle, unregisters and empties all three collections.
 */
package com.video.adsdk.engine

import android.util.SparseArray
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MultiAdComposeHelper : LifecycleObserver {
    private var callBacks = SparseArray<AdEventListener>()
    private var allowedIds: MutableSet<Int> = mutableSetOf()
    private var adObjects = SparseArray<Any?>()

    init {
        EventBus.getDefault().register(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onHostDestroy() {
        release()
    }

    fun release() {
        EventBus.getDefault().unregister(this)
        adObjects.clear()
        callBacks.clear()
        allowedIds.clear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveAdEvent(event: AdEvent) {
        // While allowedIds is empty, every event is ignored.
        if (!allowedIds.contains(event.adId)) return
        if (event.eventType == AdCore.EventType.LOADED) {
            adObjects.put(event.adId, event.data)
        }
        // Only the event type reaches the listener; the data stays in adObjects.
        callBacks.get(event.adId)?.onEvent(event.eventType)
    }
}
