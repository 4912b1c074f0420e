package com.video.master.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.video.master.application.WowApplication;
import com.video.master.function.home.ThumbnailBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shrinks picked photos for the templates: each is decoded at most MAX_SIDE pixels on its longer
 * side and saved as a JPEG in the app's cache, in the order picked. The result is the list of
 * new paths, or null when a photo could not be read or written.
 */
public class PhotoCompressor {
    private static final int MAX_SIDE = 1280;
    private final ArrayList<String> photoList = new ArrayList<>();

    private PhotoCompressor(List<String> paths) {
        photoList.addAll(paths);
    }

    public static PhotoCompressor fromThumbnails(List<ThumbnailBean> thumbnails) {
        List<String> paths = new ArrayList<>();
        for (ThumbnailBean thumbnail : thumbnails) {
            if (thumbnail != null) {
                paths.add(thumbnail.getPath());
            }
        }
        return new PhotoCompressor(paths);
    }

    /** The original paths, in the order picked. */
    public ArrayList<String> getPhotoList() {
        return photoList;
    }

    /** Compresses on a worker thread; the list of new paths (or null) arrives on the main thread. */
    public LiveData<ArrayList<String>> compressAsync() {
        MutableLiveData<ArrayList<String>> result = new MutableLiveData<>();
        new Thread(() -> result.postValue(compress())).start();
        return result;
    }

    private ArrayList<String> compress() {
        File dir = new File(WowApplication.getApplication().getCacheDir(), "compressed");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < photoList.size(); i++) {
            String path = photoList.get(i);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            File target = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } catch (IOException e) {
                return null;
            } finally {
                bitmap.recycle();
            }
            out.add(target.getAbsolutePath());
        }
        return out;
    }
}
