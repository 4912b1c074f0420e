/*
 * Clips the image to a circle by using half the shorter side as the corner radius; e.g. 100x60
 * gives radius 30, a pill shape.
 */
package com.video.master.common.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片
 */
public class RoundImageView extends RoundRectImageView {

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float cornerRadius(int width, int height) {
        return Math.min(width, height) / 2f;
    }
}
