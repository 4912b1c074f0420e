package com.video.master.gpuimage.filter.art;

public class ArtProgram {
}
