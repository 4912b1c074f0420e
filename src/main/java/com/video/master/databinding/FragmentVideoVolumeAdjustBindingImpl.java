/*
 * Binds the volume adjust layout. mapBindings fills an 8-slot array with the ConstraintLayout root
 * at 0 and seven id-mapped views at 1 to 7. The constructor hands the seven to
 * FragmentVideoVolumeAdjustBinding in its parameter order, keeps the root locally, tags it and
 * schedules a first pass. With no variables, mDirtyFlags is the only state. invalidateAll sets it,
 * hasPendingBindings reads it and executeBindings clears it, each under the object's lock.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

public class FragmentVideoVolumeAdjustBindingImpl extends FragmentVideoVolumeAdjustBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots run from 1 because mapBindings puts the root in slot 0.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_volume, 1);
        sViewsWithIds.put(R.id.tv_seek_progress, 2);
        sViewsWithIds.put(R.id.seekbar_adjust, 3);
        sViewsWithIds.put(R.id.view_bottom_line, 4);
        sViewsWithIds.put(R.id.tv_title, 5);
        sViewsWithIds.put(R.id.view_use_all, 6);
        sViewsWithIds.put(R.id.view_use_single, 7);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public FragmentVideoVolumeAdjustBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: root plus seven ids. A new id in the map needs this raised to match.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentVideoVolumeAdjustBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts are in parameter order, so slots appear out of sequence. adjustSeekBar gets slot 3
        // (seekbar_adjust), and seekProgressText gets slot 2 (tv_seek_progress).
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.SeekBar) bindings[3]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[2]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[5]
            , (android.view.View) bindings[4]
            , (com.video.master.common.ui.zoom.ZoomImageView) bindings[6]
            , (com.video.master.common.ui.zoom.ZoomImageView) bindings[7]
            );
        // The root is not passed to the superclass, so this class keeps its own typed reference,
        // read from slot 0.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
