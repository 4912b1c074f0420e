package com.video.master.audio;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Puts a headerless 16-bit PCM track ({@link AudioFactory#PCM_FORMAT}) into a video as AAC (a bit rate of
 * 0 leaves it to the encoder): in place of the
 * video's own sound, or mixed with it when that is kept. The new track replaces the video's audio
 * track either way (both callers set keepAudio: the editor's save with replaceAudio, the template's
 * without). The video stream is copied as it is.
 */
public class VideoMuxer {
    private final String outputPath;
    private final int bitRate;
    private final int channels;
    private final int sampleRate;
    private final WeakReference<? extends AudioFactory.AudioProcessListener> listener;

    private VideoMuxer(String outputPath, int bitRate, int channels, int sampleRate,
                       WeakReference<? extends AudioFactory.AudioProcessListener> listener) {
        this.outputPath = outputPath;
        this.bitRate = bitRate;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.listener = listener;
    }

    public static VideoMuxer create(String outputPath, int bitRate, int channels, int sampleRate,
                                    WeakReference<? extends AudioFactory.AudioProcessListener> listener) {
        return new VideoMuxer(outputPath, bitRate, channels, sampleRate, listener);
    }

    /**
     * Writes the output path; throws when the video has no stream that can be muxed (a missing or
     * broken file).
     */
    public void mux(File video, File audio, boolean replaceAudio, boolean keepAudio) throws VideoFormatErrorException {
        File temp = new File(outputPath + ".mux.mp4");
        StringBuilder command = new StringBuilder("-y -i \"").append(video.getPath()).append('"');
        command.append(" -f ").append(AudioFactory.PCM_FORMAT);
        if (sampleRate > 0) {
            command.append(" -ar ").append(sampleRate);
        }
        if (channels > 0) {
            command.append(" -ac ").append(channels);
        }
        command.append(" -i \"").append(audio.getPath()).append('"');
        if (keepAudio) {
            command.append(" -filter_complex \"[0:a][1:a]amix=inputs=2:duration=first[a]\" -map 0:v:0 -map \"[a]\"");
        } else {
            command.append(" -map 0:v:0 -map 1:a:0 -shortest");
        }
        command.append(" -c:v copy -c:a aac");
        if (bitRate > 0) {
            command.append(" -b:a ").append(bitRate);
        }
        command.append(" \"").append(temp.getPath()).append('"');
        FFmpegSession session = FFmpegKit.execute(command.toString());
        if (!ReturnCode.isSuccess(session.getReturnCode()) || !temp.renameTo(new File(outputPath))) {
            temp.delete();
            throw new VideoFormatErrorException(video.getPath());
        }
        AudioFactory.AudioProcessListener l = listener != null ? listener.get() : null;
        if (l != null) {
            l.onProgress(1f);
        }
    }

    public static class VideoFormatErrorException extends Exception {
        public VideoFormatErrorException(String path) {
            super("no video stream to mux in " + path);
        }
    }
}
