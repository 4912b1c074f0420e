/*
 * Decodes a set of magic-pen frame PNGs into MagicEffectManager's bitmap cache ahead of use,
 * without parsing any JSON or posting an effect. The first list holds the frame names and the
 * first element of the second list is the folder path. Each name not yet cached under paintKey +
 * name is decoded with the same 720-dpi-to-screen scaling that MagicLoadTask uses. The result is 0
 * on success and -1 on the first decode failure or exception; -1 shows a "load fail" toast, and
 * the loading view, if any, is reset in both cases.
 */
package com.video.master.function.edit.magic.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.magic.MagicEffectManager;
import com.video.master.function.edit.magic.MagicGifBean;
import com.video.master.function.edit.text.view.LoadingView;

import java.io.File;
import java.util.ArrayList;

public class PreloadMagicTask extends AsyncTask<ArrayList<String>, Void, Integer> {
    private ViewGroup container;
    private Context context;
    private LoadingView.RetryListener loadingListener;
    private MagicGifBean magicBean;

    public PreloadMagicTask(@Nullable ViewGroup container, @Nullable LoadingView.RetryListener loadingRetryListener, MagicGifBean magicBean) {
        this.container = container;
        this.context = WowApplication.getApplication();
        this.loadingListener = loadingRetryListener;
        this.magicBean = magicBean;
    }

    @Override
    protected Integer doInBackground(ArrayList<String>[] arrayLists) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inDensity = 720;
        options.inTargetDensity = metrics.densityDpi;
        options.inScreenDensity = metrics.densityDpi;
        options.inScaled = true;
        // A null name list counts as success and loads nothing.
        if(arrayLists[0] == null) return 0;
        for (int i = 0; i < arrayLists[0].size(); i++) {

            Bitmap cachedBitmap = MagicEffectManager.getInstance().getCachedBitmap(magicBean.getPaintKey() + arrayLists[0].get(i));
            try {
                if(cachedBitmap == null) {
                    // Each file is read from <folder>/<name>.png. Frames cached before a failure
                    // stay in the cache.
                    Bitmap bitmap = BitmapFactory.decodeFile(arrayLists[1].get(0) + File.separator + arrayLists[0].get(i) + ".png", options);
                    if (bitmap == null) return -1;
                    MagicEffectManager.getInstance().cacheBitmap(magicBean.getPaintKey() + arrayLists[0].get(i), bitmap);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The Integer result is unboxed in this comparison; doInBackground only ever returns 0 or
        // -1.
        if(integer == -1) {
            Toast.makeText(context, "MagicPen load fail", Toast.LENGTH_SHORT).show();
        }
        if (container != null) {
            LoadingView.getInstance(WowApplication.getApplication()).reset();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (container != null) {
            LoadingView.getInstance(context).show(container, loadingListener);
        }
    }
}
