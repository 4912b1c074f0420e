/*
 * Toast-style entrance float window that paints a ToastDrawable, built from an 8 dp value, as its
 * background. setStyle saves the colour and applies it. setDrawableAlpha converts a 0 to 255 alpha
 * into a fraction of that saved colour and sets the result. The window parameters gain
 * FLAG_LAYOUT_IN_SCREEN so the view can be placed anywhere on the screen.
 */
package com.cs.bd.infoflow.sdk.core.entrance.toast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.infoflow.sdk.core.entrance.EntranceFloatLayout;
import com.cs.bd.infoflow.sdk.core.util.AlphaUtils;

public class ToastFloatView extends EntranceFloatLayout {
    protected final ToastDrawable background = new ToastDrawable(DrawUtils.dip2px(8));
    /**
     * Colour that alpha changes are applied to. The initial -1 is opaque white as an Android
     * colour int.
     */
    private int style = -1;

    public ToastFloatView(@NonNull Context context) {
        this(context, null);
    }

    public ToastFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToastFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(background);
        WindowManager.LayoutParams params = getWinParams();
        // With FLAG_LAYOUT_IN_SCREEN the window's coordinates refer to the full screen, regardless
        // of the status and navigation bars.
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    public ToastFloatView setStyle(int style) {
        this.style = style;
        background.setColor(style);
        return this;
    }

    public ToastDrawable setFilled(boolean filled) {
        background.setFilled(filled);
        return background;
    }

    @Override
    public void setDrawableAlpha(int alpha) {
        background.setColor(AlphaUtils.applyAlpha(alpha / 255f, style));
    }
}
