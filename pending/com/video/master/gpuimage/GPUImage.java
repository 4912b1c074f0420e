package com.video.master.gpuimage;

public class GPUImage {
}
