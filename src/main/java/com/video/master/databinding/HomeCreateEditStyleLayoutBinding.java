/*
 * Exposes the views of the home_create_edit_style_layout tree as final, typed fields and carries
 * one bindable variable, a HomeClickListener handler. A subclass builds the instance by passing
 * views it has located to the protected constructor, and it also implements setHandler. getHandler
 * reads the protected mHandler field, which that subclass writes. Instances come from either
 * inflate method, or from bind for an existing tree.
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
 * Binding of layout/home_create_edit_style_layout.xml: its bound views and variables.
 */
public abstract class HomeCreateEditStyleLayoutBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView ivHomeCamera;
    @NonNull
    public final android.widget.ImageView ivHomeCameraNewTag;
    @NonNull
    public final android.widget.ImageView ivHomeEdit;
    @NonNull
    public final android.widget.ImageView ivHomeEditBack;
    @NonNull
    public final android.widget.ImageView ivHomeEditNewTag;
    @NonNull
    public final android.widget.ImageView ivHomeFxprese;
    @NonNull
    public final android.widget.ImageView ivHomeSlideshow;
    @NonNull
    public final android.widget.ImageView ivPoint;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedBoldTextView tvCreate;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView tvHomeCamera;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView tvHomeEdit;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView tvHomeFxpreset;
    @NonNull
    public final com.video.master.function.edit.view.SpecifiedTextView tvHomeSlideshow;
    /**
     * The four container views are typed as the app's zoom layout classes rather than plain
     * ViewGroups, so callers get them as those classes without a cast.
     */
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomRelativeLayout searchLayout;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomRelativeLayout editLayout;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomLinearLayout downloadLayout;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomLinearLayout favoriteLayout;

    @Bindable
    protected com.video.master.function.home.callback.HomeClickListener mHandler;

    /**
     * View arguments are assigned by position, so two ImageViews passed in swapped order would
     * compile and bind the wrong views; a subclass must keep this exact order.
     */
    protected HomeCreateEditStyleLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.ImageView ivHomeCamera
            , android.widget.ImageView ivHomeCameraNewTag
            , android.widget.ImageView ivHomeEdit
            , android.widget.ImageView ivHomeEditBack
            , android.widget.ImageView ivHomeEditNewTag
            , android.widget.ImageView ivHomeFxprese
            , android.widget.ImageView ivHomeSlideshow
            , android.widget.ImageView ivPoint
            , com.video.master.function.edit.view.SpecifiedBoldTextView tvCreate
            , com.video.master.function.edit.view.SpecifiedTextView tvHomeCamera
            , com.video.master.function.edit.view.SpecifiedTextView tvHomeEdit
            , com.video.master.function.edit.view.SpecifiedTextView tvHomeFxpreset
            , com.video.master.function.edit.view.SpecifiedTextView tvHomeSlideshow
            , com.video.master.common.ui.zoom.ZoomRelativeLayout searchLayout
            , com.video.master.common.ui.zoom.ZoomRelativeLayout editLayout
            , com.video.master.common.ui.zoom.ZoomLinearLayout downloadLayout
            , com.video.master.common.ui.zoom.ZoomLinearLayout favoriteLayout
    ) {
        // The base class receives the binding component, root and count of observed local fields
        // before any view field is assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.ivHomeCamera = ivHomeCamera;
        this.ivHomeCameraNewTag = ivHomeCameraNewTag;
        this.ivHomeEdit = ivHomeEdit;
        this.ivHomeEditBack = ivHomeEditBack;
        this.ivHomeEditNewTag = ivHomeEditNewTag;
        this.ivHomeFxprese = ivHomeFxprese;
        this.ivHomeSlideshow = ivHomeSlideshow;
        this.ivPoint = ivPoint;
        this.tvCreate = tvCreate;
        this.tvHomeCamera = tvHomeCamera;
        this.tvHomeEdit = tvHomeEdit;
        this.tvHomeFxpreset = tvHomeFxpreset;
        this.tvHomeSlideshow = tvHomeSlideshow;
        this.searchLayout = searchLayout;
        this.editLayout = editLayout;
        this.downloadLayout = downloadLayout;
        this.favoriteLayout = favoriteLayout;
    }

    /**
     * Implemented by the subclass; getHandler only returns what that implementation has stored in
     * mHandler.
     */
    public abstract void setHandler(@Nullable com.video.master.function.home.callback.HomeClickListener handler);

    /**
     * Reads mHandler directly with no side effects, so it returns null until a handler has been
     * set.
     */
    @Nullable
    public com.video.master.function.home.callback.HomeClickListener getHandler() {
        return mHandler;
    }

    /**
     * attachToRoot decides whether the new tree is added to root, or whether root is used only for
     * layout params.
     */
    @NonNull
    public static HomeCreateEditStyleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.home_create_edit_style_layout, root, attachToRoot);
    }

    /**
     * Detached inflation: with no parent supplied, the top view's layout_ attributes are not
     * resolved until it is added somewhere.
     */
    @NonNull
    public static HomeCreateEditStyleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.home_create_edit_style_layout, null, false);
    }

    /**
     * Looks up or creates the binding for a tree already inflated from this layout; a view that
     * already has a binding gets that same object back.
     */
    public static HomeCreateEditStyleLayoutBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
