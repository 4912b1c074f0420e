/*
 * A TextView whose font can be set per view in XML. The constructor reads an optional asset path
 * from the custom styleable. On attach, it applies that asset or, when the path is missing or
 * empty, the default font named by a string resource. It skips this in the layout editor preview.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.video.master.R;
import com.video.master.StyleableAttrs;

public class SpecifiedTextView extends AppCompatTextView {

    private Context context;
    private String fontPath;

    /**
     * There are no attributes here, so fontPath stays null and the default font is used.
     */
    public SpecifiedTextView(Context context) {
        this(context, null);

    }

    public SpecifiedTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecifiedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.SpecifiedTextView);
            // Index 0 is the first attribute in the StyleableAttrs.SpecifiedTextView array.
            fontPath = array.getString(0);
            array.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // Both null and "" fall back to the default font.
        if (TextUtils.isEmpty(fontPath)) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_current_style)));
        } else {
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
        }
    }
}
