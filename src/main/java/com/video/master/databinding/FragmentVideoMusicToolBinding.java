/*
 * Holds typed handles to the music tool panel's views: a baseline layout, six IconTextButton
 * actions, a back icon and a horizontal scroll view. It also offers inflate and bind entry points
 * that go through DataBindingUtil. The nine fields are final and assigned once in the constructor,
 * in the same order as its parameters.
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
 * Binding of layout/fragment_video_music_tool.xml: its bound views and variables.
 */
public abstract class FragmentVideoMusicToolBinding extends ViewDataBinding {
    @NonNull
    public final com.google.android.material.internal.BaselineLayout baseLine;
    @NonNull
    public final com.video.master.ui.IconTextButton btnDelete;
    @NonNull
    public final com.video.master.ui.IconTextButton btnDivision;
    @NonNull
    public final com.video.master.ui.IconTextButton btnExtract;
    @NonNull
    public final com.video.master.ui.IconTextButton btnImport;
    @NonNull
    public final com.video.master.ui.IconTextButton btnMusic;
    @NonNull
    public final com.video.master.ui.IconTextButton btnVolume;
    @NonNull
    public final android.widget.ImageView ivBack;
    @NonNull
    public final android.widget.HorizontalScrollView scrollLayout;

    /**
     * Six IconTextButton parameters sit side by side, so a subclass passing them in another order
     * would compile yet bind delete, division, extract, import, music and volume to the wrong
     * views.
     */
    protected FragmentVideoMusicToolBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.google.android.material.internal.BaselineLayout baseLine
            , com.video.master.ui.IconTextButton btnDelete
            , com.video.master.ui.IconTextButton btnDivision
            , com.video.master.ui.IconTextButton btnExtract
            , com.video.master.ui.IconTextButton btnImport
            , com.video.master.ui.IconTextButton btnMusic
            , com.video.master.ui.IconTextButton btnVolume
            , android.widget.ImageView ivBack
            , android.widget.HorizontalScrollView scrollLayout
    ) {
        // _localFieldCount tells the base class how many observable fields to track; the view
        // fields are assigned only after this call.
        super(_bindingComponent, _root, _localFieldCount);
        this.baseLine = baseLine;
        this.btnDelete = btnDelete;
        this.btnDivision = btnDivision;
        this.btnExtract = btnExtract;
        this.btnImport = btnImport;
        this.btnMusic = btnMusic;
        this.btnVolume = btnVolume;
        this.ivBack = ivBack;
        this.scrollLayout = scrollLayout;
    }

    @NonNull
    public static FragmentVideoMusicToolBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil maps the layout id to its binding and fills these fields from the
        // inflated tree; attachToRoot decides whether that tree is added to root.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_video_music_tool, root, attachToRoot);
    }

    @NonNull
    public static FragmentVideoMusicToolBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for a detached inflate with a null parent and no attaching, so the root
        // element's layout_* attributes are ignored.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_video_music_tool, null, false);
    }

    public static FragmentVideoMusicToolBinding bind(@NonNull View view) {
        // For a view already inflated from this layout; returns the binding whose fields point
        // into it.
        return DataBindingUtil.bind(view);
    }
}
