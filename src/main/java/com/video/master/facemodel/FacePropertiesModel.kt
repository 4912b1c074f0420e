/*
 * Configures a face properties model with a 192×192 input. fillInput returns false without
 * touching the buffer, while writeInput encodes one pixel at a time. createOutputs allocates
 * single-row float arrays of 1, 2 and 5 values, keyed 0, 1 and 2.
 */
package com.video.master.facemodel

import android.graphics.Bitmap
import com.video.master.function.magicvideo.tensorflow.ModelConfig
import java.nio.ByteBuffer

class FacePropertiesModel : ModelConfig {

    override fun checkInput(params: ByteArray?) {
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun getModelName(): String {
        return "face_properties_encrypt"
    }

    override fun getInputWidth(): Int {
        return 192
    }

    override fun getInputHeight(): Int {
        return 192
    }

    override fun fillInput(inputBitmap: Bitmap, byteBuffer: ByteBuffer?): Boolean {
        return false
    }

    /**
     * Writes red, green and blue (bits 16–23, 8–15, 0–7) as three floats, 12 bytes in all, and
     * drops alpha. Each 0–255 value maps to [-1, 1], e.g. 0 → -1, 255 → 1, 128 → about 0.0039. A
     * null buffer writes nothing.
     */
    override fun writeInput(byteBuffer: ByteBuffer?, pixelValue: Int) {
        byteBuffer?.putFloat((((pixelValue shr 16) and 0xFF) / 127.5f - 1))
        byteBuffer?.putFloat((((pixelValue shr 8) and 0xFF) / 127.5f - 1))
        byteBuffer?.putFloat((((pixelValue shr 0) and 0xFF) / 127.5f - 1))
    }

    override fun getPixelBytes(): Int {
        return 4
    }

    override fun createOutputs(): Any {
        val output = HashMap<Any, Any>()
        val out_emotion = Array(1) { FloatArray(1) }
        val out_gender = Array(1) { FloatArray(2) }
        val out_age = Array(1) { FloatArray(5) }
        output.put(0, out_emotion);
        output.put(1, out_gender);
        output.put(2, out_age);
        return output
    }
}
