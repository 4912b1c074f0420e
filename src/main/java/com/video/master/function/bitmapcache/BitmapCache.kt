/*
 * Synchronized lookup of bitmap lists grouped by whole-percent progress, with a list created on
 * first request for each group.
 */
package com.video.master.function.bitmapcache

import android.graphics.Bitmap
import android.util.SparseArray
import androidx.annotation.FloatRange
import com.video.master.utils.SafeArrayList

/**
 * 位图缓存，按进度百分比分组保存位图列表
 */
class BitmapCache {
    val bitmaps: SafeArrayList<Bitmap> = SafeArrayList()
    private val bitmapsByProgress = SparseArray<SafeArrayList<Bitmap>>()
    @Synchronized
    fun getBitmapsForProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float): SafeArrayList<Bitmap> {
        // Truncates to a whole percent, e.g. 0.257 gives 25 and 1.0 gives 100, so nearby progress
        // values share one list.
        val key = (progress * 100).toInt()
        var bitmaps = bitmapsByProgress[key]
        if (bitmaps == null) {
            bitmaps = SafeArrayList()

            bitmapsByProgress.put(key, bitmaps)
        }
        return bitmaps
    }
}
