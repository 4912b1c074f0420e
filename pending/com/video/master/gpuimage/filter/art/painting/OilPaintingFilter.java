package com.video.master.gpuimage.filter.art.painting;

import com.video.master.gpuimage.filter.ImageFilter;

public class OilPaintingFilter extends ImageFilter {
}
