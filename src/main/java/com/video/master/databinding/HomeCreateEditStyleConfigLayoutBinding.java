/*
 * Gives callers typed, non-null references to the views of the
 * home_create_edit_style_config_layout tree, so they do not have to look each one up by id. The
 * class is abstract and its constructor protected, so only a subclass can build an instance. That
 * subclass hands over views it has already located, and the constructor stores each one once in a
 * final field. Callers get an instance from either inflate method, which builds a new view tree,
 * or from bind, which wraps a tree that already exists; no bindable variable is declared, so the
 * class exposes views and nothing else.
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
 * Binding of layout/home_create_edit_style_config_layout.xml: its bound views and variables.
 */
public abstract class HomeCreateEditStyleConfigLayoutBinding extends ViewDataBinding {
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomRelativeLayout editingLayout;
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
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomRelativeLayout zlyHomeCamera;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomRelativeLayout zlyHomeEdit;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomLinearLayout zlyHomeFxprese;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomLinearLayout zlyHomeSlideshow;

    /**
     * Views are matched to fields by argument position, so a subclass must pass them in exactly
     * this order; swapping two arguments of the same type, such as two ImageViews, still compiles
     * but points the fields at the wrong views.
     */
    protected HomeCreateEditStyleConfigLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.video.master.common.ui.zoom.ZoomRelativeLayout editingLayout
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
            , com.video.master.common.ui.zoom.ZoomRelativeLayout zlyHomeCamera
            , com.video.master.common.ui.zoom.ZoomRelativeLayout zlyHomeEdit
            , com.video.master.common.ui.zoom.ZoomLinearLayout zlyHomeFxprese
            , com.video.master.common.ui.zoom.ZoomLinearLayout zlyHomeSlideshow
    ) {
        // The base constructor keeps the binding component, root view and count of observed local
        // fields before any view field is set.
        super(_bindingComponent, _root, _localFieldCount);
        this.editingLayout = editingLayout;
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
        this.zlyHomeCamera = zlyHomeCamera;
        this.zlyHomeEdit = zlyHomeEdit;
        this.zlyHomeFxprese = zlyHomeFxprese;
        this.zlyHomeSlideshow = zlyHomeSlideshow;
    }

    /**
     * With attachToRoot false, root only supplies layout params for the new tree; with true, the
     * tree is also added to root.
     */
    @NonNull
    public static HomeCreateEditStyleConfigLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.home_create_edit_style_config_layout, root, attachToRoot);
    }

    /**
     * Inflates with no parent, so the new tree is detached and the layout_ attributes on its top
     * view have nothing to resolve against until it is added to a parent.
     */
    @NonNull
    public static HomeCreateEditStyleConfigLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.home_create_edit_style_config_layout, null, false);
    }

    /**
     * Wraps a view tree already inflated from this layout; if a binding is already attached to
     * that view, DataBindingUtil returns it instead of making a new one.
     */
    public static HomeCreateEditStyleConfigLayoutBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
