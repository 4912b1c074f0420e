package com.video.master.gpuimage.filter;

public class BaseFilter extends ImageFilter {
}
