package com.video.master.gpuimage.filter;

public class ConvolutionFilter extends ImageFilter {
}
