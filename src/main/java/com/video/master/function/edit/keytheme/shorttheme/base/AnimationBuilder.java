package com.video.master.function.edit.keytheme.shorttheme.base;

import android.opengl.Matrix;

import com.video.master.gpuimage.filter.animation.AnimatableLayer;
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase;
import com.video.master.gpuimage.filter.animation.GpuLayer;

/**
 * The short themes' rect animation: the part of a layer that shows runs from one rect to another
 * (left, top, right and bottom as fractions of the layer, 0..1), such as a reveal from the centre
 * line out to the edges: the layer is drawn into the rect of the moment and shows that part of its
 * picture. It may fade the layer too (an alpha range).
 */
public final class AnimationBuilder {

    private AnimationBuilder() {
    }

    public static ShortThemeAnimatorBuilder create() {
        return new ShortThemeAnimatorBuilder();
    }

    public static ShortThemeAnimatorBuilder builder() {
        return create();
    }

    public static class ShortThemeAnimatorBuilder extends AnimatedFilterBase {
        private float fromLeft = 0f, toLeft = 0f;
        private float fromTop = 0f, toTop = 0f;
        private float fromRight = 1f, toRight = 1f;
        private float fromBottom = 1f, toBottom = 1f;
        private boolean fades;
        private float fromAlpha = 1f, toAlpha = 1f;

        /** The layer's alpha runs from one value to the other. */
        public ShortThemeAnimatorBuilder setAlphaRange(float from, float to) {
            fades = true;
            fromAlpha = from;
            toAlpha = to;
            return this;
        }

        /** The layer fades out: its alpha runs from 1 - from to 1 - to. */
        public ShortThemeAnimatorBuilder setFadeOutRange(float from, float to) {
            return setAlphaRange(1f - from, 1f - to);
        }

        public ShortThemeAnimatorBuilder setLeftRange(float from, float to) {
            fromLeft = from;
            toLeft = to;
            return this;
        }

        public ShortThemeAnimatorBuilder setTopRange(float from, float to) {
            fromTop = from;
            toTop = to;
            return this;
        }

        public ShortThemeAnimatorBuilder setRightRange(float from, float to) {
            fromRight = from;
            toRight = to;
            return this;
        }

        public ShortThemeAnimatorBuilder setBottomRange(float from, float to) {
            fromBottom = from;
            toBottom = to;
            return this;
        }

        /** The left edge's range. */
        public ShortThemeAnimatorBuilder setStartPivot(float from, float to) {
            return setLeftRange(from, to);
        }

        /** The top edge's range. */
        public ShortThemeAnimatorBuilder setStartScale(float from, float to) {
            return setTopRange(from, to);
        }

        /** The right edge's range. */
        public ShortThemeAnimatorBuilder setEndPivot(float from, float to) {
            return setRightRange(from, to);
        }

        /** The bottom edge's range. */
        public ShortThemeAnimatorBuilder setEndScale(float from, float to) {
            return setBottomRange(from, to);
        }

        @Override
        protected void onProgress(float progress, AnimatableLayer layer) {
            if (layer == null) {
                return;
            }
            float left = fromLeft + (toLeft - fromLeft) * progress;
            float top = fromTop + (toTop - fromTop) * progress;
            float right = fromRight + (toRight - fromRight) * progress;
            float bottom = fromBottom + (toBottom - fromBottom) * progress;
            if (fades) {
                layer.setAlpha(fromAlpha + (toAlpha - fromAlpha) * progress);
            }
            if (layer instanceof GpuLayer) {
                // The part of the picture that shows (texture y runs downwards).
                ((GpuLayer) layer).setTextureCoords(new float[]{left, bottom, right, bottom, left, top, right, top});
            }
            // The layer spans -1..1 on both axes, y upwards.
            Matrix.translateM(layer.getMatrix(), 0, left + right - 1f, 1f - top - bottom, 0f);
            Matrix.scaleM(layer.getMatrix(), 0, right - left, bottom - top, 1f);
        }
    }
}
