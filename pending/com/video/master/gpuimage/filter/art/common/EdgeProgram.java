package com.video.master.gpuimage.filter.art.common;

public class EdgeProgram {
}
