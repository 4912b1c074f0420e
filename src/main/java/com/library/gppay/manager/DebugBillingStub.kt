/*
 * A debug PurchaseQuery whose product query and subscriber registration do nothing. Only the
 * purchase state is answered, and it is read from the given debug configuration.
 */
package com.library.gppay.manager

import com.cs.bd.subscribe.billing.SkuInfo
import com.library.gppay.bean.GpPurchaseDebug
import com.library.gppay.bean.ProductInfo
import com.library.gppay.bean.PurchaseState
import com.library.gppay.api.PurchaseQuery
import com.library.gppay.subscriber.PurchaseSubscriber
import com.library.gppay.callback.ResultCallback

class DebugBillingStub(private val debug: GpPurchaseDebug) : PurchaseQuery {

    override fun queryProducts(callback: ResultCallback<List<ProductInfo>>) {
    }

    override fun addSubscriber(subscriber: PurchaseSubscriber<Map<String, SkuInfo>>) {
    }

    /**
     * This is read on every access, so any change to subscribeState on the same debug object shows
     * at once.
     */
    override val purchaseState: PurchaseState
        get() = debug.subscribeState
}
