/*
 * Turns the configured image source into a bitmap and, if a lookup path is set, runs it through a
 * LUT filter with GPUImage. The outcome is stored in resultBitmap. The base class's
 * resolveImageSource resolves the source. If resolving or decoding fails, applyLookup returns
 * without changing resultBitmap, which therefore stays null until a call succeeds.
 */
package com.video.master.function.template.editpage.contract.v2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.video.master.function.template.editpage.contract.TemplateConfigV2
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.filter.BitmapFilter
import com.video.master.utils.MediaUtil

/**
 * 图片处理解析器
 *
 * 加载图片源，配置了 lookupPath 时应用 LUT 滤镜，结果存入 resultBitmap
 */
class ImageBitmapResolver(
    config: TemplateConfigV2.ImageBitmap,
    input: ResolveContext
) : TemplateConfigResolver<TemplateConfigV2.ImageBitmap>(config, input) {

    var resultBitmap: Bitmap? = null
        private set

    /**
     * 加载图片源，配置了 lookupPath 时用对应的 LUT 处理
     */
    fun applyLookup() {
        val resolvedSource = resolveImageSource(config.imageSource) ?: return
        val originBitmap = MediaUtil.decodeBitmap(resolvedSource) ?: return
        val lookupPath = config.lookupPath
        if (lookupPath.isNullOrEmpty()) {
            resultBitmap = originBitmap
            return
        }

        val lutFilter = BitmapFilter().apply {
            // The LUT image is read from the template's resource directory joined with lookupPath.
            val lookupBitmap = BitmapFactory.decodeFile("${dataModel.getResourceDir()}/${config.lookupPath}")
            setBitmap(lookupBitmap)
        }
        resultBitmap = GPUImage.filterBitmap(originBitmap, lutFilter, true)
    }
}
