/*
 * Each constructor opens a MediaMetadataRetriever on its source, fills the fields through load,
 * and releases the retriever in finally. A read that fails is logged and leaves the fields at
 * their zero defaults instead of throwing. The raw resource constructor turns the id into a uri,
 * reads through the uri constructor and then records the id. load parses each key leniently,
 * splits the location text and derives the scaled size; the getters only return what the
 * constructor stored.
 */
package com.video.master.function.edit.data;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.video.master.utils.MediaUtil;
import com.video.master.utils.RawResourceUris;

import java.util.Arrays;

/**
 * A video clip's metadata, read once with MediaMetadataRetriever from a path, a content uri or a
 * raw resource. Width and height are the stored (unrotated) frame size; getTrimEnd() gives the
 * rotation in degrees, which is how every caller of VideoInfo2 reads it.
 */
public class VideoInfo implements VideoInfo2 {

    private String path;
    private int rawResId;
    private int bitRate;
    private int width;
    private int height;
    private int scaledWidth;
    private int scaledHeight;
    private long duration;
    private int rotation;
    /**
     * Starts as an empty array, so getLocation never returns null; it holds two strings only when
     * the location text splits.
     */
    private String[] location = {};

    public VideoInfo(String path) {
        this.path = path;
        // TextUtils.isEmpty also covers null, so a null or empty path returns before any retriever
        // is made, with every number 0.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            load(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            release(retriever);
        }
    }

    public VideoInfo(Context context, Uri uri) {
        // The uri's string form stands as the path, so getPath gives a value for uri and raw
        // resource clips too.
        this.path = uri.toString();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            load(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            release(retriever);
        }
    }

    public VideoInfo(Context context, int rawResId) {
        this(context, RawResourceUris.INSTANCE.toUri(context, rawResId));
        // Set after the delegated constructor because this() has to come first; clips made from a
        // path or a uri keep 0.
        this.rawResId = rawResId;
    }

    private void load(MediaMetadataRetriever retriever) {
        width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        bitRate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Non-numeric duration text throws NumberFormatException, which the constructor catches,
        // so the location and scaled size after this line are then left unset.
        duration = TextUtils.isEmpty(durationText) ? 0 : Long.parseLong(durationText.trim());
        String locationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
        if (!TextUtils.isEmpty(locationText)) {
            // ISO 6709, such as "+37.4219-122.0840/": latitude then longitude.
            String text = locationText.endsWith("/") ? locationText.substring(0, locationText.length() - 1) : locationText;
            // The last sign starts the longitude: for "+37.4219-122.0840", '+' is at 0 and '-' at
            // 8, giving "+37.4219" and "-122.0840". A text whose only sign is at index 0 leaves
            // location empty.
            int split = Math.max(text.lastIndexOf('+'), text.lastIndexOf('-'));
            if (split > 0) {
                location = new String[]{text.substring(0, split), text.substring(split)};
            }
        }
        // Scaled like MediaFileInfo: the diagonal against the side limit, turned to display
        // orientation.
        int sizeFactor = (int) Math.sqrt(width * width + height * height);
        int[] resultSize = new int[2];
        MediaUtil.computeScaledAlignedSize(width, height, resultSize, sizeFactor, MediaFileInfo.MAX_SIDE_LIMIT);
        // At 90 or 270 degrees the scaled pair is swapped, so the scaled size is the picture as
        // shown while width and height stay the stored size.
        boolean rotated = rotation == 90 || rotation == 270;
        scaledWidth = rotated ? resultSize[1] : resultSize[0];
        scaledHeight = rotated ? resultSize[0] : resultSize[1];
    }

    /**
     * Null, empty or non-numeric text gives 0 instead of throwing, so one bad key does not stop
     * the other keys being read.
     */
    private static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A failure while releasing is logged, so it cannot escape the constructors' finally blocks.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getRawResId() {
        return rawResId;
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public int getScaledWidth() {
        return scaledWidth;
    }

    @Override
    public int getScaledHeight() {
        return scaledHeight;
    }

    @Override
    public int getBitRate() {
        return bitRate;
    }

    @Override
    public int getTrimStart() {
        // Always 0 in this class.
        return 0;
    }

    /**
     * The rotation in degrees (callers test it against 90 and 270).
     */
    @Override
    public int getTrimEnd() {
        return rotation;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public String[] getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "Path:" + path + "\n" + " Location:" + Arrays.toString(location) +
                ", mBitRate:" + bitRate + "\n" +
                " Width:" + width + ", Height:" + height + "\n" +
                " Degrees:" + rotation + ", Duration:" + duration;
    }
}
