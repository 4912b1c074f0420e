package com.video.master.ui;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.cs.bd.utils.DrawUtils;

/**
 * The soft shadow laid under a button: a blurred, translucent dark oval filling the view. The
 * button's owner scales the view to make the shadow follow a press.
 */
public class ShadowView extends View {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shadowRect = new RectF();
    /**
     * 8dp is converted to pixels once, when the view is constructed.
     */
    private final int blurRadius = DrawUtils.dip2px(8);

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The blur mask filter only draws on a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        shadowPaint.setColor(0x66000000);
        shadowPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the blur radius so the blurred edge stays inside the view.
        shadowRect.set(blurRadius, blurRadius, getWidth() - blurRadius, getHeight() - blurRadius);
        if (shadowRect.width() > 0 && shadowRect.height() > 0) {
            canvas.drawOval(shadowRect, shadowPaint);
        }
    }
}
