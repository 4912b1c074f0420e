/*
 * Static helpers for video work: measuring media, choosing frame sizes that H.264 ("video/avc")
 * codecs accept, decoding images at a capped size, and copying audio tracks out of a video into
 * cache files. Durations come either from MediaMetadataRetriever in milliseconds or, for MP4, from
 * walking box headers down to the mvhd box. The size helpers build on one another:
 * getResolutionSizes and computeScaledAlignedSize call alignSize, which asks isSizeSupported and
 * otherwise rounds up to the least common multiple of the encoder's and decoder's alignments, and
 * getAlignedSize serves as the next step when isEncoderSizeSupported rejects a size. Each codec
 * query creates and releases its own MediaCodec instances, and below Lollipop sizes are instead
 * rounded up to multiples of 16. VideoInfo and AudioInfo are Parcelable carriers for results.
 */
package com.video.master.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Pair;
import android.util.SparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.data.MediaFileInfo;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MediaUtil {

    /**
     * Uses getDisplayNameFromMediaStore's answer even when it is empty; only when that call throws
     * is the name cut from the path, between the last '/' and the last '.'. For
     * "/sdcard/a/song.mp3" start is 10 and end 14, giving "song"; a path with no '/' or no '.', or
     * one ending in '/', gives "UNKNOWN".
     */
    public static String getDisplayName(Context context, String path) {
        String result = "";
        try {
            result = getDisplayNameFromMediaStore(context, path);
        } catch (Exception e) {
            int start = path.lastIndexOf('/') + 1;
            int end = path.lastIndexOf('.');
            if (start > 0 && start < path.length() && end > 0 && end < path.length()) {
                result = path.substring(start, end);
            } else {
                result = "UNKNOWN";
            }
        }
        return result;
    }

    /**
     * Euclid's algorithm by recursion: the remainder replaces the smaller argument until it is 0.
     * gcd(16, 2) gives 2 at once because 16 % 2 is 0, and gcd(2, 16) first recurses to gcd(16, 2).
     * b must not be 0, or the modulo throws ArithmeticException.
     */
    private static int gcd(int a, int b) {
        int ret = a % b;
        if (ret != 0) {
            return gcd(b, ret);
        }
        return b;
    }

    /**
     * Least common multiple as a*b/gcd: lcm(2, 16) is 32 / 2 = 16. The size helpers use it so that
     * a rounded dimension is a multiple of both the encoder's and the decoder's alignment.
     */
    public static int lcm(int a, int b) {
        return (a * b) / gcd(a, b);
    }

    /**
     * Resolution(480p, 720p, 1080p) Size Params
     *
     * @param width  video origin width
     * @param height video origin height
     * @return sizes of resolution(480p, 720p, 1080p)
     */
    public static SparseArray<int[]> getResolutionSizes(int width, int height) {
        // Keys are 480, 720 and 1080. The 480 entry is stored on every path, even when the codecs
        // reject it; on Lollipop and up, 720 and 1080 appear only when supported, and below
        // Lollipop 1080 is never stored.
        SparseArray<int[]> sizes = new SparseArray<>();
        int[] resolutions = {480, 720, 1080};
        StringBuilder keyWords = new StringBuilder();
        for (int i = 0; i < resolutions.length; i++) {
            int _w, _h;
            // A fresh array is needed on each pass because the map stores this array itself;
            // reusing one would make every key share the last size.
            int[] size = new int[2];
            // The shorter side becomes the target and the longer side keeps the aspect ratio,
            // rounded. For 1920x1080 at 480: _h = 480 and _w = round(480*1920/1080) =
            // round(853.33) = 853.
            if (width >= height) {
                _h = resolutions[i];
                _w = Math.round((float) (resolutions[i] * width) / height);
            } else {
                _w = resolutions[i];
                _h = Math.round((float) (resolutions[i] * height) / width);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // alignSize leaves a size that both codecs accept as it is and otherwise rounds
                // each side up to the codecs' alignment; the aligned size is then checked again
                // here.
                alignSize(_w, _h, size);
                if (isSizeSupported(size[0], size[1])) {
                    if (i == 0) {
                        sizes.put(480, size);
                    } else if (i == 1) {
                        sizes.put(720, size);
                    } else {
                        sizes.put(1080, size);
                    }
                } else {
                    // A rejected 480 size is still stored, so callers always find a 480 entry;
                    // rejected 720 and 1080 sizes are left out, and only their labels go into
                    // keyWords.
                    if (i == 0) {
                        sizes.put(480, size);
                        keyWords.append("480_");
                    } else if (i == 1) {
                        keyWords.append("720_");
                    } else {
                        keyWords.append("1080");
                    }
                }
            } else {
                // Without the capability API only 480 and 720 are produced, each side rounded up
                // to a multiple of 16: 853 has remainder 5, so it becomes 853 + 11 = 864, giving
                // 864x480.
                if (i != 2) {
                    if (_w % 16 != 0) {
                        _w += (16 - _w % 16);
                    }

                    if (_h % 16 != 0) {
                        _h += (16 - _h % 16);
                    }
                    size[0] = _w;
                    size[1] = _h;
                    if (i == 0) {
                        sizes.put(480, size);
                    } else {
                        sizes.put(720, size);
                    }
                }
            }
        }
        return sizes;
    }

    /**
     * Deletes the direct children of the extract directory, where extractAudioFromVideo writes its
     * files. listFiles gives null when the directory is missing or unreadable, and then nothing
     * happens. File.delete removes a directory only when it is empty. Emptying the directory also
     * restarts the numbering that extractAudioFromVideo derives from the file count.
     */
    public static void clearCache(Context context) {
        File cacheFile = StoragePaths.getExtractDir(context);
        File[] files = cacheFile.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 将halfBitmap的左半部分绘制到originBitmap的右半部分
     */
    public static Bitmap drawBitmapRightHalf(Bitmap originBitmap, Bitmap halfBitmap) {
        // Draws onto originBitmap itself, so that bitmap must be mutable for the Canvas, and the
        // same instance is returned.
        Canvas canvas = new Canvas(originBitmap);
        // The source rectangle is the left half of originBitmap's bounds, applied to halfBitmap's
        // pixels. The destination is the strip from halfBitmap's mid-width to its full width. With
        // both bitmaps at 1000x500, the source (0,0,500,500) lands at (500,0,1000,500), the right
        // half of originBitmap; with different sizes the chosen part is stretched to fit.
        Rect rect = new Rect(canvas.getClipBounds());
        rect.right = (int) (rect.right / 2.0f);
        RectF rectF = new RectF();
        rectF.left = halfBitmap.getWidth() / 2.0f;
        rectF.right = halfBitmap.getWidth();
        rectF.top = 0;
        rectF.bottom = halfBitmap.getHeight();
        canvas.drawBitmap(halfBitmap, rect, rectF, null);
        return originBitmap;
    }

    /**
     * Video properties filled by getVideoInfo: the pixel size as the retriever reports it and the
     * rotation in degrees, kept apart rather than applied to width and height. The fields have
     * package access, so MediaUtil sets mPath directly; mPath and mFrameRate have no setters.
     */
    public static class VideoInfo implements Parcelable {
        String mPath;
        int mWidth = 0;
        int mHeight = 0;
        int mDegree;
        int mFrameRate;

        public int getDegree() {
            return mDegree;
        }

        public void setDegree(int mDegree) {
            this.mDegree = mDegree;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setHeight(int mHeight) {
            this.mHeight = mHeight;
        }

        public String getPath() {
            return mPath;
        }

        public int getWidth() {
            return mWidth;
        }

        public void setWidth(int mWidth) {
            this.mWidth = mWidth;
        }

        @Override
        public String toString() {
            return "EditInfo{" +
                    "mPath='" + mPath + '\'' +
                    ", mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mDegree=" + mDegree +
                    ", mFrameRate=" + mFrameRate +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mPath);
            dest.writeInt(this.mWidth);
            dest.writeInt(this.mHeight);
            dest.writeInt(this.mDegree);
            dest.writeInt(this.mFrameRate);
        }

        public VideoInfo() {
        }

        protected VideoInfo(Parcel in) {
            this.mPath = in.readString();
            this.mWidth = in.readInt();
            this.mHeight = in.readInt();
            this.mDegree = in.readInt();
            this.mFrameRate = in.readInt();
        }

        /**
         * Android looks up this public static CREATOR by name to rebuild a VideoInfo from a Parcel
         * and to make typed arrays.
         */
        public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
            @Override
            public VideoInfo createFromParcel(Parcel source) {
                return new VideoInfo(source);
            }

            @Override
            public VideoInfo[] newArray(int size) {
                return new VideoInfo[size];
            }
        };
    }

    public static class AudioInfo implements Parcelable {

        /**
         * Defaults are 0, 0 and an empty MIME type until the fields are set.
         */
        public long duration = 0;
        public int channelCount = 0;
        public String mimeType = "";

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.duration);
            dest.writeInt(this.channelCount);
            dest.writeString(this.mimeType);
        }

        public AudioInfo() {
        }

        protected AudioInfo(Parcel in) {
            this.duration = in.readLong();
            this.channelCount = in.readInt();
            this.mimeType = in.readString();
        }

        public static final Parcelable.Creator<AudioInfo> CREATOR = new Parcelable.Creator<AudioInfo>() {
            @Override
            public AudioInfo createFromParcel(Parcel source) {
                return new AudioInfo(source);
            }

            @Override
            public AudioInfo[] newArray(int size) {
                return new AudioInfo[size];
            }
        };
    }

    /**
     * The extractor and the starting file number are set up at call time, but tracks are read only
     * on subscription, on the io scheduler. The Observable emits one list with the path of each
     * audio file written, or an empty list when the source has no audio track. The extractor is
     * released when the stream completes, fails or is disposed.
     */
    public static Observable<List<String>> extractAudioFromVideo(Context context, Uri uri) {
        MediaExtractor extractor = new MediaExtractor();
        File cacheFile = StoragePaths.getExtractDir(context);
        // Holds the number of files already in the extract directory, in a one-element array so
        // the lambdas can read it. New files are numbered after it: with 3 files present, the
        // first audio track goes to Extract_4.mp3 and the second to Extract_5.mp3.
        int[] lastTrackIndex = new int[]{0};
        File[] childFiles = cacheFile.listFiles();
        if (childFiles != null) {
            lastTrackIndex[0] = childFiles.length;
        }
        return Observable.just(uri)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(source -> {
                    // Finds every track whose MIME type starts with "audio". Each one is paired
                    // with its output number, counting from 1 above the existing files, and with
                    // its track index in the container.
                    extractor.setDataSource(context, source, null);
                    int trackCount = extractor.getTrackCount();
                    List<Pair<Integer, Integer>> audioTrackList = new ArrayList<>();
                    int audioIndex = 1;
                    for (int i = 0; i < trackCount; i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime != null && mime.startsWith("audio")) {
                            String trackMessage = "extractMusicFromVideo: " + i;
                            audioTrackList.add(new Pair<>(audioIndex + lastTrackIndex[0], i));
                            audioIndex++;
                        }
                    }
                    return Observable.fromIterable(audioTrackList);
                }).concatMap(fileAndTrack -> {
                    int trackIndex = fileAndTrack.second;
                    extractor.selectTrack(trackIndex);
                    String extractPath = cacheFile.getAbsolutePath() + "/Extract_" + fileAndTrack.first + ".mp3";
                    // Every sample is read into this buffer, sized from the track's maximum input
                    // size when the format gives one, so a sample must fit in it.
                    MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
                    ByteBuffer byteBuffer = ByteBuffer.allocate(trackFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                            ? Math.max(2048, trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)) : 2048);
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // The muxer copies the compressed samples unchanged into an MPEG-4 container
                    // at extractPath, using the extractor's own track format, with no decoding.
                    // release runs in finally even when writing fails, and the exception then
                    // reaches the subscriber.
                    MediaMuxer mMuxer = new MediaMuxer(extractPath,
                            MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    try {
                        int audioIndex = mMuxer.addTrack(trackFormat);
                        mMuxer.start();
                        int chunkSize;
                        // readSampleData returns -1 at the end of the selected track, which ends
                        // the loop. Each sample keeps its timestamp and flags, such as the sync
                        // flag, and advance moves to the next sample.
                        while ((chunkSize = extractor.readSampleData(byteBuffer, 0)) > 0) {
                            bufferInfo.size = chunkSize;
                            bufferInfo.offset = 0;
                            bufferInfo.presentationTimeUs = extractor.getSampleTime();
                            bufferInfo.flags = extractor.getSampleFlags();
                            mMuxer.writeSampleData(audioIndex, byteBuffer, bufferInfo);
                            extractor.advance();
                        }
                        String extractMessage = "extractMusicFromVideo: " + extractPath;
                        mMuxer.stop();
                    } finally {
                        mMuxer.release();
                    }
                    // Unselecting stops this track's samples from being returned while the next
                    // pair's track is read.
                    extractor.unselectTrack(trackIndex);
                    return Observable.just(extractPath);
                }).toList()
                .toObservable()
                .doFinally(extractor::release);
    }

    /***
     * 失败返回null
     */
    public static Bitmap decodeBitmap(String path) {
        // Returns null when BitmapUtils.getImageSize gives no size, or when decoding throws
        // anything, OutOfMemoryError included.
        Point point = BitmapUtils.getImageSize(path);
        if (null == point) {
            return null;
        }
        int w = point.x;
        int h = point.y;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        option.inJustDecodeBounds = false;
        option.inScaled = true;
        // The image's diagonal is used as the source density. A target density is set only when
        // the diagonal exceeds MediaFileInfo.MAX_SIDE_LIMIT, and BitmapFactory then scales both
        // sides by target / source. A 4000x3000 image has a diagonal of 5000; scaleSize divides
        // each side by 5000 / limit, so the target diagonal comes out near the limit and the
        // decoded image is capped there.
        int density = (int) (Math.sqrt(w * w + h * h));
        option.inDensity = density;

        if (density > MediaFileInfo.MAX_SIDE_LIMIT) {
            int[] size = new int[2];
            scaleSize(w, h, size, density, MediaFileInfo.MAX_SIDE_LIMIT);
            option.inTargetDensity = (int) (Math.sqrt(size[0] * size[0] + size[1] * size[1]));
        }
        try {
            return BitmapFactory.decodeFile(path, option);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * @param origin_width  图片的宽
     * @param origin_height 图片的高
     * @param degree        旋转角度
     */
    public static Bitmap decodeRotatedBitmap(String path, float origin_width, float origin_height, int degree) {
        Bitmap bitmap;

        // Records the requested size and rotation in the Crashlytics log so that they accompany a
        // later crash report.
        FirebaseCrashlytics.getInstance().log("原图宽：" + origin_width + "， 高：" + origin_height + "， 角度：" + degree);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        option.inJustDecodeBounds = false;
        option.inScaled = true;

        // Uses the same density scaling as decodeBitmap, but the target size comes from
        // computeScaledAlignedSize, so it is also rounded to the codec alignment. The scaled size
        // then replaces origin_width and origin_height for the encoder check below.
        int density = (int) (Math.sqrt(origin_width * origin_width + origin_height * origin_height));
        option.inDensity = density;

        if (density > MediaFileInfo.MAX_SIDE_LIMIT) {
            int[] size = new int[2];
            computeScaledAlignedSize((int) origin_width, (int) origin_height, size, density,
                    MediaFileInfo.MAX_SIDE_LIMIT);
            option.inTargetDensity = (int) (Math.sqrt(size[0] * size[0] + size[1] * size[1]));

            origin_width = size[0];
            origin_height = size[1];
        }

        // If the encoder still rejects the size, getAlignedSize supplies another one, possibly its
        // 480-based size, and the target density is recomputed from it. This also runs when no
        // scaling was needed, so a small image whose size the encoder rejects is rescaled here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!isEncoderSizeSupported((int) origin_width, (int) origin_height)) {
                int[] size = new int[2];
                getAlignedSize((int) origin_width, (int) origin_height, size);
                option.inTargetDensity = (int) (Math.sqrt(size[0] * size[0] + size[1] * size[1]));
            }
        }

        option.inMutable = true;
        try {
            bitmap = BitmapFactory.decodeFile(path, option);
            // Rotation is applied to the decoded pixels: a 90-degree turn of a 1080x1920 bitmap
            // gives 1920x1080. The decoded bitmap is recycled only when createBitmap returned a
            // different object, since createBitmap can hand back its input. A null from decodeFile
            // is returned as is, while any Throwable returns BitmapUtils.getDefaultBitmap instead.
            if (degree != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Bitmap rd = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                if (bitmap.hashCode() != rd.hashCode()) {
                    bitmap.recycle();
                }
                bitmap = rd;
            }
        } catch (Throwable e) {
            return BitmapUtils.getDefaultBitmap();
        }
        return bitmap;
    }


    /**
     * Reads the first four bytes as a big-endian 32-bit value. Masking each byte with 0xFF keeps
     * negative bytes from sign-extending: 00 00 03 E8 gives 1000, and a first byte of 0x80 or more
     * gives a negative int.
     */
    private static int readInt32(byte[] b) {
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | ((b[3] & 0xFF));
    }

    /**
     * Reads all eight bytes as a big-endian 64-bit value. The masks are longs so that shifts past
     * 31 bits keep their bits, as an int mask would not.
     */
    private static long readInt64(byte[] b) {
        return ((b[0] & 0xFFL) << 56) | ((b[1] & 0xFFL) << 48) | ((b[2] & 0xFFL) << 40) | ((b[3] & 0xFFL) << 32) |
                ((b[4] & 0xFFL) << 24) | ((b[5] & 0xFFL) << 16) | ((b[6] & 0xFFL) << 8) | ((b[7] & 0xFFL));
    }

    /**
     * Reads an mvhd box's body from its 4-byte version and flags, skipping the creation and
     * modification times. They and the duration are 32-bit in version 0 and 64-bit in version 1;
     * the timescale is always 32-bit. The duration is counted in timescale units: time 12500 with
     * timeScale 1000 gives 12.5 seconds.
     */
    private static float readMvhdSeconds(InputStream in, byte[] bytes) throws IOException {
        // The version is the first byte of the 4-byte version-and-flags field.
        in.read(bytes, 0, 4);
        boolean version1 = bytes[0] == 1;
        in.skip(version1 ? 16 : 8);
        in.read(bytes, 0, 4);
        int timeScale = readInt32(bytes);
        long time;
        if (version1) {
            in.read(bytes, 0, 8);
            time = readInt64(bytes);
        } else {
            in.read(bytes, 0, 4);
            time = readInt32(bytes);
        }
        // The division is done in float, so a timeScale of 0 yields Infinity, or NaN when time is
        // also 0, rather than throwing.
        return (float) time / timeScale;
    }

    /**
     * 获取mp4文件总时长
     *
     * @return 返回单位秒 , 单位s
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static float getMp4DurationSeconds(String fileName) {
        FileInputStream fin = null;
        float duration;
        byte[] bytes = new byte[8];
        try {
            fin = new FileInputStream(fileName);
            while (fin.read(bytes) != -1) {
                // The type sits in bytes 4 to 7 of the header. A size of 1 means a 64-bit size
                // follows; it is skipped so that the next read lands on moov's first child.
                if (bytes[4] == 'm' && bytes[5] == 'o' && bytes[6] == 'o' && bytes[7] == 'v') {
                    if (readInt32(bytes) == 1) {
                        fin.skip(8);
                    }
                    while (fin.read(bytes) != -1) {
                        if (bytes[4] == 'm' && bytes[5] == 'v' && bytes[6] == 'h' && bytes[7] == 'd') {
                            if (readInt32(bytes) == 1) {
                                fin.skip(8);
                            }
                            duration = readMvhdSeconds(fin, bytes);
                            fin.skip(80);
                            return duration;
                        } else {
                            // Other children of moov are skipped by their size minus the 8 header
                            // bytes already read.
                            fin.skip(readInt32(bytes) - 8L);
                        }
                    }
                    break;
                } else {
                    // For boxes other than moov, a size of 1 means the real size is in the next 8
                    // bytes; after reading them, 16 header bytes are consumed and the size minus
                    // 16 remain. Any other size below 8, such as 0 for a box running to the end of
                    // the file, skips just 8 bytes. Otherwise a 32-byte ftyp box, for example,
                    // skips 24 bytes, and the next read is the following header.
                    long skip = readInt32(bytes);
                    if (skip < 8) {
                        if (skip == 1) {
                            fin.read(bytes);
                            skip = readInt64(bytes);
                            fin.skip(skip - 16);
                        } else {
                            fin.skip(8);
                        }
                    } else {
                        fin.skip(skip - 8);
                    }
                }
            }
            // This point is reached only when the walk ends without a duration; the log shows
            // zeros and 0 is returned.
            duration = 0;
            long time = 0;
            int timeScale = 0;
            DebugLog.warn("MYJ ", "time--> " + duration + " duration--> " + time + " timeScale---> " + timeScale);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fin) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getMp4DurationMs(Context context, Uri uri) {
        InputStream inputStream = null;
        float duration;
        byte[] bytes = new byte[8];
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            while (inputStream.read(bytes) != -1) {
                if (bytes[4] == 'm' && bytes[5] == 'o' && bytes[6] == 'o' && bytes[7] == 'v') {
                    if (readInt32(bytes) == 1) {
                        inputStream.skip(8);
                    }
                    while (inputStream.read(bytes) != -1) {
                        if (bytes[4] == 'm' && bytes[5] == 'v' && bytes[6] == 'h' && bytes[7] == 'd') {
                            if (readInt32(bytes) == 1) {
                                inputStream.skip(8);
                            }
                            duration = readMvhdSeconds(inputStream, bytes);
                            inputStream.skip(80);
                            return (int) (duration * 1000);
                        } else {
                            inputStream.skip(readInt32(bytes) - 8L);
                        }
                    }
                    break;
                } else {
                    long skip = readInt32(bytes);
                    if (skip < 8) {
                        if (skip == 1) {
                            inputStream.read(bytes);
                            skip = readInt64(bytes);
                            inputStream.skip(skip - 16);
                        } else {
                            inputStream.skip(8);
                        }
                    } else {
                        inputStream.skip(skip - 8);
                    }
                }
            }
            duration = 0;
            long time = 0;
            int timeScale = 0;
            DebugLog.warn("MYJ ", "time--> " + duration + " duration--> " + time + " timeScale---> " + timeScale);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Shrinks width and height by maxSide / scaleSide, rounding half up. When maxSide is not above
     * scaleSide it returns without writing dstValue, so the caller's array keeps its old contents.
     * With 4000x3000, maxSide 5000 and scaleSide 2500, the ratio is 2 and the result is 2000x1500;
     * below Lollipop each side is then rounded up to a multiple of 16, so 1500 becomes 1504.
     */
    public static void scaleSize(int width, int height, int[] dstValue, int maxSide, int scaleSide) {
        if (maxSide <= scaleSide) {
            return;
        }
        float ratio = maxSide * 1.0f / scaleSide;
        width = (int) Math.floor(width / ratio + 0.5);
        height = (int) Math.floor(height / ratio + 0.5);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dstValue[0] = width;
            dstValue[1] = height;
        } else {
            if (width % 16 != 0) {
                width = width + (16 - width % 16);
            }
            if (height % 16 != 0) {
                height = height + (16 - height % 16);
            }
            dstValue[0] = width;
            dstValue[1] = height;
        }

    }

    /**
     * Gets the duration in milliseconds from MediaMetadataRetriever with the application context;
     * returns 0 on failure.
     */
    public static int getDurationFromUri(Uri uri) {
        return retrieveDurationFromUri(WowApplication.getApplication(), uri);
    }

    /**
     * Path form of the same lookup; returns 0 for a null path or on failure.
     */
    public static int getDurationFromPath(String path) {
        return retrieveDurationFromPath(path);
    }

    /**
     * Looks up the audio MediaStore row whose DATA column equals path ("is ?" compares like "=").
     * Its display name becomes a title by dropping the extension and anything from the first "__":
     * "song__123.mp3" gives "song". When several rows match, the loop keeps the last one in
     * TITLE_KEY descending order. A display name with no '.' makes substring throw. Returns "" for
     * a null path or a null resolver.
     */
    public static String getDisplayNameFromMediaStore(Context context, String path) {
        String ret = "";
        if (path == null || context.getContentResolver() == null) {
            return ret;
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DISPLAY_NAME},
                MediaStore.Audio.Media.DATA + " is ?",
                new String[]{path},
                MediaStore.Audio.Media.TITLE_KEY + " DESC");
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String displayName = cursor.getString(0);
                    ret = displayName.substring(0, displayName.lastIndexOf(".")).split("__")[0];
                } while (cursor.moveToNext());
            } else {
                // With no matching row, the name comes from the part of the path after
                // StoragePaths.getAudioDirPath(), and split treats that directory as a regular
                // expression. If the path does not contain the directory, names has one element
                // and names[1] throws ArrayIndexOutOfBoundsException, which getDisplayName turns
                // into its path-based name.
                String[] names = path.split(StoragePaths.getAudioDirPath());
                if (names[1] != null) {
                    ret = names[1].substring(0, names[1].lastIndexOf(".")).split("__")[0];
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * METADATA_KEY_DURATION is a millisecond string. A null value or a bad number makes parseInt
     * throw, which is caught, leaving 0. The retriever is released in every case, and the
     * IOException that release declares is ignored.
     */
    public static int retrieveDurationFromUri(Context context, Uri uri) {
        if (uri == null) return 0;

        int duration = 0;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(context, uri);

            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.parseInt(time);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }

        return duration;
    }

    public static int retrieveDurationFromPath(String path) {
        if (path == null) return 0;

        int duration = 0;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(path);

            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            duration = Integer.parseInt(time);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }

        return duration;
    }

    /**
     * 使用MediaMetadataRetriever获取视频信息
     *
     * @param path 路径
     */
    public static VideoInfo getVideoInfo(String path) {
        // mPath is set in every case. The three values are parsed in order, and the first one that
        // is missing or not numeric stops the rest: if height is absent, width is kept while
        // height and degree stay 0. Width and height are not swapped for the rotation.
        VideoInfo info = new VideoInfo();
        info.mPath = path;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(path);

            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String degreeStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            info.setWidth(Integer.parseInt(widthStr));
            info.setHeight(Integer.parseInt(heightStr));
            info.setDegree(Integer.parseInt(degreeStr));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }

        return info;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void getAlignedSize(int width, int height, int[] dstValue) {
        MediaCodec encoder = null;
        MediaCodec decoder = null;
        int _w = width;
        int _h = height;
        int widthAlignment = 16;
        int heightAlignment = 16;
        try {
            encoder = MediaCodec.createEncoderByType("video/avc");

            decoder = MediaCodec.createDecoderByType("video/avc");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int enWidthAlignment = encoder.getCodecInfo()
                        .getCapabilitiesForType("video/avc")
                        .getVideoCapabilities()
                        .getWidthAlignment();

                int enHeightAlignment = encoder.getCodecInfo()
                        .getCapabilitiesForType("video/avc")
                        .getVideoCapabilities()
                        .getHeightAlignment();

                int deWidthAlignment = decoder.getCodecInfo()
                        .getCapabilitiesForType("video/avc")
                        .getVideoCapabilities()
                        .getWidthAlignment();
                int deHeightAlignment = decoder.getCodecInfo()
                        .getCapabilitiesForType("video/avc")
                        .getVideoCapabilities()
                        .getHeightAlignment();
                // With an encoder alignment of 2 and a decoder alignment of 16 the lcm is 16, so a
                // width of 1918 (remainder 14) becomes 1920.
                widthAlignment = MediaUtil.lcm(enWidthAlignment, deWidthAlignment);
                heightAlignment = MediaUtil.lcm(enHeightAlignment, deHeightAlignment);

                if (_w % widthAlignment != 0) {
                    _w = _w + (widthAlignment - _w % widthAlignment);
                }
                if (_h % heightAlignment != 0) {
                    _h = _h + (heightAlignment - _h % heightAlignment);
                }
                if (isEncoderSizeSupported(_w, _h)) {
                    dstValue[0] = _w;
                    dstValue[1] = _h;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (encoder != null) {
                encoder.release();
            }
            if (decoder != null) {
                decoder.release();
            }
        }
        // Fall back to a 480-based size aligned to the codec alignments
        _w = 480;
        if (width >= height) {
            _w = Math.round((float) (width * 480) / height);
            _h = 480;
        } else {
            _h = Math.round((float) (height * 480) / width);
        }
        if (_w % widthAlignment != 0) {
            _w = _w + (widthAlignment - _w % widthAlignment);
        }
        if (_h % heightAlignment != 0) {
            _h = _h + (heightAlignment - _h % heightAlignment);
        }
        dstValue[0] = _w;
        dstValue[1] = _h;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void alignSize(int width, int height, int[] dstValue) {
        if (dstValue == null || dstValue.length < 2) {
            throw new RuntimeException("value数组长度要大于等于2");
        }
        MediaCodec encoder = null;
        MediaCodec decoder = null;
        int _w = width;
        int _h = height;
        if (isSizeSupported(width, height)) {
            dstValue[0] = width;
            dstValue[1] = height;
            return;
        }
        int widthAlignment = 16;
        int heightAlignment = 16;
        try {
            encoder = MediaCodec.createEncoderByType("video/avc");
            decoder = MediaCodec.createDecoderByType("video/avc");
            if (encoder.getCodecInfo() != null && decoder.getCodecInfo() != null) {
                int enWidthAlignment = encoder.getCodecInfo()
                        .getCapabilitiesForType("video/avc")
                        .getVideoCapabilities()
                        .getWidthAlignment();

                int enHeightAlignment = encoder.getCodecInfo()
                        .getCapabilitiesForType("video/avc")
                        .getVideoCapabilities()
                        .getHeightAlignment();

                int deWidthAlignment = decoder.getCodecInfo()
                        .getCapabilitiesForType("video/avc")
                        .getVideoCapabilities()
                        .getWidthAlignment();
                int deHeightAlignment = decoder.getCodecInfo()
                        .getCapabilitiesForType("video/avc")
                        .getVideoCapabilities()
                        .getHeightAlignment();
                widthAlignment = MediaUtil.lcm(enWidthAlignment, deWidthAlignment);
                heightAlignment = MediaUtil.lcm(enHeightAlignment, deHeightAlignment);
            }

            if (_w % widthAlignment != 0) {
                _w = _w + (widthAlignment - _w % widthAlignment);
            }
            if (_h % heightAlignment != 0) {
                _h = _h + (heightAlignment - _h % heightAlignment);
            }
            dstValue[0] = _w;
            dstValue[1] = _h;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the rounding starts again from the original size, since _w may already
            // hold a partial result. It uses whatever alignment had been reached, which is 16 by
            // default.
            _w = width;
            _h = height;
            if (_w % widthAlignment != 0) {
                _w = _w + (widthAlignment - _w % widthAlignment);
            }
            if (_h % heightAlignment != 0) {
                _h = _h + (heightAlignment - _h % heightAlignment);
            }
            dstValue[0] = _w;
            dstValue[1] = _h;
        } finally {
            if (encoder != null) {
                encoder.release();
            }
            if (decoder != null) {
                decoder.release();
            }
        }
    }

    /**
     * 计算长宽，兼容Android 4.4和5.0以上版本
     */
    public static void computeScaledAlignedSize(int width, int height, int[] dstValue, int maxSide, int scaleSide) {
        // Unlike scaleSize, it always writes dstValue, using the original size when maxSide is not
        // above scaleSide. Otherwise the size is divided by maxSide / scaleSide and rounded half
        // up. On Lollipop it is then aligned by alignSize and, if the encoder still rejects it,
        // replaced by getAlignedSize's result; older releases round each side up to a multiple of
        // 16.
        if (maxSide > scaleSide) {
            float ratio = maxSide * 1.0f / scaleSide;
            height = (int) Math.floor(height / ratio + 0.5);
            width = (int) Math.floor(width / ratio + 0.5);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alignSize(width, height, dstValue);
                width = dstValue[0];
                height = dstValue[1];
                if (!isEncoderSizeSupported(width, height)) {
                    getAlignedSize(width, height, dstValue);
                    width = dstValue[0];
                    height = dstValue[1];
                }
            } else {
                if (width % 16 != 0) {
                    width += (16 - width % 16);
                }
                if (height % 16 != 0) {
                    height += (16 - height % 16);
                }
            }
        }
        dstValue[0] = width;
        dstValue[1] = height;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isSizeSupported(int width, int height) {
        boolean result = true;
        MediaCodec encoder = null;
        MediaCodec decoder = null;
        try {
            encoder = MediaCodec.createEncoderByType("video/avc");
            boolean encodeSupported = encoder.getCodecInfo()
                    .getCapabilitiesForType("video/avc")
                    .getVideoCapabilities()
                    .areSizeAndRateSupported(width, height, 30);

            decoder = MediaCodec.createDecoderByType("video/avc");
            boolean decodeSupported = decoder.getCodecInfo()
                    .getCapabilitiesForType("video/avc")
                    .getVideoCapabilities()
                    .areSizeAndRateSupported(width, height, 30);

            result = encodeSupported && decodeSupported;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (encoder != null) {
                encoder.release();
            }
            if (decoder != null) {
                decoder.release();
            }
        }
        return result;
    }

    /**
     * 检查尺寸是否支持
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isEncoderSizeSupported(int width, int height) {
        boolean support = true;
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createEncoderByType("video/avc");
            support = codec.getCodecInfo().getCapabilitiesForType("video/avc")
                    .getVideoCapabilities().areSizeAndRateSupported(width, height, 30);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError noSuchMethodError) {
            noSuchMethodError.printStackTrace();
        } finally {
            if (codec != null) {
                codec.release();
            }
        }

        return support;
    }

    /**
     * 判断视频是否是一个有效的视频文件
     *
     * @return true  可以安全使用的视频
     */
    public static boolean isValidVideo(String videoPath) {
        // A video counts as valid when the file exists and the retriever reports a positive
        // duration. A zero from any retrieval failure makes it invalid.
        boolean result = false;
        if (FileUtils2.isFileExists(videoPath)) {
            if (retrieveDurationFromPath(videoPath) > 0) {
                result = true;
            }
        }
        return result;
    }
}
