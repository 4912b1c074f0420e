package com.video.master;

/**
 * The app's attribute sets of its custom views ({@code R.styleable}) under the names that the
 * views read. Each view reads its attributes by index, so the order in values/foundation.xml counts.
 */
public final class StyleableAttrs {
    public static final int[] CircleStrokeImageView = R.styleable.CircleStrokeImageView;
    public static final int[] IndeterminateProgress = R.styleable.IndeterminateProgress;
    public static final int[] ZoomInLayout = R.styleable.ZoomInLayout;
    public static final int[] ZoomTypeFaceTextView = R.styleable.ZoomTypeFaceTextView;
    public static final int[] GapRoundRectView = R.styleable.GapRoundRectView;
    public static final int[] IconTextButton = R.styleable.IconTextButton;
    public static final int[] SpecifiedTextView = R.styleable.SpecifiedTextView;
    public static final int[] HorizontalSpaceTextView = R.styleable.HorizontalSpaceTextView;
    public static final int[] AlignTextView = R.styleable.AlignTextView;
    public static final int[] VideoEditBottomBar = R.styleable.VideoEditBottomBar;
    public static final int[] ScaledImageButton = R.styleable.ScaledImageButton;
    public static final int[] BannerViewPager_attrs = R.styleable.BannerViewPager;
    public static final int[] VideoListBottomBar = R.styleable.VideoListBottomBar;
    public static final int[] GenerateVideoProgressDialog = R.styleable.GenerateVideoProgressDialog;

    private StyleableAttrs() {
    }
}
