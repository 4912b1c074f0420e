/*
 * A TextView that picks its typeface in the constructor from the cl_fontStyle attribute, loading
 * fonts from the app's assets. Each typeface is created on first use and cached in a static field,
 * so all instances share one copy per font for the life of the process.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cs.bd.infoflow.sdk.core.ResourceIds;

/**
 * 提供加载字体功能的TextView
 */
public class FontTextView extends TextView {
    /**
     * Static caches: null until first requested, then shared by every instance.
     */
    private static Typeface robotoBoldFont;
    private static Typeface robotoMediumFont;
    private static Typeface robotoRegularFont;
    private static Typeface regularFont;
    private static Typeface condensedFont;
    private static Typeface boldRegularFont;

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, ResourceIds.FontTextView);
        // A value of 0, also used when the attribute is absent, selects the regular asset font.
        // Values 2, 3 and 4 select the other three asset fonts, and any other value, including 1,
        // selects the condensed font.
        int fontStyleValue = t.getInt(
                ResourceIds.FontTextView_cl_fontStyle,
                0
        );
        // Recycled right after the single read, as TypedArray requires.
        t.recycle();
        if (fontStyleValue == 0) {
            setTypeface(getRegularFont());
        } else if (fontStyleValue ==
                2
        ) {
            setTypeface(getRobotoBoldFont());
        } else if (fontStyleValue ==
                3
        ) {
            setTypeface(getRobotoMediumFont());
        } else if (fontStyleValue == 4) {
            setTypeface(getRobotoRegularFont());
        } else {
            setTypeface(getCondensedFont());
        }
    }

    /**
     * direct set segoe bold font to textView
     */
    public void applyBoldRegularFont() {
        Typeface typeface = getBoldRegularFont();
        setTypeface(typeface);
    }

    /**
     * Derived from the regular font with Typeface.create rather than loaded from its own asset, so
     * the regular font is loaded first if needed.
     */
    public Typeface getBoldRegularFont() {
        if (boldRegularFont == null) {
            Typeface rf = getRegularFont();
            boldRegularFont = Typeface.create(rf, Typeface.BOLD);
        }
        return boldRegularFont;
    }

    /**
     * createFromAsset throws if the asset cannot be opened, which leaves the cache null so the
     * next call tries again.
     */
    public Typeface getCondensedFont() {
        if (condensedFont == null) {
            AssetManager assetManager = getContext().getAssets();
            Typeface typeface = Typeface.createFromAsset(assetManager, "Segoe Condensed.ttf");
            condensedFont = typeface;
            return typeface;
        }
        return condensedFont;
    }

    public Typeface getRegularFont() {
        if (regularFont == null) {
            AssetManager assetManager = getContext().getAssets();
            Typeface typeface = Typeface.createFromAsset(assetManager, "Segoe.ttf");
            regularFont = typeface;
            return typeface;
        }
        return regularFont;
    }

    public Typeface getRobotoBoldFont() {
        if (robotoBoldFont == null) {
            AssetManager assetManager = getContext().getAssets();
            Typeface typeface = Typeface.createFromAsset(assetManager, "Roboto-Bold.ttf");
            robotoBoldFont = typeface;
            return typeface;
        }
        return robotoBoldFont;
    }

    public Typeface getRobotoMediumFont() {
        if (robotoMediumFont == null) {
            AssetManager assetManager = getContext().getAssets();
            Typeface typeface = Typeface.createFromAsset(assetManager, "Roboto-Medium.ttf");
            robotoMediumFont = typeface;
            return typeface;
        }
        return robotoMediumFont;
    }

    public Typeface getRobotoRegularFont() {
        if (robotoRegularFont == null) {
            AssetManager assetManager = getContext().getAssets();
            Typeface typeface = Typeface.createFromAsset(assetManager, "Roboto-Regular.ttf");
            robotoRegularFont = typeface;
            return typeface;
        }
        return robotoRegularFont;
    }
}
