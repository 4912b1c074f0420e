package com.video.master.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.video.master.function.edit.data.TrimInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes frames out of videos for the thumbnail bars: the clips are laid end to end, each over its
 * trimmed range (TrimInfo times in microseconds), and frames are taken at even steps across them.
 * It runs on the calling thread; callers start it on a worker thread.
 */
public class ThumbnailExtractor {

    public interface ThumbnailListener {
        void onThumbnailsLoaded(List<Bitmap> thumbnails);
    }

    /**
     * count square frames of height pixels across durationMs of the joined clips. startMs is where
     * that window starts in the caller's seek bar; the window itself begins at the first clip's
     * trim start.
     */
    public static void extractThumbnails(List<String> paths, List<TrimInfo> trims, long startMs, int durationMs,
                                         int count, int height, ThumbnailListener listener) {
        listener.onThumbnailsLoaded(extract(paths, trims, durationMs, count, height));
    }

    /** As above, over totalMs of the joined clips from their start. */
    public static void extractThumbnails(List<String> paths, List<TrimInfo> trims, int totalMs, int count,
                                         int height, ThumbnailListener listener) {
        listener.onThumbnailsLoaded(extract(paths, trims, totalMs, count, height));
    }

    /** count frames from startMs of the joined clips, one every second. */
    public static void extractFrames(List<String> paths, List<TrimInfo> trims, int startMs, int count, int height,
                                     ThumbnailListener listener) {
        List<Bitmap> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap frame = frameAt(paths, trims, startMs + i * 1000L, height);
            if (frame != null) {
                frames.add(frame);
            }
        }
        listener.onThumbnailsLoaded(frames);
    }

    /** One frame of the video at timeMs, scaled down to at most maxPixels pixels; null if none. */
    public static Bitmap extractThumbnail(Context context, String path, int maxPixels, long timeMs) {
        Bitmap frame = grab(path, timeMs);
        if (frame == null) {
            return null;
        }
        int pixels = frame.getWidth() * frame.getHeight();
        if (pixels <= maxPixels) {
            return frame;
        }
        double scale = Math.sqrt(maxPixels / (double) pixels);
        return Bitmap.createScaledBitmap(frame, Math.max(1, (int) (frame.getWidth() * scale)),
                Math.max(1, (int) (frame.getHeight() * scale)), true);
    }

    private static List<Bitmap> extract(List<String> paths, List<TrimInfo> trims, int durationMs, int count, int height) {
        List<Bitmap> frames = new ArrayList<>();
        if (count <= 0) {
            return frames;
        }
        long step = durationMs / count;
        for (int i = 0; i < count; i++) {
            Bitmap frame = frameAt(paths, trims, i * step, height);
            if (frame != null) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** The frame at positionMs of the clips laid end to end, as a square of size pixels. */
    private static Bitmap frameAt(List<String> paths, List<TrimInfo> trims, long positionMs, int size) {
        long offset = 0;
        for (int i = 0; i < paths.size(); i++) {
            TrimInfo trim = trims != null && i < trims.size() ? trims.get(i) : null;
            long startMs = trim == null ? 0 : trim.getStartTime() / 1000;
            long lengthMs = trim == null ? Long.MAX_VALUE : trim.getDuration();
            if (positionMs < offset + lengthMs || i == paths.size() - 1) {
                Bitmap frame = grab(paths.get(i), startMs + Math.max(0, positionMs - offset));
                return frame == null ? null : square(frame, size);
            }
            offset += lengthMs;
        }
        return null;
    }

    private static Bitmap grab(String path, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static Bitmap square(Bitmap frame, int size) {
        int side = Math.min(frame.getWidth(), frame.getHeight());
        Bitmap cropped = Bitmap.createBitmap(frame, (frame.getWidth() - side) / 2, (frame.getHeight() - side) / 2, side, side);
        return size > 0 ? Bitmap.createScaledBitmap(cropped, size, size, true) : cropped;
    }
}
