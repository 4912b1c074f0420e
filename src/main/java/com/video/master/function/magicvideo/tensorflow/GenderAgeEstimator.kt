/*
 * Runs face-attribute inference on its own thread and reports a gender letter, an age label and an
 * extra flag through ResultCallback. run decodes the bitmap from filePath when one is given, finds
 * a face box with RegionDetector when no region was supplied, crops the bitmap to it and passes
 * the crop to an InferenceEngine built on FacePropertiesModel. The three output arrays, keyed 0, 1
 * and 2, become the reported values. Decode, detection and inference failures report ("", 1, 1)
 * instead.
 */
package com.video.master.function.magicvideo.tensorflow

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import com.video.master.application.WowApplication
import com.video.master.facemodel.FacePropertiesModel
import kotlin.math.max

class GenderAgeEstimator(private var bitmap: Bitmap? = null, private val callback: ResultCallback, private val filePath: String? = null, var region: RectF? = null) : Thread() {

    interface ResultCallback {
        fun onResult(gender: String?, age: Int, extra: Int)
    }

    /**
     * Starts as 1x1, 1x2 and 1x5 buffers, but run replaces the whole map with the engine's result,
     * so the casts below rely on the engine returning those keys and shapes.
     */
    private var outputs: HashMap<Int, Any> = HashMap()

    init {
        val op1 = Array(1) { FloatArray(1) }
        val op2 = Array(1) { FloatArray(2) }
        val op3 = Array(1) { FloatArray(5) }
        outputs[0] = op1
        outputs[1] = op2
        outputs[2] = op3
    }

    /**
     * Maps the position of the largest score through dict, and indexOf picks the first on ties.
     * For example, [0.1, 0.6, 0.2, 0.05, 0.05] with dict [1, 5, 2, 7, 6] peaks at index 1 and
     * returns 5.
     */
    private fun argMaxLabel(input: Array<Float>, dict: Array<Int>): Int {
        var maxValue = input[0]
        for (value in input) {
            if (value > maxValue) {
                maxValue = value
            }
        }
        return dict[input.indexOf(maxValue)]
    }

    fun launch() {
        start()
    }

    override fun run() {
        if (filePath != null) {
            val dm = WowApplication.getApplication().resources.displayMetrics
            val options = BitmapFactory.Options()
            options.inDensity = 720
            options.inScreenDensity = dm.densityDpi
            options.inTargetDensity = dm.densityDpi
            options.inScaled = true
            bitmap = BitmapFactory.decodeFile(filePath, options)
            if (bitmap == null) {
                callback.onResult("", 1, 1)
                return
            }
        }

        // Calling run directly keeps detection on this thread, so region is filled before it is
        // read.
        if (region == null) {
            val detector = RegionDetector.fromBitmap(bitmap!!)
            detector.run()
            region = detector.region
        }

        // A local copy lets the mutable property be smart-cast to non-null.
        val region = region

        if (region == null) {
            callback.onResult("", 1, 1)
            return
        }

        val width = bitmap!!.width
        val height = bitmap!!.height
        val x = max(0, region.left.toInt())
        val y = max(0, region.top.toInt())
        var right = max(0, region.right.toInt())
        var bottom = max(0, region.bottom.toInt())

        // An all-zero box, such as the empty RectF the detector leaves when no face is counted,
        // means the whole image is used.
        if (x + y + right + bottom == 0) {
            right = width
            bottom = height
        }

        // 裁剪人脸区域，超出图片的部分截掉
        if (right > width) right = width
        if (bottom > height) bottom = height

        var tmpBitmap = bitmap!!

        try {
            // If the rectangle is empty or out of bounds, createBitmap throws and the uncropped
            // bitmap is used.
            tmpBitmap = Bitmap.createBitmap(tmpBitmap, x, y, right - x, bottom - y)
        } catch (e: Exception) {
        }

        val model = FacePropertiesModel()
        try {
            val engine = InferenceEngine(WowApplication.getApplication(), model)
            try {
                outputs = engine.infer(tmpBitmap) as HashMap<Int, Any>
            } finally {
                engine.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onResult("", 1, 1)
            return
        }

        val op1 = outputs[0] as Array<FloatArray>
        val op2 = outputs[1] as Array<FloatArray>
        val op3 = outputs[2] as Array<FloatArray>

        // "F" only when the second score is strictly larger, so a tie gives "M".
        val gender = if (op2[0][0] < op2[0][1]) {
            "F"
        } else {
            "M"
        }

        val age = argMaxLabel(arrayOf(op3[0][0], op3[0][1], op3[0][2], op3[0][3], op3[0][4]), arrayOf(1, 5, 2, 7, 6))
        // esthne is 1 only for age label 5 with op1 at most 1.4. For example, 1.2 gives 12, which
        // is not above 14, so the result is 1.
        val esthne = if (age == 5) {
            if (10 * op1[0][0] > 14.0f) 0 else 1
        } else {
            0
        }

        callback.onResult(gender, age, esthne)
    }

    companion object {

        fun create(filePath: String, callback: ResultCallback): GenderAgeEstimator {
            return GenderAgeEstimator(null, callback, filePath)
        }
    }
}
