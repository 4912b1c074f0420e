/*
 * Runs the fake purchase across two threads. pay hands the work to a one-off worker thread.
 * delayThenNotify blocks that worker and then posts to the main looper, so notifyPurchaseResult
 * and the PayManager2 callback always run on the main thread.
 */
package com.library.gppay.manager

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.library.gppay.bean.GpPurchaseDebug
import com.library.gppay.bean.PurchaseException
import com.library.gppay.bean.PurchaseState
import com.library.gppay.api.PayCallback
import com.library.gppay.callback.PayManager2
import java.util.concurrent.Executors

// Simulates a purchase: waits the configured delay, then reports the configured result on the main thread.
class SimulatedPurchaseFlow(val debugConfig: GpPurchaseDebug) : PayCallback {

    override fun pay(activity: Activity, skuId: String, callback: PayManager2) {
        val executor = Executors.newSingleThreadExecutor()
        executor.submit { delayThenNotify(callback, skuId) }
        executor.shutdown()
    }

    private fun delayThenNotify(callback: PayManager2, skuId: String) {
        // payDelay is in milliseconds, as Thread.sleep expects. The sleep blocks only the worker
        // thread, never the thread that called pay.
        Thread.sleep(debugConfig.payDelay)
        Handler(Looper.getMainLooper()).post { notifyPurchaseResult(callback, skuId) }
    }

    private fun notifyPurchaseResult(callback: PayManager2, skuId: String) {
        if (debugConfig.paySuccess) {
            // The state is set before the callback, so code reacting to success already sees
            // Purchased. A failure leaves subscribeState unchanged.
            debugConfig.subscribeState = PurchaseState.Purchased
            callback.onPurchaseSuccess(skuId, null)
        } else {
            callback.onPurchaseFailed(skuId, PurchaseException(), null)
        }
    }
}
