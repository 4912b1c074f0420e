package com.video.master.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.util.BitmapTextureUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a list of layers (pictures with a place, a size, times and animations) over the output.
 * At each frame each layer that shows at that time gets its texture (from its bitmap or file), its
 * animation matrix and alpha, and is drawn as a quad at its place.
 */
public class FilterChainGroup extends ImageFilter {
    public static final String LAYER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "uniform mat4 u_Matrix;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 u_Animation_Matrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = u_Matrix * u_Animation_Matrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String LAYER_FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform mediump float u_alpha;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = u_alpha * texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    protected List<GpuLayer> items = new ArrayList<>();
    /** The projection matrix, uploaded to u_Matrix. */
    protected final float[] matrix = new float[16];
    protected int matrixLocation;
    protected int animationMatrixLocation;
    protected int layerAlphaLocation;
    protected int drawRectLocation;
    protected int outputWidthLocation;
    protected int outputHeightLocation;
    private final float[] identity = new float[16];
    protected int positionLocation;
    protected int texCoordLocation;
    protected int textureLocation;
    protected FloatBuffer cubeBuffer;
    protected FloatBuffer textureBuffer;
    /** Whether a layer's times decide if it shows. */
    protected boolean checkTime = true;
    /** Whether textures of layers left behind are freed (see recycleItem). */
    protected boolean recycleEnabled;
    /** The index of the last layer drawn. */
    protected int currentIndex;
    protected boolean listMode;
    protected boolean blendEnabled = true;
    protected boolean opaque;
    /** The size of the picture the filter's input comes from, in pixels. */
    protected int textureWidth;
    protected int textureHeight;

    public FilterChainGroup() {
        this(LAYER_VERTEX_SHADER, LAYER_FRAGMENT_SHADER);
    }

    public FilterChainGroup(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        Matrix.setIdentityM(matrix, 0);
        Matrix.setIdentityM(identity, 0);
        cubeBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void setItems(List<GpuLayer> layers) {
        items = layers == null ? new ArrayList<>() : new ArrayList<>(layers);
    }

    public void setLayers(List<GpuLayer> layers) {
        setItems(layers);
    }

    public void addItem(GpuLayer layer) {
        if (layer != null) {
            items.add(layer);
        }
    }

    public void addLayer(GpuLayer layer) {
        addItem(layer);
    }

    public void addLayers(List<GpuLayer> layers) {
        if (layers != null) {
            for (GpuLayer layer : layers) {
                addItem(layer);
            }
        }
    }

    public void addFilter(GpuLayer layer) {
        addItem(layer);
    }

    public void addChild(GpuLayer layer) {
        addItem(layer);
    }

    public List<GpuLayer> getLayers() {
        return items;
    }

    public void clear() {
        items.clear();
    }

    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    /** An opaque filter clears the output before drawing its layers. */
    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    /** Tells the size of the picture the filter's input comes from. */
    public void setTextureSize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }

    /** Tells the size of the main layer the filter draws. */
    public void setSize(float width, float height) {
        setTextureSize(Math.round(width), Math.round(height));
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public void setTimeCheckEnabled(boolean checkTime) {
        this.checkTime = checkTime;
    }

    @Override
    public void onInit() {
        super.onInit();
        matrixLocation = GLES20.glGetUniformLocation(glProgId, "u_Matrix");
        animationMatrixLocation = GLES20.glGetUniformLocation(glProgId, "u_Animation_Matrix");
        layerAlphaLocation = GLES20.glGetUniformLocation(glProgId, "u_alpha");
        drawRectLocation = GLES20.glGetUniformLocation(glProgId, "drawRect");
        outputWidthLocation = GLES20.glGetUniformLocation(glProgId, "outputWidth");
        outputHeightLocation = GLES20.glGetUniformLocation(glProgId, "outputHeight");
        positionLocation = positionAttrib;
        texCoordLocation = texCoordAttrib;
        textureLocation = inputTextureUniform;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GpuLayer layer : items) {
            layer.setSurfaceSize(width, height);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        onDraw(textureId, cubeBuffer, textureBuffer, 0L);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long timeMs) {
        drawTimed(textureId, cubeBuffer, textureBuffer, timeMs);
    }

    /** Draws the input, then the layers that show at a time over it. */
    protected void drawTimed(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long timeMs) {
        GLES20.glUseProgram(glProgId);
        prepareDraw();
        if (!isInitialized() || !isVisible()) {
            return;
        }
        GLES20.glUniform1f(outputWidthLocation, outputWidth);
        GLES20.glUniform1f(outputHeightLocation, outputHeight);
        uploadDrawRect(timeMs);
        drawInput(textureId, cubeBuffer, textureBuffer);
        applyTime(timeMs);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Sends the crop rect at a time (the whole output when there is none) to drawRect. */
    protected void uploadDrawRect(long timeMs) {
        if (cropRect == null) {
            GLES20.glUniform4f(drawRectLocation, 0f, 1f, 0f, 1f);
        } else {
            float[] rect = cropRect.getRect(timeMs);
            GLES20.glUniform4f(drawRectLocation, rect[0], rect[1], rect[2], rect[3]);
        }
    }

    /** Draws the input texture as it is, under the layers; a texture id of -1 draws nothing. */
    protected void drawInput(int textureId, FloatBuffer cube, FloatBuffer texture) {
        if (textureId == -1) {
            return;
        }
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, identity, 0);
        GLES20.glUniformMatrix4fv(animationMatrixLocation, 1, false, identity, 0);
        GLES20.glUniform1f(layerAlphaLocation, 1f);
        cube.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, cube);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        texture.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texture);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureUniform, 0);
        drawInputQuad(cube, texture);
    }

    /** Draws the input's quad, with the input texture bound and the program's uniforms set. */
    protected void drawInputQuad(FloatBuffer cube, FloatBuffer texture) {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** One frame at a time: tells the frame's time, then draws the layers. */
    protected void applyTime(long timeMs) {
        onFrameUpdate(timeMs);
        if (opaque) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        drawLayers(timeMs);
    }

    /** Told the time of each frame before the layers are drawn. */
    protected void onFrameUpdate(long frameTime) {
    }

    /** Draws all the layers at a time, blended over what is there. */
    protected void drawLayers(long timeMs) {
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        for (int index = 0; index < items.size(); index++) {
            GpuLayer layer = items.get(index);
            if (isItemVisibleAt(layer, timeMs)) {
                currentIndex = index;
                drawItemAt(timeMs, layer);
            } else {
                renderItem(layer, index, timeMs);
            }
        }
        if (blendEnabled) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /** A layer that doesn't show at this time: its texture may be freed. */
    protected void renderItem(GpuLayer layer, int index, long timeMs) {
        recycleItem(layer, index, false);
    }

    /** Frees the texture of a layer left behind, when recycling is on. */
    protected void recycleItem(GpuLayer layer, int index, boolean recycled) {
        if (recycleEnabled && index < currentIndex && layer.getTextureId() != -1) {
            GLES20.glDeleteTextures(1, new int[]{layer.getTextureId()}, 0);
            layer.setTextureId(-1);
        }
    }

    /** Whether a layer shows at a time: in [start, end], or always when both are 0 or time isn't checked. */
    protected boolean isItemVisibleAt(GpuLayer layer, long timeMs) {
        if (!checkTime) {
            return true;
        }
        if (layer.getStartTime() == 0 && layer.getEndTime() == 0) {
            return true;
        }
        return timeMs >= layer.getStartTime() && timeMs <= layer.getEndTime();
    }

    protected void drawItemAt(long timeMs, GpuLayer layer) {
        drawView(timeMs, layer);
    }

    /** Draws one layer at a time: texture, animation, alpha, then the quad at its place. */
    protected void drawView(long timeMs, GpuLayer layer) {
        if (layer.getSurfaceWidth() != outputWidth || layer.getSurfaceHeight() != outputHeight) {
            layer.setSurfaceSize(outputWidth, outputHeight);
        }
        loadViewBitmap(layer);
        if (layer.getTextureId() <= 0) {
            return;
        }
        bindItemParams(layer, timeMs);
        bindItemMatrix(layer, timeMs);
        uploadView(layer);
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer.getTextureId());
        GLES20.glUniform1i(inputTextureUniform, 0);
        onPreDraw(layer.getTextureId(), timeMs);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** The last hook before a layer is drawn, with its texture bound. */
    protected void onPreDraw(int textureId, long frameTime) {
    }

    /** Gives a layer without a texture one, from its bitmap or else its file. */
    protected void loadViewBitmap(GpuLayer layer) {
        if (layer.getTextureId() > 0) {
            return;
        }
        Bitmap bitmap = layer.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            layer.setTextureId(BitmapTextureUtils.createTexture(bitmap, -1, false));
        } else if (layer.getBitmapPath() != null) {
            Bitmap decoded = BitmapFactory.decodeFile(layer.getBitmapPath());
            if (decoded != null) {
                layer.setTextureId(BitmapTextureUtils.createTexture(decoded, -1, true));
            }
        }
    }

    protected void bindItemParams(GpuLayer layer, long frameTime) {
        GLES20.glUniform1f(layerAlphaLocation, layer.getAlpha());
    }

    /** Applies the layer's animations at the time and uploads its matrix and texture coordinates. */
    protected void bindItemMatrix(GpuLayer layer, long frameTime) {
        layer.resetMatrix();
        if (animationEnabled) {
            layer.applyAnimations(frameTime);
        }
        GLES20.glUniformMatrix4fv(animationMatrixLocation, 1, false, layer.getMatrix(), 0);
        textureBuffer.clear();
        textureBuffer.put(layer.getTextureCoords());
    }

    protected void uploadView(GpuLayer layer) {
        drawAt(layer, layer.getX(), layer.getY(), layer.getDisplayWidth(), layer.getDisplayHeight());
    }

    /** Puts the quad of a layer at a place and size in pixels into the vertex buffer. */
    protected void drawAt(GpuLayer layer, float x, float y, float width, float height) {
        float w = outputWidth == 0 ? 1 : outputWidth;
        float h = outputHeight == 0 ? 1 : outputHeight;
        float scale = layer.getScale();
        float left = (x + layer.getOffsetX()) / w * 2f - 1f;
        float right = (x + layer.getOffsetX() + width * scale) / w * 2f - 1f;
        float top = 1f - (y + layer.getOffsetY()) / h * 2f;
        float bottom = 1f - (y + layer.getOffsetY() + height * scale) / h * 2f;
        cubeBuffer.clear();
        cubeBuffer.put(new float[]{left, bottom, right, bottom, left, top, right, top});
    }

    @Override
    public void onDestroy() {
        for (GpuLayer layer : items) {
            if (layer.getTextureId() > 0) {
                GLES20.glDeleteTextures(1, new int[]{layer.getTextureId()}, 0);
                layer.setTextureId(-1);
            }
        }
        super.onDestroy();
    }
}
