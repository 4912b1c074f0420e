/*
 * Keeps subscription price details per SKU in an in-memory map that mirrors a database table.
 * initialize() loads the stored rows into the map on a worker and registers a listener. Each price
 * result that listener receives is copied, then written to both the map and the table on a worker.
 * getSkuDetails reads the map and, when a SKU has no entry, builds details by parsing the SKU
 * string. All map access holds the object's lock, so loading, persisting and reading never
 * interleave.
 */
package com.video.master.subscribe

import com.cs.bd.subscribe.billing.SkuInfo
import com.library.gppay.PayFacade
import com.library.gppay.subscriber.PurchaseSubscriber
import com.video.master.application.DBManager
import com.video.master.application.ThreadUtils
import com.video.master.greendao.entity.SkuDetailsCache
import com.video.master.greendao.gen.SkuDetailsCacheDao
import com.video.master.utils.log.DebugLog

/**
 * 缓存GP价格，无缓存时按SKU名解析
 */
object SkuDetailsCacheManager {
    private val skuDao: SkuDetailsCacheDao
    /**
     * Filled only from table rows and fresh price results; parsed fallbacks are never stored here.
     */
    private val cacheBySku: MutableMap<String, SkuDetailsCache> = LinkedHashMap()

    init {
        skuDao = (DBManager.getInstance().daoSession.skuDetailsCacheDao)
    }

    /**
     * An id with exactly four underscore parts, such as "12mon_3trial_5.99_69.99", gives period
     * "P1Y" from the first part, trial "P3D" from "3trial", USD, and the last part times 1,000,000
     * as micros; the third part is never read. Any other shape gets fixed values: "week_9.99" is
     * one week at 9,990,000 micros, and everything else is one month with a three-day trial at
     * 25,990,000 micros.
     */
    private fun buildCacheFromSku(skuId: String):SkuDetailsCache{
        val skuDetailsCache = SkuDetailsCache()
        val strings = skuId.split("_")
        if(strings.size==4){
            val product = strings[0]
            val subPeriod = when(product){
                "week"->"P1W"
                "1mon"-> "P1M"
                "3mon"-> "P3M"
                "6mon"-> "P6M"
                "12mon"-> "P1Y"
                else -> "P1M"
            }
            skuDetailsCache.subPeriod = subPeriod

            val freeTrialPeriod = if (strings[1] == "3trial") "P3D" else ""
            skuDetailsCache.freeTrialPeriod = freeTrialPeriod

            skuDetailsCache.priceCurrencyCode = "USD"

            // Kept when the last part is not a number, e.g. "1mon_0trial_9.99_x".
            var microsPrice = 9990000L
            try {
                microsPrice = (strings[3].toFloat() * 1000000).toLong()
            }catch (ex:NumberFormatException){}
            skuDetailsCache.priceAmountMicros = microsPrice
        }else{
            if (skuId == "1mon_2_sub") {
                skuDetailsCache.subPeriod = "P1M"
                skuDetailsCache.freeTrialPeriod = "P3D"
                skuDetailsCache.priceCurrencyCode = "USD"
                skuDetailsCache.priceAmountMicros = 25990000
            } else if (skuId == "week_9.99") {
                skuDetailsCache.subPeriod = "P1W"
                skuDetailsCache.freeTrialPeriod = ""
                skuDetailsCache.priceCurrencyCode = "USD"
                skuDetailsCache.priceAmountMicros = 9990000
            }else{
                skuDetailsCache.subPeriod = "P1M"
                skuDetailsCache.freeTrialPeriod = "P3D"
                skuDetailsCache.priceCurrencyCode = "USD"
                skuDetailsCache.priceAmountMicros = 25990000
            }
        }
        return skuDetailsCache
    }

    private fun loadCacheFromDb() {
        synchronized(this) {
            // Clearing first makes the map hold exactly the table's rows afterwards.
            cacheBySku.clear()
            val cachesFromDb = skuDao.loadAll()
            for (skuDetailsCache in cachesFromDb) {
                cacheBySku[skuDetailsCache.sku] = skuDetailsCache
                DebugLog.info("PayManager", "从数据库中读取GP价格：$skuDetailsCache")
            }
        }
    }

    private fun queryBySku(sku: String): List<SkuDetailsCache> {
        return skuDao.queryRaw("where SKU = ?", sku)
    }

    private fun saveSkuDetails(map: Map<String, SkuInfo?>) {
        // The copy is taken on the caller's thread so that later changes to the caller's map never
        // reach the worker; if copying throws, an empty map is passed and nothing is saved.
        val copiedMap = try {
            map.toMap()
        } catch (e: Exception) {
            mapOf()
        }
        ThreadUtils.runOnWorker {
            persistSkuDetails(copiedMap)
        }
    }

    private fun persistSkuDetails(map: Map<String, SkuInfo?>) {
        synchronized(this) {
            for (sku in map.keys) {
                val cacheFromDetails = SkuDetailsCache.copyFromSkuDetails(map[sku])
                // SKUs missing from the memory map, or whose micros price differs from the one in
                // memory, are handled. Others are skipped.
                val cached = cacheBySku[sku]
                // Example: memory holds 9,990,000 and the new result has 12,990,000, so memory is
                // replaced and the first matching table row gets the new micros and currency. A
                // row whose micros already match is left as is.
                if (cached == null || cached.priceAmountMicros != cacheFromDetails.priceAmountMicros) {
                    cacheBySku[sku] = cacheFromDetails
                    val cacheFromDb = queryBySku(sku)
                    if (cacheFromDb.isEmpty()) {
                        skuDao.insert(cacheFromDetails)
                        DebugLog.info(
                            "PayManager",
                            "保存gp价格到数据库：$cacheFromDetails"
                        )
                    } else if (cacheFromDb[0].priceAmountMicros != cacheFromDetails.priceAmountMicros) {
                        cacheFromDb[0].priceAmountMicros =
                            cacheFromDetails.priceAmountMicros
                        cacheFromDb[0].priceCurrencyCode =
                            cacheFromDetails.priceCurrencyCode
                        skuDao.update(cacheFromDb[0])
                        DebugLog.info(
                            "PayManager",
                            "保存新的gp价格到数据库：$cacheFromDetails"
                        )
                    }
                }
            }
        }
    }

    fun getSkuDetails(sku: String): SkuDetailsCache {
        // Only the read holds the lock; a miss builds a fresh fallback each time, because the
        // built result is not cached.
        val cache = synchronized(this) { cacheBySku[sku] }
        return cache ?: buildCacheFromSku(sku)
    }

    /**
     * Until the table rows are loaded or a price result arrives, getSkuDetails answers with parsed
     * fallbacks.
     */
    fun initialize() {
        ThreadUtils.runOnWorker { loadCacheFromDb() }
        PayFacade.querySubscriptions(SkuDetailsListener())
    }

    private class SkuDetailsListener : PurchaseSubscriber<Map<String, SkuInfo?>> {
        override fun onDetailsUpdated(result: Map<String, SkuInfo?>) {
            saveSkuDetails(result)
        }
    }
}
