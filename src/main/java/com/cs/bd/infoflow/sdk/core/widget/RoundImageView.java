/*
 * ImageView that clips its content to a rounded rectangle kept as a Path sized to the view. The
 * radius (in pixels, default 6dp) and which corners are rounded come from XML attributes or the
 * two setters. onDraw clips the canvas before ImageView draws, so only the image content is cut,
 * not the background that View.draw paints earlier.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.infoflow.sdk.core.ResourceIds;

public class RoundImageView extends ImageView {
    /** 圆角半径(像素)，默认6dp **/
    private int cornerRadius;
    /** 默认值0：四个角都圆角 1：上方两个角圆角，2：下方两个角圆角*/
    private int cornerMode;
    /**
     * Built on first draw and rebuilt by each setter and on each size change.
     */
    private Path clipPath;

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, ResourceIds.RoundImageView);
        cornerMode = typedArray.getInt(ResourceIds.RoundImageView_roundCorner, 0);
        // getDimension already returns pixels, whereas setRoundRadius takes dp and converts it.
        cornerRadius = (int) typedArray.getDimension(ResourceIds.RoundImageView_roundRadius, DrawUtils.dip2px(6f));
        typedArray.recycle();
    }

    private void buildClipPath() {
        float[] radius;
        // addRoundRect reads the array as x,y radius pairs for top-left, top-right, bottom-right
        // and bottom-left. Mode 1 fills the first two corners, mode 2 fills the last two, and
        // every other value rounds all four.
        if (cornerMode == 1) {
            radius = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
        } else if (cornerMode == 2) {
            radius = new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        } else {
            radius = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        }
        if (clipPath == null) {
            clipPath = new Path();
        } else {
            clipPath.reset();
        }
        // Uses the current size, so a call made before layout builds a 0x0 path, which
        // onSizeChanged replaces once the view is sized.
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipPath == null) {
            buildClipPath();
        }
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildClipPath();
    }

    public void setRoundCorner(int value) {
        cornerMode = value;
        buildClipPath();
        invalidate();
    }

    public void setRoundRadius(float value) {
        cornerRadius = DrawUtils.dip2px(value);
        buildClipPath();
        invalidate();
    }
}
