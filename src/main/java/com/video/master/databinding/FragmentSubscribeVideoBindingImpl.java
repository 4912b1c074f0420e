/*
 * Connects the subscribe video layout's views to the fields of its abstract binding. Four ids take
 * slots 1 to 4 of a five-slot array filled by mapBindings. The private constructor passes slots 2,
 * 4, 3 and 1 as the bottom layout, close button, close layout and video container, keeping slot 0
 * as the root ConstraintLayout. No data is bound, so the rest tracks only a dirty flag.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

//CHECKSTYLE:OFF
public class FragmentSubscribeVideoBindingImpl extends FragmentSubscribeVideoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Keys are view resource ids, and values index the bindings array, where 0 is the root.
        sViewsWithIds.put(R.id.videoFragmentContainer, 1);
        sViewsWithIds.put(R.id.bottomFrameLayout, 2);
        sViewsWithIds.put(R.id.closeLayout, 3);
        sViewsWithIds.put(R.id.buttonClose, 4);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentSubscribeVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus four mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentSubscribeVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[2]
            , (TextView) bindings[4]
            , (FrameLayout) bindings[3]
            , (FrameLayout) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned under the same lock executeBindings takes, so the set and the reset
                // cannot interleave.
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
        // Stores nothing and reports true for any id.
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
            // No views are written, so clearing the flag ends the pending state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
//CHECKSTYLE:ON
