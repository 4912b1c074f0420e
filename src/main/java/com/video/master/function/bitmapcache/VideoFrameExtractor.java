package com.video.master.function.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Takes a video's frames for the timeline, one for each second of the clip, on a worker thread,
 * and hands each (its index, a bitmap of the asked size) to the listener on the main thread.
 * cancelAll drops every extraction under way.
 */
public final class VideoFrameExtractor {

    public interface FrameListener {
        void onFrame(int index, Bitmap bitmap);
    }

    private static final VideoFrameExtractor INSTANCE = new VideoFrameExtractor();
    private static final long FRAME_STEP_MS = 1000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger generation = new AtomicInteger();

    private VideoFrameExtractor() {
    }

    public static VideoFrameExtractor getInstance() {
        return INSTANCE;
    }

    /**
     * Frames of the video at path from startMs over durationMs of play at the given speed (one a
     * second of play), scaled to width x height.
     */
    public void extractFrames(Context context, String path, float speed, long startMs, long durationMs,
                              int width, int height, FrameListener listener) {
        final int started = generation.get();
        executor.execute(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                int count = (int) Math.max(1, (durationMs + FRAME_STEP_MS - 1) / FRAME_STEP_MS);
                for (int i = 0; i < count && generation.get() == started; i++) {
                    long timeMs = startMs + (long) (i * FRAME_STEP_MS * speed);
                    Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame == null) {
                        continue;
                    }
                    Bitmap scaled = width > 0 && height > 0 ? Bitmap.createScaledBitmap(frame, width, height, true) : frame;
                    final int index = i;
                    main.post(() -> {
                        if (generation.get() == started) {
                            listener.onFrame(index, scaled);
                        }
                    });
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /** Every extraction under way stops, and frames not yet handed over are dropped. */
    public void cancelAll() {
        generation.incrementAndGet();
    }

    /** Where the timeline's frames may be kept on the device. */
    public File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "timeline_frames");
    }
}
