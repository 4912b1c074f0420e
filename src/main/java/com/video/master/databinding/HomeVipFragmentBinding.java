/*
 * Gives typed handles to the views of the home_vip_fragment tree: six zoomable card containers,
 * their text views, plain images, and animated GIF views from the android-gif-drawable library.
 * One bindable variable, a HomeVipViewModel, is declared. A subclass implements setViewModel and
 * stores the model in the protected mViewModel field, which getViewModel returns. The protected
 * constructor receives the located views from that subclass and keeps each in a final field, and
 * callers reach an instance through the inflate methods or bind.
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
 * Binding of layout/home_vip_fragment.xml: its bound views and variables.
 */
public abstract class HomeVipFragmentBinding extends ViewDataBinding {
    /**
     * All six cards share the ZoomFrameLayout type, so the compiler cannot tell them apart; each
     * is identified only by the constructor argument it came from.
     */
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomFrameLayout cardViewFaceSwap;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomFrameLayout cardViewFunny;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomFrameLayout cardViewGuide;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomFrameLayout cardViewNew;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomFrameLayout cardViewPower;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomFrameLayout cardViewVip;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView footerText;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView priceText;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView fragmentGuideTitle;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView subtitleText;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView buttonText;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedBoldTextView titleText;
    /**
     * GifImageView from pl.droidsonroids.gif renders animated GIFs; because these fields are typed
     * as that class, its GIF-specific methods are available without a cast.
     */
    @NonNull
    public final pl.droidsonroids.gif.GifImageView funnyImage1;
    @NonNull
    public final pl.droidsonroids.gif.GifImageView funnyImage2;
    @NonNull
    public final pl.droidsonroids.gif.GifImageView funnyImage3;
    /**
     * These are plain ImageViews, unlike funnyImage1 to 3 and swapImage1 to 3, which are
     * GifImageViews; the swapImage field is a plain ImageView even though it shares their name
     * prefix.
     */
    @NonNull
    public final android.widget.ImageView guideImage1;
    @NonNull
    public final android.widget.ImageView guideImage2;
    @NonNull
    public final android.widget.ImageView ivNext;
    @NonNull
    public final android.widget.ImageView ivNext1;
    @NonNull
    public final android.widget.ImageView ivNext2;
    @NonNull
    public final android.widget.ImageView ivSwapNext;
    @NonNull
    public final android.widget.ImageView swapImage;
    @NonNull
    public final android.widget.ImageView vipImage;
    @NonNull
    public final android.widget.ImageView powerImage1;
    @NonNull
    public final android.widget.ImageView powerImage2;
    @NonNull
    public final pl.droidsonroids.gif.GifImageView swapImage1;
    @NonNull
    public final pl.droidsonroids.gif.GifImageView swapImage2;
    @NonNull
    public final pl.droidsonroids.gif.GifImageView swapImage3;

    @Bindable
    protected com.video.master.function.home.home2.HomeVipViewModel mViewModel;

    /**
     * Twenty-eight views follow the three base arguments, in order: six cards, six text views,
     * then sixteen images. Many arguments share a type, so a subclass that misorders two of the
     * same type still compiles but wires the wrong views.
     */
    protected HomeVipFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.video.master.common.ui.zoom.ZoomFrameLayout cardViewFaceSwap
            , com.video.master.common.ui.zoom.ZoomFrameLayout cardViewFunny
            , com.video.master.common.ui.zoom.ZoomFrameLayout cardViewGuide
            , com.video.master.common.ui.zoom.ZoomFrameLayout cardViewNew
            , com.video.master.common.ui.zoom.ZoomFrameLayout cardViewPower
            , com.video.master.common.ui.zoom.ZoomFrameLayout cardViewVip
            , com.video.master.function.edit.view.SpecifiedTextView footerText
            , com.video.master.function.edit.view.SpecifiedTextView priceText
            , com.video.master.function.edit.view.SpecifiedTextView fragmentGuideTitle
            , com.video.master.function.edit.view.SpecifiedTextView subtitleText
            , com.video.master.function.edit.view.SpecifiedTextView buttonText
            , com.video.master.function.edit.view.SpecifiedBoldTextView titleText
            , pl.droidsonroids.gif.GifImageView funnyImage1
            , pl.droidsonroids.gif.GifImageView funnyImage2
            , pl.droidsonroids.gif.GifImageView funnyImage3
            , android.widget.ImageView guideImage1
            , android.widget.ImageView guideImage2
            , android.widget.ImageView ivNext
            , android.widget.ImageView ivNext1
            , android.widget.ImageView ivNext2
            , android.widget.ImageView ivSwapNext
            , android.widget.ImageView swapImage
            , android.widget.ImageView vipImage
            , android.widget.ImageView powerImage1
            , android.widget.ImageView powerImage2
            , pl.droidsonroids.gif.GifImageView swapImage1
            , pl.droidsonroids.gif.GifImageView swapImage2
            , pl.droidsonroids.gif.GifImageView swapImage3
    ) {
        // Base state is set first, and the assignments below follow the argument order one for
        // one.
        super(_bindingComponent, _root, _localFieldCount);
        this.cardViewFaceSwap = cardViewFaceSwap;
        this.cardViewFunny = cardViewFunny;
        this.cardViewGuide = cardViewGuide;
        this.cardViewNew = cardViewNew;
        this.cardViewPower = cardViewPower;
        this.cardViewVip = cardViewVip;
        this.footerText = footerText;
        this.priceText = priceText;
        this.fragmentGuideTitle = fragmentGuideTitle;
        this.subtitleText = subtitleText;
        this.buttonText = buttonText;
        this.titleText = titleText;
        this.funnyImage1 = funnyImage1;
        this.funnyImage2 = funnyImage2;
        this.funnyImage3 = funnyImage3;
        this.guideImage1 = guideImage1;
        this.guideImage2 = guideImage2;
        this.ivNext = ivNext;
        this.ivNext1 = ivNext1;
        this.ivNext2 = ivNext2;
        this.ivSwapNext = ivSwapNext;
        this.swapImage = swapImage;
        this.vipImage = vipImage;
        this.powerImage1 = powerImage1;
        this.powerImage2 = powerImage2;
        this.swapImage1 = swapImage1;
        this.swapImage2 = swapImage2;
        this.swapImage3 = swapImage3;
    }

    /**
     * Implemented by the subclass, which stores the model for getViewModel; the annotation allows
     * null.
     */
    public abstract void setViewModel(@Nullable com.video.master.function.home.home2.HomeVipViewModel viewModel);

    /**
     * Returns whatever the subclass last stored, or null before any model is set.
     */
    @Nullable
    public com.video.master.function.home.home2.HomeVipViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Inflates R.layout.home_vip_fragment; with attachToRoot false, root only supplies layout
     * params.
     */
    @NonNull
    public static HomeVipFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.home_vip_fragment, root, attachToRoot);
    }

    /**
     * With no parent, the tree is detached and its top view's layout_ attributes wait for a
     * parent.
     */
    @NonNull
    public static HomeVipFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.home_vip_fragment, null, false);
    }

    /**
     * For a tree inflated elsewhere; a binding already attached to the view is returned rather
     * than replaced.
     */
    public static HomeVipFragmentBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
