package com.video.master.gpuimage.filter.art.flame;

import com.video.master.gpuimage.filter.ImageFilter;

public class FlameFilter extends ImageFilter {
}
