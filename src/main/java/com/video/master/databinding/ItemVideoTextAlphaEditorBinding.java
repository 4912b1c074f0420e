/*
 * Base binding for a text alpha editor row made of an icon, a seek bar and a progress text. The
 * constructor stores each in a public final field. The static inflate methods build
 * R.layout.item_video_text_alpha_editor with no parent and return it cast to this type.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;
import com.video.master.function.edit.view.SpecifiedTextView;

public abstract class ItemVideoTextAlphaEditorBinding extends ViewDataBinding {
    @NonNull
    public final ImageView icon;
    @NonNull
    public final SeekBar seekBar;
    @NonNull
    public final SpecifiedTextView progressText;

    /**
     * Subclasses pass views already found in the inflated tree, in this order: icon, seek bar,
     * progress text.
     */
    protected ItemVideoTextAlphaEditorBinding(Object _bindingComponent, View _root, int _localFieldCount
                                                  , ImageView icon
                                                  , SeekBar seekBar
                                                  , SpecifiedTextView progressText
    ) {
        // The base class must be built before the fields are set, as Java requires super to come
        // first.
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.seekBar = seekBar;
        this.progressText = progressText;
    }
    @NonNull
    public static ItemVideoTextAlphaEditorBinding inflate(@NonNull final LayoutInflater inflater) {
        // Uses the default DataBindingComponent, which is null if none was registered.
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemVideoTextAlphaEditorBinding inflateWithComponent(@NonNull final LayoutInflater inflater, @Nullable final Object bindingComponent) {
        // With no parent and attach=false, the root's layout params are not resolved against a
        // container, and the caller must attach it. The cast throws ClassCastException if this
        // layout id yields another binding type.
        return (ItemVideoTextAlphaEditorBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_video_text_alpha_editor, null, false, bindingComponent);
    }
}
