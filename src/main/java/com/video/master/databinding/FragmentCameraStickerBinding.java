/*
 * Holds typed references to the eight views of the camera sticker screen: image buttons, a centre
 * image and circle, a layer view, a MultiSegmentView and a RecyclerView. Callers get an instance
 * by inflating the layout through one of the inflate methods, or by wrapping an already inflated
 * tree with bind. A concrete subclass supplies the located views to the protected constructor.
 * Each reference is final, and the class holds no variables of its own.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

/**
 * Binding of layout/fragment_camera_sticker.xml: the views that its screen reads.
 */
public abstract class FragmentCameraStickerBinding extends ViewDataBinding {
    /**
     * These fields are filled once in the constructor and are NonNull, so screen code can attach
     * listeners or adapters to them straight after inflation.
     */
    @NonNull
    public final android.widget.ImageView cancelVi;
    @NonNull
    public final android.view.View centerCircleView;
    @NonNull
    public final android.widget.ImageView centerImageIv;
    @NonNull
    public final android.widget.ImageView confirmVi;
    @NonNull
    public final android.view.View layerView;
    @NonNull
    public final com.video.master.ui.MultiSegmentView multiSegmentView;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView textureRv;
    @NonNull
    public final android.widget.ImageView undoVi;

    /**
     * The view parameters follow the field order. A subclass must pass them in exactly this order,
     * because all views of the same type would still compile if swapped.
     */
    protected FragmentCameraStickerBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.ImageView cancelVi
            , android.view.View centerCircleView
            , android.widget.ImageView centerImageIv
            , android.widget.ImageView confirmVi
            , android.view.View layerView
            , com.video.master.ui.MultiSegmentView multiSegmentView
            , androidx.recyclerview.widget.RecyclerView textureRv
            , android.widget.ImageView undoVi
    ) {
        // The base class takes the root, the binding component and the count of observed fields
        // before any view is stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelVi = cancelVi;
        this.centerCircleView = centerCircleView;
        this.centerImageIv = centerImageIv;
        this.confirmVi = confirmVi;
        this.layerView = layerView;
        this.multiSegmentView = multiSegmentView;
        this.textureRv = textureRv;
        this.undoVi = undoVi;
    }

    /**
     * Inflates the layout and returns its binding. When attachToRoot is true the new view is also
     * added to root; otherwise root only supplies layout parameters.
     */
    @NonNull
    public static FragmentCameraStickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_camera_sticker, root, attachToRoot);
    }

    /**
     * Inflates with no parent, leaving the caller to place the returned root view.
     */
    @NonNull
    public static FragmentCameraStickerBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_camera_sticker, null, false);
    }

    /**
     * Wraps a view tree already inflated from this layout, starting from its root view.
     */
    public static FragmentCameraStickerBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
