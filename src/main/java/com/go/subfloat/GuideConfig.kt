/*
 * Callbacks that GPayGuideManager queries for its show conditions, timing and resources. The
 * defaults report an old user, a closed AB flag, no target activity and zero delay, so an
 * implementation must override them for any guide to appear.
 */
package com.go.subfloat

import android.app.Activity
import android.content.res.Resources

interface GuideConfig {
    fun isNewUser(): Boolean{ return false }
    fun isAbOpen(): Boolean { return false }
    fun getTargetActivityName(): String { return "" }
    fun shouldShowOn(activity: Activity): Boolean { return false }
    fun isBuyUser(): Boolean { return false }
    fun getDelaySeconds(): Float {return 0f}
    fun getResources(): Resources?
    fun setGuideIndex(index: Int)
}
