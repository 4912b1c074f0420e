/*
 * Runs a face detection model on a bitmap, either on its own thread via launch or synchronously
 * via run, and exposes the first detected face as a pixel RectF in region and through
 * RegionCallback. The bitmap is given directly or decoded from filePath in run. The engine's map
 * supplies class indices under key 1 and normalized boxes under key 0; the boxes are clamped to
 * 0..1 and scaled by the image size. The callback receives the count of positive classes, the box,
 * and the box area as a fraction of the image area.
 */
package com.video.master.function.magicvideo.tensorflow

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.RectF
import com.video.master.application.WowApplication
import com.video.master.facemodel.FaceDetectModel
import com.video.master.utils.BitmapUtils
import com.video.master.utils.log.DebugLog

class RegionDetector private constructor(private var bitmap: Bitmap?, private val filePath: String?, private var callback: RegionCallback?, private val fromPath: Boolean) : Thread() {

    /**
     * Set only when the engine returned a non-empty class array, and left all zeros when no class
     * is positive.
     */
    var region : RectF? = null

    interface RegionCallback {
        fun onResult(faceCount: Int, region: RectF, score: Float)
    }

    private var faceCount : Int = 0

    fun launch() {
        start()
    }

    /**
     * 将人脸检测模型输出的坐标限制在 0~1 之间
     */
    private fun clampScores(scores: Array<FloatArray>) : Array<FloatArray> {
        // Output rows take the length of the first row, so scores must be non-empty. For example,
        // 1.3 becomes 1.0 and -0.2 becomes 0.0.
        val clampedScores = Array(scores.size) { FloatArray(scores[0].size) }
        for (i in scores.indices) {
            for (j in scores[i].indices) {
                clampedScores[i][j] =
                    if (scores[i][j] > 1.0f) {
                        1.0f
                    } else {
                        if (scores[i][j] < 0.0f) 0.0f else scores[i][j]
                    }
            }
        }
        return clampedScores
    }

    /**
     * With no callback, as fromBitmap allows, results are visible only through region.
     */
    private fun notifyResult(faceCount: Int, region: RectF, score: Float) {
        callback?.onResult(faceCount, region, score)
    }

    override fun run() {
        if (filePath != null) {
            val dm = WowApplication.getApplication().resources.displayMetrics
            val options = BitmapFactory.Options()
            options.inDensity = 720
            options.inScreenDensity = dm.densityDpi
            options.inTargetDensity = dm.densityDpi
            options.inScaled = true
            try {
                bitmap = BitmapFactory.decodeFile(filePath, options)
            } catch (t: Throwable) {
                // A thrown decoding error reports an empty result and drops the callback.
                notifyResult(0, RectF(), 0.0f)
                callback = null
                return
            }
        }

        // This buffer is kept if inference throws, but faceClasses then stays null, so the else
        // branch reports no face.
        var faceScores: Array<FloatArray> = Array(NUM_DETECTIONS) { FloatArray(NUM_LOCATIONS) }
        var faceClasses : IntArray? = null


        try {
            val engine = InferenceEngine(WowApplication.getApplication(), FaceDetectModel())
            val outputMap = engine.infer(bitmap) as Map<Int, Any>

            faceClasses = (outputMap.get(1) as IntArray?)
            /* 位置信息 */
            faceScores =
                clampScores(outputMap.get(0) as Array<FloatArray>)
            engine.close()
        } catch (e: Exception) {
            e.printStackTrace()
            DebugLog.debugObjects("TensorFlow", e)
        }

        if (faceClasses != null && faceClasses.isNotEmpty()) {
            faceCount = 0
            for (faceClass in faceClasses) {
                if (faceClass > 0) faceCount++
            }

            val roi = RectF()
            this.region = roi

            val wr: Float = if (faceCount < 1) {
                0.0f
            } else {
                // The size is read from the file when built with the flag and a path, otherwise
                // from the bitmap, and a null bitmap gives 0x0.
                val size = if (fromPath && filePath != null) BitmapUtils.getImageSize(filePath) else Point(bitmap?.width ?: 0, bitmap?.height ?: 0)
                val width = size.x
                val height = size.y

                // Rows are read as [top, left, bottom, right], indexed by the first class entry.
                // For example, row [0.1, 0.2, 0.5, 0.6] on a 1000x800 image gives left 200, top
                // 80, right 600 and bottom 400.
                roi.left = faceScores[faceClasses[0]][1] * width
                roi.top = faceScores[faceClasses[0]][0] * height
                roi.right = faceScores[faceClasses[0]][3] * width
                roi.bottom = faceScores[faceClasses[0]][2] * height

                // In that example the box is 400x320 = 128000 over 800000, giving 0.16. A 0x0 size
                // gives 0/0, which is NaN.
                val nvlue = roi.width() * roi.height()
                val dvlue: Float = (size.x * size.y).toFloat()
                nvlue / dvlue
            }

            // A NaN or infinite ratio, such as one from a zero size, is reported as 0.
            val weight = if (wr.isNaN() || wr == Float.NEGATIVE_INFINITY || wr == Float.POSITIVE_INFINITY) 0.0f else wr
            notifyResult(faceCount, roi, weight)
            callback = null
        } else {
            notifyResult(0, RectF(), 0.0f)
        }
    }

    companion object {

        private const val NUM_DETECTIONS = 4420
        private const val NUM_LOCATIONS = 4

        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, callback : RegionCallback? = null): RegionDetector {
            return RegionDetector(bitmap, null, callback, false)
        }

        @JvmStatic
        fun fromPath(filePath: String, callback: RegionCallback?, region: Boolean): RegionDetector {
            return RegionDetector(null, filePath, callback, region)
        }
    }

}
