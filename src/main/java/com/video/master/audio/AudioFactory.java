package com.video.master.audio;

import android.content.Context;

import com.video.master.utils.StoragePaths;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Puts a range of one music file, at a volume, into a video in place of its sound
 * ({@link #mixAudio}), and holds the audio pipeline's folder, PCM format and output naming.
 */
public class AudioFactory {
    /** Folder of the audio scratch files, ending with a separator. */
    public static final String DIR_AUDIO = StoragePaths.getAudioDirPath() + File.separator;
    public static final String baseDir = DIR_AUDIO;
    /** Headerless signed 16-bit little-endian PCM: files of it can be appended one after another. */
    public static final String PCM_FORMAT = "s16le";

    private final String audioPath;
    private final float startMs;
    private final float endMs;
    private final int totalMs;
    private final int sampleRate;
    private final int channels;
    private float volume = 1f;
    private boolean keepOriginal;

    /** The music is cut to 16-bit PCM ({@link #PCM_FORMAT}), whatever bit depth is given. */
    public AudioFactory(Context context, String audioPath, float startMs, float endMs, int totalMs,
                        int sampleRate, int channels, int bitDepth) {
        this.audioPath = audioPath;
        this.startMs = startMs;
        this.endMs = endMs;
        this.totalMs = totalMs;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /** The music's volume, and whether the video's own sound is mixed in rather than replaced. */
    public void setVolume(float volume, boolean keepOriginal) {
        this.volume = volume;
        this.keepOriginal = keepOriginal;
    }

    /** The muxed video's path beside the given one: "a/b.mp4" gives "a/b_audio.mp4". */
    public static String getMuxedVideoPath(String videoPath) {
        int dot = videoPath.lastIndexOf('.');
        int slash = videoPath.lastIndexOf(File.separatorChar);
        String base = dot > slash ? videoPath.substring(0, dot) : videoPath;
        return base + "_audio.mp4";
    }

    /**
     * On a worker thread: cuts the music's range to PCM, muxes it into the video and reports the
     * new file's path through {@link AudioProcessListener#onMixAudioFinished}; null when it failed.
     */
    public void mixAudio(String videoPath, AudioProcessListener listener) {
        new Thread(() -> {
            AudioClipProcessor.AudioMixOption option = AudioClipProcessor.AudioMixOption.create();
            option.setSourcePath(audioPath);
            option.setOutputPath(System.currentTimeMillis() + ".pcm");
            option.setVolume(volume);
            option.setSampleRate(sampleRate);
            option.setChannels(channels);
            int end = endMs > startMs ? (int) endMs : (totalMs > startMs ? totalMs : 0);
            option.setClipRange((int) startMs, end);
            String output = getMuxedVideoPath(videoPath);
            try {
                AudioClipProcessor.clip(option);
                listener.onProgress(0.5f);
                VideoMuxer.create(output, 0, channels, sampleRate,
                        new WeakReference<>(listener)).mux(new File(videoPath), new File(option.outputPath), !keepOriginal, keepOriginal);
            } catch (Exception e) {
                e.printStackTrace();
                output = null;
            } finally {
                new File(option.outputPath).delete();
            }
            listener.onMixAudioFinished(output);
        }, "AudioFactory").start();
    }

    /** The callers name the end of a mix in three ways; each default hands on to the next. */
    public interface AudioProcessListener {
        default void onMixAudioFinished(String outputPath) {
            onComplete(outputPath);
        }

        default void onComplete(String path) {
            onAudioProcessed(path);
        }

        default void onAudioProcessed(String path) {
        }

        default void onProgress(float progress) {
        }
    }
}
