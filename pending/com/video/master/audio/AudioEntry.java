package com.video.master.audio;

public class AudioEntry {
}
