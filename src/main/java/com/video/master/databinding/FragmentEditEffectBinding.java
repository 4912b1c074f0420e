/*
 * Binding for the effect edit layout, which exposes no child views and only its root. The inflate
 * methods and bind create instances, and the protected constructor just hands its arguments to
 * ViewDataBinding. Screen code reaches the layout through the root view that ViewDataBinding
 * keeps.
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
 * Binding of layout/fragment_edit_effect.xml: the views that its screen reads.
 */
public abstract class FragmentEditEffectBinding extends ViewDataBinding {

    /**
     * No view parameters follow the count, since the layout exposes no views by id.
     */
    protected FragmentEditEffectBinding(Object _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Inflates the layout with the given parent and attach choice, and returns its binding.
     */
    @NonNull
    public static FragmentEditEffectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_edit_effect, root, attachToRoot);
    }

    /**
     * Inflates without a parent.
     */
    @NonNull
    public static FragmentEditEffectBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_edit_effect, null, false);
    }

    /**
     * Binds to the root of a tree already inflated from this layout.
     */
    public static FragmentEditEffectBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
