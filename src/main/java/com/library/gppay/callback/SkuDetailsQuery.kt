package com.library.gppay.callback

import com.cs.bd.subscribe.StatusCode
import com.cs.bd.subscribe.billing.BillingManager.ProductQueryListener
import com.cs.bd.subscribe.billing.PayResult
import com.library.gppay.bean.ProductInfo
import com.library.gppay.bean.PurchaseException
import com.library.gppay.manager.PayEnvironment

/**
 * Turns a purchase query into one ProductInfo per sku of skuIdList (Purchased when billing holds
 * a verified purchase of it), writes them to the product cache and hands them to callback.
 */
class SkuDetailsQuery(
    private val callback: ResultCallback<List<ProductInfo>>,
    private val skuIdList: List<String>
) : ProductQueryListener {

    override fun onProductsQueried(result: PayResult) {
        if (result.responseCode != StatusCode.OK) {
            callback.onFailure(PurchaseException(result))
            return
        }
        val purchases = result.purchases ?: emptyList()
        val products = skuIdList.map { skuId ->
            ProductInfo(skuId, purchases.firstOrNull { it.firstSku == skuId })
        }
        PayEnvironment.getProductCache().updateProducts(skuIdList, products)
        callback.onSuccess(products)
    }
}
