package com.video.master.gpuimage.filter;

public class BitmapOverlayFilter extends ImageFilter {
}
