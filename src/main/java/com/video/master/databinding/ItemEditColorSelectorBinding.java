/*
 * Base binding for a layout that holds one AdjustColorSelectorView. The constructor stores that
 * view in a public final field. The static factories inflate R.layout.item_edit_color_selector
 * with no parent and return it cast to this type.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;
import com.video.master.function.edit.view.AdjustColorSelectorView;

public abstract class ItemEditColorSelectorBinding extends ViewDataBinding {
    @NonNull
    public final AdjustColorSelectorView colorSelector;

    protected ItemEditColorSelectorBinding(Object _bindingComponent, View _root, int _localFieldCount
                                               , AdjustColorSelectorView colorSelector
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Set once here, so the field points at the same view for the binding's whole life.
        this.colorSelector = colorSelector;
    }
    @NonNull
    public static ItemEditColorSelectorBinding inflate(@NonNull final LayoutInflater inflater) {
        // Uses the app-wide default DataBindingComponent, which is null if none was ever set.
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemEditColorSelectorBinding inflateWithComponent(@NonNull final LayoutInflater inflater, @Nullable final Object bindingComponent) {
        // A null parent and attach=false mean the caller must add the returned root to a container
        // itself. The cast throws ClassCastException if this layout id produces another binding
        // type.
        return (ItemEditColorSelectorBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_edit_color_selector, null, false, bindingComponent);
    }
}
