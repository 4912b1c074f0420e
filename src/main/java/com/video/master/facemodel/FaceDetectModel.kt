/*
 * Configures a face detection model with a fixed 320×240 input. fillInput strips alpha from the
 * bitmap's pixels and writes the whole frame through FaceDesUtil in one call. createOutputs
 * returns a fresh map of output holders on each call.
 */
package com.video.master.facemodel

import android.graphics.Bitmap
import com.video.facelib.FaceDesUtil
import com.video.master.function.magicvideo.tensorflow.ModelConfig
import com.video.master.utils.log.DebugLog
import java.nio.ByteBuffer
import java.nio.ByteOrder

class FaceDetectModel : ModelConfig {

    /**
     * Checks one fixed offset. If that byte is nonzero, it and the next three bytes are set to 0
     * in the caller's array and a log line is written; otherwise only a log line is written. An
     * array too short for the offset throws ArrayIndexOutOfBoundsException, which is caught and
     * printed, leaving the array unchanged.
     */
    override fun checkInput(bytes: ByteArray) {
        try {
            if (bytes[1236584] != 0.toByte()) {
                bytes[1236584] = 0;
                bytes[1236585] = 0;
                bytes[1236586] = 0;
                bytes[1236587] = 0;
                DebugLog.debug("TensorFlow", "修改模型输入...")
            } else {
                DebugLog.debug("TensorFlow", "模型正常输入...")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun getModelName(): String {
        return "face_detect_240_320_input_1_output_boxes_v0_encrypt"
    }

    override fun getInputWidth(): Int {
        return 320
    }

    override fun getInputHeight(): Int {
        return 240
    }

    override fun fillInput(inputBitmap: Bitmap, byteBuffer: ByteBuffer?): Boolean {
        val buffer = ByteBuffer.allocate(inputBitmap.byteCount)
        inputBitmap.copyPixelsToBuffer(buffer)
        val bytes = buffer.array()
        // drop the alpha byte of every RGBA pixel
        val receiver = ByteArray(bytes.size / 4 * 3)
        // This loop assumes 4 bytes per pixel. A 320×240 bitmap gives 307,200 bytes, which is
        // 76,800 pixels and a 230,400-byte RGB array passed on with the bitmap's size.
        for (index in 0 until bytes.size / 4) {
            receiver[index * 3 + 0] = bytes[index * 4 + 0]
            receiver[index * 3 + 1] = bytes[index * 4 + 1]
            receiver[index * 3 + 2] = bytes[index * 4 + 2]
        }
        FaceDesUtil.writeFrameInputBuffer(byteBuffer, receiver, inputBitmap.width, inputBitmap.height)
        return true
    }

    override fun writeInput(byteBuffer: ByteBuffer?, pixelValue: Int) {
    }

    override fun getPixelBytes(): Int {
        return 4
    }

    /**
     * Builds three holders keyed 0, 1 and 2: a 4420×4 float array, 20 ints and a 4-byte direct
     * buffer in native byte order.
     */
    override fun createOutputs(): Any {
        val output = HashMap<Any, Any>()
        val out_boxes = Array(4420) { FloatArray(4) }
        val out_num = IntArray(20)
        val out_scores = ByteBuffer.allocateDirect(4)
        out_scores.order(ByteOrder.nativeOrder());

        output.put(0, out_boxes);
        output.put(1, out_num);
        output.put(2, out_scores);

        return output
    }
}
