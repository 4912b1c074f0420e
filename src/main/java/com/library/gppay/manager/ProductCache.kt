/*
 * An in-memory cache of product info, backed by storage through the application's load and save
 * extension functions. Reads come straight from the map. Updates change the map at once and then
 * persist the new data on a background thread. reset empties the map and reloads it from storage.
 * All storage work is skipped while PayEnvironment has no application.
 */
package com.library.gppay.manager

import android.app.Application
import com.library.gppay.bean.ProductInfo
import com.library.gppay.log.PayLogger
import com.library.gppay.storage.loadProducts
import com.library.gppay.storage.saveProduct
import com.library.gppay.storage.saveProductList
import java.util.LinkedHashMap
import java.util.concurrent.Executors

class ProductCache {

    /**
     * A LinkedHashMap keeps insertion order, so getProductList returns products in the order their
     * keys were first added.
     */
    private val productMap = LinkedHashMap<String, ProductInfo>()

    val application
        get() = PayEnvironment.getApplication()

    fun getProductList(): List<ProductInfo> = productMap.values.toList()

    /**
     * This returns the live map, not a copy. Writes made through it change the cache without
     * persisting anything.
     */
    fun getProductMap(): MutableMap<String, ProductInfo> = productMap

    /**
     * Drops what the cache holds and loads it again from storage.
     */
    fun reset() {
        productMap.clear()
        loadFromPersistence()
    }

    fun loadFromPersistence() {
        PayLogger.log("从持久化数据获取，更新本地缓存")
        val startTime = System.currentTimeMillis()
        // With no application set, this returns without loading. The map stays as it was, which is
        // empty right after reset.
        application ?: return
        val products = application!!.loadProducts()
        for (product in products) {
            // Products are keyed by their own productId, so a later item with the same id
            // overwrites an earlier one.
            getProductMap()[product.productId] = product
        }
        PayLogger.log("从持久化数据更新缓存完成，耗时：" + (System.currentTimeMillis() - startTime))
        PayLogger.log("当前缓存目录：$productMap")
    }

    fun updateProduct(skuId: String, productInfo: ProductInfo) {
        PayLogger.log("更新本地缓存，skuId：" + skuId + "，productInfo：" + productInfo)
        // This uses the given skuId as the key, unlike updateProducts, which keys each product by
        // its productId.
        productMap[skuId] = productInfo
        PayLogger.log("当前缓存目录：$productMap")
        persistProductAsync(productInfo)
    }

    fun updateProducts(skuIdList: List<String>, productInfoList: List<ProductInfo>) {
        PayLogger.log("更新本地缓存，skuIdList：" + skuIdList + "，productInfoList：" + productInfoList)
        // A size mismatch is only logged. The loop below still stores every product under its own
        // productId, so skuIdList never affects the keys.
        if (skuIdList.size != productInfoList.size) {
            PayLogger.error(IllegalAccessException("更新缓存数据时，skuList的数量与productInfoList的数量不一致"))
        }
        for (product in productInfoList) {
            getProductMap()[product.productId] = product
        }
        PayLogger.log("当前缓存目录：" + productMap)
        persistProductListAsync(productInfoList)
    }

    private fun persistProductAsync(productInfo: ProductInfo) {
        // Each call creates a new single-thread executor. shutdown lets the submitted task finish
        // and then releases the thread. Writes from separate calls therefore run on separate
        // threads with no ordering between them.
        Executors.newSingleThreadScheduledExecutor().apply { submit { persistProduct(productInfo) }; shutdown() }
    }

    private fun persistProductListAsync(productInfoList: List<ProductInfo>) {
        Executors.newSingleThreadScheduledExecutor().apply { submit { persistProductList(productInfoList) }; shutdown() }
    }

    private fun persistProduct(productInfo: ProductInfo) {
        PayLogger.log("更新持久化缓存")
        val startTime = System.currentTimeMillis()
        application ?: return
        application!!.saveProduct(productInfo)
        PayLogger.log("更新持久化缓存完成，耗时：" + (System.currentTimeMillis() - startTime))
    }

    private fun persistProductList(productInfoList: List<ProductInfo>) {
        PayLogger.log("更新持久化缓存")
        val startTime = System.currentTimeMillis()
        application ?: return
        application!!.saveProductList(productInfoList)
        PayLogger.log("更新持久化缓存完成，耗时：" + (System.currentTimeMillis() - startTime))
    }
}
