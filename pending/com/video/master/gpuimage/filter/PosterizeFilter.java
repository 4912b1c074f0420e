package com.video.master.gpuimage.filter;

public class PosterizeFilter extends ImageFilter {
}
