/*
 * A PayCallback for subscriptions that starts a store purchase of type "subs" through PayService.
 * The skuId and the caller's PayManager2 are wrapped in a SubscribeResultAdapter to receive the
 * outcome.
 */
package com.library.gppay.manager

import android.app.Activity
import com.library.gppay.PayService
import com.library.gppay.api.PayCallback
import com.library.gppay.callback.PayManager2
import com.library.gppay.callback.SubscribeResultAdapter
import com.library.gppay.log.PayLogger

class SubscriptionPurchaser : PayCallback {

    override fun pay(activity: Activity, skuId: String, callback: PayManager2) {
        PayLogger.log("开始购买订阅")
        PayService.startPurchase(activity, skuId, "subs", SubscribeResultAdapter(skuId, callback))
    }
}
