/*
 * Supplies a context whose resources have AutoSize screen adaptation cancelled, so ad views built
 * from it use unadapted density.
 */
package com.video.adsdk.engine

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import me.jessyan.autosize.AutoSizeCompat

class AutoSizeContextWrapper(context: Context): ContextWrapper(context) {

    override fun getResources(): Resources {
        val resources = super.getResources()

        // 取消屏幕适配
        AutoSizeCompat.cancelAdapt(resources)

        return resources
    }

}
