package com.library.gppay.callback

import com.cs.bd.subscribe.StatusCode
import com.cs.bd.subscribe.billing.BillingManager.BillingListener
import com.cs.bd.subscribe.billing.PayResult
import com.library.gppay.bean.ProductInfo
import com.library.gppay.bean.PurchaseException
import com.library.gppay.manager.PayEnvironment

/**
 * Passes the billing result of one purchase of skuId on to callback: a verified purchase of it is
 * cached and reported as success; anything else, or a billing connection that fails before its
 * set-up, is reported as failure.
 */
class SubscribeResultAdapter(
    private val skuId: String,
    private val callback: PayManager2
) : BillingListener {

    private var setupFinished = false

    override fun onBillingClientSetupFinished() {
        setupFinished = true
    }

    override fun onQueryPurchasesFinished(result: PayResult) {
        if (!setupFinished && result.responseCode != StatusCode.OK) {
            callback.onPurchaseFailed(skuId, PurchaseException(result), null)
        }
    }

    override fun onPurchasesUpdated(result: PayResult) {
        val product = result.purchases?.firstOrNull { it.firstSku == skuId }
        when {
            result.responseCode != StatusCode.OK ->
                callback.onPurchaseFailed(skuId, PurchaseException(result), product)
            product == null ->
                callback.onPurchaseFailed(skuId, PurchaseException(StatusCode.ERROR.codeValue, StatusCode.ERROR.msg), null)
            else -> {
                PayEnvironment.getProductCache().updateProduct(skuId, ProductInfo(skuId, product))
                callback.onPurchaseSuccess(skuId, product)
            }
        }
    }
}
