/*
 * Keeps a single-line text view on a bold asset font and shrinks its pixel text size until the
 * text fits the width between the paddings. The fit is redone when the view is attached, when its
 * width changes and when its text changes. Each time, it starts from maxTextSize and never goes
 * below minTextSize.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.video.master.R;

public class AutoScaleFitTextView extends AppCompatTextView {
    /**
     * These are pixel sizes, because fitTextToWidth applies the result with COMPLEX_UNIT_PX.
     */
    private static int DEFAULT_MAX_TEXT_SIZE = 48;
    private static int DEFAULT_MIN_TEXT_SIZE = 18;
    private Paint measurePaint;
    private int maxTextSize;
    private int minTextSize;
    private Context context;

    public AutoScaleFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaleFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();


    }

    private void fitTextToWidth(String text, int widthRestrict) {
        if (TextUtils.isEmpty(text) || widthRestrict <= 0) {
            return;
        }

        int specWidth = widthRestrict - getPaddingLeft() - getPaddingRight();
        int currentTextSize = maxTextSize;
        measurePaint.setTextSize(currentTextSize);

        // Sizes drop in steps of 3px; if text measures 400px at 48px in a 300px space, it tries
        // 45, 42 and so on, stopping once it fits or once the size reaches 18 or below, which then
        // becomes 18.
        while (measurePaint.measureText(text) > specWidth) {
            currentTextSize -= 3;
            if (currentTextSize <= minTextSize) {
                currentTextSize = minTextSize;
                break;
            }
            measurePaint.setTextSize(currentTextSize);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
    }


    private void initPaint() {
        setMaxLines(1);

        measurePaint = new TextPaint();
        // The measuring paint copies the view's paint and gets the same typeface, so measured
        // widths match what is drawn.
        measurePaint.set(getPaint());

        maxTextSize = (int) getTextSize();

        // An inherited text size of 18px or less is replaced by 48px as the starting size.
        if (maxTextSize <= DEFAULT_MIN_TEXT_SIZE) {
            maxTextSize = DEFAULT_MAX_TEXT_SIZE;
        }
        minTextSize = DEFAULT_MIN_TEXT_SIZE;

        Typeface new_font = Typeface.createFromAsset(context.getAssets(),
                context.getResources().getString(R.string.font_current_style_bold));
        setTypeface(new_font);
        measurePaint.setTypeface(new_font);
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    public int getMinTextSize() {
        return minTextSize;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        fitTextToWidth(getText().toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            fitTextToWidth(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitTextToWidth(text.toString(), getWidth());
    }

    /**
     * New limits take effect only at the next attach, width change or text change.
     */
    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }


}
