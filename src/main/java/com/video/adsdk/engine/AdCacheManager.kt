/*
 * Keeps one ad request per position in memory and, on each loadOrUseCache call, either starts a
 * load, returns the cached result or leaves a load in flight alone. Position configs are read once
 * from the annotated fields of AdPosition, and every entry is built from them. An entry's
 * resultCode is 0 while loading, then becomes 1 with result and timestamp, or 2 on failure.
 * Successful results expire two hours after loading.
 */
package com.video.adsdk.engine

import android.util.SparseArray
import app.ads.request.AdConfigField
import app.ads.request.AdPosition2
import app.ads.request.AdRequest2
import com.video.adsdk.config.AdPosition
import com.video.adsdk.router.AdEnvironmentProvider
import com.video.adsdk.util.AdKit
import java.lang.reflect.Field
import java.util.concurrent.TimeUnit

object AdCacheManager {

    /**
     * Age is counted from the timestamp stored in onAdLoaded, not from when the load began.
     */
    private val cacheTtlMillis = TimeUnit.HOURS.toMillis(2)

    private val loader: AdRequestDispatcher = AdRequestDispatcher()
    val configs: SparseArray<AdPosition2>
    /**
     * startLoad replaces any earlier entry for the same position.
     */
    private val entries = SparseArray<AdRequest2>()

    /**
     * Updates the shared request before notifying, so a callback that checks isLoaded or
     * getCachedAd already sees the new state.
     */
    class CacheLoadCallback(
        private val request: AdRequest2,
        private val positionId: Int,
        private val callback: AdLoadCallback2?
    ) : AdLoadCallback2 {
        override fun onAdFailed(code: Int) {
            request.resultCode = 2
            positionId.log(msg = "广告加载失败:$code")
            AdEventReporter.postEvent(positionId, AdCore.EventType.FAILED, null)
            AdKit.reportAdState(positionId, false)
            callback?.onAdFailed(code)
        }

        override fun onAdLoaded(entity: Any) {
            request.result = entity
            request.timestamp = System.currentTimeMillis()
            request.resultCode = 1
            positionId.log(msg = "广告加载成功")
            AdEventReporter.postEvent(positionId, AdCore.EventType.LOADED, entity)
            AdKit.reportAdState(positionId, true)
            callback?.onAdLoaded(entity)
        }
    }

    init {
        configs = SparseArray<AdPosition2>()
        scanPositions()
    }

    // first: 是否需要重新加载, second: 是否存在可用缓存
    private fun evaluateState(request: AdRequest2?): Pair<Boolean, Boolean> {
        if (request == null) return true to false

        // Code 0 (load in flight) gives neither flag, so no second load starts; 2 (failed) forces
        // a reload. For a success loaded 3 h ago the pair is true to false, and 1 h ago it is
        // false to true; exactly 2 h still counts as fresh.
        return when (request.resultCode) {
            0 -> false to false
            2 -> true to false
            else -> {
                val stale = (System.currentTimeMillis() - request.timestamp) > cacheTtlMillis
                stale to (!stale && request.result != null)
            }
        }
    }

    private fun createEntry(positionId: Int): AdRequest2 {
        // A position missing from the scanned AdPosition fields throws here, and the exception
        // leaves through startLoad and loadOrUseCache.
        val pos = configs[positionId] ?: throw RuntimeException("广告位[${positionId}]没有配置对应的@AdTarget信息, 请在AdPosition类中补充")
        val request = AdRequest2(pos)
        request.setTimeout(System.currentTimeMillis())
        return request
    }

    private fun startLoad(positionId: Int, callback: AdLoadCallback2?) {
        // A blocked position gets no entry, and its callback is not called.
        if (AdEnvironmentProvider.globalAdCallback.isBlocked(positionId)) {
            positionId.log(msg = "广告加载被拦截...")
            return
        }

        val request = createEntry(positionId)
        // Stored as loading before the request goes out, so repeat calls made before the result
        // arrives wait instead of loading again.
        entries.put(positionId, request)
        request.resultCode = 0

        positionId.log(msg = "开始加载广告...")

        AdKit.reportAdRequest(positionId)
        loader.requestAd(request, CacheLoadCallback(request, positionId, callback))
    }

    /**
     * 仅在初始化时执行, 读取AdPosition中带注解的字段, 以广告位ID为键存入[configs]
     */
    private fun scanPositions() {
        // Field.get ignores its object argument for static fields; if two fields hold the same id,
        // the one read later overwrites the earlier.
        for (field in AdPosition::class.java.declaredFields) {
            field.getAnnotation(AdConfigField::class.java)?.let { anno ->
                val id = field.get(AdPosition::class.java) as Int
                val vid: Int = anno.config.virtualId
                val normal = AdPosition2(id, anno.name, vid, anno.config.supportAdType)
                configs.put(id, normal)
            }
        }
    }

    fun removeEntry(positionId: Int) {
        entries.remove(positionId)
    }

    fun getCachedAd(positionId: Int): Any? {
        // Hands a fresh result out once and removes the entry, so the next loadOrUseCache loads
        // again; here an age of exactly 2 h already counts as expired.
        val request = entries[positionId] ?: return null
        if (request.resultCode == 1) {
            val entity = request.result ?: return null
            val stale = (System.currentTimeMillis() - request.timestamp) >= cacheTtlMillis
            return if (stale) null else {
                entries.remove(positionId)
                entity
            }
        }
        return null
    }


    fun getVirtualId(positionId: Int) = configs[positionId]?.virtualId ?: 0

    fun isLoaded(positionId: Int): Boolean {
        val request = entries[positionId] ?: return false
        if (request.resultCode == 1) {
            val result = request.result ?: return false
            return System.currentTimeMillis() - request.timestamp < cacheTtlMillis
        }
        return false
    }

    fun isNotRequested(positionId: Int): Boolean {
        return entries[positionId] == null
    }

    fun isStale(positionId: Int, adEntity: Any): Boolean {
        // True when nothing is cached, false when adEntity is not the stored result, otherwise
        // true once it is 2 h old or more.
        val request = entries[positionId] ?: return true
        return if (request.result != adEntity) false else System.currentTimeMillis() - request.timestamp >= cacheTtlMillis
    }

    fun supportsPreload(positionId: Int): Boolean {
        val pos = configs[positionId] ?: return false

        for (entry in pos.supportAdTypes) {
            /**
             * 支持类型中包含1001时可提前加载
             */
            if ((entry == 1001)) {
                return true
            }
        }
        return false
    }

    fun loadOrUseCache(positionId: Int, callback: AdLoadCallback2? = null) {
        // If a load is already in flight, this callback is not attached to it and is never called.
        val request = entries[positionId]
        val (needLoad, isReady) = evaluateState(request)

        if (needLoad) {
            startLoad(positionId, callback)
            return
        }

        if (isReady) {
            // Calls back synchronously and leaves the entry in place, unlike getCachedAd.
            AdEventReporter.postEvent(positionId, AdCore.EventType.LOADED, request!!.result)
            callback?.onAdLoaded(request.result!!)
            positionId.log(msg = "该广告位存在有效缓存,不执行加载")
            return
        }

        positionId.log(msg = "该广告位正在加载中...")

    }
    fun Int.log(msg: String) {
        AdKit.logRequest(this, msg)
    }
}
