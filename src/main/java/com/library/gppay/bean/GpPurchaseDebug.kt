/*
 * Mutable debug settings for purchases: a subscription state, a pay delay defaulting to 3000, and
 * a success flag.
 */
package com.library.gppay.bean

data class GpPurchaseDebug(
    var subscribeState: PurchaseState = PurchaseState.NotPurchase,
    var payDelay: Long = 3000L,
    var paySuccess: Boolean = true
) {
    /**
     * Prints paySuccess under the label isPaySuccess.
     */
    override fun toString(): String =
        "GpPurchaseDebug(subscribeState=$subscribeState, payDelay=$payDelay, isPaySuccess=$paySuccess)"
}
