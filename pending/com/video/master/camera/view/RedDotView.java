package com.video.master.camera.view;

public class RedDotView {
}
