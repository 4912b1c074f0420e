/*
 * Binding type whose only members are its constructor and the inflate and bind entry points, so
 * callers reach the inflated tree through the binding's root view. A subclass supplies that root
 * through the protected constructor.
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
 * Binding of layout/video_edit_text_input_new.xml: the views that its screen reads.
 */
public abstract class VideoEditTextInputNewBinding extends ViewDataBinding {

    /**
     * Takes no view arguments, because no view in the layout is exposed as a field.
     */
    protected VideoEditTextInputNewBinding(Object _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static VideoEditTextInputNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.video_edit_text_input_new, root, attachToRoot);
    }

    @NonNull
    public static VideoEditTextInputNewBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.video_edit_text_input_new, null, false);
    }

    /**
     * Returns the binding already attached to the view if there is one, and otherwise creates one.
     */
    public static VideoEditTextInputNewBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
