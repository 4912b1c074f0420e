/*
 * Describes a version-2 template as three lists: images, GL views, and GL layers that carry
 * filters, shaders, masks, lookup tables, frame animations and glitch ranges. The classes hold
 * only data; nested types build the tree, and layers name their views through strings instead of
 * holding GLView objects. Every class is marked @Keep so shrinking tools keep their names.
 */
package com.video.master.function.template.editpage.contract

import androidx.annotation.Keep
import com.video.master.function.template.entity.ImageFrameConfig
import com.video.master.function.template.entity.LookupFrameConfig
import com.video.master.function.template.entity.MaskFrameConfig

/**
 * All constructor values have defaults, so an empty config has version 2 and three empty lists.
 */
@Keep
class TemplateConfigV2(
    val version: Int = 2,
    val images: List<ImageBitmap> = emptyList(),
    val glViews: List<GLView> = emptyList(),
    val glLayer: List<GLLayer> = emptyList(),
) {

    /**
     * Every field except strategy is nullable and has no default, so a Kotlin caller must pass
     * each one, even if it is null.
     */
    @Keep
    class GLLayer(
        val resolver: String?,
        val filter: String?,
        val strategy: Int,
        val glViews: List<String>?,
        val timeClips: List<Long>?,
        val texturePath: String?,
        val clipTransform: ClipTransform?,
        val vertexShaderPath: String?,
        val fragmentShaderPath: String?,
        //构造函数的参数
        val constructorArgs: List<String>?,
        val maskFrameConfig: MaskFrameConfig?,
        val imageFrameConfig: ImageFrameConfig?,
        val lookupFrameConfig: List<LookupFrameConfig>?,
        val frameAnimation: FrameAnimation?,
        val glitchData: List<GlitchData>?,
    )

    /**
     * 故障效果
     */
    @Keep
    class GlitchData(
        val type: String,
        val timeClips: List<Long>

    )

    /**
     * Only the start and end times and holdUntilFinish are non-null; type and arguments default to
     * null, and interpolator must be passed even when it is null.
     */
    @Keep
    class GLAnimation(
        val type: String? = null, //GL动画类型
        val startTime: Long, //GL动画的开始时间
        val endTime: Long, //GL动画的结束时间
        val holdUntilFinish: Boolean, //是否保持结束后的状态
        val arguments: List<Float>? = null, //GL动画入参
        val interpolator: Interpolator?,
    )

    /**
     * 动画插值器设置
     */
    @Keep
    class Interpolator(val type: String?, val args: List<Float>?) {

    }

    /**
     * Width and height are strings rather than numbers, and they default to empty; startTime and
     * endTime have no default.
     */
    @Keep
    class GLView(
        val defName: String = "",
        val width: String = "",
        val height: String = "",
        val imageSource: String = "",
        val imageBitmap: String? = null,
        val scaleType: String? = null,
        val startTime: Long,
        val endTime: Long,
        val frameAnimation: FrameAnimation?, //可选
        val glAnimation: GLAnimation?, //可选
    ) {

    }

    /**
     * Frames startFrame to endFrame play at frameFps, and both offsets are Floats whose names
     * relate them to the width.
     */
    @Keep
    class FrameAnimation(
        val frameFps: Int,
        val startFrame: Int,
        val endFrame: Int,
        val frameJsonPath: String,
        val offsetXBaseOnWidthRatio: Float,
        val offsetYBaseOnWidthRatio: Float,
        val stopOnFinalFrame: Boolean, //是否停留在最后一帧
    ) {

    }

    /**
     * Every field has a default, so ImageBitmap() can be built with no arguments.
     */
    @Keep
    class ImageBitmap(
        val defName: String = "", //BitmapName
        val imageSource: String = "", //Image path
        val lookupPath: String? = null, //材质使用的颜色查找表, 可缺省，为null时表示没有
    ) {

    }

    /**
     * The two rects are nullable strings; fromTime and toTime are required Longs.
     */
    @Keep
    class ClipTransform(
        val fromRect: String? = null,
        val toRect: String? = null,
        val fromTime: Long,
        val toTime: Long,
        val constrainGLView: String? = null,
    )
}
