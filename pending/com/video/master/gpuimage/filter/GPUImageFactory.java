package com.video.master.gpuimage.filter;

public class GPUImageFactory {
}
