package com.video.master.gpuimage.filter.effect;

import com.video.master.gpuimage.filter.ImageFilter;

public class SwitchableEffectFilter extends ImageFilter {
}
