package com.video.master.gpuimage.filter;

public class AnimatedTextureFilter extends ImageFilter {
}
