/*
 * Builds ItemEditColorSelectorWithSeekbarBinding from an inflated RelativeLayout. mapBindings
 * gathers the root and four views by id into a five-slot array, and the private constructor casts
 * them and hands them to the base class. Because there are no variables or observed fields, one
 * dirty bit holds all binding state: invalidateAll sets bit 0 and requests a rebind, and
 * executeBindings clears it.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;
import com.video.master.function.edit.view.AdjustColorSelectorView;
import com.video.master.function.edit.view.SpecifiedTextView;

public class ItemEditColorSelectorWithSeekbarBindingImpl extends ItemEditColorSelectorWithSeekbarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        // Slots follow the order in this block, not the base constructor's parameter order. Slot 0
        // is the root.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.color_selector, 1);
        viewIdMap.put(R.id.iv_icon, 2);
        viewIdMap.put(R.id.tv_seek_progress, 3);
        viewIdMap.put(R.id.seekbar_adjust, 4);
    }

    @NonNull
    private final RelativeLayout rootLayout;

    public ItemEditColorSelectorWithSeekbarBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Five slots: the root plus the four mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap));
    }

    private ItemEditColorSelectorWithSeekbarBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // For example, R.id.seekbar_adjust maps to 4, so seekBar gets bindings[4]. progressText
        // gets bindings[3] from R.id.tv_seek_progress, even though it comes later in the argument
        // list.
        super(bindingComponent, root, 0
                , (AdjustColorSelectorView) bindings[1]
                , (ImageView) bindings[2]
                , (SeekBar) bindings[4]
                , (SpecifiedTextView) bindings[3]
        );
        // Slot 0 is the root, and the cast throws if it is not a RelativeLayout.
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the mapping tag before setRootTag stores this binding on the root for later
        // lookup.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting exactly bit 0 marks the one binding state as dirty.
            mDirtyFlags = 0x1L;
        }
        // Asks ViewDataBinding to schedule executeBindings. It runs outside the lock, so only the
        // flag write is guarded.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit means the last invalidation has not yet been executed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id, and no field is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields, no observer is ever registered, so this is never asked to
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No values are pushed to views, so execution only clears the dirty bit.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
