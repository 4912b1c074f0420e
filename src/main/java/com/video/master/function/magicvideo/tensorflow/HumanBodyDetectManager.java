/*
 * Drives the portrait step before the magic video screen. A chosen photo is compressed with Luban
 * and checked for exactly one face, then segmented by HumanBodyRecognizer; on success the photo
 * and its saved cut-out go to MagicVideoActivity. It observes the activity's lifecycle and
 * releases the recognizer on ON_DESTROY. Each failure ends in onDetectFailed, which logs a
 * statistics event, shows a toast and posts a PortraitDetectEvent.
 */
package com.video.master.function.magicvideo.tensorflow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.magicvideo.MagicVideoActivity;
import com.video.master.function.magicvideo.entity.MagicVideoConst;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.BitmapUtils;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.luban.Luban;
import com.video.master.utils.luban.OnCompressListener;

import java.io.File;
import java.util.List;

public class HumanBodyDetectManager implements HumanBodyRecognizer.RecognizeCallback,
        LifecycleObserver, OnCompressListener {

    private static final String cacheDir = MagicVideoConst.getMagicDir();

    private HumanBodyRecognizer recognizer;
    /**
     * Static, so the latest mask and landmarks outlive this manager and are shared through the
     * static getters; each success overwrites them.
     */
    private static float[][][] maskData;
    private String imagePath;
    private String resultPath;
    private static List<Point> landmarks;

    private FragmentActivity activity;
    private int magicId;

    private HumanBodyDetectManager(FragmentActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
        activity.getLifecycle().addObserver(this);

        Intent intent = activity.getIntent();
        // The magic id that opened this flow, or 0 when the intent lacks the extra; it is
        // forwarded to MagicVideoActivity on success.
        magicId = intent.getIntExtra("key_click_from_magic_id", 0);

        recognizer = new HumanBodyRecognizer(activity, this);
    }

    public static HumanBodyDetectManager create(FragmentActivity activity,
            String imagePath) {
        return new HumanBodyDetectManager(activity, imagePath);
    }

    public static List<Point> getLandmarks() {
        return landmarks;
    }

    public static float[][][] getMaskData() {
        return maskData;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void OnDestroy() {
        activity.getLifecycle().removeObserver(this);
        // The recognizer and activity are nulled here, and the null checks in onSuccess and
        // onDetectFailed rely on this so that late callbacks skip them.
        recognizer.release();
        recognizer = null;
        activity = null;
    }

    @Override
    public void onSuccess(File imageFile) {
        // Called by the compression step with its output file; a file that cannot be decoded fails
        // with code 0.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (bitmap == null) {
            onDetectFailed(0);
            return;
        }
        RegionDetector.fromBitmap(
                bitmap,
                new RegionDetector.RegionCallback() {
                    @Override
                    public void onResult(int faceCount, RectF r,
                            float numFloat) {
                        // Exactly one face is required: none fails with -100, and more than one
                        // fails with -101.
                        if (faceCount == 0) {
                            onDetectFailed(-100);
                        } else if (faceCount > 1) {
                            onDetectFailed(-101);
                        } else {
                            StatisticsTools.uploadEventFields4("f000_funny_magic_photo_sure", imagePath, "2","1","");
                            resultPath = imageFile.getAbsolutePath();
                            // The recognizer is null once the activity is destroyed, so
                            // segmentation is skipped then.
                            HumanBodyRecognizer current = recognizer;
                            if (current != null) {
                                current.recognizeFromFile(resultPath);
                            }
                        }
                    }
                }).launch();
    }

    @Override
    public void onDetectFailed(int code) {
        StatisticsTools.uploadEventFields4("f000_funny_magic_photo_sure", imagePath, "2","2","");
        FragmentActivity current = activity;
        if (current != null) {
            // The toast goes through runOnUiThread because failures can be reported from worker
            // threads.
            current.runOnUiThread(
                    () -> ToastUtils2.show(current, getNoPortraitTip(code)));
        }
        EventBusHelper.postEvent(new PortraitDetectEvent());
    }

    @StringRes
    private int getNoPortraitTip(int code) {
        // Every code maps to the same message.
        return R.string.no_portrait_detected;
    }

    @Override
    public void onDetectSuccess(float[][][] maskData,
            List<Point> landmarks,
            Bitmap maskBitmap) {
        this.maskData = maskData;
        this.landmarks = landmarks;

        // The cut-out is saved as the magic directory plus the current millis plus "_human.png",
        // so each success writes a new file next to the segmented photo, whose path is resultPath.
        String path = cacheDir + System.currentTimeMillis() + "_human.png";
        BitmapUtils.saveBitmap(maskBitmap, path);
        HumanBodyData data = new HumanBodyData(resultPath, path);
        MagicVideoActivity.start(activity, magicId, data);
        activity.finish();
    }


    public void compressAndDetect(String path) {
        Luban.Builder builder = Luban.with(WowApplication.getApplication());
        builder.load(path);
        // Files below this size threshold (500, in Luban's KB units) are not compressed.
        builder.ignoreBy(500);
        // The filter returns false for empty paths and for .gif files in any letter case, so those
        // are left uncompressed.
        builder.filter(filePath -> {
            //gif 不处理，直接放回
            return !TextUtils.isEmpty(filePath)
                    && !filePath.toLowerCase().endsWith(".gif");
        });
        builder.setCompressListener(this);//添加监听
        builder.launch();//启动异步操作
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onError(Throwable e) {
        // A compression error fails with code 0, like an image that cannot be decoded.
        onDetectFailed(0);
    }
}
