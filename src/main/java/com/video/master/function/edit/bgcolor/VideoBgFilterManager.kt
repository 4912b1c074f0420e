/*
 * Builds the edit player's video background, which is either a solid color set on the video editor
 * or a blur background made of filters placed in a FilterGroup. BgEditor keeps two parameter sets,
 * chosen through onEditor and offEditor, and its apply() points the manager's bgParams at the
 * active set. applyBackground then releases the filters held in displayFilters and rebuilds them
 * from bgParams, the size given to setVideoSize and the group's merged filters, before attaching
 * them. Filters under keys 0–2 are created here and destroyed on the GL thread, while keys 3 and 4
 * are taken from the group's merged list.
 */
package com.video.master.function.edit.bgcolor

import android.graphics.Bitmap
import android.graphics.Color

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange

import com.cs.bd.utils.DrawUtils
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.filter.FilterNoop
import com.video.master.function.edit.fragment.VideoPlayerFragment
import com.video.master.function.joke.helper.StickerSpriteFactory
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.OesAnimatedFilter
import com.video.master.gpuimage.filter.RadialBlurGroupFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.utils.BitmapUtils
import com.video.master.utils.blur.BitmapBlurrer

class VideoBgFilterManager(
    private val editFragment: VideoPlayerFragment,
    editInfoList: List<MediaClip>
) {

    /**
     * Thumbnail cache for blurBitmaps: the decoded photo plus two blurred copies, rebuilt together
     * and recycled by reset().
     */
    private var sourceBitmap: Bitmap? = null
    private var blurBitmapSmall: Bitmap? = null
    private var blurBitmapLarge: Bitmap? = null
    /**
     * Used by applyBackground; it stays 0 until setVideoSize is called, and a zero size leaves
     * computeScaledSize's ratio at 0.
     */
    private var videoWidth: Float = 0f
    private var videoHeight: Float = 0f

    val bgEditor = BgEditor(editInfoList)
    /**
     * Must be declared after bgEditor, because initializers run in declaration order and this one
     * reads bgEditor.activeParams. It starts as the same object as the off set, so setter calls on
     * that set show here before apply() is called.
     */
    private var bgParams = bgEditor.activeParams

    val alpha: Float get() = bgParams.opacity

    val bgColor: Int get() = bgParams.color

    val bgType: VideoBgParams.BgType get() = bgParams.type

    val blurBitmaps: List<Bitmap?>
        get() {
            // With no photo path there is nothing to decode, so an empty list is returned and the
            // cache is left untouched.
            if (bgParams.label == "") {
                return ArrayList()
            }
            // If any of the three is null or recycled, all three are decoded and blurred again, at
            // a 38dp square, so they stay matched.
            if (!listOf(sourceBitmap, blurBitmapSmall, blurBitmapLarge).all { it != null && !it.isRecycled }) {
                val size = DrawUtils.dip2px(38f)
                sourceBitmap = BitmapUtils.decodeSampledBitmap(bgParams.label, size, size)
                blurBitmapSmall = BitmapBlurrer.blur(sourceBitmap, 5, 1)
                blurBitmapLarge = BitmapBlurrer.blur(sourceBitmap, 10, 2)
            }

            return listOf(sourceBitmap, blurBitmapSmall, blurBitmapLarge)
        }

    /**
     * Reading this switches the editor's active set as a side effect; the manager only sees that
     * set after BgEditor.apply(), or when bgParams already holds it.
     */
    val offEditor: BgEditor
        get() {
            bgEditor.selectParams(false)
            return bgEditor
        }

    val onEditor: BgEditor
        get() {
            bgEditor.selectParams(true)
            return bgEditor
        }

    /**
     * Keys: 0 is a new OesAnimatedFilter, 1 an AnimatedTextureFilter, 2 the radial blur, and 3 and
     * 4 are filters from the group's merged list. The linked map keeps insertion order, which
     * attachFilters uses as the add order.
     */
    private val displayFilters = linkedMapOf<Int, ImageFilter?>()

    private fun computeScaledSize(
        type: GPUImageScaleType,
        currentWidth: Float,
        currentHeight: Float,
        width: Float,
        height: Float
    ): Pair<Float, Float> {
        // Compares the source aspect (height/width) with the target aspect; a zero target
        // dimension leaves ratio at 0, so the second branch of FULL or FIT is taken.
        val samplingRatio = currentHeight / currentWidth
        var ratio = 0F
        if (width != 0f && height != 0f) {
            ratio = height / width
        }

        var x = 0f
        var y = 0f
        // Covers the target while keeping the source aspect, 2 smaller per side; e.g. source
        // 1000x1000 on 1080x1920 gives ratio 1.78 > 1, so x = 1080/1*1.78-2 ≈ 1918 and y = 1918.
        if (type == GPUImageScaleType.FULL) {
            if (ratio > samplingRatio) {
                x = width / samplingRatio * ratio - 2f
                y = height - 2f
            } else {
                x = width - 2f
                y = height * samplingRatio / ratio - 2f
            }
        } else if (type == GPUImageScaleType.FIT) {
            // Fits inside the target; the same 1000x1000 source on 1080x1920 gives x = 1080 and y
            // = 1920*1/1.78 ≈ 1080.
            if (ratio > samplingRatio) {
                x = width
                y = height * samplingRatio / ratio
            } else {
                x = width / samplingRatio * ratio
                y = height
            }
        } else {
            // Any other scale type leaves the source size unchanged.
            x = currentWidth
            y = currentHeight
        }

        return x to y
    }

    /**
     * Takes only keys 0–2, the filters built here, out of the group; keys 3 and 4 belong to the
     * group and are dropped from the map without being destroyed.
     */
    private fun releaseFilters(filterMap: HashMap<Int, ImageFilter?>, filterGroup: FilterGroup) {
        with(filterMap) {
            arrayOf(this[0], this[1], this[2]).apply {
                forEach { filterGroup.removeFilter(it) }

                (editFragment.videoEditor.runOnGlThread {
                    // Destruction is posted to the GL thread because the filters hold GL
                    // resources; the array keeps its references after the map is cleared below.
                    destroyFilters(this)
                })

                filterMap.clear()
            }
        }
    }

    private fun destroyFilters(filters: Array<ImageFilter?>) {
        filters.forEach { it?.destroy() }
    }

    private fun attachFilters(filterMap: Map<Int, ImageFilter?>, filterGroup: FilterGroup) {
        mutableListOf<ImageFilter?>().run {
            // The merged filters are removed first, so that re-adding the whole map puts them in
            // the map's order relative to the new filters.
            filterGroup.removeFilter(filterMap[3])
            filterGroup.removeFilter(filterMap[4])

            // Add every non-null display filter to the group.
            addAll(filterMap.values.toList())

            filterGroup.addFilters(filterNotNull())
        }
    }

    /**
     * Alpha is dropped; e.g. 0xFF3366CC becomes 51/255 = 0.2, 102/255 = 0.4 and 204/255 = 0.8.
     */
    private fun applyColorBg() {
        val color = bgParams.color
        editFragment.videoEditor.setBackgroundColor(
            Color.red(color) / 255f,
            Color.green(color) / 255f,
            Color.blue(color) / 255f,
        )
    }

    /**
     * Returns this for chaining. setVideoSize should come first, because the build scales layers
     * to videoWidth and videoHeight.
     */
    fun applyBackground(filterGroup: FilterGroup): VideoBgFilterManager {
        val bgType = bgParams.type

        releaseFilters(displayFilters, filterGroup)

        // For any other type the map stays empty after the release, so nothing is attached.
        if (bgType == VideoBgParams.BgType.BlurBg) {
            displayFilters.putAll(buildDisplayFilters(videoWidth, videoHeight, filterGroup))
            attachFilters(displayFilters, filterGroup)
        } else if (bgType == VideoBgParams.BgType.ColorBg){
            applyColorBg()
        }

        // FilterNoop is given the number of non-null display filters, which is 0 for a color
        // background.
        FilterNoop.applyFilter(displayFilters.values.toList().filterNotNull().size)

        return this
    }

    /**
     * Unlike applyBackground, the caller's map is attached without releasing old filters and is
     * not stored, so detachDisplayFilters does not remove it.
     */
    fun applyDisplayFilters(
        displayFilter: HashMap<Int, ImageFilter?>,
        filterGroup: FilterGroup
    ): VideoBgFilterManager {
        val bgType = bgParams.type

        if (bgType == VideoBgParams.BgType.BlurBg) {
            attachFilters(displayFilter, filterGroup)
        } else if (bgType == VideoBgParams.BgType.ColorBg) {
            applyColorBg()
        }

        FilterNoop.applyFilter(displayFilter.values.toList().filterNotNull().size)

        return this
    }

    fun reset() {
        // Clears the photo path on whichever set bgParams holds now, so hasPhoto turns false, then
        // frees the cached thumbnails.
        bgParams.label = ""
        sourceBitmap?.recycle()
        blurBitmapSmall?.recycle()
        blurBitmapLarge?.recycle()
        sourceBitmap = null
        blurBitmapSmall = null
        blurBitmapLarge = null
    }

    /**
     * Keys 0 and 1 are created here, and keys 3 and 4 are read from the group's merged filters:
     * Oes at index 0, texture at 1, falling back to 0 in some branches.
     */
    fun buildDisplayFilters(videoWidth: Number, videoHeight: Number, filterGroup: FilterGroup): HashMap<Int, ImageFilter?> {
        val map = linkedMapOf<Int, ImageFilter?>()
        val type = bgParams.type
        // A color background only records the merged filters; no new filters are created.
        if (type == VideoBgParams.BgType.ColorBg) {
            // color bg
            map[3] = filterGroup.mergedFilters.getOrNull(0) as? OesAnimatedFilter?
            map[4] = filterGroup.mergedFilters.getOrNull(1) as? AnimatedTextureFilter? ?: filterGroup.mergedFilters.getOrNull(0) as? AnimatedTextureFilter?
        } else {
            // Blur intensity is 100 times opacity, e.g. 0.35 gives 35; an opacity of 0 leaves key
            // 2 null.
            val alpha = bgParams.opacity
            if (hasPhoto()) {
                // The photo sprite is sized with FULL so it covers the whole video frame.
                val sprite = StickerSpriteFactory.createFileSprite(bgParams.label)
                val size = computeScaledSize(
                    GPUImageScaleType.FULL,
                    sprite.width,
                    sprite.height,
                    videoWidth.toFloat(),
                    videoHeight.toFloat()
                )
                sprite.setWidth(size.first)
                sprite.setHeight(size.second)

                val photoFilter = AnimatedTextureFilter().apply {
                    addLayer(sprite)
                }

                // Checked before hasColorBg, so a clip list that matches both takes this branch,
                // with all five keys.
                if (bgEditor.hasBlurBg()) {
                    map[0] = OesAnimatedFilter()
                    map[1] = photoFilter
                    map[2] = if (alpha != 0f) RadialBlurGroupFilter().apply {
                        setIntensity(100 * alpha)
                    } else null
                    map[3] = filterGroup.mergedFilters.getOrNull(0) as? OesAnimatedFilter?
                    map[4] = filterGroup.mergedFilters.getOrNull(1) as? AnimatedTextureFilter?
                } else if (bgEditor.hasColorBg()){
                    map[3] = filterGroup.mergedFilters.getOrNull(0) as? OesAnimatedFilter?
                    map[1] = photoFilter
                    map[2] = if (alpha != 0f) RadialBlurGroupFilter().apply {
                        setIntensity(100 * alpha)
                    } else null
                    map[4] = filterGroup.mergedFilters.getOrNull(1) as? AnimatedTextureFilter? ?: filterGroup.mergedFilters.getOrNull(0) as? AnimatedTextureFilter?
                } else {
                    map[0] = OesAnimatedFilter()
                    map[1] = photoFilter
                    map[2] = if (alpha != 0f) RadialBlurGroupFilter().apply {
                        setIntensity(100 * alpha)
                    } else null
                    map[3] = filterGroup.mergedFilters.getOrNull(0) as? OesAnimatedFilter?
                }

                // Returns here, so the layer-rebuilding steps below run only when no photo is set.
                return map
            } else {
                if (bgEditor.hasBlurBg()) {
                    map[0] = OesAnimatedFilter()
                    map[1] = AnimatedTextureFilter()
                    map[2] = if (alpha != 0f) RadialBlurGroupFilter().apply {
                        setIntensity(100 * alpha)
                    } else null
                    map[3] = filterGroup.mergedFilters.getOrNull(0) as? OesAnimatedFilter?
                    map[4] = filterGroup.mergedFilters.getOrNull(1) as? AnimatedTextureFilter?
                } else if (bgEditor.hasColorBg()) {
                    map[3] = filterGroup.mergedFilters.getOrNull(0) as? OesAnimatedFilter?
                    map[1] = AnimatedTextureFilter()
                    map[2] = if (alpha != 0f) RadialBlurGroupFilter().apply {
                        setIntensity(100 * alpha)
                    } else null
                    map[4] = filterGroup.mergedFilters.getOrNull(1) as? AnimatedTextureFilter? ?: filterGroup.mergedFilters.getOrNull(0) as? AnimatedTextureFilter?
                } else {
                    // No key 1 here, so the texture block below finds nothing to fill.
                    map[0] = OesAnimatedFilter()
                    map[2] = if (alpha != 0f) RadialBlurGroupFilter().apply {
                        setIntensity(100 * alpha)
                    } else null
                    map[3] = filterGroup.mergedFilters.getOrNull(0) as? OesAnimatedFilter?
                }
            }

            (map[3] as? OesAnimatedFilter?)?.let {
                (map[0] as? OesAnimatedFilter?)?.let { oesAnimatedFilter ->
                    with(oesAnimatedFilter) {
                        // Cleared first so that inserting at each source index rebuilds the list
                        // in the same order.
                        layers?.clear()
                    }
                }
                // Copy the merged filter's layers, rescaled to the video size.
                with(it) {
                    layers?.onEachIndexed { index, gpuLayer ->
                        val animatable = gpuLayer.animatable()
                        // Sized from the layer's base size, whereas the texture block below uses
                        // width and height.
                        val size = computeScaledSize(
                            GPUImageScaleType.FULL,
                            gpuLayer.baseWidth,
                            gpuLayer.baseHeight,
                            videoWidth.toFloat(),
                            videoHeight.toFloat()
                        )
                        animatable.setWidth(size.first)
                        animatable.setHeight(size.second)
                        (map[0] as? OesAnimatedFilter?)?.apply {
                            layers?.add(index, animatable)
                        }
                    }
                }
            }

            (map[4] as? AnimatedTextureFilter?)?.let {
                (map[1] as? AnimatedTextureFilter?)?.let { animatedTextureFilter ->
                    with(animatedTextureFilter) {
                        layers?.clear()
                    }
                }

                // Copy the merged filter's layers, rescaled to the video size.
                with(it) {
                    layers?.onEachIndexed { index, gpuLayer ->
                        val animatable = gpuLayer.animatable()
                        // For texture layers, sizing starts from the layer's current width and
                        // height.
                        val size = computeScaledSize(
                            GPUImageScaleType.FULL,
                            gpuLayer.width.toFloat(),
                            gpuLayer.height.toFloat(),
                            videoWidth.toFloat(),
                            videoHeight.toFloat()
                        )
                        animatable.setWidth(size.first)
                        animatable.setHeight(size.second)
                        (map[1] as? AnimatedTextureFilter?)?.apply {
                            layers?.add(index, animatable)
                        }
                    }
                }
            }
        }

        return map
    }

    /**
     * An empty label means no photo is set.
     */
    fun hasPhoto() : Boolean {
        return bgParams.label != ""
    }

    fun refreshFilters(filterGroup: FilterGroup) {
        // The group is set on the editor before refresh, so the refresh renders the updated
        // filters.
        editFragment.videoEditor.setFilterGroup(filterGroup)
        editFragment.videoEditor.refresh()
    }

    fun detachDisplayFilters(filterGroup: FilterGroup) {
        releaseFilters(displayFilters, filterGroup)
    }

    /**
     * Stored as floats for the next applyBackground; filters that were already built keep their
     * old sizes.
     */
    fun setVideoSize(videoWidth: Number, videoHeight: Number) {
        this.videoWidth = videoWidth.toFloat()
        this.videoHeight = videoHeight.toFloat()
    }

    /**
     * Inner class so that apply() can write the outer bgParams; editInfoList decides which build
     * branch is used.
     */
    inner class BgEditor(private val editInfoList: List<MediaClip>) {
        /**
         * Both sets start as NoBg and are edited in place by the setters below.
         */
        private val onParams = VideoBgParams(VideoBgParams.BgType.NoBg)
        private val offParams = VideoBgParams(VideoBgParams.BgType.NoBg)

        var activeParams = offParams
            private set

        fun hasBlurBg(): Boolean {
            // Decided by VideoEditDataManager.containsMixedMedia on the clip list.
            return VideoEditDataManager.containsMixedMedia(editInfoList)
        }

        fun hasColorBg(): Boolean {
            return VideoEditDataManager.containsImage(editInfoList)
        }

        /**
         * Each setter changes the active set in place and returns the editor for chaining.
         */
        fun setAlpha(@FloatRange(from = 0.0, to = 1.0) alpha: Float) = this.apply {
            activeParams.opacity = alpha
        }

        fun setColor(@ColorInt color: Int) = this.apply {
            activeParams.color = color
        }

        fun setPhotoPath(photoPath: String) = this.apply {
            activeParams.label = photoPath
        }

        fun setBgType(bgType: VideoBgParams.BgType) = this.apply {
            activeParams.type = bgType
        }

        fun selectParams(isOn: Boolean) {
            // Only switches the editing target; bgParams keeps its set until apply().
            activeParams = if (isOn) onParams else offParams
        }

        /**
         * Returns the outer manager, so apply() can be chained straight into applyBackground.
         */
        fun apply() = this@VideoBgFilterManager.apply { bgParams = activeParams }
    }
}
