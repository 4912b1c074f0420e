package com.library.gppay.api

import android.app.Activity
import com.library.gppay.callback.PayManager2

/**
 * A way to buy a sku; the result goes to callback.
 */
interface PayCallback {
    fun pay(activity: Activity, skuId: String, callback: PayManager2)
}
