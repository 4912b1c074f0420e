/*
 * Wraps a PayManager2 listener so that each purchase result is first reported through
 * SubscribeReporter, with this entrance type and source, and then forwarded unchanged. The wrapped
 * listener is assigned only by the three-argument constructor, so that constructor must be used
 * before any callback arrives.
 */
package com.video.master.subscribe.ui

import com.cs.bd.subscribe.billing.Product2
import com.library.gppay.bean.PurchaseException
import com.library.gppay.callback.PayManager2
import com.video.master.subscribe.SubscribeReporter
import com.video.master.subscribe.data.SubscribeEntrance

class SubscribePayCallback(private val entrance: SubscribeEntrance, private val source: Int) :
    PayManager2 {
    constructor(entrance: SubscribeEntrance, source: Int, listener: PayManager2) : this(
        entrance,
        source,
    ) {
        this.payCallBack = listener
    }

    private lateinit var payCallBack: PayManager2

    override fun onPurchaseSuccess(skuId: String, paySkuDetails: Product2?) {
        SubscribeReporter
            .reportSubSuccess(skuId, source, entrance.type, paySkuDetails?.orderId)
        this.payCallBack.onPurchaseSuccess(skuId, paySkuDetails)
    }

    override fun onPurchaseFailed(skuId: String, purchaseException: PurchaseException, paySkuDetails: Product2?) {
        // Failure code 1 skips the failure report, but every failure still reports a pay close
        // carrying its code as text.
        if (purchaseException.payFailCode != 1) {
            SubscribeReporter.reportSubFail(skuId, source, entrance.type)
        }
        SubscribeReporter
            .reportPayClose(skuId, source, entrance.type, purchaseException.payFailCode.toString())
        this.payCallBack.onPurchaseFailed(skuId, purchaseException, paySkuDetails)
    }
}
