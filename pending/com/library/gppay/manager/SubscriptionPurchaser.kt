package com.library.gppay.manager

import android.app.Activity
import com.library.gppay.PayService
import com.library.gppay.e.PayCallback
import com.library.gppay.f.PayManager2
import com.library.gppay.f.SubscribeResultAdapter
import com.library.gppay.g.PayLogger

class SubscriptionPurchaser : PayCallback {

    /**
     * Starts a "subs" purchase; SubscribeResultAdapter passes this skuId's result on to callback.
     */
    override fun startPurchase(activity: Activity, skuId: String, callback: PayManager2) {
        PayLogger.log("开始购买订阅")
        PayService.startPurchase(activity, skuId, "subs", SubscribeResultAdapter(skuId, callback))
    }
}
