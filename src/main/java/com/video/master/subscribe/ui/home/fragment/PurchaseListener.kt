/*
 * Callback contract for checking whether purchase may start and reporting failures.
 */
package com.video.master.subscribe.ui.home.fragment

import com.library.gppay.bean.PurchaseException

interface PurchaseListener {
    fun canPurchase(): Boolean
    fun onPurchaseFailed(exception: PurchaseException?)
}
