package com.video.master.gpuimage;

public interface GPUImageListener {
}
