package com.video.master.subscribe.ui

import com.cs.bd.subscribe.product.Product2
import com.library.gppay.bean.PurchaseException
import com.library.gppay.pay.PayManager2Back
import com.video.master.subscribe.SubscribeReporter
import com.video.master.subscribe.data.SubscribeEntrance

/**
 * Each payment outcome is reported with the source and entrance type, then forwarded to the
 * listener given in the secondary constructor.
 */
class SubscribePayCallback(private val entrance: SubscribeEntrance, private val source: Int) :
    PayManager2Back {
    constructor(entrance: SubscribeEntrance, source: Int, listener: PayManager2Back) : this(
        entrance,
        source,
    ) {
        this.payCallBack = listener
    }

    private lateinit var payCallBack: PayManager2Back

    override fun onPaySuccess(skuId: String, paySkuDetails: Product2?) {
        SubscribeReporter
            .reportSubSuccess(skuId, source, entrance.type, paySkuDetails?.getOrderInfo())
        this.payCallBack.onPaySuccess(skuId, paySkuDetails)
    }

    override fun onPayFail(skuId: String, purchaseException: PurchaseException, paySkuDetails: Product2?) {
        // A payFailCode of 1 is left out of the fail report, but every failure, 1 included, is
        // still reported as a pay close with its code.
        if (purchaseException.payFailCode != 1) {
            SubscribeReporter.reportSubFail(skuId, source, entrance.type)
        }
        SubscribeReporter
            .reportPayClose(skuId, source, entrance.type, purchaseException.payFailCode.toString())
        this.payCallBack.onPayFail(skuId, purchaseException, paySkuDetails)
    }
}
