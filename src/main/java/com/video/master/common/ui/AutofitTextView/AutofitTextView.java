/*
 * Refits on every width or text change, stepping the paint size down one pixel at a time from the
 * inflated size until the line fits or the floor is reached.
 */
package com.video.master.common.ui.AutofitTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 单行文字过长时缩小字号以放下（最小为原字号的一半）
 */
public class AutofitTextView extends AppCompatTextView {

    /**
     * The inflated text size, taken once in the constructor, is the ceiling every refit starts
     * from.
     */
    private float maxTextSize;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refit(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth());
    }

    private void refit(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before layout the width is 0, so nothing is fitted.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        float size = maxTextSize;
        float min = maxTextSize / 2;
        getPaint().setTextSize(size);
        // Example: max 40 px gives a 20 px floor; text still too wide at 21 px drops to 20 and
        // stops there even if it still overflows.
        while (size > min && getPaint().measureText(getText().toString()) > available) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        // Only the final size is set on the view; the loop measures with the paint so each step
        // does not request a layout.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
