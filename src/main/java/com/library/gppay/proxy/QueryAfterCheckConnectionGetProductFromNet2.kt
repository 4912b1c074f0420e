/*
 * Hands a PurchaseException to callback.onFailure, ending a single ProductInfo request with
 * failure; callback must be assigned before invoke is called.
 */
package com.library.gppay.proxy

import com.library.gppay.bean.ProductInfo
import com.library.gppay.bean.PurchaseException
import com.library.gppay.callback.ResultCallback

internal class QueryAfterCheckConnectionGetProductFromNet2 : (PurchaseException) -> Unit {


    lateinit var callback: ResultCallback<ProductInfo>

    override fun invoke(it: PurchaseException) {
        callback.onFailure(it)
    }

}
