package com.video.master.gpuimage.filter;

public class SketchFilter extends ImageFilter {
}
