package com.video.master.function.magicvideo.video.progress;

public class ProgressTracker {
}
