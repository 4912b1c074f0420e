/*
 * Holds typed references to the three views of the online music edit screen: a VideoEditBottomBar
 * and two RecyclerViews. Instances come from the inflate methods or from bind on an already
 * inflated tree. A subclass supplies the views in field order to the protected constructor, which
 * stores each in a final field.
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
 * Binding of layout/fragment_edit_music_online.xml: the views that its screen reads.
 */
public abstract class FragmentEditMusicOnlineBinding extends ViewDataBinding {
    @NonNull
    public final com.video.master.ui.VideoEditBottomBar bottomBar;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView categoryList;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView musicList;

    /**
     * The two RecyclerView parameters share a type, so only their order ties each one to its
     * field.
     */
    protected FragmentEditMusicOnlineBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.video.master.ui.VideoEditBottomBar bottomBar
            , androidx.recyclerview.widget.RecyclerView categoryList
            , androidx.recyclerview.widget.RecyclerView musicList
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Each view is assigned once and then read directly by screen code.
        this.bottomBar = bottomBar;
        this.categoryList = categoryList;
        this.musicList = musicList;
    }

    /**
     * Inflates the layout with the given parent and attach choice, and returns its binding.
     */
    @NonNull
    public static FragmentEditMusicOnlineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_edit_music_online, root, attachToRoot);
    }

    /**
     * Inflates without a parent or attachment.
     */
    @NonNull
    public static FragmentEditMusicOnlineBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_edit_music_online, null, false);
    }

    /**
     * Returns a binding for the root of a tree already inflated from this layout.
     */
    public static FragmentEditMusicOnlineBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
