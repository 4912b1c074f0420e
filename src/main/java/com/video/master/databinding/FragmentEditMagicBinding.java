/*
 * Holds typed references to the three views of the magic edit screen: a VideoEditBottomBar and two
 * RecyclerViews. Instances come from the inflate methods or from bind on an inflated tree. A
 * subclass passes the located views in field order to the protected constructor. Both lists share
 * a type, so their argument positions must match the fields.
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
 * Binding of layout/fragment_edit_magic.xml: the views that its screen reads.
 */
public abstract class FragmentEditMagicBinding extends ViewDataBinding {
    @NonNull
    public final com.video.master.ui.VideoEditBottomBar bottomBar;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvMagicList;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView titleList;

    /**
     * Both list parameters are RecyclerViews, so swapping them would compile and bind each list to
     * the other field.
     */
    protected FragmentEditMagicBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.video.master.ui.VideoEditBottomBar bottomBar
            , androidx.recyclerview.widget.RecyclerView rvMagicList
            , androidx.recyclerview.widget.RecyclerView titleList
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Stores each located view once for screen code to use.
        this.bottomBar = bottomBar;
        this.rvMagicList = rvMagicList;
        this.titleList = titleList;
    }

    /**
     * Inflates the layout with the given parent and attach choice, and returns the binding.
     */
    @NonNull
    public static FragmentEditMagicBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_edit_magic, root, attachToRoot);
    }

    /**
     * Inflates without a parent, so the caller places the root.
     */
    @NonNull
    public static FragmentEditMagicBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_edit_magic, null, false);
    }

    /**
     * Wraps a view tree already inflated from this layout.
     */
    public static FragmentEditMagicBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
