/*
 * Declares typed handles to the reward unlock guide layout's views, plus three ways to obtain a
 * binding for it. Both inflate overloads pass the layout id to DataBindingUtil, which builds the
 * binding that fills these fields; bind does the same for a view inflated earlier. The fields are
 * final and assigned once in the constructor, so a binding keeps pointing at the same views.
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
 * Binding of layout/fragment_reward_guide_unlock_next.xml: its bound views and variables.
 */
public abstract class FragmentRewardGuideUnlockNextBinding extends ViewDataBinding {
    @NonNull
    public final com.video.adsdk.view.AdDelegateView adDelegateView;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout btnGetLayout;
    @NonNull
    public final com.video.master.ui.GapRoundRectView gapTopBackground;
    @NonNull
    public final android.widget.ImageView ivDecorate1;
    @NonNull
    public final android.widget.ImageView ivDecorate2;
    @NonNull
    public final android.widget.ImageView ivDecorate3;
    @NonNull
    public final android.widget.ImageView ivDecorate4;
    @NonNull
    public final android.widget.ImageView ivReward;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedBoldTextView tvGetItNow;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedBoldTextView tvSubTitle;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedBoldTextView tvTitle;

    /**
     * A subclass must pass its cast views in exactly this order; the ImageView and
     * SpecifiedBoldTextView runs share types, so a reorder would compile and swap views silently.
     */
    protected FragmentRewardGuideUnlockNextBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.video.adsdk.view.AdDelegateView adDelegateView
            , androidx.constraintlayout.widget.ConstraintLayout btnGetLayout
            , com.video.master.ui.GapRoundRectView gapTopBackground
            , android.widget.ImageView ivDecorate1
            , android.widget.ImageView ivDecorate2
            , android.widget.ImageView ivDecorate3
            , android.widget.ImageView ivDecorate4
            , android.widget.ImageView ivReward
            , com.video.master.function.edit.view.SpecifiedBoldTextView tvGetItNow
            , com.video.master.function.edit.view.SpecifiedBoldTextView tvSubTitle
            , com.video.master.function.edit.view.SpecifiedBoldTextView tvTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adDelegateView = adDelegateView;
        this.btnGetLayout = btnGetLayout;
        this.gapTopBackground = gapTopBackground;
        this.ivDecorate1 = ivDecorate1;
        this.ivDecorate2 = ivDecorate2;
        this.ivDecorate3 = ivDecorate3;
        this.ivDecorate4 = ivDecorate4;
        this.ivReward = ivReward;
        this.tvGetItNow = tvGetItNow;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
    }

    /**
     * With attachToRoot true the inflated view is added to root; with false, root only supplies
     * layout params for the layout's root element.
     */
    @NonNull
    public static FragmentRewardGuideUnlockNextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_reward_guide_unlock_next, root, attachToRoot);
    }

    /**
     * Passes a null parent, so layout_* attributes on the layout's root element are not applied at
     * inflation.
     */
    @NonNull
    public static FragmentRewardGuideUnlockNextBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_reward_guide_unlock_next, null, false);
    }

    /**
     * Returns the binding for a view already inflated from this layout, reusing one if the view is
     * already tagged with it.
     */
    public static FragmentRewardGuideUnlockNextBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
