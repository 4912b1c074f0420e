/*
 * Abstract base for banner page indicator views. Subclasses draw themselves and switch between the
 * selected and unselected look through setState.
 */
package com.video.master.subscribe.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public abstract class BaseIndicator extends View {
    public BaseIndicator(Context context) {
        super(context);
    }

    public BaseIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The subclasses shown here recolor their paint and then invalidate.
     */
    public abstract void setState(boolean select);
}
