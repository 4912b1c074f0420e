/*
 * Keeps one LiveData of thumbnails per media path so track views can observe frames as they
 * arrive. For a video clip, VideoFrameExtractor runs once per path. Each delivered frame is stored
 * at its index, then layoutFrames expands the raw frames into a per-speed list holding one bitmap
 * per thumbnail slot, and the LiveData is set again. An image clip is loaded through Glide as a
 * single bitmap repeated. clearCache empties the map, cancels extraction and deletes the
 * extractor's cache directory.
 */
package com.video.master.function.bitmapcache;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.track.base.TimelineScale;
import com.video.master.function.track.base.TrackDimens;
import com.video.master.utils.ListUtils;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VideoThumbnailCache {
    /**
     * Keyed by the video path; an entry is created before loading starts, so repeat requests get
     * the same LiveData while frames are still arriving.
     */
    private static final Map<String, MutableLiveData<BitmapCache>> thumbnailCache = new HashMap<>();

    /**
     * Loads an image clip as one bitmap at the requested size and adds it ten times to both the
     * raw list and the list for speed 1.
     */
    private static LiveData<BitmapCache> loadGlideThumbnails(MediaClip clip,int thumbWidth,int thumbHeight) {
        String path = clip.getVideoInfo().getPath();

        MutableLiveData<BitmapCache> liveData = new MutableLiveData<>();
        BitmapCache cache = new BitmapCache();
        liveData.setValue(cache);
        thumbnailCache.put(path,liveData);
        Glide.with(WowApplication.getApplication())
                .asBitmap()
                .load(path)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        int round = Math.round(10);

                        for (int i = 0; i < round; i++) {
                            cache.getBitmaps().add(resource);
                            cache.getBitmapsForProgress(1f).add(resource);
                        }
                        // postValue delivers the update on the main thread whichever thread Glide
                        // calls back on.
                        liveData.postValue(cache);
                        return false;
                    }
                }).submit(thumbWidth,thumbHeight);
        return liveData;
    }


    public static LiveData<BitmapCache> getThumbnails(MediaClip clip, TimelineScale timelineScale,int thumbWidth,int thumbHeight) {
        // Image clips bypass the lookup, so each call starts a new Glide load and replaces the map
        // entry for that path.
        if (clip.isImage()) {
            return loadGlideThumbnails(clip,thumbWidth,thumbHeight);
        }

        String path = clip.getVideoInfo().getPath();
        LiveData<BitmapCache> data = thumbnailCache.get(path);

        if (data != null) {
            DebugLog.debug("TrackVideoThumbnail", "use cache thumbnail:" + path);
            return data;
        }

        MutableLiveData<BitmapCache> liveData = new MutableLiveData<>();
        BitmapCache bitmapCache = new BitmapCache();
        liveData.setValue(bitmapCache);
        thumbnailCache.put(path, liveData);

        // The callback stores each delivered frame at its index and rebuilds the layout from all
        // frames so far, so thumbnails fill in as they arrive.
        VideoFrameExtractor.getInstance().extractFrames(WowApplication.getApplication(), path, 1.0f, 0, clip.getVideoInfo().getDuration(), thumbWidth, thumbHeight, (index, bitmap) -> {

            BitmapCache cache = Objects.requireNonNull(liveData.getValue());
            // The list is a SafeArrayList: set past its end grows it with nulls up to the index.
            cache.getBitmaps().set(index, bitmap);
            layoutFrames(TrackDimens.defaultScaleDp, timelineScale.getScale(), clip.getTrim().getSpeed(), clip.getVideoInfo().getDuration(), cache);
            // setValue requires the main thread, as layoutFrames also asserts.
            liveData.setValue(cache);
        });
        return liveData;
    }

    /**
     * Later requests then extract frames from scratch.
     */
    public static void clearCache() {
        thumbnailCache.clear();
        VideoFrameExtractor.getInstance().cancelAll();
        FileUtils2.deleteDir(VideoFrameExtractor.getInstance().getCacheDir(WowApplication.getApplication()).getAbsolutePath());
    }

    @Nullable
    @UiThread
    public static List<Bitmap> getCachedThumbnails(MediaClip clip) {
        MutableLiveData<BitmapCache> data = thumbnailCache.get(clip.getVideoInfo().getPath());
        // Null when the path was never requested or its LiveData holds no value.
        if (data == null || data.getValue() == null) {
            return null;
        }
        return data.getValue().getBitmapsForProgress(clip.getTrim().getSpeed());
    }

    @UiThread
    public static void layoutFrames(float scaleDp, float scaleRatio, float trimRatio, long duration, @NonNull BitmapCache cache) {
        ThreadUtils.assertMainThread();
        List<Bitmap> bitmaps = cache.getBitmaps();
        List<FrameSlot> slotList = new ArrayList<>();
        float animateScale = scaleRatio / trimRatio;
        int scannedWidth = 0;
        float total = scaleRatio * (((long) (duration / trimRatio))) / 1000;
        int index = 0;
        while (scannedWidth <= total) {
            FrameSlot lastSlot = null;
            if (!slotList.isEmpty()) {
                lastSlot = slotList.get(slotList.size() - 1);
            }
            // Pooled slots keep old values, but frameCount, frameTime and frameIndex are all set
            // below before use.
            FrameSlot slot = FrameSlot.obtain();

            float frameTime = animateScale;
            if (lastSlot != null) {
                // Subtracting the previous slot's overshoot keeps rounding errors from adding up
                // along the track.
                frameTime -= lastSlot.frameTime;
            }
            int frameCount = Math.round(frameTime / scaleDp);
            slot.frameCount = frameCount;
            slot.frameTime = frameCount * scaleDp - frameTime;
            // Steps past the last extracted frame reuse the last one.
            if (ListUtils.isValidIndex(bitmaps, index)) {
                slot.frameIndex = index;
            } else {
                slot.frameIndex = bitmaps.size() - 1;
            }
            slotList.add(slot);
            scannedWidth += slot.frameCount * scaleDp;
            index++;
        }

        // Cleared and refilled in place, so anyone holding this list sees the new layout.
        List<Bitmap> list = cache.getBitmapsForProgress(trimRatio);
        list.clear();

        for (FrameSlot slot : slotList) {
            Bitmap bitmap = bitmaps.get(slot.frameIndex);
            for (int i = 0; i < slot.frameCount; i++) {
                list.add(bitmap);
            }
        }
        FrameSlot.recycle(slotList);
    }

    @UiThread
    public static void relayoutFrames(String path, float scaleDp, float scaleRatio, float trimRatio, long duration) {
        LiveData<BitmapCache> data = thumbnailCache.get(path);
        if (data != null && data.getValue() != null) {
            layoutFrames(scaleDp, scaleRatio, trimRatio, duration, data.getValue());
        }
    }

    // Slots are pooled and handed back after each layout pass.
    @UiThread
    private static class FrameSlot {
        private static final List<FrameSlot> framePool = new LinkedList<>();
        private int frameCount;
        private float frameTime;
        private int frameIndex;

        public static FrameSlot obtain() {
            return framePool.isEmpty() ? new FrameSlot() : framePool.remove(0);
        }


        public static void recycle(List<FrameSlot> slotList) {
            framePool.addAll(slotList);
        }
    }
}
