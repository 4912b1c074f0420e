/*
 * Chooses between simulated and real purchase and query implementations and sets up the shared
 * payment state. setDebugConfig stores the debug config in PayEnvironment and sets isDebug from
 * whether that config is null. createPayStrategy and createPurchaseQuery read isDebug on every
 * call, so objects created earlier keep the mode they were built in. init fills PayEnvironment
 * (application, a cleared product cache, settings, account checker) and then starts PayService
 * with the public key and subscription SKU list.
 */
package com.library.gppay

import android.app.Application
import com.library.gppay.api.AccountChecker
import com.library.gppay.api.PayCallback
import com.library.gppay.api.PurchaseChecker
import com.library.gppay.api.PurchaseQuery
import com.library.gppay.bean.GpPurchaseDebug
import com.library.gppay.bean.GpPurchaseParams
import com.library.gppay.bean.ProductInfo
import com.library.gppay.bean.PurchaseState
import com.library.gppay.bean.SkuType
import com.library.gppay.log.PayLogger
import com.library.gppay.manager.DebugBillingStub
import com.library.gppay.manager.PayEnvironment
import com.library.gppay.manager.SimulatedPurchaseFlow
import com.library.gppay.manager.SubscriptionPurchaser
import com.library.gppay.manager.SubscriptionQuery

class PayConfigurator {
    private var isDebug = false
    /**
     * Only used by createPurchaseQuery for the real query, so replacing it affects only queries
     * created afterwards.
     */
    var purchaseChecker: PurchaseChecker = DefaultPurchaseChecker()

    fun createPayStrategy(): PayCallback {
        return if (isDebug) {
            // The !! throws NullPointerException if PayEnvironment holds no debug config, for
            // example if it was cleared after setDebugConfig.
            val debugConfig = PayEnvironment.getDebugConfig()!!
            SimulatedPurchaseFlow(debugConfig)
        } else {
            SubscriptionPurchaser()
        }
    }

    fun createPurchaseQuery(): PurchaseQuery {
        return if (isDebug) {
            val debugConfig = PayEnvironment.getDebugConfig()!!
            DebugBillingStub(debugConfig)
        } else {
            SubscriptionQuery(purchaseChecker)
        }
    }

    fun init(
        application: Application,
        params: GpPurchaseParams,
        account: AccountChecker
    ) {
        PayEnvironment.setApplication(application)
        PayEnvironment.getProductCache().reset()
        PayEnvironment.setDebugMode(false)
        PayEnvironment.setSettings(params)
        //初始化账号系统
        PayEnvironment.setPayConfig(account)

        PayService.init(application, params.publicKey, params.paySubscribeSkuList)
    }

    fun setPurchaseUpdatesEnabled(enabled: Boolean) {
    }

    fun setLoggingEnabled(enabled: Boolean) {

    }

    /**
     * Passing null switches later strategies and queries back to the real implementations.
     */
    fun setDebugConfig(debugConfig: GpPurchaseDebug?) {
        PayEnvironment.setDebugConfig(debugConfig)
        isDebug = (debugConfig != null)
        PayLogger.log("设置Debug模式：${if (isDebug) debugConfig else null}")
    }

    /**
     * Reduces the product list to one state. Entries of other types are dropped, and an empty
     * result counts as Free. For Subscribe, any Purchased entry wins. For Once, only the last
     * matching entry decides. Example: Once entries [Purchased, NotPurchase] give NotPurchase. Any
     * other non-empty case gives NotPurchase.
     */
    private class DefaultPurchaseChecker : PurchaseChecker {
        override fun checkPurchaseState(
            skuType: SkuType,
            productInfoList: List<ProductInfo>
        ): PurchaseState {
            PayLogger.log("查询类型：$skuType")
            val filterData = ArrayList<ProductInfo>()
            for (data in productInfoList) {
                if (data.type == skuType) {
                    filterData.add(data)
                }
            }

            if (filterData.isEmpty()) {
                PayLogger.log("没有查到任何商品信息，视为免费状态")
                return PurchaseState.Free
            }

            //已订阅
            if (skuType == SkuType.Subscribe) {
                val isPaied = filterData.any {
                    it.purchaseState == PurchaseState.Purchased
                }
                if (isPaied) {
                    PayLogger.log("至少找到一个已购买的商品信息，视为已订阅状态")
                    return PurchaseState.Purchased
                }
            }
            //已购买
            if (skuType == SkuType.Once) {
                // last() cannot throw here because the empty case returned above.
                val state = filterData.last().purchaseState
                if (state == PurchaseState.Purchased) {
                    PayLogger.log("至少找到一个已购买的商品信息，视为已购买状态")
                    return PurchaseState.Purchased
                }
            }

            PayLogger.log("没有找到已购买的商品信息，视为未订阅状态 或者 未购买状态")
            return PurchaseState.NotPurchase
        }

    }
}
