package com.video.master.function.magicvideo.tensorflow;

public interface ModelConfig {
}
