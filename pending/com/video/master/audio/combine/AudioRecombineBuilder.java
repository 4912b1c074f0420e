package com.video.master.audio.combine;

public class AudioRecombineBuilder {
}
