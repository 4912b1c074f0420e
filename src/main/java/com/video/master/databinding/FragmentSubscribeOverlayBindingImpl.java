/*
 * Wires the subscribe overlay layout's views into the fields of its abstract binding. A four-entry
 * id table plus the root give mapBindings a five-slot array. The private constructor casts slots
 * 2, 3, 4 and 1 into the parent's banner-indicator, continue-button, try-text and pager fields,
 * then keeps slot 0 as the root ConstraintLayout. With no variables bound, the rest only manages
 * one dirty flag that the constructor sets and executeBindings clears.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.video.master.R;
import com.video.master.function.edit.view.SpecifiedBoldTextView;

//CHECKSTYLE:OFF
public class FragmentSubscribeOverlayBindingImpl extends FragmentSubscribeOverlayBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers start at 1 because slot 0 is the root view.
        sViewsWithIds.put(R.id.view_pager, 1);
        sViewsWithIds.put(R.id.bannerIndicators, 2);
        sViewsWithIds.put(R.id.btn_continue, 3);
        sViewsWithIds.put(R.id.tv_try, 4);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentSubscribeOverlayBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus four mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentSubscribeOverlayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[2]
            , (FrameLayout) bindings[3]
            , (SpecifiedBoldTextView) bindings[4]
            , (ViewPager2) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules executeBindings, so hasPendingBindings returns
        // true until that first pass runs.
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
        // Zero local fields were registered, so there is no observable whose change could need a
        // rebind.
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
//CHECKSTYLE:ON
