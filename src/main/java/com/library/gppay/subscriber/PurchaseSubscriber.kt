package com.library.gppay.subscriber

/**
 * Told each time the sku details that billing returned change.
 */
interface PurchaseSubscriber<in T> {
    fun onDetailsUpdated(result: T)
}
