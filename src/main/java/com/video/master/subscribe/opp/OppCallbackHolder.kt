/*
 * Forwards a charging-flow result to the caller's OppCallback and lambda listener. notifyEntrance
 * keeps both for later events, while notifySuccess and notifyFailure fire once and then drop both.
 */
package com.video.master.subscribe.opp

import com.video.master.utils.log.DebugLog

class OppCallbackHolder(
    private var callback: OppCallback? = null,
    private var listener: ((OppEntrance) -> Unit)? = null
) {
    fun notifyEntrance(entrance: OppEntrance) {
        callback?.onSuccess(entrance)
        listener?.invoke(entrance)
    }

    fun notifySuccess(entrance: OppEntrance) {
        DebugLog.debug("SubscribeOpp", "回调成功，支付方案为：$entrance")
        callback?.onSuccess(entrance)
        listener?.invoke(entrance)
        callback = null
        listener = null
    }

    /**
     * Only the OppCallback hears about a failure; a listener is cleared without being called.
     */
    fun notifyFailure(entrance: OppEntrance) {
        DebugLog.logCallerMessage("SubscribeOpp", "回调失败，支付方案为：$entrance")
        callback?.onFailure(entrance)
        callback = null
        listener = null
    }
}
