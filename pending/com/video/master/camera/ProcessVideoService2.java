package com.video.master.camera;

public class ProcessVideoService2 {
}
