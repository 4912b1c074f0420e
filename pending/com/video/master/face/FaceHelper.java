package com.video.master.face;

public class FaceHelper {
}
