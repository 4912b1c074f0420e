package com.video.master.audio;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cuts each source's range out, at the option's volume, sample rate and channel count, into a
 * file of the option's format ({@link AudioFactory#PCM_FORMAT}: headerless 16-bit PCM, so that such files
 * can be appended one after another). The clips run one by one on a worker thread; a failed clip
 * is reported and the rest go on.
 */
public class AudioClipProcessor {

    public static void process(List<AudioMixOption> clips, ClipListener listener) {
        final List<AudioMixOption> work = new ArrayList<>(clips);
        new Thread(() -> {
            try {
                for (int i = 0; i < work.size(); i++) {
                    AudioMixOption option = work.get(i);
                    try {
                        clip(option);
                        listener.onClipFinished(option);
                    } catch (IOException e) {
                        listener.onClipError(option, e);
                    }
                    listener.onClipProgress((i + 1) / (float) work.size());
                }
                listener.onAllClipsFinished();
            } catch (RuntimeException e) {
                listener.onInterrupted();
            }
        }, "AudioClipProcessor").start();
    }

    static void clip(AudioMixOption option) throws IOException {
        new File(option.outputPath).getParentFile().mkdirs();
        StringBuilder command = new StringBuilder("-y");
        if (option.clipStart > 0) {
            command.append(String.format(Locale.US, " -ss %.3f", option.clipStart / 1000f));
        }
        if (option.clipEnd > option.clipStart) {
            command.append(String.format(Locale.US, " -t %.3f", (option.clipEnd - option.clipStart) / 1000f));
        }
        command.append(" -i \"").append(option.sourcePath).append('"').append(" -vn");
        command.append(String.format(Locale.US, " -af volume=%.3f", option.volume));
        if (option.sampleRate > 0) {
            command.append(" -ar ").append(option.sampleRate);
        }
        if (option.channels > 0) {
            command.append(" -ac ").append(option.channels);
        }
        command.append(" -f ").append(option.format).append(" \"").append(option.outputPath).append('"');
        FFmpegSession session = FFmpegKit.execute(command.toString());
        if (!ReturnCode.isSuccess(session.getReturnCode())) {
            throw new IOException("clip failed: " + option.sourcePath + ": " + session.getOutput());
        }
    }

    public interface ClipListener {
        void onClipProgress(float progress);

        void onClipFinished(AudioMixOption option);

        void onClipError(AudioMixOption option, Exception e);

        void onAllClipsFinished();

        void onInterrupted();
    }

    /** One clip: a source range and the form of its output. Relative output names go to the audio folder. */
    public static class AudioMixOption {
        String sourcePath;
        public String outputPath;
        String format = AudioFactory.PCM_FORMAT;
        float volume = 1f;
        int sampleRate;
        int channels;
        int bitRate;
        int clipStart;
        int clipEnd;

        public static AudioMixOption create() {
            return new AudioMixOption();
        }

        public void setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = new File(outputPath).isAbsolute() ? outputPath : AudioFactory.DIR_AUDIO + outputPath;
        }

        public String getOutputPath() {
            return outputPath;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setVolume(float volume) {
            this.volume = volume;
        }

        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        public void setChannels(int channels) {
            this.channels = channels;
        }

        public void setBitRate(int bitRate) {
            this.bitRate = bitRate;
        }

        /** The range in milliseconds; an end at or before the start keeps the source to its end. */
        public void setClipRange(int clipStart, int clipEnd) {
            this.clipStart = clipStart;
            this.clipEnd = clipEnd;
        }
    }
}
