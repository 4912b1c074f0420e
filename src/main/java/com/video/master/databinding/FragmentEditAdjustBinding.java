/*
 * Holds typed references to the four views of the adjust edit screen: a VideoEditBottomBar, a
 * SeekBar, an icon and a progress text. Instances come from the inflate methods or from bind on a
 * tree already inflated. A subclass passes the located views to the protected constructor, where
 * each is stored once in a final field.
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
 * Binding of layout/fragment_edit_adjust.xml: the views that its screen reads.
 */
public abstract class FragmentEditAdjustBinding extends ViewDataBinding {
    @NonNull
    public final com.video.master.ui.VideoEditBottomBar bottomBar;
    @NonNull
    public final android.widget.SeekBar filterSeekBar;
    @NonNull
    public final android.widget.ImageView iconView;
    @NonNull
    public final android.widget.TextView progressText;

    /**
     * The views must be given in field order. The count of observed fields is passed through to
     * ViewDataBinding.
     */
    protected FragmentEditAdjustBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.video.master.ui.VideoEditBottomBar bottomBar
            , android.widget.SeekBar filterSeekBar
            , android.widget.ImageView iconView
            , android.widget.TextView progressText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Each assignment stores one located view for the screen code to read directly.
        this.bottomBar = bottomBar;
        this.filterSeekBar = filterSeekBar;
        this.iconView = iconView;
        this.progressText = progressText;
    }

    /**
     * Inflates the layout under the given parent and returns the binding; attachToRoot decides
     * whether the view is added to that parent.
     */
    @NonNull
    public static FragmentEditAdjustBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_edit_adjust, root, attachToRoot);
    }

    /**
     * Inflates without a parent, so no parent layout parameters apply yet.
     */
    @NonNull
    public static FragmentEditAdjustBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_edit_adjust, null, false);
    }

    /**
     * Binds to the root of a tree already inflated from this layout.
     */
    public static FragmentEditAdjustBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
