/*
 * Exposes a single PayConfigurator through static entry points. SKU title, price and currency
 * lookups read PayService.skuDetailsMap. That map fills only after the billing SKU query answers,
 * so these lookups return null before then or for unknown ids. Strategies and queries are built
 * fresh by the configurator on each call.
 */
package com.library.gppay

import android.app.Application
import com.cs.bd.subscribe.billing.SkuInfo
import com.library.gppay.api.AccountChecker
import com.library.gppay.api.PayCallback
import com.library.gppay.api.PurchaseQuery
import com.library.gppay.bean.GpPurchaseDebug
import com.library.gppay.bean.GpPurchaseParams
import com.library.gppay.log.PayLogger
import com.library.gppay.subscriber.PurchaseSubscriber

object PayFacade {

    private val payConfig = PayConfigurator()

    private fun findSkuDetails(sku: String): SkuInfo? {
        return PayService.skuDetailsMap[sku]
    }

    /**
     * Returns a new instance each time, following the current debug setting.
     */
    @JvmStatic
    fun getPayStrategy(): PayCallback {
        return payConfig.createPayStrategy()
    }

    @JvmStatic
    fun getPurchaseQuery(): PurchaseQuery {
        return payConfig.createPurchaseQuery()
    }

    @JvmStatic
    fun init(
        application: Application,
        params: GpPurchaseParams,
        purchaseUpdatesEnabled: Boolean,
        loggingEnabled: Boolean,
        checkAccount: AccountChecker
    ) {
        payConfig.setPurchaseUpdatesEnabled(purchaseUpdatesEnabled)
        payConfig.setLoggingEnabled(loggingEnabled)
        // PayLogger is switched before payConfig.init, so messages logged during init follow this
        // flag.
        PayLogger.setEnabled(loggingEnabled)
        payConfig.init(application, params, checkAccount)
    }

    @JvmStatic
    fun setDebugConfig(debugConfig: GpPurchaseDebug?) {
        payConfig.setDebugConfig(debugConfig)
    }

    fun getConfig(): PayConfigurator {
        return payConfig
    }

    fun getSkuTitle(sku: String): String? {
        return findSkuDetails(sku)?.title
    }

    fun getSkuPrice(sku: String): String? {
        return findSkuDetails(sku)?.price
    }

    fun getCurrencyTypeBySkuId(sku: String): String? {
        return findSkuDetails(sku)?.priceCurrencyCode
    }

    /**
     * Goes through getPurchaseQuery, so each call subscribes through a newly created query object.
     */
    fun querySubscriptions(subscriber: PurchaseSubscriber<Map<String, SkuInfo>>) {
        getPurchaseQuery().addSubscriber(subscriber)
    }
}
