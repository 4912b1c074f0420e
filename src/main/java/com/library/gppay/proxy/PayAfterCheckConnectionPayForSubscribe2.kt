/*
 * On invoke, reports the exception for productId through payManager.onPurchaseFailed, third
 * argument null; both lateinit fields must be assigned first.
 */
package com.library.gppay.proxy

import com.library.gppay.bean.PurchaseException
import com.library.gppay.callback.PayManager2

internal class PayAfterCheckConnectionPayForSubscribe2 : (PurchaseException) -> Unit {
    lateinit var payManager : PayManager2

    lateinit var productId : String
    override fun invoke(it: PurchaseException) {
        payManager.onPurchaseFailed(productId, it, null)
    }

}
