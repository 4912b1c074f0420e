/*
 * Starts a purchase with code 3 as soon as it is created and sets no layout of its own. A failed
 * purchase is logged and the activity finishes, and the back key does nothing.
 */
package com.video.master.subscribe.ui.home

import android.app.Activity
import com.video.master.utils.log.DebugLog
import android.os.Bundle
import com.library.gppay.bean.PurchaseException
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.utils.LogUtils2

class SubscribeDirectActivity : SubscribeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        payByUser(3)
    }

    /**
     * Super is not called, so the parent's failure dialog is never shown.
     */
    override fun showPayFailDialog(act: Activity, purchaseException: PurchaseException) {
        DebugLog.info(
            "SubscribeActivity",
            "payFailCode=" + purchaseException.payFailCode + ", msg=" + purchaseException.msg
        )
        finish()
    }

    override fun onBackPressed() {
        // 不调用 super，返回键不关闭页面
        DebugLog.logCallerLocation()
    }
}
