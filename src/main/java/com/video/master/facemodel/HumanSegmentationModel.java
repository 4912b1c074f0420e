/*
 * Supplies the ModelConfig settings for a float segmentation model: a 256x256 input, 4 bytes per
 * channel, not quantized, a model asset name and a 256x256x1 float array to receive the output.
 * putPixel writes each pixel, fillInputBuffer returns false and onOutputBytes does nothing.
 */
package com.video.master.facemodel;

import android.graphics.Bitmap;

import com.video.master.function.magicvideo.tensorflow.ModelConfig;

import java.nio.ByteBuffer;

public class HumanSegmentationModel implements ModelConfig {
    @Override
    public int getInputHeight() {
        return 256;
    }

    @Override
    public int getInputWidth() {
        return 256;
    }

    @Override
    public int getBytesPerChannel() {
        return 4;
    }

    @Override
    public boolean isQuantized() {
        return false;
    }

    @Override
    public boolean fillInputBuffer(Bitmap bitmap, ByteBuffer byteBuffer) {
        return false;
    }

    @Override
    public void putPixel(ByteBuffer byteBuffer, int i) {
        // Scales each 0-255 channel to the range -1..1 (0 gives -1.0, 255 gives 1.0) and writes
        // them in R, G, B order; the top alpha byte is dropped.
        byteBuffer.putFloat(((i >> 16) & 0xFF) / 127.5f - 1.0f);
        byteBuffer.putFloat(((i >> 8) & 0xFF) / 127.5f - 1.0f);
        byteBuffer.putFloat((i & 0xFF) / 127.5f - 1.0f);
    }

    @Override
    public void onOutputBytes(byte[] bytes) {

    }

    @Override
    public String getModelFileName() {
        return "human_256_input_1_output_0.tflite";
    }

    @Override
    public Object createOutputArray() {
        return new float[256][256][1];
    }
}
