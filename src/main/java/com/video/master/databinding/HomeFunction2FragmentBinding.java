/*
 * Holds typed references to the views of the home_function2_fragment tree, plus one bindable
 * String for the title text. The views include a toolbar, a NestedScrollView, a ViewPager with an
 * indicator row and a Lottie animation view. A subclass constructs the binding with the located
 * views and implements setTitleText; getTitleText reads back the protected mTitleText field.
 * Instances come from the inflate methods or from bind.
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
 * Binding of layout/home_function2_fragment.xml: its bound views and variables.
 */
public abstract class HomeFunction2FragmentBinding extends ViewDataBinding {
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout AppFragmentToolbar;
    @NonNull
    public final android.widget.RelativeLayout animBg;
    @NonNull
    public final android.widget.FrameLayout createLayout;
    @NonNull
    public final android.widget.ImageView homeAppNameImg;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout homeFunctionFragment;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomFrameLayout homeSettingImg;
    /**
     * A LottieAnimationView from the Lottie library; nothing in this class starts or stops it, so
     * playback is left to whoever holds the binding.
     */
    @NonNull
    public final com.airbnb.lottie.LottieAnimationView homeSubscribeLottie;
    @NonNull
    public final android.widget.ImageView ivPurple;
    @NonNull
    public final android.widget.ImageView ivRed;
    @NonNull
    public final com.video.master.ad.rewards.guide.RewardGuideFloatingLayout layoutReward;
    @NonNull
    public final android.widget.LinearLayout llIndicator;
    @NonNull
    public final android.widget.TextView titleView;
    @NonNull
    public final androidx.core.widget.NestedScrollView nScrollView;
    @NonNull
    public final android.widget.FrameLayout vipLayout;
    /**
     * A ViewPager whose adapter is not set here; llIndicator is a separate LinearLayout, and
     * nothing in this class links the two.
     */
    @NonNull
    public final androidx.viewpager.widget.ViewPager vpHeadline;

    @Bindable
    protected java.lang.String mTitleText;

    /**
     * Fifteen view arguments follow the three base arguments, and each is stored in the field of
     * the same name; a subclass must supply them in this order.
     */
    protected HomeFunction2FragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
            , androidx.constraintlayout.widget.ConstraintLayout AppFragmentToolbar
            , android.widget.RelativeLayout animBg
            , android.widget.FrameLayout createLayout
            , android.widget.ImageView homeAppNameImg
            , androidx.constraintlayout.widget.ConstraintLayout homeFunctionFragment
            , com.video.master.common.ui.zoom.ZoomFrameLayout homeSettingImg
            , com.airbnb.lottie.LottieAnimationView homeSubscribeLottie
            , android.widget.ImageView ivPurple
            , android.widget.ImageView ivRed
            , com.video.master.ad.rewards.guide.RewardGuideFloatingLayout layoutReward
            , android.widget.LinearLayout llIndicator
            , android.widget.TextView titleView
            , androidx.core.widget.NestedScrollView nScrollView
            , android.widget.FrameLayout vipLayout
            , androidx.viewpager.widget.ViewPager vpHeadline
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.AppFragmentToolbar = AppFragmentToolbar;
        this.animBg = animBg;
        this.createLayout = createLayout;
        this.homeAppNameImg = homeAppNameImg;
        this.homeFunctionFragment = homeFunctionFragment;
        this.homeSettingImg = homeSettingImg;
        this.homeSubscribeLottie = homeSubscribeLottie;
        this.ivPurple = ivPurple;
        this.ivRed = ivRed;
        this.layoutReward = layoutReward;
        this.llIndicator = llIndicator;
        this.titleView = titleView;
        this.nScrollView = nScrollView;
        this.vipLayout = vipLayout;
        this.vpHeadline = vpHeadline;
    }

    /**
     * The subclass stores the string into mTitleText; null is accepted, as the annotation states.
     */
    public abstract void setTitleText(@Nullable java.lang.String titleText);

    /**
     * Returns null until setTitleText has stored a value.
     */
    @Nullable
    public java.lang.String getTitleText() {
        return mTitleText;
    }

    /**
     * Builds the tree from R.layout.home_function2_fragment; with attachToRoot true, the root of
     * the result is added to root.
     */
    @NonNull
    public static HomeFunction2FragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.home_function2_fragment, root, attachToRoot);
    }

    @NonNull
    public static HomeFunction2FragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.home_function2_fragment, null, false);
    }

    /**
     * Returns the binding attached to an already-inflated tree of this layout, and creates one
     * only if none exists.
     */
    public static HomeFunction2FragmentBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
