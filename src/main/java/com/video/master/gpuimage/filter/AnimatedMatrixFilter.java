/*
 * Draws a group's layers with a shader that multiplies each vertex by a per-layer animation matrix
 * after the group matrix, and scales the sampled color by a per-layer alpha. drawTimed records the
 * frame time in a field that loadViewBitmap and drawInputQuad read later in the same frame. A
 * looping layer has its time folded into its loop before it is drawn or tested for visibility.
 * drawItemAt marks each drawn layer in boundItems, and renderItem consumes that mark, so the
 * unbind hook fires once per stretch in which the layer was drawn.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.animation.AnimatedFilterBase;
import com.video.master.gpuimage.filter.animation.GpuLayer;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Filter group that renders layered items using per-item animation matrices.
 */
public class AnimatedMatrixFilter extends FilterChainGroup {

    protected int animMatrixLocation;
    protected int alphaLocation;
    /** The time of the frame being drawn. */
    private long frameTime;
    /** The vertex buffer the layers' quads are drawn from (the group's cube buffer). */
    protected final FloatBuffer matrixBuffer;
    /** Layers drawn since they last stopped showing; they are unbound once they stop. */
    private final Set<GpuLayer> boundItems = new HashSet<>();

    /**
     * The default fragment shader assigns gl_FragColor only when the fragment's position, as a
     * fraction of outputWidth and outputHeight, lies strictly inside drawRect. The x range is in
     * .x and .y and the y range is in .z and .w, so the edges themselves are excluded.
     */
    public AnimatedMatrixFilter() {
        this("attribute vec4 position;\n" + "uniform mat4 u_Matrix;\n" + "attribute vec4 inputTextureCoordinate;\n" + "uniform mat4 u_Animation_Matrix;\n" + "varying vec2 textureCoordinate;\n" + " \n" + "void main()\n" + "{\n" + "    gl_Position = u_Matrix * u_Animation_Matrix * position;\n" + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}", "precision mediump float;\n" + "varying highp vec2 textureCoordinate;\n" + "uniform mediump float u_alpha;\n" + "uniform sampler2D inputImageTexture;\n" + "uniform mediump vec4 drawRect;\n" + "uniform mediump float outputWidth;\n" + "uniform mediump float outputHeight;\n" + "float isInDrawRect() {   if (gl_FragCoord.x / outputWidth > drawRect.x   && gl_FragCoord.x / outputWidth < drawRect.y   && gl_FragCoord.y / outputHeight > drawRect.z   && gl_FragCoord.y / outputHeight < drawRect.w) {return 1.0;}return 0.0;}\n" + "\n" + "void main()\n" + "{\n" + "if (isInDrawRect() == 1.0) {  gl_FragColor = u_alpha * texture2D(inputImageTexture, textureCoordinate);}\n" + "}");
    }

    public AnimatedMatrixFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // matrixBuffer is the same buffer object that cubeBuffer refers to at construction; a
        // later reassignment of cubeBuffer would not be followed here.
        matrixBuffer = cubeBuffer;
    }

    @Override
    public void addItem(GpuLayer layer) {
        super.addItem(layer);
        // A null layer still reaches super.addItem but skips the initItem hook.
        if (layer != null) {
            initItem(layer);
        }
    }

    /** Told of each layer as it is added. */
    protected void initItem(GpuLayer layer) {
    }

    /** A layer without a texture gets one here, and its params may bind their own. */
    @Override
    protected void loadViewBitmap(GpuLayer layer) {
        // The texture id from before binding is passed along as before. The params hook runs here
        // only if the layer still has no positive texture id after binding.
        bindItemTexture(layer, layer.getTextureId(), frameTime);
        if (layer.getTextureId() <= 0) {
            bindItemParams(layer, frameTime);
        }
    }

    /** Gives the layer a texture from its bitmap or file; before is its texture id until now. */
    protected void bindItemTexture(GpuLayer layer, int before, long frameTime) {
        super.loadViewBitmap(layer);
    }

    @Override
    protected void renderItem(GpuLayer layer, int index, long timeMs) {
        // remove returns true only if drawItemAt had added the layer, so unbindItemParams runs at
        // most once per stretch of drawing.
        if (boundItems.remove(layer)) {
            unbindItemParams(layer, timeMs);
        }
        super.renderItem(layer, index, timeMs);
    }

    /** Told once when a drawn layer stops showing. */
    protected void unbindItemParams(GpuLayer layer, long frameTime) {
    }


    @Override
    protected void drawTimed(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long timeMs) {
        // loadViewBitmap and drawInputQuad read this field, so it is stored before the base draw
        // runs.
        frameTime = timeMs;
        super.drawTimed(textureId, cubeBuffer, textureBuffer, timeMs);
    }

    @Override
    protected void drawInputQuad(FloatBuffer cube, FloatBuffer texture) {
        // The time is measured from the filter's start when startTime is positive. For example,
        // with startTime 2000 and frameTime 5000, relativeTime is 3000; with startTime 0 or
        // negative, it is the absolute frame time.
        long relativeTime = startTime > 0 ? frameTime - startTime : frameTime;
        onDrawFrame(relativeTime, cube, texture);
    }

    /** Draws the input texture at a time from the filter's start, with the uniforms as they stand. */
    protected void onDrawFrame(long relativeTime, FloatBuffer vertexBuf, FloatBuffer textureBuf) {
        // The time and both buffers are not used here; the strip is drawn with whatever attribute
        // pointers and uniforms are already set.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void setItems(List<GpuLayer> animationItems) {
        // Items are appended one by one through addItem, so each non-null item reaches initItem;
        // this override does not call super.setItems.
        for (GpuLayer item : animationItems) {
            addItem(item);
        }
    }

    @Override
    protected void drawItemAt(long timeMs, GpuLayer item) {
        // The layer is marked as bound before it is drawn, whatever time it ends up drawn at.
        boundItems.add(item);
        if (item.isLooping()) {
            if (item.getLoopRange() != null) {
                long startTime = (long) item.getLoopRange().first;
                long endTime = (long) item.getLoopRange().second;
                // The loop range is inclusive at both ends. For example, with range 1000 to 5000,
                // duration 1500 and timeMs 4200, (4200 - 1000) % 1500 + 1000 = 1200. Outside the
                // range, or with a zero duration (long % 0 would throw ArithmeticException), the
                // raw time is used.
                if (startTime <= timeMs && endTime >= timeMs && item.getLoopDuration() != 0) {
                    super.drawItemAt((timeMs - startTime) % item.getLoopDuration() + startTime, item);
                } else {
                    super.drawItemAt(timeMs, item);
                }
            } else if (item.getLoopDuration() != 0) {
                // With no range, the loop counts from 0: duration 1500 and time 4200 give 1200. A
                // negative time stays negative, since Java's % keeps the dividend's sign.
                super.drawItemAt((timeMs - 0) % item.getLoopDuration() + 0, item);
            } else {
                super.drawItemAt(timeMs, item);
            }
        } else {
            super.drawItemAt(timeMs, item);
        }
    }

    @Override
    protected boolean isItemVisibleAt(GpuLayer item, long timeMs) {
        // The same folding as in drawItemAt applies only while checkTime is set; otherwise the raw
        // time goes to the base test.
        if (checkTime && item.isLooping()) {
            if (item.getLoopRange() != null) {
                long startTime = (long) item.getLoopRange().first;
                long endTime = (long) item.getLoopRange().second;
                if (startTime <= timeMs && endTime >= timeMs && item.getLoopDuration() != 0) {
                    return super.isItemVisibleAt(item, (timeMs - startTime) % item.getLoopDuration() + startTime);
                }
                return super.isItemVisibleAt(item, timeMs);
            } else if (item.getLoopDuration() != 0) {
                return super.isItemVisibleAt(item, (timeMs - 0) % item.getLoopDuration() + 0);
            } else {
                return super.isItemVisibleAt(item, timeMs);
            }
        }
        return super.isItemVisibleAt(item, timeMs);
    }

    @Override
    protected void bindItemParams(GpuLayer layer, long frameTime) {
        super.bindItemParams(layer, frameTime);
        // u_alpha is set after the base params and multiplies all four channels of the sample.
        GLES20.glUniform1f(alphaLocation, layer.getAlpha());
    }

    @Override
    protected void bindItemMatrix(GpuLayer layer, long frameTime) {
        AnimatedFilterBase animationItem = layer.getAnimation();
        // The matrix is reset to identity before the animation applies, so transforms do not build
        // up from frame to frame; a layer without an animation draws with identity.
        layer.resetMatrix();
        if (animationItem != null) {
            animationItem.apply(frameTime, layer);
        }
        GLES20.glUniformMatrix4fv(animMatrixLocation, 1, false, layer.getMatrix(), 0);
        ((Buffer) textureBuffer).clear();
        // The clear above resets the position and limit, so the layer's coordinates overwrite the
        // shared textureBuffer from index 0; afterwards the position sits just past them.
        textureBuffer.put(layer.getTextureCoords());
    }

    @Override
    public void onInit() {
        super.onInit();
        // glGetUniformLocation returns -1 for a uniform the shader lacks, and glUniform calls with
        // -1 are ignored.
        alphaLocation = GLES20.glGetUniformLocation(glProgId, "u_alpha");
        animMatrixLocation = GLES20.glGetUniformLocation(glProgId, "u_Animation_Matrix");
    }
}
