/*
 * Segments a person from a photo with the human segmentation model on a background thread and
 * reports through RecognizeCallback. On success it passes the mask values, the points judged to be
 * body, and a copy of the photo whose alpha comes from the mask. recognize makes the
 * InferenceEngine on first use, before starting the task thread. Failure codes are -4 for an
 * undecodable file, -2 for a null or recycled bitmap, -1 when the engine is not created, and -3
 * for bad output or a task exception.
 */
package com.video.master.function.magicvideo.tensorflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;

import androidx.annotation.WorkerThread;

import com.video.master.facemodel.HumanSegmentationModel;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 人体识别
 */
public class HumanBodyRecognizer {

    private Context context;
    private InferenceEngine model;
    private RecognizeCallback listener;
    private HumanSegmentationModel config;

    public HumanBodyRecognizer(Context context, RecognizeCallback listener) {
        this.context = context;
        this.listener = listener;
        config = new HumanSegmentationModel();
    }

    public void clearListener() {
        this.listener = null;
    }

    public void release() {
        // Only drops the listener, so a task that is still running finishes but its result is not
        // delivered.
        clearListener();
    }

    public void recognize(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            if (listener != null) {
                listener.onDetectFailed(-2);
            }
            return;
        }

        if (model == null) {
            try {
                model = new InferenceEngine(context, config);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        if (model == null) {
            if (listener != null) {
                listener.onDetectFailed(-1);
            }
            return;
        }

        // A new thread is started for each call; any Throwable in the task is turned into code -3.
        new Thread(() -> {
            try {
                new RecognizeTask(bitmap).run();
            } catch (Throwable throwable) {
                if (listener != null) {
                    listener.onDetectFailed(-3);
                }
            }
        }).start();
    }

    public void recognizeFromFile(String photoPath) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(photoPath);
        } catch (Throwable throwable) {
        }

        if (bitmap == null) {
            if (listener != null) {
                listener.onDetectFailed(-4);
            }
            return;
        }

        recognize(bitmap);
    }

    public class RecognizeTask implements Runnable {

        private Bitmap bitmap;
        private int width;
        private int height;

        RecognizeTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        @Override
        public void run() {
            long startTime = SystemClock.uptimeMillis();
            Object o = model.runInference(bitmap);
            model.close();
            DebugLog.debug("TensorFlow", "TensorFlow识别耗时:" + (SystemClock.uptimeMillis() - startTime));
            // The output must be a float[][][] whose outer length equals the model's input height;
            // otherwise the code is -3.
            if (!(o instanceof float[][][]) || ((float[][][]) o).length !=
                    config.getInputHeight()) {
                if (listener != null) {
                    listener.onDetectFailed(-3);
                }
                return;
            }

            startTime = SystemClock.uptimeMillis();
            float[][][] maskData = (float[][][]) o;
            // Holds the 256x256 pixels of the model's input bitmap (256 * 256 = 65536).
            int[] pxs = new int[65536];
            int[] pxs0 = new int[width * height];
            int[] pxs1 = new int[width * height];
            int[] pxs2 = new int[width * height];
            //人体区域的点
            List<Point> landmarks = new ArrayList<>();
            Bitmap mask = model.getInputBitmap();
            mask.getPixels(pxs, 0, 256, 0, 0, 256, 256);
            mask.setHasAlpha(true);
            for (int i = 0; i < 256; i++) {
                for (int j = 0; j < 256; j++) {
                    // i is the column and j the row, so mask values are indexed [row][column][0].
                    float alpha = maskData[j][i][0];
                    int color = pxs[j * 256 + i];
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = Color.blue(color);
                    // The mask value becomes the pixel's alpha while the input colour is kept: 0.8
                    // gives round(204.0) = 204.
                    mask.setPixel(i, j, Color.argb(Math.round(alpha * 255), r, g, b));

                    // Landmarks are the points with a value above 0.7, in 256x256 input
                    // coordinates rather than in the photo's size.
                    if (alpha > 0.7f) {
                        landmarks.add(new Point(i, j));
                    }
                }
            }

            //alpha处理
            Bitmap scaledMask = Bitmap.createScaledBitmap(mask, width, height, true);
            // The mask is scaled with filtering to the photo's size so that its alpha lines up
            // pixel for pixel with the photo.
            scaledMask.setHasAlpha(true);
            scaledMask.getPixels(pxs0, 0, width, 0, 0, width, height);

            bitmap.getPixels(pxs1, 0, width, 0, 0, width, height);
            for (int i = 0; i < width * height; i++) {
                int alpha = Color.alpha(pxs0[i]);
                int color = pxs1[i];
                // Each output pixel takes the photo's colour and the scaled mask's alpha, so areas
                // outside the body become transparent.
                pxs2[i] = Color.argb(alpha, Color.red(color), Color.green(color),
                        Color.blue(color));
            }
            Bitmap resultBitmap = Bitmap.createBitmap(pxs2, width, height, Bitmap.Config.ARGB_8888);
            DebugLog.debug("TensorFlow", "图片处理耗时:" + (SystemClock.uptimeMillis() - startTime));

            if (listener != null) {
                // Called on the task thread, as the @WorkerThread marks on the callback show.
                listener.onDetectSuccess(maskData, landmarks, resultBitmap);
            }
        }
    }

    /**
     * Both methods run off the main thread, except for failures raised directly in recognize or
     * recognizeFromFile, which run on the caller's thread.
     */
    public interface RecognizeCallback {

        @WorkerThread
        void onDetectSuccess(float[][][] maskData, List<Point> landmarks, Bitmap maskBitmap);

        @WorkerThread
        void onDetectFailed(int code);
    }

}
