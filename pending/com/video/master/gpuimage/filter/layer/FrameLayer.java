package com.video.master.gpuimage.filter.layer;

public class FrameLayer {
}
