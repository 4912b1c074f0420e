package com.video.master.camera;

public class CameraController {
}
