/*
 * A process-wide singleton holding the payment setup the other classes share: the application, the
 * purchase settings, one ProductCache and an optional debug configuration. Setters replace the
 * stored reference, and getters hand out the live objects, so callers see later changes made to
 * them.
 */
package com.library.gppay.manager

import android.app.Application
import com.library.gppay.bean.GpPurchaseDebug
import com.library.gppay.bean.GpPurchaseParams
import com.library.gppay.api.AccountChecker

object PayEnvironment {

    /**
     * This stays null until setApplication is called. While it is null, ProductCache neither loads
     * nor persists anything.
     */
    private var application: Application? = null
    /**
     * It starts as a default GpPurchaseParams, so getSettings never returns null. AccessTokenStore
     * writes the token into whichever instance is current at that moment.
     */
    private var settings = GpPurchaseParams()
    private var productCache = ProductCache()
    private var debugConfig: GpPurchaseDebug? = null

    fun setSettings(settings: GpPurchaseParams) {
        PayEnvironment.settings = settings
    }

    fun setDebugMode(debug: Boolean) {

    }

    fun setDebugConfig(settings: GpPurchaseDebug?) {
        debugConfig = settings
    }

    fun getDebugConfig() = debugConfig

    fun setPayConfig(accountChecker: AccountChecker) {

    }

    fun setApplication(application: Application?) {
        PayEnvironment.application = application
    }

    fun getApplication() = application

    fun getProductCache() = productCache

    fun getSettings(): GpPurchaseParams = settings
}
