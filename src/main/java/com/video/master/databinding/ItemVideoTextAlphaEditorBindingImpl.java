/*
 * Completes ItemVideoTextAlphaEditorBinding for an inflated RelativeLayout. mapBindings gathers
 * the root and three views by id into a four-slot array, and the private constructor casts them
 * into the base class's icon, seekBar and progressText fields. Binding state is one dirty bit,
 * because no variables or observed fields exist.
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
import com.video.master.function.edit.view.SpecifiedTextView;

public class ItemVideoTextAlphaEditorBindingImpl extends ItemVideoTextAlphaEditorBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        viewIdMap = new SparseIntArray();
        // Slots 1 to 3 follow the order of this block, and slot 0 is the root.
        viewIdMap.put(R.id.iv_icon, 1);
        viewIdMap.put(R.id.tv_seek_progress, 2);
        viewIdMap.put(R.id.seekbar_adjust, 3);
    }

    @NonNull
    private final RelativeLayout rootLayout;

    public ItemVideoTextAlphaEditorBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Four slots: the root plus three mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    private ItemVideoTextAlphaEditorBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // The seek bar comes from slot 3 (R.id.seekbar_adjust) and the text from slot 2
        // (R.id.tv_seek_progress), so argument order and slot order differ.
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (SeekBar) bindings[3]
                , (SpecifiedTextView) bindings[2]
        );
        // Slot 0 must be a RelativeLayout, or this cast throws.
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the mapping tag before setRootTag links this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks bit 0 dirty and requests a rebind, so the binding stays pending until it first
        // executes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Called after the lock is released, so only the flag write is synchronized.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                // Nonzero means an invalidation has not yet been executed.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Reports success for any id without storing anything.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields were registered for observation, so this never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No view values to apply, so execution only clears the flag.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
