/*
 * Declares the views and the fragment variable of a layout with a banner, texts and one clickable
 * frame, leaving setFragment and the binding logic to a concrete subclass.
 */
package com.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

public abstract class HomeEasterFragmentBinding extends androidx.databinding.ViewDataBinding {
    // views
    @NonNull
    public final android.widget.ImageView actionIcon;
    @NonNull
    public final com.airbnb.lottie.LottieAnimationView banner;
    /**
     * The one view that HomeEasterFragmentBindingImpl attaches a click listener to.
     */
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomFrameLayout clickableLayout;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView content;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView gift;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView giftPrice;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView title;
    // variables
    @Bindable
    protected com.video.master.subscribe.festival.easter.HomeEasterFragment mFragment;
    /**
     * Stores views the subclass has already located and cast; _localFieldCount tells the base
     * class how many observable fields it will track.
     */
    protected HomeEasterFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView actionIcon
        , com.airbnb.lottie.LottieAnimationView banner
        , com.video.master.common.ui.zoom.ZoomFrameLayout clickableLayout
        , com.video.master.function.edit.view.SpecifiedTextView content
        , com.video.master.function.edit.view.SpecifiedTextView gift
        , com.video.master.function.edit.view.SpecifiedTextView giftPrice
        , com.video.master.function.edit.view.SpecifiedTextView title
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionIcon = actionIcon;
        this.banner = banner;
        this.clickableLayout = clickableLayout;
        this.content = content;
        this.gift = gift;
        this.giftPrice = giftPrice;
        this.title = title;
    }
    /**
     * Accepts null; HomeEasterFragmentBindingImpl reads the stored fragment on each click of
     * clickableLayout, so null makes those clicks do nothing.
     */
    public abstract void setFragment(@Nullable com.video.master.subscribe.festival.easter.HomeEasterFragment Fragment);
}
