package com.video.master.function.magicvideo.tensorflow;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Describes one TensorFlow Lite model for {@link InferenceEngine}: its file, input size, how a
 * bitmap is written into the input buffer and the output arrays. Two model styles implement it:
 * encrypted models named by {@link #getModelName()} with several outputs
 * ({@link #createOutputs()}), and plain asset models named by {@link #getModelFileName()} with one
 * output ({@link #createOutputArray()}); each implements the members of its style.
 */
public interface ModelConfig {

    int getInputWidth();

    int getInputHeight();

    /** Name of an encrypted model in the assets, or null. */
    default String getModelName() {
        return null;
    }

    /** File name of a plain .tflite model in the assets, or null. */
    default String getModelFileName() {
        return null;
    }

    default boolean isEnabled() {
        return true;
    }

    default boolean isQuantized() {
        return false;
    }

    default int getBytesPerChannel() {
        return 1;
    }

    /** Bytes that each colour channel of a pixel takes in the input buffer. */
    default int getPixelBytes() {
        return getBytesPerChannel();
    }

    /** Lets the model mend its own bytes after they are read, before the interpreter loads them. */
    default void checkInput(byte[] modelBytes) {
    }

    /** Writes the whole input at once; returns false to have the engine write pixel by pixel. */
    default boolean fillInput(Bitmap inputBitmap, ByteBuffer byteBuffer) {
        return false;
    }

    default boolean fillInputBuffer(Bitmap bitmap, ByteBuffer byteBuffer) {
        return false;
    }

    /** Writes one ARGB pixel. */
    default void writeInput(ByteBuffer byteBuffer, int pixelValue) {
    }

    default void putPixel(ByteBuffer byteBuffer, int pixelValue) {
    }

    default void onOutputBytes(byte[] bytes) {
    }

    /** Output arrays keyed by output index, for models with several outputs. */
    default Object createOutputs() {
        return null;
    }

    /** The output array of a model with one output. */
    default Object createOutputArray() {
        return null;
    }
}
