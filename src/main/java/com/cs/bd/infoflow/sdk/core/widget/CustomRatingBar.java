/*
 * Horizontal row of star images showing a whole-number rating. The constructor reads size,
 * padding, rating, count and the empty and filled drawables from styled attributes. It then builds
 * starCount ImageViews with createStarView and calls setStarStep to fill the first starRating of
 * them. setStarStep alone repaints the stars. The other setters only store fields: size and
 * padding matter only when stars are built, and count and drawables take effect on the next
 * setStarStep.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.cs.bd.infoflow.sdk.core.ResourceIds;

public class CustomRatingBar extends LinearLayout {

    /**
     * Called only from setStarStep. The constructor's call runs before any listener can be set, so
     * the initial rating is never reported.
     */
    private OnRatingChangeListener ratingChangeListener;
    // 空白星星的drawable
    private Drawable starEmptyDrawable;
    // 填充的星星的drawable
    private Drawable starFillDrawable;

    // 星星总数
    private int starCount;
    // 星星评分
    private int starRating;
    // 星星图标之间的padding
    private float starPadding;
    // 星星图标的size
    private float starImageSize;

    public interface OnRatingChangeListener {
        void onRatingChanged(float rating);
    }

    public CustomRatingBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRatingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, ResourceIds.CustomRatingBar);
        // getDimension returns pixels, and the 2f defaults are raw pixels as well.
        starImageSize = mTypedArray.getDimension(ResourceIds.CustomRatingBar_starImageSize, 2f); // 默认 2px
        starPadding = mTypedArray.getDimension(ResourceIds.CustomRatingBar_starPadding, 2f); // 默认 2px
        starRating = mTypedArray.getInteger(ResourceIds.CustomRatingBar_starRating, 1); // 默认评分为 1
        starCount = mTypedArray.getInteger(ResourceIds.CustomRatingBar_starCount, 5); // 默认星星数 5
        // Either drawable is null if its attribute isn't set.
        starEmptyDrawable = mTypedArray.getDrawable(ResourceIds.CustomRatingBar_starEmpty); // 默认空白星星
        starFillDrawable = mTypedArray.getDrawable(ResourceIds.CustomRatingBar_starFill); // 默认点击过后星星
        mTypedArray.getBoolean(ResourceIds.CustomRatingBar_clickable, false); // 默认不能点击
        mTypedArray.recycle();
        ImageView imageView;
        // One child is added per star, in order, so child i is star i; setStarStep relies on this
        // mapping.
        for (int i = 0; i < starCount; i++) {
            imageView = createStarView(starCount, i);// 创建星星图片imageView
            imageView.setImageDrawable(starEmptyDrawable);// 默认未点击的星星图片
            addView(imageView);// 添加星星都ratingbar中
        }
        // Paints the attribute rating, e.g. the default 1 of 5 fills only the first star.
        setStarStep(starRating);// 显示星级
    }


    private ImageView createStarView(int starCount, int index) {
        ImageView imageView = new ImageView(getContext());
        // The float size is rounded to whole pixels for both width and height, e.g. 23.6 becomes
        // 24.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(Math.round(starImageSize), Math.round(starImageSize));
        // Every star but the last gets the padding as a right margin. For example, 5 stars with 4
        // px padding leave four 4 px gaps and no trailing space.
        if (index < starCount - 1) {
            ((LinearLayout.LayoutParams) params).setMargins(0, 0, Math.round(starPadding), 0);
        } else {
            ((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, 0);
        }
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(starEmptyDrawable);
        imageView.setMinimumWidth(10);
        imageView.setMaxHeight(10);
        return imageView;
    }

    @Override
    public void setClickable(boolean clickable) {
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.ratingChangeListener = listener;
    }

    public void setStarCount(int starCount) {
        // Only changes how far setStarStep's second loop runs; no star views are added or removed.
        this.starCount = starCount;
    }

    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        this.starEmptyDrawable = starEmptyDrawable;
    }

    public void setStarFillDrawable(Drawable starFillDrawable) {
        this.starFillDrawable = starFillDrawable;
    }

    public void setStarImageSize(float starImageSize) {
        this.starImageSize = starImageSize;
    }

    public void setStarPadding(float starPadding) {
        this.starPadding = starPadding;
    }

    public void setStarStep(int starRating) {
        // The listener gets the new value as a float, before any star changes.
        if (ratingChangeListener != null) {
            ratingChangeListener.onRatingChanged(starRating);
        }
        this.starRating = starRating;
        // For example, a rating of 3 with 5 stars fills children 0 to 2 and empties 3 and 4.
        for (int i = 0; i < this.starRating; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            imageView.setImageDrawable(starFillDrawable);
        }
        // Starting at the new rating, this loop resets any stars left filled by an earlier, higher
        // rating.
        for (int j = this.starRating; j < this.starCount; j++) {
            ImageView imageView = (ImageView) getChildAt(j);
            imageView.setImageDrawable(starEmptyDrawable);
        }
    }

}
