package com.video.master.gpuimage.util;

public class BitmapTextureUtils {
}
