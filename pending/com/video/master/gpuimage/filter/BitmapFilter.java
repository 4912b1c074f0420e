package com.video.master.gpuimage.filter;

public class BitmapFilter extends ImageFilter {
}
