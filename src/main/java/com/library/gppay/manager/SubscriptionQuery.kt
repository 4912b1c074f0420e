/*
 * A PurchaseQuery backed by the store. Product lookups and subscriber registration go through
 * PayService, and the purchase state is computed by the given PurchaseChecker from the cached
 * product list. queryProducts creates a new ProductQueryTask for each call. The task picks the
 * subscription ids out of the configured sku type map, sends one query, and calls the result
 * callback once all replies have arrived.
 */
package com.library.gppay.manager

import com.cs.bd.subscribe.billing.SkuInfo
import com.library.gppay.PayService
import com.library.gppay.bean.ProductInfo
import com.library.gppay.bean.PurchaseException
import com.library.gppay.bean.PurchaseState
import com.library.gppay.bean.SkuType
import com.library.gppay.api.PurchaseChecker
import com.library.gppay.api.PurchaseQuery
import com.library.gppay.subscriber.PurchaseSubscriber
import com.library.gppay.callback.ResultCallback
import com.library.gppay.callback.SkuDetailsQuery
import com.library.gppay.log.PayLogger

class SubscriptionQuery(private val subscribeConverter: PurchaseChecker) : PurchaseQuery {

    override fun queryProducts(callback: ResultCallback<List<ProductInfo>>) {
        val skuTypes = PayEnvironment.getSettings().skuTypeMap
        ProductQueryTask(skuTypes, callback).querySubscriptions()
    }

    override fun addSubscriber(callback: PurchaseSubscriber<Map<String, SkuInfo>>) {
        PayService.addSubscriber(callback)
    }

    override val purchaseState: PurchaseState
        get() = subscribeConverter.checkPurchaseState(SkuType.Subscribe, PayEnvironment.getProductCache().getProductList())

    inner class ProductQueryTask(private val skuTypes: Map<String, SkuType>, private val callback: ResultCallback<List<ProductInfo>>) {
        // The count goes up before each query and down in either reply. callFinish acts only once
        // it is back to 0.
        private var pendingCount = 0
        private var lastError: PurchaseException? = null
        private val products = ArrayList<ProductInfo>()
        private fun callFinish() {
            if (pendingCount != 0) {
                return
            }
            // Products found take priority over an error. If there are any products, onSuccess is
            // called. If there are none and an error was recorded, onFailure is called. If there
            // are none and no error, onSuccess receives the empty list.
            if (products.isNotEmpty()) {
                callback.onSuccess(products)
            } else {
                lastError?.let { callback.onFailure(it) } ?: run { callback.onSuccess(products) }
            }
        }

        private fun queryProducts(skuIdList: List<String>, skuType: SkuType) {
            ++pendingCount
            PayLogger.log("开始所有商品信息查询，目标商品：" + skuIdList + "，商品类型：" + skuType)
            PayService.queryProducts(SkuDetailsQuery(object : ResultCallback<List<ProductInfo>> {
                override fun onFailure(e: PurchaseException) {
                    --pendingCount
                    lastError = e
                    callFinish()
                }

                override fun onSuccess(productInfoList: List<ProductInfo>) {
                    --pendingCount
                    products.addAll(productInfoList)
                    callFinish()
                }
            }, skuIdList))
        }

        fun querySubscriptions() {
            // The LinkedHashMap keeps the configured order of ids. Even when no id is a
            // subscription, the query is still sent with an empty list.
            val subs = LinkedHashMap<String, SkuType>()
            for ((key, value) in skuTypes) {
                if (value == SkuType.Subscribe) {
                    subs[key] = value
                }
            }
            queryProducts(ArrayList(subs.keys), SkuType.Subscribe)
        }
    }
}
