/*
 * Runs the face detection model on a bitmap and turns its outputs into pixel rectangles. A new
 * InferenceEngine is made and closed on each call. Any failure, including a null or recycled
 * bitmap, yields an empty list rather than an exception.
 */
package com.video.master.function.magicvideo.tensorflow;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.video.master.application.WowApplication;
import com.video.master.facemodel.FaceDetectModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceDetector {

    @NonNull
    @WorkerThread
    public static List<FaceRect> detectFaces(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return new ArrayList<>();
        }
        int[] sids = null;
        float[][] boxs = new float[4420][];
        Map outputs = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        try {
            InferenceEngine engine = new InferenceEngine(WowApplication.getApplication(),
                    new FaceDetectModel());
            try {
                outputs = (Map) engine.runInferenceMulti(bitmap);
                // Output 1 is read as indices into output 0's box array; an index of 0 is skipped
                // below.
                sids = (int[]) outputs.get(1);
                boxs = (float[][]) outputs.get(0);
            } finally {
                engine.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<FaceRect> faceRects = new ArrayList<>();

        if (sids == null || sids.length == 0 || boxs == null) {
            return faceRects;
        }
        int faceCount = 0;
        for (int id : sids) {
            if (id > 0) {
                faceCount++;
            }
        }

        if (faceCount == 0) {
            return faceRects;
        }

        // Each nonzero index selects a box; a bad index or a short box drops only that face,
        // because its exception is caught.
        for (int sid : sids) {
            if (sid == 0) {
                continue;
            }
            try {
                float[] box = boxs[sid];
                FaceRect faceRect = new FaceRect(width, height);
                // Box values are fractions ordered top, left, bottom, right. For a 1000x800
                // bitmap, {0.1, 0.2, 0.5, 0.6} gives left 200, top 80, right 600 and bottom 400.
                faceRect.left = (int) (box[1] * width);
                faceRect.top = (int) (box[0] * height);
                faceRect.right = (int) (box[3] * width);
                faceRect.bottom = (int) (box[2] * height);
                faceRects.add(faceRect);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return faceRects;
    }
}
