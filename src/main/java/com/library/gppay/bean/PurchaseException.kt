/*
 * A Throwable carrying a pay failure code and message; the internal constructor takes both from a
 * PayResult's response code.
 */
package com.library.gppay.bean

import androidx.annotation.Keep

import com.cs.bd.subscribe.billing.PayResult

@Keep
data class PurchaseException(val payFailCode: Int = 0, val msg: String = "") :
    Throwable(msg) {
    internal constructor(result: PayResult) : this(result.responseCode.codeValue, result.responseCode.msg)
}
