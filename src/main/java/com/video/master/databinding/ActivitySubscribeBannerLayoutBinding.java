/*
 * Holds typed references to the views of the subscribe banner screen, so callers reach them
 * without looking each one up by id. A caller gets an instance from one of the two inflate
 * methods, which inflate the layout and build the binding in one step, or from bind when the
 * layout is already inflated. The views arrive through the protected constructor, which a concrete
 * subclass calls after locating each one. Every reference is final, so it stays fixed for the
 * binding's life. The class declares no variables or observable state of its own, and the rebind
 * bookkeeping is left to ViewDataBinding.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

/**
 * Binding of layout/activity_subscribe_banner_layout.xml: its bound views and variables.
 */
public abstract class ActivitySubscribeBannerLayoutBinding extends ViewDataBinding {
    /**
     * Each view field below is final and assigned once in the constructor. The NonNull marks tell
     * callers that a located view was passed for every one, so they use them without null checks.
     */
    @NonNull
    public final android.widget.ImageView assumeSuccess;
    @NonNull
    public final android.view.View bgMaskView;
    @NonNull
    public final android.view.View bgView;
    @NonNull
    public final android.widget.FrameLayout bottomFrameLayout;
    @NonNull
    public final android.widget.TextView buttonClose;
    /**
     * This is a ConstraintLayout Group. Changing its visibility applies to every view it
     * references in the layout, so those views can be shown or hidden with one call instead of one
     * call per view.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Group buttonGroup;
    @NonNull
    public final android.widget.FrameLayout closeLayout;
    @NonNull
    public final android.widget.ImageView imageView3;
    @NonNull
    public final android.widget.ImageView imageView4;
    @NonNull
    public final android.widget.ImageView imageView6;
    @NonNull
    public final android.widget.TextView monthlyPrice;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomFrameLayout refButtonMonth;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomFrameLayout refButtonTry;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomFrameLayout refButtonYearly;
    @NonNull
    public final android.widget.TextView refCancelDescription;
    @NonNull
    public final android.widget.TextView subscribe3Day;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedLightTextView subscribeDescription;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedBoldTextView subscribeMonthly;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedBoldTextView subscribeTitle;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedBoldTextView subscribeTryItNow;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedBoldTextView subscribeYearly;
    @NonNull
    public final android.widget.TextView textView4;
    @NonNull
    public final android.widget.TextView tryNowFreeTrial;
    @NonNull
    public final android.view.View view4;
    @NonNull
    public final com.video.master.subscribe.ui.banner.BannerViewPager viewPagerLayout;
    @NonNull
    public final android.widget.TextView yearlyPrice;

    /**
     * A concrete subclass calls this once it has found each view. _localFieldCount goes straight
     * to ViewDataBinding, which uses it to size its table of observed fields.
     */
    protected ActivitySubscribeBannerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.ImageView assumeSuccess
            , android.view.View bgMaskView
            , android.view.View bgView
            , android.widget.FrameLayout bottomFrameLayout
            , android.widget.TextView buttonClose
            , androidx.constraintlayout.widget.Group buttonGroup
            , android.widget.FrameLayout closeLayout
            , android.widget.ImageView imageView3
            , android.widget.ImageView imageView4
            , android.widget.ImageView imageView6
            , android.widget.TextView monthlyPrice
            , com.video.master.common.ui.zoom.ZoomFrameLayout refButtonMonth
            , com.video.master.common.ui.zoom.ZoomFrameLayout refButtonTry
            , com.video.master.common.ui.zoom.ZoomFrameLayout refButtonYearly
            , android.widget.TextView refCancelDescription
            , android.widget.TextView subscribe3Day
            , com.video.master.function.edit.view.SpecifiedLightTextView subscribeDescription
            , com.video.master.function.edit.view.SpecifiedBoldTextView subscribeMonthly
            , com.video.master.function.edit.view.SpecifiedBoldTextView subscribeTitle
            , com.video.master.function.edit.view.SpecifiedBoldTextView subscribeTryItNow
            , com.video.master.function.edit.view.SpecifiedBoldTextView subscribeYearly
            , android.widget.TextView textView4
            , android.widget.TextView tryNowFreeTrial
            , android.view.View view4
            , com.video.master.subscribe.ui.banner.BannerViewPager viewPagerLayout
            , android.widget.TextView yearlyPrice
    ) {
        // The base class must be set up first, because it keeps the root view and binding
        // component that the rebind machinery works from.
        super(_bindingComponent, _root, _localFieldCount);
        // Each located view is copied into its public field. The parameter order matches the field
        // order, so adding a view means changing this signature and every subclass call together.
        this.assumeSuccess = assumeSuccess;
        this.bgMaskView = bgMaskView;
        this.bgView = bgView;
        this.bottomFrameLayout = bottomFrameLayout;
        this.buttonClose = buttonClose;
        this.buttonGroup = buttonGroup;
        this.closeLayout = closeLayout;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.imageView6 = imageView6;
        this.monthlyPrice = monthlyPrice;
        this.refButtonMonth = refButtonMonth;
        this.refButtonTry = refButtonTry;
        this.refButtonYearly = refButtonYearly;
        this.refCancelDescription = refCancelDescription;
        this.subscribe3Day = subscribe3Day;
        this.subscribeDescription = subscribeDescription;
        this.subscribeMonthly = subscribeMonthly;
        this.subscribeTitle = subscribeTitle;
        this.subscribeTryItNow = subscribeTryItNow;
        this.subscribeYearly = subscribeYearly;
        this.textView4 = textView4;
        this.tryNowFreeTrial = tryNowFreeTrial;
        this.view4 = view4;
        this.viewPagerLayout = viewPagerLayout;
        this.yearlyPrice = yearlyPrice;
    }

    /**
     * Inflates the layout through DataBindingUtil, which returns the binding it created for the
     * new view tree. root gives the parent whose layout parameters apply to the inflated view, and
     * attachToRoot decides whether the view is also added to that parent.
     */
    @NonNull
    public static ActivitySubscribeBannerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_subscribe_banner_layout, root, attachToRoot);
    }

    /**
     * Inflates with no parent and no attachment, so the root view has no parent layout parameters
     * until the caller adds it to a container.
     */
    @NonNull
    public static ActivitySubscribeBannerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_subscribe_banner_layout, null, false);
    }

    /**
     * Returns a binding for a view tree already inflated from this layout; the view passed must be
     * the layout's root.
     */
    public static ActivitySubscribeBannerLayoutBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
