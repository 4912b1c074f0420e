/*
 * A TextView that, each time it is attached, loads the font file named by a string resource from
 * assets. It does not check for edit mode, so the asset is also loaded in the layout editor
 * preview.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.video.master.R;

public class SpecifiedRobotoTextView extends AppCompatTextView {

    private Context context;

    public SpecifiedRobotoTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecifiedRobotoTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new Typeface is created on each attach, so detaching and reattaching reads the asset
        // again.
        setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_current_style_roboto)));
    }
}
