/*
 * Three purchase states: Free is ProductInfo's default, and its constructors choose Purchased or
 * NotPurchase.
 */
package com.library.gppay.bean

import androidx.annotation.Keep

@Keep
enum class PurchaseState {
    Free,
    Purchased,
    NotPurchase
}
