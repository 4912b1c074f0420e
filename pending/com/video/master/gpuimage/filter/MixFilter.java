package com.video.master.gpuimage.filter;

public class MixFilter extends ImageFilter {
}
