/*
 * Base binding for a row that pairs a color selector with an icon, a seek bar and a progress text
 * view. The constructor stores each view in a public final field. The static inflate methods build
 * R.layout.item_edit_color_selector_with_seekbar detached from any parent and return it cast to
 * this type.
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
import com.video.master.function.edit.view.AdjustColorSelectorView;
import com.video.master.function.edit.view.SpecifiedTextView;

public abstract class ItemEditColorSelectorWithSeekbarBinding extends ViewDataBinding {
    @NonNull
    public final AdjustColorSelectorView colorSelector;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final SeekBar seekBar;
    @NonNull
    public final SpecifiedTextView progressText;

    /**
     * Subclasses pass views they have already located, in this parameter order. _localFieldCount
     * tells ViewDataBinding how many observable fields to track.
     */
    protected ItemEditColorSelectorWithSeekbarBinding(Object _bindingComponent, View _root, int _localFieldCount
                                                          , AdjustColorSelectorView colorSelector
                                                          , ImageView iconImage
                                                          , SeekBar seekBar
                                                          , SpecifiedTextView progressText
    ) {
        // The base class must be set up before the view fields are assigned, as Java requires
        // super to come first.
        super(_bindingComponent, _root, _localFieldCount);
        this.colorSelector = colorSelector;
        this.iconImage = iconImage;
        this.seekBar = seekBar;
        this.progressText = progressText;
    }
    @NonNull
    public static ItemEditColorSelectorWithSeekbarBinding inflate(@NonNull final LayoutInflater inflater) {
        // Uses the default DataBindingComponent, which is null when none has been set.
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemEditColorSelectorWithSeekbarBinding inflateWithComponent(@NonNull final LayoutInflater inflater, @Nullable final Object bindingComponent) {
        // No parent and no attach, so the caller adds the root to a container. The cast throws
        // ClassCastException if this layout id yields a different binding type.
        return (ItemEditColorSelectorWithSeekbarBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_edit_color_selector_with_seekbar, null, false, bindingComponent);
    }
}
