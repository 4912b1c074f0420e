/*
 * Draws an animated mask quad as its own pass: it works out where the mask sits in the output,
 * builds a tween-driven transform, binds the mask texture to unit 3 and draws a four-vertex
 * triangle strip. setSize, and optionally setFrame, lay out the quad in vertexBuffers and create
 * the animation; drawMask then copies those coordinates into the caller's buffers, uploads the
 * matrix and draws. The blend function is switched for the mask pass and left in a different mode
 * afterwards, so later draws are weighted by the alpha the mask wrote into the destination.
 */
package com.video.master.function.template.editpage.contract.attach;

import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.Nullable;

import com.video.master.function.template.coords.RectScaler;
import com.video.master.function.template.coords.Scaler;
import com.video.master.function.template.coords.TexCoordPair;
import com.video.master.function.template.editpage.contract.TemplateConfigV2;
import com.video.master.function.template.editpage.contract.TweenAnimateParam;
import com.video.master.function.template.editpage.contract.TweenParamFactory;
import com.video.master.function.template.editpage.output.AnimationApplier;
import com.video.master.function.template.entity.MaskFrameConfig;
import com.video.master.function.template.frame.FrameSource;
import com.video.master.function.template.frame.FrameTextureCache;
import com.video.master.function.template.frame.ImageFrameSource;

import java.nio.FloatBuffer;
import java.util.Objects;

/**
 * Desc: 蒙版动画绘制者
 */
public class MaskDrawer {
    /**
     * Filled by the chosen scaler in setSize; its flipped set feeds positions and its normal set
     * feeds texture coordinates.
     */
    private final TexCoordPair vertexBuffers;
    public final AnimationApplier.AnimationState matrixHolder;
    /**
     * Scale for both x and y, set by setSize from an aspect ratio; it is left unchanged when flipY
     * is false.
     */
    private float scaleX = 1.0F;
    private final int matrixLocation;
    @Nullable
    private final MaskFrameConfig config;
    @Nullable
    private AnimationApplier frameAnimation;
    @Nullable
    private final FrameTextureCache maskProvider;
    private int cachedMaskTexture;
    private final int textureLocation;
    private final int positionLocation;
    private final int texCoordLocation;
    /**
     * Applied in applyMatrix as extra x and y scale factors, not as translations; when both are
     * 1.0 that step is skipped.
     */
    private float offsetX = 1.0F;
    private float offsetY = 1.0F;

    public MaskDrawer(int positionLocation, int texCoordLocation, int textureLocation, int matrixLocation, @Nullable MaskFrameConfig config) {
        this.matrixLocation = matrixLocation;
        this.textureLocation = textureLocation;
        this.positionLocation = positionLocation;
        this.texCoordLocation = texCoordLocation;
        vertexBuffers = new TexCoordPair();
        matrixHolder = new AnimationApplier.AnimationState();
        this.config = config;
        if (config != null && config.getMaskFrameProvider() != null) {
            maskProvider = new FrameTextureCache(this.config.getMaskFrameProvider());
        } else {
            maskProvider = null;
        }
    }

    /**
     * Returns -1 when there is no mask source. Image sources are fetched once into
     * cachedMaskTexture and reused while it stays above 0; other sources are queried for each
     * relativeTime.
     */
    private int getMaskTexture(long relativeTime) {
        if (config == null || maskProvider == null) {
            return -1;
        }
        FrameSource maskFrameProvider = config.getMaskFrameProvider();
        if (maskFrameProvider == null) {
            return -1;
        }
        int maskTexture;
        if (maskFrameProvider instanceof ImageFrameSource) {
            // 图片蒙版只取一次纹理，之后复用
            maskTexture = cachedMaskTexture;
            if (maskTexture <= 0) {
                maskTexture = cachedMaskTexture = Objects.requireNonNull(maskProvider)
                        .getTextureAt(relativeTime, false);
            }
        } else {
            maskTexture = Objects.requireNonNull(maskProvider).getTextureAt(relativeTime, false);
        }
        return maskTexture;
    }

    /**
     * Always rebuilds and uploads the matrix, animated or not: identity, then scaleX on both axes,
     * then the offset scale, then the tween for relativeTime.
     */
    private void applyMatrix(long relativeTime) {
        Matrix.setIdentityM(matrixHolder.getMatrix(), 0);
        Matrix.scaleM(matrixHolder.getMatrix(), 0, scaleX, scaleX, 1.0F);
        if(offsetX != 1.0F || offsetY != 1.0F){
            Matrix.scaleM(matrixHolder.getMatrix(), 0, offsetX, offsetY, 1.0F);
        }
        if (frameAnimation != null) {
            frameAnimation.applyAnimation(relativeTime, matrixHolder);
        }
        if( matrixLocation != -1)
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrixHolder.getMatrix(), 0);
    }

    public void drawMask(long clipRelativeTime, FloatBuffer mVertex, FloatBuffer mTextureVertex) {
        // Mask pass blending: the source is weighted by one minus its alpha and the destination by
        // one minus the source colour.
        GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_COLOR);

        // Overwrites the caller's buffers with the mask quad before the attribute pointers are
        // set, because the pointers read these buffers at draw time.
        vertexBuffers.getFlippedCoords().fillBuffer(mVertex);
        vertexBuffers.getNormalCoords().fillBuffer(mTextureVertex);
        applyMatrix(clipRelativeTime);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, mVertex);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, mTextureVertex);

        int maskTexture = getMaskTexture(clipRelativeTime);
        if (maskTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(textureLocation, 3);
        }
        // The quad is drawn even when no mask texture was found; only the bind is skipped.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Stays set after the pass: new fragments are weighted by one minus the destination alpha
        // and existing pixels by the destination alpha, so later draws show through where the mask
        // left low alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_DST_ALPHA);
    }

    /**
     * Rebuilds the animation and stores the two extra scale factors; with no config or frame
     * animation it returns early and keeps the old factors. A later setSize replaces this
     * animation but keeps the factors.
     */
    public void setFrame(int width, int height, float offsetX, float offsetY) {
        if (config == null) return;
        TemplateConfigV2.FrameAnimation animation = config.getFrameAnimation();

        if (animation == null) return;
        TweenAnimateParam param = TweenParamFactory.INSTANCE.create(
                animation.getFrameFps(),
                animation.getStartFrame(),
                animation.getEndFrame(),
                config.getFrameData(),
                width,
                height,
                (int) (width * animation.getOffsetXBaseOnWidthRatio()),
                (int) (width * animation.getOffsetYBaseOnWidthRatio()),
                0f,
                0f,
                false,
                animation.getStopOnFinalFrame()
        );
        frameAnimation = new AnimationApplier(param);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * With flipY the shorter side is the base. For 720x1280 the mask height is stretched by
     * 1280/720 ≈ 1.78 and scaleX becomes maskHeight/maskWidth. For 1280x720 the width is stretched
     * instead and scaleX becomes maskWidth/maskHeight.
     */
    public void setSize(int width, int height, boolean flipY) {
        if (config == null) return;
        float widthThreshold = 1.0F;
        float heightThreshold = 1.0F;
        if (flipY) {
            if (width <= height) {
                heightThreshold = (float) height / width;
                scaleX = (float) config.getMaskHeight() / config.getMaskWidth();
            } else {
                scaleX = (float) config.getMaskWidth() / config.getMaskHeight();
                widthThreshold = (float) width / height;
            }
        }

        Scaler scaler;
        int type = config.getScaleType();
        if (type == MaskFrameConfig.ScaleType.CENTER_INSIDE) {
            scaler = RectScaler.fitInside((int) (config.getMaskWidth() * widthThreshold), (int) (config.getMaskHeight() * heightThreshold), true);
        } else if (type == MaskFrameConfig.ScaleType.CENTER_CROP) {
            scaler = RectScaler.cropToFill((int) (config.getMaskWidth() * widthThreshold), (int) (config.getMaskHeight() * heightThreshold), true);
        } else if (type == MaskFrameConfig.ScaleType.DEFAULT_SIZE) {
            scaler = RectScaler.fixedCenter((int) (config.getMaskWidth() * widthThreshold), (int) (config.getMaskHeight() * heightThreshold), true);
        } else {
            scaler = RectScaler.fullFrame(true);
            // In full-frame mode scaleX is instead the long side over the short side, about 1.78
            // for 1280x720 in either orientation.
            if (flipY) {
                if (width > height) {
                    scaleX = (float) width / height;
                } else {
                    scaleX = (float) height / width;
                }
            }
        }

        // Writes the quad coordinates that drawMask copies out on every frame.
        scaler.apply(width, height, this.vertexBuffers);

        TemplateConfigV2.FrameAnimation animation = config.getFrameAnimation();

        if (animation == null) return;
        TweenAnimateParam param = TweenParamFactory.INSTANCE.create(
                animation.getFrameFps(),
                animation.getStartFrame(),
                animation.getEndFrame(),
                config.getFrameData(),
                width,
                height,
                (int) (width * animation.getOffsetXBaseOnWidthRatio()),
                (int) (width * animation.getOffsetYBaseOnWidthRatio()),
                0f,
                0f,
                false,
                animation.getStopOnFinalFrame()
        );
        frameAnimation = new AnimationApplier(param);
    }
}
