/*
 * Appends one sprite sized to the output frame, and only when the video config is flipped.
 */
package com.video.master.function.template.editpage.contract.attach

import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.function.joke.helper.StickerSpriteFactory
import com.video.master.gpuimage.filter.ImageFilter

class OverlayFilterSource(dataModel: TemplateDataModel, videoConfig: FitSizeCalculator) : FilterAttacher(dataModel, videoConfig) {
    public override fun attachFilters(attachFilters: MutableList<ImageFilter>) {
        // When isFlipped is false, the list is left untouched.
        if (!videoConfig.isFlipped) {
            return
        }
        // Sized from outputWidth and outputHeight, so it covers the whole output frame.
        val sprite = StickerSpriteFactory.createWatermarkSprite(videoConfig.outputWidth, videoConfig.outputHeight)
        attachFilters.add(sprite)
    }
}
