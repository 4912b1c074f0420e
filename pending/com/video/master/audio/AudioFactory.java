package com.video.master.audio;

public class AudioFactory {
}
