/*
 * Builds the GPU filters for one GLLayer entry of a template config. resolve() first skips the
 * layer according to its visibility strategy. It then optionally runs a named attacher that
 * appends filters into the shared filters list. If a filter name is set, it resolves the
 * constructor arguments, builds glFilter, and applies time clips, crop/transform and referenced
 * layers, in that order. Layer references are looked up by defName in input.glViewResolvers, so
 * the referred resolvers must already be in that list when resolve() runs. Config errors surface
 * as ArgumentException.
 */
package com.video.master.function.template.editpage.contract.v2

import android.graphics.BitmapFactory
import android.util.Pair
import com.video.master.function.template.editpage.contract.PathResolver
import com.video.master.function.template.editpage.contract.TemplateConfigV2
import com.video.master.function.template.editpage.contract.attach.EvenPaddingAttacher
import com.video.master.function.template.editpage.contract.attach.FilterAttacher
import com.video.master.function.template.editpage.contract.attach.GlitchEffect
import com.video.master.function.template.editpage.contract.attach.ImageSequenceAttacher
import com.video.master.function.template.editpage.contract.attach.MaskFilter
import com.video.master.function.template.editpage.contract.attach.MaskRenderer
import com.video.master.function.template.editpage.contract.attach.OverlayFilterSource
import com.video.master.function.template.editpage.contract.attach.TimeUniformFilter
import com.video.master.function.template.editpage.output.AnimationApplier
import com.video.master.function.template.frame.FrameSequenceFilter
import com.video.master.function.template.frame.FrameSource
import com.video.master.function.template.frame.ImageFrameSource
import com.video.master.function.template.frame.MaskFrameFilter
import com.video.master.function.template.frame.MaskTemplateFilter
import com.video.master.function.template.frame.SerialFrameFilter
import com.video.master.gpuimage.filter.AnimatedMatrixFilter
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.BitmapFilter
import com.video.master.gpuimage.filter.ClipGroupBase
import com.video.master.gpuimage.filter.FilterChainGroup
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.PassThroughFilter
import com.video.master.gpuimage.filter.animation.CropRect
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.utils.JsonUtils
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.parseFloatOrDefault
import java.io.File

/**
 * Resolves a single layer; a resolver instance holds the outcome of one resolve() call in its two
 * public properties.
 */
class GLLayerResolver(config: TemplateConfigV2.GLLayer, input: ResolveContext) : TemplateConfigResolver<TemplateConfigV2.GLLayer>(config, input) {
    /**
     * Null until resolve() reaches the filter branch; the three apply steps all read it and do
     * nothing while it is null.
     */
    var glFilter: ImageFilter? = null
        private set // 当前构建的filter
    /**
     * Filled by the attacher branch of resolve(), independently of glFilter, so a layer can yield
     * both.
     */
    val filters: MutableList<ImageFilter> = ArrayList()

    @Throws(ArgumentException::class)
    fun resolve() {
        // Strategy 2 builds the layer only when the video is hidden, and strategy 1 only when it
        // is visible. For example, strategy 2 with a visible video returns here with nothing
        // built. Any other strategy value always proceeds.
        if (input.videoConfig.isVisible && config.strategy == 2) {
            return
        }
        if (!input.videoConfig.isVisible && config.strategy == 1) {
            return
        }

        // 有些层不配置filters，对应的resolver直接自行处理
        config.resolver?.takeIf { it.isNotEmpty() }?.let { resolver ->
            val filterResolver: FilterAttacher = when (resolver) {
                "GlitchFilterResolver" -> GlitchEffect(dataModel, outputConfig).also { it.setGlitchData(config.glitchData) }
                "FrameAnimFilterResolver" -> ImageSequenceAttacher(dataModel, outputConfig).apply {
                    // frameDir must be present and must resolve to a String, otherwise the !! or
                    // the cast throws instead of an ArgumentException.
                    config.imageFrameConfig?.run {
                        frameAbsoluteDir = PathResolver.resolvePath(frameDir!!, dataModel) as String
                        frameConfig = this
                    }
                }

                "WatermarkFilterResolver" -> OverlayFilterSource(dataModel, outputConfig)
                "GaussianMaskResolver" -> EvenPaddingAttacher(dataModel, outputConfig, countElements())
                else -> throw ArgumentException("not supported resolver:$resolver")
            }
            // The attacher appends its filters to the shared list; this branch does not touch
            // glFilter.
            filterResolver.attachFilters(filters)
        }
        // A null or empty filter name leaves glFilter null, so none of the apply steps below have
        // any effect.
        config.filter?.takeIf { it.isNotEmpty() }?.let {
            val arguments = mutableListOf<Any?>()
            // Arguments keep their config order, so index 0 is the first configured argument; a
            // resolved value may be a non-String object, such as a FrameSource.
            config.constructorArgs?.forEach { argument ->
                arguments.add(PathResolver.resolvePath(argument, input.dataModel))
            }
            // Each of the three steps needs glFilter set first, so this assignment must stay ahead
            // of them.
            glFilter = createFilter(arguments)
            applyTimeClips()
            applyClipTransform()
            applyGlViews()
        }
    }

    @Throws(ArgumentException::class)
    private fun applyClipTransform() {
        // The crop rect is always built from clipTransform when it exists, even with no
        // rectangles, so the filter still gets start and end times.
        val filter = glFilter ?: return
        config.clipTransform?.run {
            // 设置剪裁区域，可参考其他层作为约束范围
            val cropRect = CropRect()
            cropRect.setStartTime(resolveDuration(fromTime))
            cropRect.setEndTime(resolveDuration(toTime))
            // Only the rectangle branch can set this to true, so a constrained crop never enables
            // continuous texture animation.
            var hasTransform = false

            constrainGLView?.let {// 约束范围
                // The first resolver whose defName matches wins; a missing name fails the whole
                // layer.
                val referredLayer = input.glViewResolvers.firstOrNull { it.config.defName == constrainGLView }
                if (referredLayer == null) {
                    throw ArgumentException("referName:$it is not defined")
                }
                // Each bound is the referred renderer's x() or y(), with the far edge adding its
                // size divided by the output size. For example, x() 0.1, width 540 and output
                // width 1080 give a horizontal range of 0.1 to 0.6.
                cropRect.setConstraintBounds(
                    referredLayer.renderer.x(),
                    referredLayer.renderer.x() + referredLayer.renderer.width / outputConfig.outputWidth,
                    referredLayer.renderer.y(),
                    referredLayer.renderer.y() + referredLayer.renderer.height / outputConfig.outputHeight
                )
            } ?: run {
                // 剪裁位置
                fromRect?.split(",")?.run { cropRect.setFromRect(this[0].parseFloatOrDefault(0f), this[1].parseFloatOrDefault(0f), this[2].parseFloatOrDefault(0f), this[3].parseFloatOrDefault(0f)) }
                // Needs at least four comma parts or indexing throws; each part goes through
                // parseFloatOrDefault with 0 as the fallback.
                toRect?.split(",")?.run { cropRect.setToRect(this[0].parseFloatOrDefault(0f), this[1].parseFloatOrDefault(0f), this[2].parseFloatOrDefault(0f), this[3].parseFloatOrDefault(0f)) }
                // Compares the raw strings, so "0,0,1,1" and "0, 0,1,1" count as a transform, and
                // so does a single null side; both null means no transform.
                hasTransform = fromRect != toRect
            }
            // Only AnimatedTextureFilter gets the continuous-draw flag; other filter types just
            // receive the crop rect.
            if (hasTransform && filter is AnimatedTextureFilter) {
                filter.setTextureAnimationEnabled(true) // 有缩放动画，需要一直绘制
            }
            filter.setCropRect(cropRect) // 不管有没有transform，都要设置cropRect
        }
    }

    @Throws(ArgumentException::class)
    private fun applyTimeClips() {
        // timeClips is a flat list of alternating start and end values.
        val filter = glFilter ?: return
        // glfilter的时长剪裁处理
        config.timeClips?.run {
            if (isEmpty()) {
                // This return leaves applyTimeClips, because run is inline.
                return
            }
            // An odd count would leave a start without an end, so it is rejected.
            if (size % 2 != 0) {
                throw ArgumentException("timeClip size error:$this")
            }
            val convertClips = mutableListOf<Pair<Long, Long>>()
            // ["0","1000","2000","3000"] becomes two pairs, (resolveDuration("0"),
            // resolveDuration("1000")) and (resolveDuration("2000"), resolveDuration("3000")).
            for (i in indices step 2) {
                convertClips.add(Pair(resolveDuration(this[i]), resolveDuration(this[i+1])))
            }

            // Mask and serial frame filters take one time window, so only the first pair is used
            // and the rest are ignored.
            if (filter is MaskFrameFilter) {
                filter.setStartTime(convertClips.first().first)
                filter.setEndTime(convertClips.first().second)
            } else if (filter is SerialFrameFilter) {
                filter.setStartTime(convertClips.first().first)
                filter.setEndTime(convertClips.first().second)
            } else {
                // Other filters accept several clips, added in config order.
                for (clip in convertClips) {
                    filter.addTimeClip(clip)
                }
            }
        }
    }

    @Throws(ArgumentException::class)
    private fun applyGlViews() {
        // glViews names other layers whose renderers this filter draws as inputs.
        val filter = glFilter ?: return
        // 有些filter需要依赖其他的glview
        config.glViews?.run {
            if (isEmpty()) {
                return
            }
            val views = mutableListOf<GpuLayer>()
            // Views are collected in config order, and every name must resolve or the layer fails.
            for (view in this) {
                val referredLayer = input.glViewResolvers.firstOrNull { it.config.defName == view }
                if (referredLayer == null) {
                    throw ArgumentException("referName:$view is not defined")
                }
                views.add(referredLayer.renderer)
            }
            // Only the two group filter types accept layers; any other filter with glViews
            // configured is rejected.
            if (filter is FilterChainGroup) {
                filter.setLayers(views)
            } else if (filter is ClipGroupBase) {
                filter.setLayers(views)
            } else {
                throw ArgumentException("filter:$filter not support glViews")
            }
        }
    }


    @Throws(ArgumentException::class)
    private fun createFilter(arguments: List<Any?>): ImageFilter {
        // Known names map to built-in filters; an unmatched name falls through the empty else to
        // reflective loading below.
        config.filter?.run {
            when (this) {
                "GPUImageFilter" -> return ImageFilter()
                "GPUImageOESFilter" -> return PassThroughFilter()
                "GPUImageViewOESFilter" -> return ClipGroupBase()
                "GPUPicTypeVideoFilter" -> return AnimatedTextureFilter()
                "GPUImageAnimationFilter" -> return AnimatedMatrixFilter()
                "GPUImageLookupFilter" -> {
                    // texturePath is taken relative to the resource directory.
                    config.texturePath?.let {
                        val lookUpFilter = BitmapFilter()
                        lookUpFilter.setBitmap(BitmapFactory.decodeFile(File(dataModel.getResourceDir(), it).absolutePath))
                        return lookUpFilter
                    } ?: throw ArgumentException("config.texturePath should not be null")
                }
                "CustomRenderFilter" -> {
                    // An empty or missing shader path falls back to a pass-through vertex shader,
                    // and likewise for the fragment shader, which samples inputImageTexture
                    // unchanged.
                    val vertexShader = if (config.vertexShaderPath.isNullOrEmpty()) "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}" else FileUtils2.readFile(dataModel.getResourceDir() + "/" + config.vertexShaderPath)
                    val fragmentShader = if (config.fragmentShaderPath.isNullOrEmpty()) "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}" else FileUtils2.readFile(dataModel.getResourceDir() + "/" + config.fragmentShaderPath)
                    return TimeUniformFilter(vertexShader, fragmentShader)
                }
                "GpuSerialFrameFilter" -> {
                    // The applier stays null when buildFrameSequence yields null, and that null is
                    // passed on to the filter.
                    val animationApplier = buildFrameSequence(config.frameAnimation)?.let { AnimationApplier(it) }
                    // Writes absolute paths into the config entries themselves, mapping a null
                    // path to "" before resolving.
                    config.lookupFrameConfig?.let {
                        it.forEach {
                            it.frameDataAbsolutePath = PathResolver.resolvePath(it.frameDataPath ?: "", dataModel).toString()
                            it.textureAbsolutePath = PathResolver.resolvePath(it.texturePath ?: "", dataModel).toString()
                        }
                    }
                    // Requires at least one argument: a resolved FrameSource is used directly, and
                    // anything else must be a String path for ImageFrameSource.
                    val frameSource = if (arguments[0] is FrameSource) arguments[0] as FrameSource else ImageFrameSource(arguments[0] as String)
                    // Falls back to 25 fps when the template config or its rate is null.
                    val framerate = dataModel.templateConfig?.imageSquenceFPS ?: 25
                    // initFrames runs on the mask config with the resource directory before the
                    // filter receives it.
                    return SerialFrameFilter(framerate, frameSource, config.maskFrameConfig?.apply { initFrames(input.dataModel.getResourceDir()) }, config.lookupFrameConfig, animationApplier)
                }
                "GpuImageFrameFilter" -> {
                    val animationApplier = buildFrameSequence(config.frameAnimation)?.let { AnimationApplier(it) }
                    return MaskTemplateFilter(ImageFrameSource(arguments[0] as String), config.maskFrameConfig?.apply { initFrames(input.dataModel.getResourceDir()) }, animationApplier)
                }
                "GpuVideoFrameFilter" -> {
                    val animationApplier = buildFrameSequence(config.frameAnimation)?.let { AnimationApplier(it) }
                    // Unlike the serial case, the first argument must already be a FrameSource.
                    return MaskFrameFilter(arguments[0] as FrameSource,
                        config.maskFrameConfig?.apply { initFrames(input.dataModel.getResourceDir()) }, animationApplier)
                }
                "GPUMaskedImageFilter" -> {
                    return MaskRenderer(config.maskFrameConfig?.apply { initFrames(input.dataModel.getResourceDir()) })
                }
                "GPUAlphaMaskedImageFilter" -> {
                    return MaskFilter(config.maskFrameConfig?.apply { initFrames(input.dataModel.getResourceDir()) })
                }
                "GPUFrameTrackLookupFilter" -> {
                    // Reads the raw constructorArgs rather than the resolved list, and needs
                    // exactly three entries: frame rate, frame data path and texture path.
                    config.constructorArgs?.let {
                        if (it.size != 3) {
                            throw ArgumentException("GPUFrameTrackLookupFilter needs 3 args")
                        }
                        // An unparsable rate becomes 25.
                        val frameRate = it[0].parseFloatOrDefault(25f)
                        val frameDataPath = PathResolver.resolvePath(it[1], dataModel)
                        val texturePath = PathResolver.resolvePath(it[2], dataModel)
                        // A resolved value that is not a String is reported as not found.
                        if (frameDataPath !is String) {
                            throw ArgumentException("frame data:" + it[1] + " can not be found")
                        }
                        if (texturePath !is String) {
                            throw ArgumentException("bitmap path:" + it[2] + " can not be found")
                        }
                        val frameData = JsonUtils.parseFile(frameDataPath, FloatArray::class.java) as FloatArray

                        return FrameSequenceFilter(frameRate, frameData, texturePath)
                    } ?: throw ArgumentException("GPUFrameTrackLookupFilter needs 3 args")
                }
                else -> {}
            }
        }
        // Any other name is treated as a fully qualified class name; createFilter is only called
        // with a non-empty name, so the !! holds.
        val clazz = try {
            Class.forName(config.filter!!)
        } catch (e: Exception) {
            throw ArgumentException("filter not found:" + config.filter)
        }
        return try {
            // The class needs a public no-argument constructor and must be an ImageFilter; any
            // failure is rethrown as ArgumentException.
            clazz.getConstructor().newInstance() as ImageFilter
        } catch (e: Exception) {
            throw ArgumentException("filter create failed:" + config.filter)
        }
    }
}
