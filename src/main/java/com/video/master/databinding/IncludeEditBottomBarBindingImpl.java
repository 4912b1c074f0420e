/*
 * Wraps an edit bottom bar already inflated as a ConstraintLayout. The public constructor has
 * ViewDataBinding.mapBindings walk the root and gather its views into a five-slot array, and the
 * private constructor passes those slots to the base class as close and confirm ZoomImageViews, a
 * line view and a title text view. No variables or observed fields exist, so the dirty flag is the
 * only state: construction marks it, requestRebind schedules executeBindings, and executeBindings
 * clears it.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;
import com.video.master.common.ui.zoom.ZoomImageView;

public class IncludeEditBottomBarBindingImpl extends IncludeEditBottomBarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        // Each view id maps to its slot in the bindings array. Slot 0 is kept for the root, so the
        // four ids take slots 1 to 4.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.iv_close, 1);
        viewIdMap.put(R.id.tv_title, 2);
        viewIdMap.put(R.id.iv_confirm, 3);
        viewIdMap.put(R.id.line, 4);
    }

    @NonNull
    private final ConstraintLayout rootLayout;

    public IncludeEditBottomBarBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // The count 5 is the root slot plus the four ids in viewIdMap, so index 4 (R.id.line) is
        // the highest slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap));
    }

    private IncludeEditBottomBarBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Slots go in by index, not in id order: the confirm icon in slot 3 comes before the title
        // in slot 2.
        super(bindingComponent, root, 0
                , (ZoomImageView) bindings[1]
                , (ZoomImageView) bindings[3]
                , (View) bindings[4]
                , (AppCompatTextView) bindings[2]
        );
        // Slot 0 holds the root. The cast throws if the root is not a ConstraintLayout.
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The tag was only needed while views were mapped. setRootTag then stores this binding on
        // the root, so DataBindingUtil.getBinding(root) can find it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0 is the only flag, and it replaces the all-ones value the field starts with.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value means executeBindings has not run since the last invalidation.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is written to views, so running the bindings only clears the flag.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
