package com.video.master.gpuimage.filter.art.common;

import com.video.master.gpuimage.filter.ImageFilter;

public class ArtMultiPassFilter extends ImageFilter {
}
