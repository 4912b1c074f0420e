/*
 * Reads an image's pixel size and EXIF rotation from a file path or a content Uri as soon as the
 * object is constructed. jpg gets its size and orientation from EXIF; png gets its size from a
 * bounds-only decode and no rotation; any other type goes on with a size of 0. Both loaders then
 * store the raw size as the original size, scale it through MediaUtil.computeScaledAlignedSize
 * with MAX_SIDE_LIMIT, and swap width and height for a 90 or 270 degree rotation. Every load that
 * runs sets duration to 3000, and the trim values are always 0.
 */
package com.video.master.function.edit.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.video.master.utils.BitmapUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.image.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class MediaFileInfo implements VideoInfo2 {

    /**
     * (int) sqrt(2156800) = 1468, the limit passed to the size scaling.
     */
    public static final int MAX_SIDE_LIMIT =
            (int) Math.sqrt(2.1568E06);

    private int bitRate;

    private int width;

    private int height;
    /**
     * Copies of width and height after scaling and the rotation swap.
     */
    private int scaledWidth;
    private int scaledHeight;

    /**
     * Size as stored in the file, before scaling and before any rotation swap.
     */
    private int originalWidth;

    private int originalHeight;

    private long duration;

    /**
     * Degrees taken from EXIF: 0, 90, 180 or 270; png images always get 0.
     */
    private int rotation;

    private String path;
    private Uri uri;

    private String[] location = {};

    /**
     * Empty until setSubItems replaces the array.
     */
    private MediaFileInfo[] subItems = {};

    public int getScaledHeight() {
        return scaledHeight;
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public int getBitRate() {
        return bitRate;
    }

    public MediaFileInfo[] getSubItems() {
        return subItems;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Trim start and trim end are always 0.
     */
    public int getTrimStart() {
        return 0;
    }

    @Override
    public int getTrimEnd() {
        return 0;
    }

    @Override
    public String[] getLocation() {
        // Always returns an empty array.
        return new String[0];
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Loading runs inside the constructor, so the fields are filled when it returns.
     */
    public MediaFileInfo(String path) {
        this.path = path;
        loadFromPath();
    }

    /**
     * path stays null here, so getPath returns null for objects built from a Uri.
     */
    public MediaFileInfo(Context context, Uri uri) {
        this.uri = uri;
        loadFromUri(context, uri);
    }

    private void loadFromUri(Context context, Uri uri) {
        // Set before the type check, so every Uri-built object gets this duration even when its
        // type is not recognized.
        duration = 3000;
        String ext = FileUtils2.getType(context, uri);
        if ("jpg".equals(ext)) {
            // ExifInterface reads the stream, and try-with-resources closes the stream even when
            // reading fails.
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                ExifInterface exifInterface = new ExifInterface(inputStream);
                // Missing size tags leave the size at 0.
                width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                // A missing orientation tag defaults to 1 and is treated as no rotation.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        rotation = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    // Any other orientation value, such as a mirrored one, writes "no" into the
                    // tag, tries to save it, and the image is treated as unrotated.
                    default:
                        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "no");
                        exifInterface.saveAttributes();
                        rotation = 0;
                        break;
                }
            } catch (IOException e) {
                // A read failure is only printed. The fields keep whatever was read before it, and
                // the scaling below still runs.
                e.printStackTrace();
            }
        } else if ("png".equals(ext)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
            width = options.outWidth;
            height = options.outHeight;
            rotation = 0;
        }

        originalWidth = width;
        originalHeight = height;

        // sizeFactor is the diagonal: 4000x3000 gives 5000.
        int sizeFactor = (int) Math.sqrt(originalWidth * originalWidth
                + originalHeight * originalHeight);
        int[] resultSize = new int[2];
        // The scaled size comes back in resultSize as {width, height}.
        MediaUtil.computeScaledAlignedSize(originalWidth, originalHeight, resultSize,
                sizeFactor, MAX_SIDE_LIMIT);
        width = resultSize[0];
        height = resultSize[1];
        // The swap happens after scaling. The original sizes stay in the file's orientation, while
        // width, height and the scaled pair follow the displayed orientation.
        if (isRotated()) {
            int value = width;
            width = height;
            height = value;
        }
        scaledWidth = width;
        scaledHeight = height;
    }

    public void loadFromPath() {
        // An empty or null path returns before any field is set, leaving duration and every size
        // at 0.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        duration = 3000;
        String ext = ImageUtil.getImageType(new File(path));
        if ("jpg".equals(ext)) {
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        rotation = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    default:
                        // Writes "no" into the orientation tag of the file on disk and saves it,
                        // and the image is then treated as unrotated.
                        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "no");
                        exifInterface.saveAttributes();
                        rotation = 0;
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if ("png".equals(ext)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only decode of the file, as in the Uri branch.
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
            rotation = 0;
        }

        originalWidth = width;
        originalHeight = height;

        int sizeFactor = (int) Math.sqrt(originalWidth * originalWidth
                + originalHeight * originalHeight);
        int[] resultSize = new int[2];
        MediaUtil.computeScaledAlignedSize(originalWidth, originalHeight, resultSize,
                sizeFactor, MAX_SIDE_LIMIT);
        width = resultSize[0];
        height = resultSize[1];
        if (isRotated()) {
            int value = width;
            width = height;
            height = value;
        }
        scaledWidth = width;
        scaledHeight = height;
    }

    /**
     * Only quarter turns change which side is wider; 180 leaves width and height in place.
     */
    public boolean isRotated() {
        return rotation == 90 || rotation == 270;
    }

    public void setSubItems(MediaFileInfo[] subItems) {
        this.subItems = subItems;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Width and Height here are the scaled, rotation-swapped values.
        return "Path:" + path + "\n" + " Location:" + Arrays.toString(location) +
                ", mBitRate:" + bitRate + "\n" +
                " Width:" + width + ", Height:" + height + "\n" +
                " OriginalWidth:" + originalWidth + ", OriginalHeight:" + originalHeight + "\n" +
                " Degrees:" + rotation + ", Duration:" + duration;
    }
}
