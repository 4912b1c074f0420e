/*
 * Builds a video whose audio comes from a list of music clips. start has AudioClipProcessor cut
 * each source to its range as PCM into a timestamped cache file, with results coming back through
 * the ClipListener methods. When every clip succeeds, the cache files are appended in order into
 * audioPath on a background thread. VideoMuxer then combines that audio with the video at the
 * output path. Stages, progress and failures reach the caller through RecombineCallback, with
 * errors as string keys.
 */
package com.video.master.audio;

import android.os.AsyncTask;

import com.video.master.application.ThreadUtils;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.LogUtils2;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AudioRecombiner implements AudioClipProcessor.ClipListener, AudioFactory.AudioProcessListener {

    private static final String TAG = "AudioRecombineFactory";

    private List<MusicEditInfo> sources;
    private String audioPath, videoPath, outputPath;
    private RecombineCallback listener;
    private List<AudioClipProcessor.AudioMixOption> clips;
    private int sampleRate, channels, bitRate;
    /**
     * hasError is set by any failed clip and checked once all clips finish; no shown code sets it
     * back to false.
     */
    private boolean hasError, replaceAudio, keepAudio;

    public AudioRecombiner(Builder builder) {
        sources = builder.sources;
        sampleRate = builder.sampleRate;
        channels = builder.channels;
        bitRate = builder.bitRate;
        float volume = builder.volume;
        audioPath = builder.audioPath;
        videoPath = builder.videoPath;
        outputPath = builder.outputPath;
        replaceAudio = builder.replaceAudio;
        keepAudio = builder.keepAudio;
    }

    /**
     * A null source list is reported as err_music_empty and nothing else runs. Each cache name is
     * the current millis string followed by a 1-based index with no directory, so time "123" and
     * the second clip give "1232.wav".
     */
    private void buildClips() {
        if (sources == null) {
            if (listener != null) {
                listener.onError("err_music_empty");
            }
            return;
        }
        clips = new ArrayList<>();
        String time = String.valueOf(System.currentTimeMillis());
        int i = 0;
        for (MusicEditInfo info : sources) {
            int clipStart = info.getClipStartTimeMs();
            int clipEnd = info.getClipEndTimeMs();
            String cachePath = time + ++i + ".wav";
            AudioClipProcessor.AudioMixOption single = AudioClipProcessor.AudioMixOption.create();
            single.setSourcePath(info.getPath());
            single.setOutputPath(cachePath);
            single.setFormat(AudioFactory.PCM_FORMAT);
            single.setVolume(info.getVolume());
            single.setSampleRate(sampleRate);
            single.setChannels(channels);
            single.setBitRate(bitRate);
            single.setClipRange(clipStart, clipEnd);
            clips.add(single);
        }
        AudioClipProcessor.process(clips, this);
    }

    /**
     * Runs on the pool thread that joined the audio.
     */
    private void mixIntoVideo() {
        LogUtils2.debug(TAG, "startMixAudioInVideo");
        // Without an explicit output path, the output path comes from AudioFactory.getMuxedVideoPath(videoPath).
        String outPath = outputPath == null ?
                AudioFactory.getMuxedVideoPath(videoPath) : outputPath;
        // Without keepAudio, the source video is moved to outPath and muxed from there; with
        // keepAudio it is read in place at videoPath.
        if(!keepAudio) new File(videoPath).renameTo(new File(outPath));
        VideoMuxer muxer = VideoMuxer.create(outPath, bitRate, channels, sampleRate, new WeakReference<>(this));
        try {
            muxer.mux(new File(keepAudio ? videoPath : outPath), new File(audioPath), replaceAudio, keepAudio);
        } catch (VideoMuxer.VideoFormatErrorException e) {
            LogUtils2.e(TAG, "此视频中找不到视频轨道， 请确认这个视频是否损坏：" + videoPath);
            boolean copy = FileUtils2.copyFile(videoPath, outPath);
            LogUtils2.debug(TAG, "复制没有背景音乐的视频源文件: " + copy);
        }
        // Success is judged only by whether outPath exists afterwards.
        onMixAudioFinished(outPath);
    }

    private void joinAudioClips() {
        // Runs off the calling thread, and mixing follows on this same thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // audioPath is deleted first so the appends start from an empty file.
            FileUtils2.deleteFile(audioPath);
            boolean complete = false;
            for (AudioClipProcessor.AudioMixOption option : clips) {
                String output = option.getOutputPath();
                // Appends in clip order and stops at the first failure; an empty clip list leaves
                // complete false and reports err_joint_error.
                if (!(complete = appendFile(output, audioPath))) break;
            }
            if (complete) {
                if(listener != null)listener.onJointFinished();
                LogUtils2.debug(TAG, "Audio Joint finish");
                mixIntoVideo();
            }else {
                if(listener != null)listener.onError("err_joint_error");
                LogUtils2.debug(TAG, "Audio Joint not complete");
            }
        });
    }

    @Override
    public void onInterrupted() {
        LogUtils2.debug(TAG, "Clip interrupted error");
        if (listener != null) {
            listener.onError("err_clip_error");
        }
    }

    @Override
    public void onMixAudioFinished(String outputPath) {
        // Also called directly by mixIntoVideo; the media scan is posted to the main thread.
        if (FileUtils2.exists(outputPath)) {
            LogUtils2.debug(TAG, "onMixAudioInVideo finish, output=" + outputPath);
            ThreadUtils.runOnMain(() -> FileUtils2.scanMedia(outputPath));
            if (listener != null) {
                listener.onMixFinished(outputPath);
            }
        } else {
            if (listener != null) {
                LogUtils2.debug(TAG, "onMixAudioInVideo finish, file not exist, failed..");
                listener.onError("err_mix_error");
            }
        }
    }

    @Override
    public void onClipError(AudioClipProcessor.AudioMixOption option, Exception e) {
        LogUtils2.debug(TAG, "Clip single error:" + e.toString() );
        // Only records the failure, which onAllClipsFinished reports once every clip is done.
        hasError = true;
    }

    @Override
    public void onClipFinished(AudioClipProcessor.AudioMixOption option) {
        LogUtils2.debug(TAG, "Clip single finish:" + option.outputPath);
        if(listener != null) listener.onClipFinished(option);
    }

    @Override
    public void onClipProgress(float progress) {
        if(listener != null) listener.onProgress(progress);
    }

    @Override
    public void onAllClipsFinished() {
        // Joining starts only if no clip failed.
        if (hasError){
            LogUtils2.debug(TAG, "Clip encounter error, failed.");
            if(listener != null)listener.onError("err_clip_error");
        } else {
            LogUtils2.debug(TAG, "Clip all finish, start joint audio");
            if(listener != null) listener.onJointStarted();
            joinAudioClips();
        }
    }

    // Appends the bytes of the first file to the end of the second one.
    public boolean appendFile(String appendFilePath, String toAppendPath) {
        File srcFile = new File(appendFilePath);
        File dstFile = new File(toAppendPath);
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(srcFile);
            // Append mode creates the destination if absent and keeps existing bytes.
            outputStream = new FileOutputStream(dstFile, true);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        // If either file cannot be opened, whatever did open is closed and the method returns
        // false.
        if (inputStream == null || outputStream == null) {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            return false;
        }
        // Copies in 4 KB chunks; a read or write failure closes both streams and returns false.
        byte[] buffer = new byte[4 * 1024];
        int count;
        try{
            while ((count = inputStream.read(buffer)) != -1 )
                outputStream.write(buffer, 0, count);
        }catch (IOException e) {
            e.printStackTrace();
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            return false;
        }
        // Close failures are printed but still return true.
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Null is ignored and close failures are printed, so cleanup never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start(RecombineCallback listener) {
        // The listener is stored before building clips because buildClips may report an error at
        // once; it may be null.
        this.listener = listener;
        buildClips();
    }

    /**
     * onJointFinished, onMixFinished and the joint and mix errors are delivered on a thread-pool
     * thread, not the main thread.
     */
    public interface RecombineCallback {

        void onJointStarted();

        void onJointFinished();

        void onClipFinished(AudioClipProcessor.AudioMixOption option);

        void onProgress(float progress);

        void onMixFinished(String output);

        void onError(String err);
    }

    /**
     * Unset numbers stay 0, flags false and paths null; a null output path means the path is
     * derived from the video path.
     */
    public static class Builder {
        private List<MusicEditInfo> sources;
        private String audioPath, videoPath, outputPath;
        private float volume;
        private boolean keepAudio, replaceAudio;
        private int sampleRate, channels, bitRate;

        public static Builder create() {
            return new Builder();
        }

        /**
         * Target for the joined clips, deleted and rewritten on every run.
         */
        public Builder setAudioPath(String audioPath) {
            this.audioPath = audioPath;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setChannels(int channels) {
            this.channels = channels;
            return this;
        }

        public Builder setVolume(float volume) {
            this.volume = volume;
            return this;
        }

        public Builder setBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public Builder setKeepAudio(boolean keepAudio) {
            this.keepAudio = keepAudio;
            return this;
        }

        public Builder setReplaceAudio(boolean replaceAudio) {
            this.replaceAudio = replaceAudio;
            return this;
        }

        public Builder setOutputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public Builder setSources(List<MusicEditInfo> sources) {
            this.sources = sources;
            return this;
        }

        public Builder setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }
    }

}
