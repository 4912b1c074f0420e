/*
 * Base binding for an image swap layout made of two AppCompatImageViews, a divider view and a
 * ConstraintLayout, each held in a public final field set by the constructor. The inflate methods
 * take a parent and an attach flag, so the root can get layout params from its future container
 * before the result is cast to this type.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

public abstract class LayoutVideoImageSwapBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView imageFirst;
    @NonNull
    public final View divider;
    /**
     * Held as a ConstraintLayout, so its constraint APIs can be used without a cast.
     */
    @NonNull
    public final ConstraintLayout swapLayout;
    @NonNull
    public final AppCompatImageView imageSecond;

    /**
     * Subclasses pass the four views in this order. The two image views share a type, so swapping
     * them still compiles but binds the wrong one.
     */
    protected LayoutVideoImageSwapBinding(Object _bindingComponent, View _root, int _localFieldCount
                                              , AppCompatImageView imageFirst
                                              , View divider
                                              , ConstraintLayout swapLayout
                                              , AppCompatImageView imageSecond
    ) {
        // The base class is set up first with the root and the number of observed fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.imageFirst = imageFirst;
        this.divider = divider;
        this.swapLayout = swapLayout;
        this.imageSecond = imageSecond;
    }
    @NonNull
    public static LayoutVideoImageSwapBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        // Uses the default component and passes the parent and attach flag through unchanged.
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static LayoutVideoImageSwapBinding inflateWithComponent(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final Object bindingComponent) {
        // If attachToRoot is true, the view is added to root during inflation. If false, root only
        // supplies layout params. The cast throws ClassCastException if this layout id yields
        // another binding type.
        return (LayoutVideoImageSwapBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_video_image_swap, root, attachToRoot, bindingComponent);
    }
}
