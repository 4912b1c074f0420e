package com.video.master.gpuimage.filter.animation;

import com.video.master.gpuimage.filter.ImageFilter;

public class AnimationFilter extends ImageFilter {
}
