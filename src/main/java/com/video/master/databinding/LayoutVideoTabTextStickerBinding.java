/*
 * Exposes seven views of the layout_video_tab_text_sticker tree as typed final fields, with no
 * bindable variables. A subclass locates the views and passes them to the protected constructor,
 * and callers get instances from the inflate methods or from bind.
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
 * Binding of layout/layout_video_tab_text_sticker.xml: the views that its screen reads.
 */
public abstract class LayoutVideoTabTextStickerBinding extends ViewDataBinding {
    /**
     * Five of the fields are typed as plain View, so only View methods such as setOnClickListener
     * are available on them without a cast; the two icons are ImageViews.
     */
    @NonNull
    public final android.view.View addSelectedButton;
    @NonNull
    public final android.widget.ImageView addSelectedIcon;
    @NonNull
    public final android.view.View addStickerButton;
    @NonNull
    public final android.view.View addTextButton;
    @NonNull
    public final android.view.View backButton;
    @NonNull
    public final android.view.View editTextButton;
    @NonNull
    public final android.widget.ImageView editTextIcon;

    /**
     * Arguments are stored by position, and several of them share the View type, so a subclass
     * that misorders them still compiles but wires the wrong buttons.
     */
    protected LayoutVideoTabTextStickerBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.view.View addSelectedButton
            , android.widget.ImageView addSelectedIcon
            , android.view.View addStickerButton
            , android.view.View addTextButton
            , android.view.View backButton
            , android.view.View editTextButton
            , android.widget.ImageView editTextIcon
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addSelectedButton = addSelectedButton;
        this.addSelectedIcon = addSelectedIcon;
        this.addStickerButton = addStickerButton;
        this.addTextButton = addTextButton;
        this.backButton = backButton;
        this.editTextButton = editTextButton;
        this.editTextIcon = editTextIcon;
    }

    /**
     * With attachToRoot true, the new tree is added to root; otherwise root only supplies layout
     * params.
     */
    @NonNull
    public static LayoutVideoTabTextStickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.layout_video_tab_text_sticker, root, attachToRoot);
    }

    @NonNull
    public static LayoutVideoTabTextStickerBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.layout_video_tab_text_sticker, null, false);
    }

    /**
     * Returns the binding already attached to an inflated tree of this layout, or creates one.
     */
    public static LayoutVideoTabTextStickerBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
