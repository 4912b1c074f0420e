/*
 * Drives the mask layer of a shader program once per frame: it uploads a tween-animated 4x4 matrix
 * to a given uniform location and binds the mask texture for the current time to texture unit 2.
 * The owning filter creates it after its program is linked, calls setSize whenever the output size
 * changes, and calls draw before issuing its own draw call. Until setSize has built an animation,
 * draw binds only the texture and leaves the matrix uniform untouched.
 */
package com.video.master.function.template.editpage.contract.attach;

import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.Nullable;

import com.video.master.function.template.editpage.contract.TemplateConfigV2;
import com.video.master.function.template.editpage.contract.TweenAnimateParam;
import com.video.master.function.template.editpage.contract.TweenParamFactory;
import com.video.master.function.template.editpage.output.AnimationApplier;
import com.video.master.function.template.entity.MaskFrameConfig;
import com.video.master.function.template.frame.FrameSource;
import com.video.master.function.template.frame.FrameTextureCache;
import com.video.master.function.template.frame.ImageFrameSource;

import java.util.Objects;

public class MaskAnimationHelper {
    private final AnimationApplier.AnimationState matrixHolder;
    /**
     * Texture id kept for image masks; it starts at 0, and any value at or below 0 makes the next
     * lookup fetch it again.
     */
    private int cachedMaskTexture;
    private float scale = 1.0F;
    private int maskTextureLocation;
    @Nullable
    private final MaskFrameConfig maskConfig;
    @Nullable
    private final FrameTextureCache maskProvider;
    private final int matrixLocation;
    @Nullable
    private AnimationApplier frameAnimation;

    public MaskAnimationHelper(int matrixLocation, int textureLocation, @Nullable MaskFrameConfig maskConfig) {
        this.matrixLocation = matrixLocation;
        matrixHolder = new AnimationApplier.AnimationState();
        this.maskConfig = maskConfig;
        if (maskConfig != null && maskConfig.getMaskFrameProvider() != null) {
            maskProvider = new FrameTextureCache(this.maskConfig.getMaskFrameProvider());
        } else {
            maskProvider = null;
        }
        this.maskTextureLocation = textureLocation;
    }

    /**
     * Returns -1 when there is no mask config, texture cache or frame source; callers treat -1 as
     * no mask this frame. Image sources are fetched once and reused, and every other source is
     * asked for the texture at relativeTime on each call.
     */
    private int getMaskTexture(long relativeTime) {
        if (maskConfig == null || maskProvider == null) {
            return -1;
        }
        FrameSource maskFrameProvider = maskConfig.getMaskFrameProvider();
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
     * Resets to identity each time so nothing accumulates across frames, scales x and y by scale,
     * then lets the animation modify the matrix for relativeTime. The upload is skipped when
     * matrixLocation is -1, the value GL reports for a uniform the program lacks.
     */
    private void applyMatrix(long relativeTime) {
        if (frameAnimation != null) {
            Matrix.setIdentityM(matrixHolder.getMatrix(), 0);
            Matrix.scaleM(matrixHolder.getMatrix(), 0, scale, scale, 1.0F);
            frameAnimation.applyAnimation(relativeTime, matrixHolder);
            if (matrixLocation != -1)
                GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrixHolder.getMatrix(), 0);
        }
    }

    /**
     * Returns true only when a mask texture was bound.
     */
    public boolean draw(long relativeTime) {
        applyMatrix(relativeTime);
        int maskTexture = getMaskTexture(relativeTime);
        if (maskTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskTextureLocation, 2);
        }
        return maskTexture != -1;
    }

    /**
     * Rebuilds the tween animation for the new output size, or returns unchanged when there is no
     * config or it has no frame animation. Both offsets derive from width: width 1080 with a ratio
     * of 0.1 gives 108 pixels, and the cast truncates toward zero.
     */
    public void setSize(int width, int height) {
        if (maskConfig == null) return;
        TemplateConfigV2.FrameAnimation animation = maskConfig.getFrameAnimation();
        if (animation == null) return;
        TweenAnimateParam param = TweenParamFactory.INSTANCE.create(
                animation.getFrameFps(),
                animation.getStartFrame(),
                animation.getEndFrame(),
                maskConfig.getFrameData(),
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
