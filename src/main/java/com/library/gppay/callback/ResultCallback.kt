/*
 * Delivers either a result or a PurchaseException for one asynchronous request.
 */
package com.library.gppay.callback

import com.library.gppay.bean.PurchaseException

/**
 * Exactly one of these is called per request by the classes shown.
 */
interface ResultCallback<T> {
    fun onSuccess(result: T)

    fun onFailure(e: PurchaseException)
}
