/*
 * Handles a failed token check. It ignores the thrown error and always passes onFailure a
 * PurchaseException with code -1003. onFailure must be set before it is invoked.
 */
package com.library.gppay.manager

import com.library.gppay.bean.PurchaseException

class TokenCheckFailure : (Throwable) -> Unit {

    lateinit var onFailure: (PurchaseException) -> Unit

    override operator fun invoke(throwable: Throwable) {
        onFailure(
                PurchaseException(
                        -1003,
                        "账号登录失败，无法进行支付"
                )
        )
    }
}
