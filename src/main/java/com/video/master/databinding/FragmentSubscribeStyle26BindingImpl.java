/*
 * Builds the style-26 subscribe binding by locating sixteen views by id and handing them to the
 * abstract parent. The id table assigns slots 1 to 16 of a seventeen-slot array, and mapBindings
 * fills those slots from the inflated root. The private constructor casts them into the parent's
 * parameter order, which differs from the slot order. No variables or observables are bound, so
 * the remaining methods only set, test and clear one dirty flag.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.video.master.R;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedLightTextView;

//CHECKSTYLE:OFF
public class FragmentSubscribeStyle26BindingImpl extends FragmentSubscribeStyle26Binding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.exo_player_view, 1);
        sViewsWithIds.put(R.id.view_bottom_mask, 2);
        sViewsWithIds.put(R.id.view_close, 3);
        sViewsWithIds.put(R.id.tv_title, 4);
        sViewsWithIds.put(R.id.tv_subscribe_brief, 5);
        sViewsWithIds.put(R.id.tv_desc1, 6);
        sViewsWithIds.put(R.id.tv_desc2, 7);
        sViewsWithIds.put(R.id.tv_desc3, 8);
        sViewsWithIds.put(R.id.tv_desc4, 9);
        sViewsWithIds.put(R.id.fl_pay_button, 10);
        // This id fills the parent's arrowImage field through slot 11.
        sViewsWithIds.put(R.id.view_arrow, 11);
        sViewsWithIds.put(R.id.fl_free_trial, 12);
        sViewsWithIds.put(R.id.tv_trial_status, 13);
        sViewsWithIds.put(R.id.iv_toggle_trial, 14);
        sViewsWithIds.put(R.id.tv_privacy, 15);
        sViewsWithIds.put(R.id.tv_terms, 16);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentSubscribeStyle26BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seventeen slots: the root at 0 plus sixteen mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private FragmentSubscribeStyle26BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order. For example, slot 12
        // (fl_free_trial) is the second view argument and slot 10 (fl_pay_button) is the third.
        super(bindingComponent, root, 0
            , (PlayerView) bindings[1]
            , (FrameLayout) bindings[12]
            , (FrameLayout) bindings[10]
            , (ImageView) bindings[14]
            , (SpecifiedLightTextView) bindings[6]
            , (SpecifiedLightTextView) bindings[7]
            , (SpecifiedLightTextView) bindings[8]
            , (SpecifiedLightTextView) bindings[9]
            , (SpecifiedLightTextView) bindings[15]
            , (SpecifiedLightTextView) bindings[5]
            , (SpecifiedLightTextView) bindings[16]
            , (SpecifiedBoldTextView) bindings[4]
            , (SpecifiedLightTextView) bindings[13]
            , (View) bindings[11]
            , (View) bindings[2]
            , (View) bindings[3]
            );
        // Slot 0 holds the root layout itself, which has no entry in the id table.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the low bit is set here, and executeBindings resets the whole value to 0.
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
            // Stores nothing and returns true for any id.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is written to the views, so clearing the flag is the whole rebind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
//CHECKSTYLE:ON
