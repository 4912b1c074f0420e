/*
 * Fills ItemEditColorSelectorBinding from an inflated view tree. mapBindings gathers the
 * FrameLayout root and the color selector into a two-slot array, and the private constructor casts
 * slot 1 for the base class and keeps slot 0 as the root. With no variables or observed fields,
 * binding work is just setting and clearing one dirty bit.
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
import com.video.master.function.edit.view.AdjustColorSelectorView;

public class ItemEditColorSelectorBindingImpl extends ItemEditColorSelectorBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        viewIdMap = new SparseIntArray();
        // R.id.color_selector takes slot 1 because slot 0 always holds the root.
        viewIdMap.put(R.id.color_selector, 1);
    }

    @NonNull
    private final FrameLayout rootLayout;

    public ItemEditColorSelectorBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Two slots: index 0 for the root and index 1 for the color selector.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includedLayouts, viewIdMap));
    }

    private ItemEditColorSelectorBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0
                , (AdjustColorSelectorView) bindings[1]
        );
        // The cast throws if the layout root is not a FrameLayout.
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the tag used during mapping. setRootTag then links this binding to the root so
        // DataBindingUtil.getBinding(root) returns it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks bit 0 dirty, so hasPendingBindings reports true until the first executeBindings
        // runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Called outside the synchronized block, so the lock guards only the flag write.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any id and reports success, but stores nothing because there is no variable
        // field to hold it.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero local fields were passed to super, so nothing is observed and no change can trigger
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No view values need updating, so execution only clears the pending bit.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
