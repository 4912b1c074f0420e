/*
 * Abstract base for the entrance float windows. Each subclass applies an alpha value in the range
 * 0 to 255 to its own background drawable through setDrawableAlpha.
 */
package com.cs.bd.infoflow.sdk.core.entrance;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cs.bd.infoflow.sdk.core.widget.FloatLayout;

public abstract class EntranceFloatLayout extends FloatLayout {
    public EntranceFloatLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EntranceFloatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The bar, prompt and toast views divide this value by 255, so 255 means fully opaque and 0
     * means invisible.
     */
    public abstract void setDrawableAlpha(int alpha);
}
