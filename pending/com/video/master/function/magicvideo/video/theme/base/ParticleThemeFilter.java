package com.video.master.function.magicvideo.video.theme.base;

import com.video.master.gpuimage.filter.ImageFilter;

public class ParticleThemeFilter extends ImageFilter {
}
