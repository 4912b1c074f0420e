/*
 * Re-exports the app's generated R.styleable attribute arrays and their index constants as static
 * fields of a holder class that cannot be instantiated, so widget code can read its custom XML
 * attributes without naming the app's R class.
 */
package com.cs.bd.infoflow.sdk.core;

import com.video.master.R;

/** The info-flow widgets' attribute sets (R.styleable) under the names that the widgets read. */
public final class ResourceIds {
    /**
     * Each int[] field holds attribute resource IDs for obtainStyledAttributes; the int fields
     * with the same prefix are positions in the resulting TypedArray.
     */
    public static final int[] CustomRatingBar = R.styleable.CustomRatingBar;
    /**
     * Use an index only with its own array, for example CustomRatingBar_clickable with a
     * TypedArray obtained from CustomRatingBar.
     */
    public static final int CustomRatingBar_clickable = R.styleable.CustomRatingBar_clickable;
    public static final int CustomRatingBar_starCount = R.styleable.CustomRatingBar_starCount;
    public static final int CustomRatingBar_starEmpty = R.styleable.CustomRatingBar_starEmpty;
    public static final int CustomRatingBar_starFill = R.styleable.CustomRatingBar_starFill;
    public static final int CustomRatingBar_starImageSize = R.styleable.CustomRatingBar_starImageSize;
    public static final int CustomRatingBar_starPadding = R.styleable.CustomRatingBar_starPadding;
    public static final int CustomRatingBar_starRating = R.styleable.CustomRatingBar_starRating;
    public static final int[] FontTextView = R.styleable.FontTextView;
    public static final int FontTextView_cl_fontStyle = R.styleable.FontTextView_cl_fontStyle;
    public static final int[] RatioFrameLayout = R.styleable.RatioFrameLayout;
    public static final int RatioFrameLayout_layoutRatio = R.styleable.RatioFrameLayout_layoutRatio;
    public static final int[] RatioImageView = R.styleable.RatioImageView;
    public static final int RatioImageView_imgRatio = R.styleable.RatioImageView_imgRatio;
    public static final int[] RoundImageView = R.styleable.RoundImageView;
    public static final int RoundImageView_roundCorner = R.styleable.RoundImageView_roundCorner;
    public static final int RoundImageView_roundRadius = R.styleable.RoundImageView_roundRadius;

    /**
     * The private constructor keeps this a static holder with no instances.
     */
    private ResourceIds() {
    }
}
