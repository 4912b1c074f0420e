package com.video.master.gpuimage.filter.art.stylize;

import com.video.master.gpuimage.filter.ImageFilter;

public class CartonFilter extends ImageFilter {
}
