package com.library.gppay.api

import com.cs.bd.subscribe.billing.SkuInfo
import com.library.gppay.bean.ProductInfo
import com.library.gppay.bean.PurchaseState
import com.library.gppay.callback.ResultCallback
import com.library.gppay.subscriber.PurchaseSubscriber

/**
 * Reads the purchase state and asks billing for the products.
 */
interface PurchaseQuery {
    fun queryProducts(callback: ResultCallback<List<ProductInfo>>)

    fun addSubscriber(subscriber: PurchaseSubscriber<Map<String, SkuInfo>>)

    val purchaseState: PurchaseState
}
