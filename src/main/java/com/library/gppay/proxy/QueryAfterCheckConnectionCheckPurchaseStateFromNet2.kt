/*
 * Hands a PurchaseException to callback.onFailure, ending a PurchaseState request with failure;
 * callback must be assigned before invoke is called.
 */
package com.library.gppay.proxy

import com.library.gppay.bean.PurchaseException
import com.library.gppay.bean.PurchaseState
import com.library.gppay.callback.ResultCallback

internal class QueryAfterCheckConnectionCheckPurchaseStateFromNet2 : (PurchaseException) -> Unit {


    lateinit var callback: ResultCallback<PurchaseState>

    override fun invoke(it: PurchaseException) {
        callback.onFailure(it)
    }

}
