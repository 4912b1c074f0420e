package com.video.master.function.magicvideo.tensorflow;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import org.tensorflow.lite.Interpreter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

/**
 * Runs one {@link ModelConfig} model on a bitmap with the TensorFlow Lite interpreter. The bitmap is
 * scaled to the model's input size (kept as {@link #getInputBitmap()}), written into a direct
 * buffer by the config, and the outputs come back as the config built them.
 * <p>
 * Plain models are mapped from the assets. Encrypted models need the maker's native decryptor and
 * its key, which this build does not have: creating an engine for one throws, as when the model
 * file is missing, and the callers treat that as a failed detection.
 */
public class InferenceEngine {

    private final ModelConfig config;
    private final Interpreter interpreter;
    private Bitmap inputBitmap;

    public InferenceEngine(Context context, ModelConfig config) throws IOException {
        this.config = config;
        this.interpreter = new Interpreter(loadModel(context, config));
    }

    private static ByteBuffer loadModel(Context context, ModelConfig config) throws IOException {
        String fileName = config.getModelFileName();
        if (fileName == null) {
            throw new IOException("encrypted model " + config.getModelName() + " cannot be decrypted in this build");
        }
        try (AssetFileDescriptor fd = context.getAssets().openFd(fileName);
             FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            MappedByteBuffer buffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY,
                    fd.getStartOffset(), fd.getDeclaredLength());
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            config.checkInput(bytes);
            ByteBuffer model = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
            model.put(bytes).rewind();
            return model;
        }
    }

    private ByteBuffer prepareInput(Bitmap bitmap) {
        int width = config.getInputWidth();
        int height = config.getInputHeight();
        inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteBuffer input = ByteBuffer.allocateDirect(width * height * 3 * config.getPixelBytes());
        input.order(ByteOrder.nativeOrder());
        if (!config.fillInputBuffer(inputBitmap, input) && !config.fillInput(inputBitmap, input)) {
            int[] pixels = new int[width * height];
            inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int pixel : pixels) {
                config.putPixel(input, pixel);
                config.writeInput(input, pixel);
            }
        }
        input.rewind();
        return input;
    }

    /** Runs a model with one output and returns the filled {@link ModelConfig#createOutputArray()}. */
    public Object runInference(Bitmap bitmap) {
        Object output = config.createOutputArray();
        interpreter.run(prepareInput(bitmap), output);
        return output;
    }

    /** Runs a model with several outputs and returns the filled {@link ModelConfig#createOutputs()} map. */
    @SuppressWarnings("unchecked")
    public Object runInferenceMulti(Bitmap bitmap) {
        Map<Object, Object> outputs = (Map<Object, Object>) config.createOutputs();
        Map<Integer, Object> indexed = new java.util.HashMap<>();
        for (Map.Entry<Object, Object> entry : outputs.entrySet()) {
            indexed.put((Integer) entry.getKey(), entry.getValue());
        }
        interpreter.runForMultipleInputsOutputs(new Object[]{prepareInput(bitmap)}, indexed);
        return outputs;
    }

    public Object infer(Bitmap bitmap) {
        return runInferenceMulti(bitmap);
    }

    public Bitmap getInputBitmap() {
        return inputBitmap;
    }

    public void close() {
        interpreter.close();
    }
}
