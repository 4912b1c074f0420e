package com.video.master.gpuimage.filter;

public class AlphaFilter extends ImageFilter {
}
