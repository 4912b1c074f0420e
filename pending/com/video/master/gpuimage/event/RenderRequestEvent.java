package com.video.master.gpuimage.event;

public class RenderRequestEvent {
}
