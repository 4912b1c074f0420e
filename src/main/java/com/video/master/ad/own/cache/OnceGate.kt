/*
 * A one-shot flag: the first tryAcquire returns true and every later call returns false, while
 * isTriggered reports which state it is in.
 */
package com.video.master.ad.own.cache

/**
 * 单次触发门：保证渲染、曝光、关闭等事件只触发一次。
 */
class OnceGate {
    private var triggered = false

    fun tryAcquire(): Boolean {
        if (triggered) return false
        triggered = true
        return true
    }

    val isTriggered: Boolean
        get() = triggered
}
