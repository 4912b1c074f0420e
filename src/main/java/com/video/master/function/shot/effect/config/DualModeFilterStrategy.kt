/*
 * Builds a two-layer mask animation filter for an effect template. makeFilter reads the provider's
 * base directory and its two source configs, adds a bg.png background if one exists, then builds
 * one MaskFrameFilter per source config. Each MaskFrameFilter pairs an optional mask frame config
 * with an AnimationApplier whose keyframes come from buildFrameAnimationParam. The first layer
 * starts visible and the second hidden, and the group is switched to mask blending before it is
 * returned. Both layers use the constructor's texture width and height as their surface size.
 */
package com.video.master.function.shot.effect.config

import com.video.master.function.joke.helper.StickerSpriteFactory
import com.video.master.function.sticker.StickerResourceManager
import com.video.master.function.template.editpage.contract.TemplateConfigV2
import com.video.master.function.template.editpage.contract.TweenAnimateParam
import com.video.master.function.template.editpage.output.AnimationApplier
import com.video.master.function.template.entity.FrameData
import com.video.master.function.template.entity.MaskFrameConfig
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.MaskFrameFilter
import com.video.master.utils.JsonUtils

import java.io.File

/**
 * 双蒙版动画滤镜策略
 */
class DualModeFilterStrategy(
    private val textureWidth: Int,
    private val textureHeight: Int
) : EffectFilterStrategy {

    /**
     * Falls back to one centred, unscaled, fully opaque keyframe when the layer has no frameData;
     * stopOnFinalFrame holds its last keyframe.
     */
    private fun buildFrameAnimationParam(
        videoWidth: Int,
        videoHeight: Int,
        animation: List<FrameData>?
    ): TweenAnimateParam {
        val defaultAnimation = listOf(
            FrameData(
                positionX = 0.5f,
                positionY = 0.5f,
                scaleX = 1f,
                scaleY = 1f,
                alpha = 1f
            )
        )
        return TweenAnimateParam(
            frameFps = 25,
            startFrame = 1,
            endFrame = 100000,
            frameData = animation ?: defaultAnimation,
            surfaceWidth = videoWidth,
            surfaceHeight = videoHeight,
            moveOffsetX = 0,
            moveOffsetY = 0,
            scaleThreshold = 0f,
            positionThreshold = 0f,
            scaleOnlyByWidth = false,
            stopOnFinalFrame = true
        )
    }

    /**
     * Returns null when the source has no maskAnim, so the caller's MaskFrameFilter then gets no
     * mask config. Otherwise the mask image is given as the relative path pathName/mask_image.png,
     * and makeFilter later calls initFrames with the template base directory.
     */
    private fun mapToMaskFrameConfig(sourceConfig: SourceConfigBean): MaskFrameConfig? {
        sourceConfig.maskAnim ?: return null
        return MaskFrameConfig(
            TemplateConfigV2.FrameAnimation(
                frameFps = 25,
                startFrame = 1,
                endFrame = 100000,
                frameJsonPath = "",
                offsetXBaseOnWidthRatio = 0f,
                offsetYBaseOnWidthRatio = 0f,
                stopOnFinalFrame = true
            ),
            2,
            true,
            sourceConfig.maskAnim!!.pathName + "/mask_image.png",
            false,
            25,
            0L, 0L
        )
    }

    /**
     * Requires both sourceConfig1 and sourceConfig2 on the provider; if either is null, its !!
     * throws before any layer for it is built.
     */
    override fun makeFilter(
        stickerTemplateProvider: StickerResourceManager,
        index: Int
    ): ImageFilter {
        // Filters are added in a fixed order: the optional background first, then the first mask
        // layer, then the second.
        val entries = FilterGroup()

        // 添加背景
        val bgFile = File(stickerTemplateProvider.baseDir + "/bg.png")
        // The background is optional; without bg.png the group holds only the two mask layers.
        if (bgFile.exists()) {
            val bgEntry = AnimatedTextureFilter()
            bgEntry.addLayer(StickerSpriteFactory.createFileSprite(bgFile.absolutePath))
            entries.addFilter(bgEntry)
        }

        // 第一层 (sourceConfig1)，初始可见
        val mainSc = stickerTemplateProvider.sourceConfig1!!
        val mainParam = buildFrameAnimationParam(textureWidth, textureHeight, mainSc.frameData)
        var mainMs = mapToMaskFrameConfig(mainSc)
        // Runs only when the layer has a mask animation. initFrames runs with the base directory,
        // then the keyframes from that mask folder's config.json replace the config's frameData.
        // The !! throws if JsonUtils returns null rather than building a layer without keyframes.
        if (mainMs != null) {
            mainMs.initFrames(stickerTemplateProvider.baseDir)
            val mainMaskConfig = JsonUtils.fromJson<EffectMaskConfig>(
                stickerTemplateProvider.baseDir + "/" + mainSc.maskAnim!!.pathName + "/config.json",
                EffectMaskConfig::class.java
            )!!
            mainMs.frameData = mainMaskConfig.frameData
        }
        val mainApplier = AnimationApplier(mainParam)
        val mainMaskFrameFilter = MaskFrameFilter(mainMs, mainApplier)
        // The first layer starts visible and the second starts hidden; nothing in this method
        // changes either state.
        mainMaskFrameFilter.setVisible(true)
        entries.addFilter(mainMaskFrameFilter)

        // 第二层 (sourceConfig2)，初始不可见
        val maskSc = stickerTemplateProvider.sourceConfig2!!
        val maskParam = buildFrameAnimationParam(textureWidth, textureHeight, maskSc.frameData)
        var maskMs = mapToMaskFrameConfig(maskSc)
        // Same steps as for the first layer, applied to sourceConfig2's mask folder.
        if (maskMs != null) {
            maskMs.initFrames(stickerTemplateProvider.baseDir)
            val maskMaskConfig = JsonUtils.fromJson<EffectMaskConfig>(
                stickerTemplateProvider.baseDir + "/" + maskSc.maskAnim!!.pathName + "/config.json",
                EffectMaskConfig::class.java
            )!!
            maskMs.frameData = maskMaskConfig.frameData
        }
        val maskApplier = AnimationApplier(maskParam)
        val maskMaskFrameFilter = MaskFrameFilter(maskMs, maskApplier)
        maskMaskFrameFilter.setVisible(false)
        entries.addFilter(maskMaskFrameFilter)

        // Mask blending is turned on only after all layers have been added, just before the group
        // is returned.
        entries.maskBlend = true
        return entries
    }
}
