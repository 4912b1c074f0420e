package com.video.master.gpuimage.filter;

public class PassThroughFilter extends ImageFilter {
}
