/*
 * Exposes the edit and save text views of the common bottom panel as final fields, and creates or
 * finds bindings for that layout through DataBindingUtil.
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
 * Binding of layout/fragment_template_edit_bottom_common.xml: the views that its screen reads.
 */
public abstract class FragmentTemplateEditBottomCommonBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView editVideoText;
    @NonNull
    public final android.widget.TextView saveVideoText;

    /**
     * editVideoText is the first view argument and saveVideoText the second; both are TextView, so
     * swapping them at a call site would still compile.
     */
    protected FragmentTemplateEditBottomCommonBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.TextView editVideoText
            , android.widget.TextView saveVideoText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editVideoText = editVideoText;
        this.saveVideoText = saveVideoText;
    }

    @NonNull
    public static FragmentTemplateEditBottomCommonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is false the view is not added to root, but root still provides the
        // layout params for the layout's root element.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_template_edit_bottom_common, root, attachToRoot);
    }

    @NonNull
    public static FragmentTemplateEditBottomCommonBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_template_edit_bottom_common, null, false);
    }

    public static FragmentTemplateEditBottomCommonBinding bind(@NonNull View view) {
        // Works on a view already inflated from this layout; the returned binding's fields point
        // at views inside it.
        return DataBindingUtil.bind(view);
    }
}
