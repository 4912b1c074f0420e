/*
 * A TextView that, each time it is attached, loads the light font file named by a string resource
 * from assets. It skips this in the layout editor preview. The typeface is created again on every
 * attach.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.video.master.R;

public class SpecifiedLightTextView extends AppCompatTextView {

    private Context context;

    public SpecifiedLightTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecifiedLightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // The asset path comes from a string resource, so the font file can change without code
        // changes.
        setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_current_style_light)));
    }
}
