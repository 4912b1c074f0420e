/*
 * ImageButton that sizes itself from its drawable's aspect ratio, optionally scaling the parent's
 * offered size by factors read from its styled attributes. onMeasure picks one of three cases from
 * the layout params: height set with width 0, width set with height 0, or neither but a scale set.
 * In any other case the parent's specs reach super.onMeasure unchanged.
 */
package com.video.master.ad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.video.master.StyleableAttrs;

public class ScaledImageButton extends ImageButton {
    public ScaledImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A value of 0 or less disables that scale; both stay 0 when the attributes are absent.
     */
    float widthScale = 0;
    float heightScale = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        Drawable drawable = getDrawable();
        // With no drawable, the ratio becomes 1:1.
        int bitmapWidth = drawable == null ? 1 : drawable.getIntrinsicWidth();
        int bitmapHeight = drawable == null ? 1 : drawable.getIntrinsicHeight();

        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (lp.width == 0 && lp.height != 0) {//维持高不变，通过图片长宽比设定宽
            if (heightScale > 0) {
                heightSize = (int) (heightSize * heightScale);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightModel);
            }
            // Width follows the height by the drawable's ratio, keeping the parent's mode: height
            // 100 with a 200x50 drawable gives a width of 100*200/50 = 400.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize * bitmapWidth / bitmapHeight, widthModel);
        } else if (lp.width != 0 && lp.height == 0) {//维持宽不变，通过图片长宽比设定高
            if (widthScale > 0) {
                widthSize = (int) (widthSize * widthScale);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthModel);
            }
            // Height follows the width the same way: width 300 with a 200x50 drawable gives
            // 300*50/200 = 75.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize * bitmapHeight / bitmapWidth, heightModel);
        } else if (widthScale > 0 || heightScale > 0) {//让图片以一个确定的比例完全放入自身大小中
            if (widthScale > 0) {
                widthSize = (int) (widthSize * widthScale);
            }
            if (heightScale > 0) {
                heightSize = (int) (heightSize * heightScale);
            }
            // Cross-multiplies in long so large sizes cannot overflow int. Example: box 300x300,
            // drawable 200x100: 300*100 = 30000 < 300*200 = 60000, so the height shrinks to
            // 300*100/200 = 150 and the image fits the width.
            if ((long) widthSize * bitmapHeight < (long) heightSize * bitmapWidth) {
                heightSize = widthSize * bitmapHeight / bitmapWidth;
            } else {
                widthSize = heightSize * bitmapWidth / bitmapHeight;
            }
            // EXACTLY forces super to take the fitted box, whatever mode the parent gave.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ScaledImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.ScaledImageButton, 0, 0);
        try {
            // Index 0 is the width scale and index 1 the height scale; an exception while reading
            // leaves both at 0.
            widthScale = a.getFloat(0, 0f);
            heightScale = a.getFloat(1, 0f);
        } catch (Exception ignored) {
        } finally {
            a.recycle();
        }
    }

}
