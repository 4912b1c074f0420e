package com.video.master.audio.combine;

import com.video.master.audio.AudioRecombiner;

/**
 * The editor's name for {@link AudioRecombiner.Builder}: the recombine settings that the save
 * service later runs.
 */
public class AudioRecombineBuilder extends AudioRecombiner.Builder {

    public static AudioRecombineBuilder create() {
        return new AudioRecombineBuilder();
    }
}
