/*
 * Turns edit items into GPU image filters and keeps them in step with a video player fragment's
 * sticker filter group. attachFragment must run first: it stores the context that createFilter
 * uses to decode bitmaps, and the weak fragment reference from which the add, remove and retime
 * calls read the sticker group. Each add or remove goes through the base registry's maps, then
 * hands the root group back to the fragment's video editor and refreshes the preview.
 */
package com.video.master.function.edit.artfilter

import android.content.Context
import android.graphics.BitmapFactory
import com.video.master.function.edit.artfilter.effect.EffectItem
import com.video.master.function.edit.fragment.VideoPlayerFragment
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.function.edit.glitch.GlitchFilterFactory
import com.video.master.gpuimage.filter.BitmapFilter
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.art.sticker.FrameStickerFilter
import com.video.master.image.filter.FilterBean
import java.lang.ref.WeakReference

object ArtFilterRegistry : EffectFilterRegistry<Long, EffectItem>() {
    private val glitchFactory: GlitchFilterFactory = GlitchFilterFactory()
    private var playerFragmentRef: WeakReference<VideoPlayerFragment>? = null

    /**
     * Picks the filter by the runtime type of data.data. Only art configs and non-zero FilterBean
     * entries get an intensity, glitch filters keep their default, and any other config type
     * throws IllegalArgumentException.
     */
    override fun createFilter(data: EffectItem): ImageFilter {
        val filter: ImageFilter
        val config = data.data
        if (config is ArtFilterConfig) {
            filter = ArtFilterFactory.createFilter(config)
            filter.setTimeRange(data.startTime, data.endTime)
            filter.intensity = data.intensity
        } else if (config is GlitchType) {
            filter = glitchFactory.createFilter(config)
            filter.setTimeRange(data.startTime, data.endTime)
        } else if (config is FilterBean) {
            // A filterId of 0 yields a base ImageFilter with only the time range set, not a bitmap
            // filter.
            if (config.filterId == 0L) {
                filter = ImageFilter()
                filter.setTimeRange(data.startTime, data.endTime)
            } else {
                val bitmapFilter = BitmapFilter()
                filter = bitmapFilter
                bitmapFilter.setTimeRange(data.startTime, data.endTime)
                bitmapFilter.intensity = config.intensity
                // Needs contextRef set through attachFragment or setContext; when it is null or
                // cleared, the resources argument is null.
                bitmapFilter.setBitmap(BitmapFactory.decodeResource(contextRef?.get()?.resources, config.resourcesId))
            }
        } else {
            throw IllegalArgumentException()
        }
        return filter
    }

    /**
     * Items with the same duration map to the same key, so adding a second one is seen as already
     * present.
     */
    override fun getKey(data: EffectItem?): Long = data?.duration ?: System.currentTimeMillis()

    override fun clear() {
        super.clear()
        playerFragmentRef = null
    }

    override fun supportsIntensity(data: EffectItem): Boolean = data.isIntensityAdjustable

    fun attachFragment(context: Context, playerFragment: VideoPlayerFragment) {
        setContext(context)
        this.playerFragmentRef = WeakReference(playerFragment)
    }

    fun addEffect(data: EffectItem, force: Boolean = false): Boolean {
        // Returns false without changing anything when the fragment has been collected or has no
        // sticker group.
        val stickerGroup = playerFragmentRef?.get()?.editorParams?.stickerGroup ?: return false
        val result = addToGroup(data, stickerGroup, force)
        playerFragmentRef?.get()?.videoEditor?.setFilter(playerFragmentRef?.get()?.editorParams?.rootGroup)
        playerFragmentRef?.get()?.refreshPreview(false)
        return result
    }

    fun removeEffect(data: EffectItem): Boolean {
        val stickerGroup = playerFragmentRef?.get()?.editorParams?.stickerGroup ?: return false
        val filter = getFilter(data) ?: return false
        // If the surface view is gone, this returns false before any release is queued or any map
        // entry is removed.
        val surfaceView = playerFragmentRef?.get()?.surfaceView ?: return false
        // 滤镜资源需在 GL 线程释放
        if (filter is FrameStickerFilter) {
            surfaceView.queueEvent(Runnable {
                FrameStickerFilter.deleteOwnTextures()
            })
        } else {
            surfaceView.queueEvent(Runnable {
                filter.destroy()
            })
        }
        val result = removeFromGroup(data, stickerGroup)
        playerFragmentRef?.get()?.videoEditor?.setFilter(playerFragmentRef?.get()?.editorParams?.rootGroup)
        playerFragmentRef?.get()?.refreshPreview(false)
        return result
    }

    fun updateTimeRange(data: EffectItem, startTime: Long, endTime: Long): Boolean {
        val stickerGroup = playerFragmentRef?.get()?.editorParams?.stickerGroup ?: return false
        return updateTimeRange(data, stickerGroup, startTime, endTime)
    }
}
