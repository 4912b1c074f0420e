/*
 * Gives the template picture screen a typed handle to its single effect image, and ways to inflate
 * that layout or bind an already inflated one through DataBindingUtil.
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
 * Binding of layout/fragment_template_picture.xml: the views that its screen reads.
 */
public abstract class FragmentTemplatePictureBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView effectImage;

    /**
     * The one view parameter is stored as given; the field is final, so it cannot be pointed at
     * another view later.
     */
    protected FragmentTemplatePictureBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.ImageView effectImage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.effectImage = effectImage;
    }

    @NonNull
    public static FragmentTemplatePictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_template_picture, root, attachToRoot);
    }

    @NonNull
    public static FragmentTemplatePictureBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent: the view stays detached and its root layout_* attributes are
        // not resolved.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_template_picture, null, false);
    }

    public static FragmentTemplatePictureBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
