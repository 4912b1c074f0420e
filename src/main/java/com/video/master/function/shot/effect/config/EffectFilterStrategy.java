/*
 * Builds an image filter from a sticker resource manager and an entrance code.
 */
package com.video.master.function.shot.effect.config;

import com.video.master.function.sticker.StickerResourceManager;
import com.video.master.gpuimage.filter.ImageFilter;

public interface EffectFilterStrategy {
    ImageFilter makeFilter(StickerResourceManager resourceManager, int entrance);
}
