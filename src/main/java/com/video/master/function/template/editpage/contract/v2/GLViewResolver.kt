/*
 * Turns one GLView template definition into a configured GpuLayer. configure() sets the image path
 * or bitmap, size, time range and opacity, fits the image, then attaches an optional frame-driven
 * transformer and an optional tween animation. Sizes are small expressions over the output surface
 * size. They may reference the dimensions of image or GLView definitions found in the shared
 * ResolveContext. Lookups only search resolvers already added to that context, so images must be
 * resolved first, and a GLView can refer only to views registered by the time it is configured.
 */
package com.video.master.function.template.editpage.contract.v2

import android.graphics.Bitmap
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.core.view.animation.PathInterpolatorCompat
import com.video.master.function.edit.keytheme.theme.interpolator.QuadInterpolator
import com.video.master.function.template.editpage.contract.TemplateConfigV2
import com.video.master.function.template.editpage.contract.TweenAnimateParam
import com.video.master.function.template.editpage.contract.attach.ImageFitter
import com.video.master.function.template.editpage.output.TemplateAnimationFilter
import com.video.master.function.template.entity.FrameData
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.filter.animation.RotationAnimation
import com.video.master.gpuimage.filter.animation.ScaleAnimation2
import com.video.master.gpuimage.filter.animation.TranslateAnimation2
import com.video.master.utils.JsonUtils
import com.video.master.utils.ListUtils
import com.video.master.utils.parseFloatOrDefault
import com.video.master.utils.parseIntOrDefault
import com.video.master.utils.splitBetween
import com.video.master.utils.file.FileUtils2
import java.io.File

class GLViewResolver(
    config: TemplateConfigV2.GLView,
    input: ResolveContext,
) : TemplateConfigResolver<TemplateConfigV2.GLView>(config, input) {

    /**
     * Layer filled in by configure(); other GLView resolvers read its surface width and height
     * when a size spec references this view under the glViews scope.
     */
    val renderer: GpuLayer = GpuLayer()

    /**
    * 计算具体的尺寸
    * */
    private fun evaluateSize(sizeSpec: String): Float {
        // A spec is comma separated as base, operator, operand. The base is surfaceWidth,
        // surfaceHeight or an integer, and an unparsable base gives 0. For example,
        // "surfaceWidth,/,2" with a 1080-wide output yields 540, and "300" yields 300. An empty
        // spec means size 0.
        if (sizeSpec.isEmpty()) {
            return 0f
        }
        val items = sizeSpec.split(",")
        var result = when (items[0]) {
            "surfaceWidth" -> outputConfig.outputWidth.toFloat()
            "surfaceHeight" -> outputConfig.outputHeight.toFloat()
            else -> items[0].parseIntOrDefault(0).toFloat()
        }
        // Without both an operator and an operand the base stands alone, so "surfaceHeight,*"
        // returns the output height unchanged.
        if (items.size < 3 || items[1].isEmpty()) {
            return result
        }
        if (!operators.contains(items[1])) {
            throw ArgumentException("unexpected operator:${items[1]}")
        }
        val operator = items[1];
        // An operand in braces, such as {glViews:refer01.ratio}, is a reference, and its first and
        // last characters are stripped before lookup. A plain operand that fails to parse becomes
        // 1, which turns * and / into no-ops.
        val opArg = if (items[2].contains("{")) {
            resolveReference(items[2].substring(1, items[2].length - 1))
        } else {
            items[2].parseFloatOrDefault(1f);
        }
        result = when (operator) {
            "+" -> result + opArg
            "-" -> result - opArg
            "*" -> result * opArg
            "/" -> result / opArg
            else -> throw RuntimeException("should not be here")
        }
        return result
    }

    /**
     * Returns the bitmap already produced by the image resolver whose defName equals imageBitmap.
     * It returns null when no bitmap is named and throws when the name has no registered resolver.
     */
    private fun loadImageBitmap(): Bitmap? {
        if (config.imageBitmap.isNullOrEmpty()) {
            return null
        }
        val targetBitmap = input.imageResolvers.firstOrNull {
            it.config.defName == config.imageBitmap
        } ?: throw ArgumentException("${config.imageBitmap} is not defined")
        return targetBitmap.resultBitmap
    }

    /**
    * 解析引用
    * @param refer 引用名 类似
    * - glViews:refer01.surfaceWidth
    * */
    private fun resolveReference(refer: String): Float {
        // For "glViews:refer01.surfaceWidth" this yields scope glViews, name refer01 and key
        // surfaceWidth; the key is checked against dimensionKeys before any lookup.
        val (scopeToken, defName, referType) = refer.splitBetween(':', '.')
        if (referType !in dimensionKeys) {
            throw ArgumentException("unknown referType:$referType")
        }
        if (scopeToken == "images") {
            val targetBitmap = input.imageResolvers.firstOrNull {
                it.config.defName == defName
            }
                    ?: throw ArgumentException("referName:$defName" + " is not defined")
            // The referenced image must already hold its bitmap, because it is dereferenced
            // unconditionally. Ratio is width over height, so 1920x1080 gives about 1.78.
            val bitmap = targetBitmap.resultBitmap!!
            return when (referType) {
                "surfaceWidth" -> bitmap.width.toFloat()
                "surfaceHeight" -> bitmap.height.toFloat()
                "ratio" -> bitmap.width / bitmap.height.toFloat()
                else -> throw RuntimeException("should not be here")
            }
        } else if (scopeToken == "glViews") {
            val targetView = input.glViewResolvers.firstOrNull {
                it.config.defName == defName
            }
                    ?: throw ArgumentException("referName:$defName" + " is not defined")
            // Uses the target renderer's surface size as it stands now; views are configured in
            // the order they are registered.
            val renderer = targetView.renderer
            return when (referType) {
                "surfaceWidth" -> renderer.getSurfaceWidth().toFloat()
                "surfaceHeight" -> renderer.getSurfaceHeight().toFloat()
                "ratio" -> renderer.getSurfaceWidth() / renderer.getSurfaceHeight().toFloat()
                else -> throw RuntimeException("should not be here")
            }
        } else {
            throw ArgumentException("unknown groupType:$scopeToken")
        }
    }

    /**
     * Builds one tween filter, or returns null when no arguments are given. Alpha and rotation
     * read two arguments (from, to), while translation and scale read four (fromX, fromY, toX,
     * toY). Fewer arguments than that fail with an index error.
     */
    private fun createAnimation(aniData: TemplateConfigV2.GLAnimation): AnimatedFilterBase? {
        if (aniData.arguments.isNullOrEmpty()) {
            return null
        }
        // Missing or unrecognised interpolator types fall back to linear motion.
        val interpolator: Interpolator = when (aniData.interpolator?.type) {
            "AccelerateDecelerateInterpolator" -> AccelerateDecelerateInterpolator()
            "AccelerateInterpolator" -> AccelerateInterpolator()
            "DecelerateInterpolator" -> DecelerateInterpolator()
            "LinearInterpolator" -> LinearInterpolator()
            "PathInterpolator" -> {
                val argSize = aniData.interpolator?.args.orEmpty().size
                // Two arguments give a quadratic Bezier control point, and four give the two
                // control points of a cubic curve, e.g. 0.25,0.1,0.25,1. Any other count is
                // rejected.
                when (argSize) {
                    2 -> PathInterpolatorCompat.create(
                            aniData.interpolator!!.args?.get(0)!!.toFloat(),
                            aniData.interpolator!!.args?.get(1)!!.toFloat()
                    )
                    4 -> PathInterpolatorCompat.create(
                            aniData.interpolator!!.args!!.get(0).toFloat(),
                            aniData.interpolator!!.args!!.get(1).toFloat(),
                            aniData.interpolator!!.args!!.get(2).toFloat(),
                            aniData.interpolator!!.args!!.get(3).toFloat()
                    )
                    else -> throw ArgumentException("argSize error:$argSize")
                }
            }
            "QuadInterpolator" -> QuadInterpolator()
            else -> LinearInterpolator()
        }

        var animFilter = when (aniData.type) {
            "alpha" -> AlphaAnimation2().apply {
                setFromAlpha(aniData.arguments[0].toFloat())
                setToAlpha(aniData.arguments[1].toFloat())
            }
            "rotation" -> RotationAnimation().apply {
                setFromDegrees(aniData.arguments[0].toFloat())
                setToDegrees(aniData.arguments[1].toFloat())
            }
            "translation" -> TranslateAnimation2().apply {
                setFromX(aniData.arguments[0].toFloat())
                setFromY(aniData.arguments[1].toFloat())
                setToX(aniData.arguments[2].toFloat())
                setToY(aniData.arguments[3].toFloat())
            }
            "scale" -> ScaleAnimation2().apply {
                setFromScaleX(aniData.arguments[0].toFloat())
                setFromScaleY(aniData.arguments[1].toFloat())
                setToScaleX(aniData.arguments[2].toFloat())
                setToScaleY(aniData.arguments[3].toFloat())
            }
            else -> throw ArgumentException("unknown animation:${aniData.type}")
        }
        // These times come straight from the config without resolveDuration, unlike the layer's
        // own start and end times in configure().
        animFilter.setTimeRange(aniData.startTime, aniData.endTime)
        if (aniData.holdUntilFinish) {
            animFilter.fillAfter()
        }
        animFilter.setInterpolator(interpolator)
        return animFilter
    }

    /**
     * The image source, bitmap and size are resolved and set on the renderer before ImageFitter
     * receives it. The frame transformer later derives its move offsets from that size. A null
     * resolved imageSource becomes an empty path, and the bitmap stays null unless imageBitmap
     * names an image.
     */
    fun configure() {
        val imageSrc = resolveImageSource(config.imageSource) ?: ""
        val bitmap = loadImageBitmap()
        val width = evaluateSize(config.width)
        val height = evaluateSize(config.height)
        renderer.setImagePath(imageSrc)
        renderer.setBitmap(bitmap)
        renderer.setWidth(width)
        renderer.setHeight(height)
        renderer.setStartTime(resolveDuration(config.startTime))
        renderer.setEndTime(resolveDuration(config.endTime))
        renderer.setOpacity(1f)

        // centerCrop is the default; any other non-empty scaleType passes false to the fitter.
        ImageFitter.fitImageFromFile(
                renderer,
                outputConfig.outputWidth,
                outputConfig.outputHeight,
                config.scaleType.isNullOrEmpty() || config.scaleType == "centerCrop"
        )

        // The frame JSON path is relative to the template resource dir. A missing file or a null
        // parse result skips this animation without failing.
        config.frameAnimation?.apply {
            val path = File(dataModel.getResourceDir(), this.frameJsonPath)
            if (path.exists()) {
                val json = FileUtils2.readFile(path.absolutePath)
                val frames: List<FrameData>? = JsonUtils.fromJson(
                        json,
                        FrameListToken().type
                ) as List<FrameData>?
                if (frames != null) {
                    // Move offsets are the layer size truncated to Int, so a width of 540.7 gives
                    // 540; both thresholds are fixed at 0.
                    val param = TweenAnimateParam(
                            frameFps = this.frameFps,
                            startFrame = this.startFrame,
                            endFrame = this.endFrame,
                            frameData = frames,
                            surfaceWidth = input.videoConfig.outputWidth,
                            surfaceHeight = input.videoConfig.outputHeight,
                            moveOffsetX = renderer.width.toInt(),
                            moveOffsetY = renderer.height.toInt(),
                            scaleThreshold = 0f,
                            positionThreshold = 0f,
                            scaleOnlyByWidth = false,
                            stopOnFinalFrame = this.stopOnFinalFrame
                    )
                    renderer.addTransformer(TemplateAnimationFilter(param))
                }
            }
        }


        // A glAnimation without arguments yields no filter and is ignored.
        config.glAnimation?.let {
            val aniFilter = createAnimation(it)
            if (aniFilter != null) {
                renderer.addAnimation(aniFilter)
            }
        }
    }
}
