/*
 * Helpers for recorded clips: concatenating MP4 files track by track with mp4parser, copying
 * files, converting with FFmpegKit, and reading a video's rotated and downscaled size. The last
 * two are wrapped as RxJava Observables. appendVideo and appendVideoOrCopy grow an origin file.
 * When the origin is missing or empty the addon is copied in. Otherwise both are merged into
 * origin + ".tmp", which then replaces origin.
 */
package com.video.master.camera;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.ReturnCode;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.video.master.application.EventBusHelper;
import com.video.master.function.shot.state.ShotToggle;
import com.video.master.function.shot.state.TextTag;

import io.reactivex.Observable;
import com.ffmpeg.command.FFmpegCommands;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class VideoUtils {
    private static final String MEDIA_TEMP_DIR = Environment.getExternalStorageDirectory() +
            File.separator + "WonderVideo" + File.separator + "MediaTemp";

    /**
     * Holds the rotation-adjusted width and the even scaled dimensions produced by readVideoSize.
     */
    public static class VideoSize {
        private int width;
        private int scaledWidth, scaledHeight;

        public VideoSize(int width, int height, int scaledWidth, int scaledHeight) {
            this.width = width;
            this.scaledWidth = scaledWidth;
            this.scaledHeight = scaledHeight;
        }

        public int getScaledHeight() {
            return scaledHeight;
        }

        public int getScaledWidth() {
            return scaledWidth;
        }

        public int getWidth() {
            return width;
        }

    }

    /**
     * A file that fails to parse is logged and treated as absent. With both parsed, track i of the
     * first is joined with track i of the second up to the shorter track list, so extra tracks are
     * dropped and track order must match. With one parsed it is written as is, and with none an
     * empty movie is written. The output file is opened before parsing, so it is created or
     * truncated even if both inputs fail.
     */
    public static void mergeVideos(String originFile, String dstFile, String outputPath) throws IOException {
        FileOutputStream fos = new FileOutputStream(new File(outputPath));
        FileChannel fc = fos.getChannel();
        Movie m1 = null;
        try {
            m1 = MovieCreator.build(originFile);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        Movie m2 = null;
        try {
            m2 = MovieCreator.build(dstFile);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        Movie result = null;
        if (m1 == null && m2 == null) {
            result = new Movie();
        } else if (m1 != null) {
            if (m2 != null) {
                List<Track> movieTracks = m1.getTracks();
                List<Track> videoTracks = m2.getTracks();
                result = new Movie();
                for (int i = 0; i < movieTracks.size() && i < videoTracks.size(); i++) {
                    result.addTrack(new AppendTrack(movieTracks.get(i),
                            videoTracks.get(i)));
                }
            } else {
                result = m1;
            }
        } else {
            result = m2;
        }
        // The finally block closes the channel and stream even when building or writing throws.
        try {
            new DefaultMp4Builder().build(result).writeContainer(fc);
        } finally {
            fc.close();
            fos.close();
        }
    }

    /**
     * Returns true only if no exception was thrown. The addon file is deleted on both success
     * paths.
     */
    public static boolean appendVideo(String origin, String addon) {
        boolean success = false;
        try {
            File originFile = new File(origin);
            File addFile = new File(addon);
            if (!originFile.exists() || originFile.length() <= 0) {
                // A missing origin that cannot be created ends with false, and the addon is kept.
                if (!originFile.exists() && !originFile.createNewFile()) {
                    return success;
                }
                copyFile(addon, origin);
                addFile.delete();
            } else {
                // Merges into a temporary file, deletes both inputs, then renames the temporary
                // file to the origin path.
                String tmpPath = origin + ".tmp";
                mergeVideos(origin, addon, tmpPath);
                addFile.delete();
                originFile.delete();
                File dstFile = new File(tmpPath);
                dstFile.renameTo(originFile);
            }
            success = true;
        } catch (Exception e) {
            Log.e("VideoUtils", "", e);
        }
        return success;
    }

    /**
     * Uses a 1 KB buffer and stops when read returns 0 or -1. Neither stream is closed here, so
     * the caller owns them.
     */
    public static void copyStream(FileInputStream in, FileOutputStream out) throws IOException {
        int i;
        byte[] arrayOfByte = new byte[1024];
        while ((i = in.read(arrayOfByte)) > 0) {
            out.write(arrayOfByte, 0, i);
        }
    }

    /**
     * The nested finally blocks close the output first and then the input, even if copying throws.
     */
    public static void copyFile(String src, String dest) throws IOException {
        FileInputStream fs = new FileInputStream(src);
        try {
            FileOutputStream fo = new FileOutputStream(dest);
            try {
                copyStream(fs, fo);
            } finally {
                fo.close();
            }
        } finally {
            fs.close();
        }
    }

    @WorkerThread
    private static VideoUtils.VideoSize readVideoSize(MediaMetadataRetriever metadataRetriever, int scaledSize) {
        final int srcWidth = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        final int srcHeight = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        final String rotationInfo = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        final int rotation = rotationInfo == null ? 0 : Integer.parseInt(rotationInfo);
        int width = srcWidth;
        int height = srcHeight;
        // For 90 and 270 degree rotation the sides are swapped so they describe the displayed
        // frame.
        boolean swapped = (rotation == 90 || rotation == 270);
        if (swapped) {
            width = srcHeight;
            height = srcWidth;
        }
        // The longer side is fitted to scaledSize, the other side is scaled and rounded up
        int scaledWidth;
        int scaledHeight;
        // For example, 1920x1080 rotated 90 with scaledSize 640 becomes 1080x1920, then 360x640. A
        // source already within scaledSize keeps its size.
        if (width <= scaledSize && height <= scaledSize) {
            scaledWidth = width;
            scaledHeight = height;
        } else if (width > height) {
            scaledHeight = (int) Math.ceil(height * ((float) scaledSize / width));
            scaledWidth = scaledSize;
        } else {
            scaledWidth = (int) Math.ceil(width * ((float) scaledSize / height));
            scaledHeight = scaledSize;
        }
        // Odd results drop by one to become even. For example, 1000x563 at 640 gives
        // ceil(360.32)=361 for the height, which becomes 360.
        if (scaledHeight % 2 != 0) {
            scaledHeight -= 1;
        }
        if (scaledWidth % 2 != 0) {
            scaledWidth -= 1;
        }

        return new VideoUtils.VideoSize(width, height, scaledWidth, scaledHeight);
    }


    /**
     * Emits the output path and completes when FFmpeg reports success, and otherwise emits an
     * error. Schedulers.io() only affects where executeAsync is started, while the callback
     * arrives on FFmpegKit's own thread.
     */
    public static Observable<String> convertVideo(String in, String out, String mediaTemp) {
        return Observable.<String>create(emitter -> {
            FFmpegKit.executeAsync(FFmpegCommands.buildConvertCommand(in, out, mediaTemp),
                    session -> {
                        if (ReturnCode.isSuccess(session.getReturnCode())) {
                            emitter.onNext(out);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
                        }
                        emitter.onComplete();
                    });
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Has no subscribeOn, so it runs on the subscribing thread, which must not be the main thread.
     * The retriever is released in finally even if setDataSource throws, and that exception
     * reaches subscribers as onError.
     */
    public static Observable<VideoUtils.VideoSize> loadVideoSize(String videoPath, int scaledSize){
        return Observable.create(emitter -> {
            final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(videoPath);
                emitter.onNext(VideoUtils.readVideoSize(metadataRetriever,scaledSize));
                emitter.onComplete();
            } finally {
                metadataRetriever.release();
            }
        });
    }

    /**
     * Unlike appendVideo, the addon file is never deleted, and on an exception a ShotToggle(true)
     * event and a TextTag carrying the exception text are posted.
     */
    public static boolean appendVideoOrCopy(String origin, String addon) {
        boolean success = false;
        try {
            File originFile = new File(origin);
            if (!originFile.exists() || originFile.length() <= 0) {
                // An existing empty origin, or one newly created here, receives the copy. If
                // creation fails the result is false without an exception.
                if (originFile.exists() || originFile.createNewFile()) {
                    copyFile(addon, origin);
                    success = true;
                }
            } else {
                String tmpPath = origin + ".tmp";
                mergeVideos(origin, addon, tmpPath);
                originFile.delete();
                File dstFile = new File(tmpPath);
                dstFile.renameTo(originFile);
                success = true;
            }
        } catch (Exception e) {
            Log.e("VideoUtils", "", e);
            EventBusHelper.postEvent(new ShotToggle(true));
            EventBusHelper.postEvent(new TextTag(1,e.toString()));
        }
        return success;
    }
}
