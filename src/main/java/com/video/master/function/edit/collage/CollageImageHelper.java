/*
 * Turns the first picked image into a TextBean. startCollage checks that the file exists, then on
 * an RxJava io thread reads the image size, scales it so the longer side is 469, and compresses
 * the image into a new file. Back on the main thread it finishes the calling activity and, when a
 * bean was built, posts it in a CollageResult event through EventBusHelper. A failure at any step
 * finishes the activity without posting.
 */
package com.video.master.function.edit.collage;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.utils.BitmapUtils;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.luban.ImageCompressor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class CollageImageHelper {

    /**
     * Every bean built here has resource and name "collage" plus the given display size.
     */
    private static TextBean createTextBean(String path, int w, int h) {
        TextBean paster = new TextBean();
        paster.setWidth(w);
        paster.setHeight(h);
        paster.setFilePath(path);
        paster.setResource("collage");
        paster.setName("collage");
        return paster;
    }

    public static File compressImage(String path) throws Throwable {
        ImageCompressor.Builder builder = ImageCompressor.with(WowApplication.getApplication());
        builder.load(path);
        builder.setQuality(100);
        // Empty paths and .gif files (any letter case) are filtered out. If launch returns an
        // empty list, get(0) throws, and createBeanFromPath catches that and returns null.
        builder.setFilter(file -> !TextUtils.isEmpty(file) && !file.toLowerCase().endsWith(".gif"));
        List<File> files = builder.launch();
        return files.get(0);
    }

    private static TextBean createBeanFromPath(String path) {
        Point p = BitmapUtils.getImageSize(path);
        // An unreadable size ends with no bean.
        if (p == null) {
            return null;
        }
        // The longer side becomes 469 and the other is divided by the same ratio, then truncated.
        // Example: 1000x500 gives a ratio of 2.132, so the size becomes 469x234.
        float it = Math.max(p.x, p.y) / 469f;
        if (p.x > p.y) {
            p.x = 469;
            p.y = (int) (p.y / it);
        } else {
            p.y = 469;
            p.x = (int) (p.x / it);
        }
        File file = null;
        try {
            file = compressImage(path);
            if (file == null) {
                return null;
            }
        } catch (Throwable throwable) {
            return null;
        }
        // The size comes from the source image, but the bean points at the compressed file.
        TextBean bean = createTextBean(file.getPath(), p.x, p.y);
        DebugLog.debug("Collage", "生成图片贴图成功:" + file.getPath());
        return bean;
    }

    private static void finishWithResult(WeakReference<Activity> activityWeakReference, @Nullable TextBean bean) {
        // A cleared reference means the activity is gone, so nothing is finished or posted.
        if (activityWeakReference == null || activityWeakReference.get() == null) {
            return;
        }
        // The activity is finished before the event is posted.
        activityWeakReference.get().finish();
        if (bean != null) {
            EventBusHelper.postEvent(new CollageResult(bean));
        }
    }

    public static void startCollage(VideoListFragmentActivity activity, List<ThumbnailBean> clipList) {
        if (clipList.isEmpty()) {
            return;
        }
        // Only the first entry of clipList is used.
        String path = clipList.get(0).getPath();
        if (!FileUtils2.isFileExists(path)) {
            return;
        }
        // The weak reference lets the activity be collected while the io work is still running.
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        // In RxJava 2 a null returned from map becomes an error, so a null bean reaches the error
        // consumer, which finishes the activity without posting.
        io.reactivex.Flowable
                .just(path)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(imgPath -> createBeanFromPath(imgPath))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    DebugLog.debug("Collage", "图片压缩完成");
                    finishWithResult(activityWeakReference, bean);
                }, throwable -> finishWithResult(activityWeakReference, null));
    }

    /**
     * Event that carries the built bean to EventBusHelper subscribers.
     */
    public static class CollageResult {
        @NonNull
        public final TextBean bean;

        public CollageResult(@NonNull TextBean bean) {
            this.bean = bean;
        }
    }
}
