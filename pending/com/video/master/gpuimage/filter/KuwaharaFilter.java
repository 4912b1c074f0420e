package com.video.master.gpuimage.filter;

public class KuwaharaFilter extends ImageFilter {
}
