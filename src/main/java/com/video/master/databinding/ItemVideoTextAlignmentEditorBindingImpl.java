/*
 * Builds ItemVideoTextAlignmentEditorBinding from an inflated RelativeLayout. mapBindings collects
 * the root and thirteen views by id into a fourteen-slot array, and the private constructor casts
 * each slot and passes it to the base class in that class's parameter order. No variables or
 * observed fields exist, so binding is just a dirty bit that invalidateAll sets and
 * executeBindings clears.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;
import com.video.master.function.edit.view.SpecifiedTextView;

public class ItemVideoTextAlignmentEditorBindingImpl extends ItemVideoTextAlignmentEditorBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        viewIdMap = new SparseIntArray();
        // Thirteen ids fill slots 1 to 13, and slot 0 is the root. That is why mapBindings is
        // given a count of 14.
        viewIdMap.put(R.id.ll_alignment, 1);
        viewIdMap.put(R.id.vertical_align_left, 2);
        viewIdMap.put(R.id.vertical_align_center, 3);
        viewIdMap.put(R.id.vertical_align_right, 4);
        viewIdMap.put(R.id.horizon_align_left, 5);
        viewIdMap.put(R.id.horizon_align_center, 6);
        viewIdMap.put(R.id.horizon_align_right, 7);
        viewIdMap.put(R.id.iv_letter_space, 8);
        viewIdMap.put(R.id.tv_letter_progress, 9);
        viewIdMap.put(R.id.seekbar_adjust_letter, 10);
        viewIdMap.put(R.id.iv_para_space, 11);
        viewIdMap.put(R.id.tv_para_progress, 12);
        viewIdMap.put(R.id.seekbar_adjust_para, 13);
    }

    @NonNull
    private final RelativeLayout rootLayout;

    public ItemVideoTextAlignmentEditorBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // 14 = one root slot + thirteen mapped ids. A count below 14 would leave no slot for
        // R.id.seekbar_adjust_para at index 13.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, includedLayouts, viewIdMap));
    }

    private ItemVideoTextAlignmentEditorBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Arguments are picked by slot, not by id order. For example, letterSeekBar gets
        // bindings[10] from R.id.seekbar_adjust_letter, and alignmentLayout gets bindings[1] from
        // R.id.ll_alignment.
        super(bindingComponent, root, 0
                , (View) bindings[6]
                , (View) bindings[5]
                , (View) bindings[7]
                , (ImageView) bindings[8]
                , (ImageView) bindings[11]
                , (LinearLayout) bindings[1]
                , (SeekBar) bindings[10]
                , (SeekBar) bindings[13]
                , (SpecifiedTextView) bindings[9]
                , (SpecifiedTextView) bindings[12]
                , (View) bindings[3]
                , (View) bindings[2]
                , (View) bindings[4]
        );
        // The cast throws if the layout root is not a RelativeLayout.
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the mapping tag, then setRootTag stores this binding so
        // DataBindingUtil.getBinding(root) can return it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, once every field is assigned, and leaves bit 0 set with a rebind requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One bit covers the whole layout, since nothing is bound per view.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings next clears the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any id is accepted and nothing is kept, because no variable fields exist.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change can request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Execution has no view updates to apply, so it only resets the flag to zero.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
