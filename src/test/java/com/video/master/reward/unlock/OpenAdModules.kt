package com.video.master.reward.unlock

import com.video.adsdk.router.AdComponentProvider
import com.video.adsdk.router.AdModuleListener
import com.video.master.application.AdRouteBridge

/**
 * The app's own ad bridge, except that it holds no module back: while the product's reward switch
 * is off the app loads only splash ads, and a test of the other ads' rules starts the SDK with this.
 */
object OpenAdModules : AdComponentProvider by AdRouteBridge {
    override fun getModuleListener(): AdModuleListener =
        object : AdModuleListener by AdRouteBridge.getModuleListener() {
            override fun isModuleEnabled(moduleId: Int) = false
        }
}
