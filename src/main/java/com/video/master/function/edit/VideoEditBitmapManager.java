/*
 * Holds a process-wide LRU bitmap cache keyed by path and capped at a tenth of the maximum heap,
 * so a 256 MB heap allows about 25.6 MB. put keeps the first bitmap stored for a path.
 * putReturnRemoves returns the bitmaps it evicted, or an empty list when the path is already
 * cached. The editor's onDestroy calls clear.
 */
package com.video.master.function.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.magic.loader.BitmapLruCache;

import java.util.ArrayList;

public enum VideoEditBitmapManager {

    Instance;

    private BitmapLruCache cache;
    private Context appContext;

    VideoEditBitmapManager() {
        init();
    }

    private void init() {
        appContext = WowApplication.getApplication();
        long availableMemory = Runtime.getRuntime().maxMemory();
        long MAX_SIZE_BYTES = availableMemory / 10;// 1/10的内存
        cache = new BitmapLruCache(MAX_SIZE_BYTES);
    }

    /*释放内存*/
    public void clear() {
        cache.evictAll();
    }

    /*获取资源*/
    public Bitmap get(String path) {
        return cache.get(path);
    }

    /*压栈图片*/
    public void put(String path, Bitmap mBitmpa) {

        if ( get(path) !=null ) return;

        cache.put(path, mBitmpa);
    }

    /*压栈图片*/
    public ArrayList<Bitmap> putReturnRemoves(String path, Bitmap mBitmpa) {
        if ( get(path) !=null ) {
            return new ArrayList<>();
        }
        return cache.putAndTrim(path, mBitmpa);
    }


    /*移除图片*/
    public void remove(String path) {
        if (get(path) != null)
            cache.remove(path);
    }

    /*移除所有图片*/
    public void removeAll() {
        for (String path : cache.keys()) {
            cache.remove(path);
        }
    }

    /**
     * Asks the cache whether adding this many bytes would bring it near its cap.
     */
    public boolean isOverIfPut(long byteCount) {
        return cache.isNearFull(byteCount);
    }
}
