/*
 * Holds one process-wide bitmap LRU cache sized to a tenth of the maximum heap. Callers read and
 * write it by string key, and put leaves an existing entry in place rather than replacing it.
 */
package com.video.master.function.edit

import android.graphics.Bitmap
import com.video.master.function.edit.magic.loader.BitmapLruCache

class BitmapCacheManager private constructor() {
    private val cache: BitmapLruCache

    fun clear() {
        cache.evictAll()
    }

    companion object {

        // 缓存当前手机内存的1/10
        private val instance = BitmapCacheManager()

        @JvmStatic
        fun getInstance(): BitmapCacheManager {
            return instance
        }
    }

    operator fun get(key: String): Bitmap? {
        return cache[key]
    }

    fun trimTo(freeMemory: Long): Boolean {
        return cache.isNearFull(freeMemory)
    }

    // 已有同 key 的缓存时不覆盖
    fun put(key: String, bitmap: Bitmap) {
        if (this[key] == null) {
            cache.put(key, bitmap)
        }
    }

    init {
        // With a 512 MB heap limit this gives about 51 MB for the cache.
        val memClass: Long = Runtime.getRuntime().maxMemory() / 10
        cache = BitmapLruCache(memClass)
    }
}
