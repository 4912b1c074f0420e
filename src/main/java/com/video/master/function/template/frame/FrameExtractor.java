/*
 * Samples a video at fixed 40 ms steps with MediaMetadataRetriever, shrinks each frame to a
 * maximum size if one is set, and writes it as a JPEG named by its time in milliseconds. Set the
 * size and time limit before calling extract, which runs on the calling thread. Progress, the
 * frame count or the failure go to the callback. The one exception is a failure to create the
 * output directory, which extract throws to its caller.
 */
package com.video.master.function.template.frame;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decodes a video into still frames: one JPEG every 40 ms (25 fps), named by its timestamp in
 * milliseconds ("1200.jpg"), in the output directory that TimedFrameSource reads. Runs on the
 * calling thread and reports through the callback.
 */
public class FrameExtractor {
    /**
     * 40 ms between samples is 25 frames per second, so every file name is a multiple of it, such
     * as 0.jpg, 40.jpg or 1200.jpg.
     */
    private static final long FRAME_INTERVAL_MS = 40;

    private final ExtractCallback callback;
    private int maxWidth;
    private int maxHeight;
    private long timeLimitMs;

    public FrameExtractor(@NonNull ExtractCallback callback) {
        this.callback = callback;
    }

    /** Frames larger than this are scaled down to fit; 0 keeps the video's size. */
    public void setMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    /** Only the first timeLimitMs of the video are decoded; 0 or less decodes all of it. */
    public void setTimeLimit(long timeLimitMs) {
        this.timeLimitMs = timeLimitMs;
    }

    public void extract(String videoPath, File outputDir) throws IOException {
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            throw new IOException("cannot create " + outputDir);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Missing duration metadata gives 0, so only the frame at time 0 is tried.
            long duration = durationText == null ? 0 : Long.parseLong(durationText);
            // A limit of 500 on a 1000 ms video makes the loop sample 0 to 480 ms, which is 13
            // frames; a limit longer than the video changes nothing.
            if (timeLimitMs > 0 && timeLimitMs < duration) {
                duration = timeLimitMs;
            }
            int count = 0;
            for (long timeMs = 0; timeMs <= duration; timeMs += FRAME_INTERVAL_MS) {
                // getFrameAtTime takes microseconds, hence the factor of 1000; OPTION_CLOSEST asks
                // for the frame nearest the time rather than a nearby sync frame.
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame != null) {
                    save(scale(frame), new File(outputDir, timeMs + ".jpg"));
                    count++;
                }
                // Progress is the sampled time over the span, such as 520 / 1000 = 0.52; a span of
                // 0 reports 1 at once.
                callback.onProgress(duration == 0 ? 1f : Math.min(1f, timeMs / (float) duration));
            }
            // Thrown inside the try, so it reaches the caller through onError, as does a bad path
            // rejected by setDataSource.
            if (count == 0) {
                throw new IOException("no frame decoded from " + videoPath);
            }
            callback.onSuccess(count);
        } catch (IOException | RuntimeException e) {
            callback.onError(e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private Bitmap scale(Bitmap frame) {
        if (maxWidth <= 0 || maxHeight <= 0 || (frame.getWidth() <= maxWidth && frame.getHeight() <= maxHeight)) {
            return frame;
        }
        // The smaller ratio keeps the aspect ratio: 1920 x 1080 into 960 x 960 gives min(0.5,
        // 0.89) = 0.5, so 960 x 540, and Math.max keeps at least 1 pixel per side after rounding.
        float ratio = Math.min(maxWidth / (float) frame.getWidth(), maxHeight / (float) frame.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * ratio)),
                Math.max(1, Math.round(frame.getHeight() * ratio)), true);
        // The unscaled frame is no longer needed, and save recycles whichever bitmap it writes, so
        // each decoded frame is recycled once.
        frame.recycle();
        return scaled;
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        // Writes JPEG at quality 90; the bitmap is recycled in finally even when writing fails.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            bitmap.recycle();
        }
    }

    public interface ExtractCallback {
        /** 0 to 1 over the decoded span. */
        void onProgress(float progress);

        void onSuccess(int frameCount);

        void onError(Throwable e);
    }
}
