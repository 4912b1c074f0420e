/*
 * Reports the outcome of one purchase of skuId; billingProduct carries billing's matching product
 * when there is one, else null.
 */
package com.library.gppay.callback

import com.cs.bd.subscribe.billing.Product2
import com.library.gppay.bean.PurchaseException

/**
 * The result of one purchase.
 */
interface PayManager2 {
    fun onPurchaseSuccess(skuId: String, billingProduct: Product2?)

    fun onPurchaseFailed(skuId: String, purchaseException: PurchaseException, billingProduct: Product2?)
}
