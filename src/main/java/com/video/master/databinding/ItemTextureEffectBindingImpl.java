/*
 * Completes ItemTextureEffectBinding for an inflated FrameLayout. mapBindings puts the root in
 * slot 0 and the RoundImageView found by R.id.image_vi in slot 1, and the private constructor
 * casts each slot into place. There are no variables or observed fields, so the dirty flag goes
 * from all ones, to bit 0 on invalidation, to zero after executeBindings.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;
import com.video.master.common.ui.RoundImageView;

public class ItemTextureEffectBindingImpl extends ItemTextureEffectBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        viewIdMap = new SparseIntArray();
        // Slot 1 for the image, since slot 0 is always the root.
        viewIdMap.put(R.id.image_vi, 1);
    }

    @NonNull
    private final FrameLayout rootLayout;

    public ItemTextureEffectBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Two slots: the root and the single mapped image.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includedLayouts, viewIdMap));
    }

    private ItemTextureEffectBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0
                , (RoundImageView) bindings[1]
        );
        // The cast throws if the root is not a FrameLayout.
        this.rootLayout = (FrameLayout) bindings[0];
        // The tag used during mapping is cleared before setRootTag links this binding to the root
        // view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves bit 0 set and a rebind requested, so the binding shows as pending until it
        // executes once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero means a rebind was requested and has not run yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns true for every id, but nothing is stored because no variable fields exist.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed (the count passed to super is 0), so no field change can mark
        // this dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no view updates to make, so this only clears the flag.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
