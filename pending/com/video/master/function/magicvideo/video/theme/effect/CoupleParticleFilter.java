package com.video.master.function.magicvideo.video.theme.effect;

import com.video.master.gpuimage.filter.ImageFilter;

public class CoupleParticleFilter extends ImageFilter {
}
