/*
 * Concrete binding for the reward guide layout, mapping fourteen view ids to slots 1 to 14 and
 * passing the cast views to the abstract parent. Slot 0 is the real root ConstraintLayout and is
 * kept here as rootLayout2, because the parent's rootLayout field already holds the btn_get_layout
 * view from slot 9. The binding observes no fields, so rebinding only sets and clears a dirty flag
 * guarded by the instance lock.
 */
package com.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;

public class FragmentRewardGuideBindingImpl extends FragmentRewardGuideBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_decorate_1, 1);
        sViewsWithIds.put(R.id.iv_decorate_2, 2);
        sViewsWithIds.put(R.id.iv_decorate_3, 3);
        sViewsWithIds.put(R.id.iv_decorate_4, 4);
        sViewsWithIds.put(R.id.ad_delegate_view, 5);
        sViewsWithIds.put(R.id.gap_top_background, 6);
        sViewsWithIds.put(R.id.gap_bottom_background, 7);
        sViewsWithIds.put(R.id.iv_reward, 8);
        // This slot, 9, is the one the parent exposes as rootLayout.
        sViewsWithIds.put(R.id.btn_get_layout, 9);
        sViewsWithIds.put(R.id.iv_watch_ad, 10);
        sViewsWithIds.put(R.id.tv_get_it_now, 11);
        sViewsWithIds.put(R.id.tv_cancel, 12);
        sViewsWithIds.put(R.id.cb_not_show, 13);
        sViewsWithIds.put(R.id.tv_not_show, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout2;

    public FragmentRewardGuideBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 15 is the root slot plus fourteen ids; every index cast in the private constructor
        // must stay below it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragmentRewardGuideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.video.adsdk.view.AdDelegateView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[13]
            , (com.video.master.ui.GapRoundRectView) bindings[7]
            , (com.video.master.ui.GapRoundRectView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[12]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[11]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[14]
            );
        // Slot 0 is the inflated root; its plain tag is cleared, then setRootTag links this
        // binding to it so lookups from the root view find it.
        this.rootLayout2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The constructor ends with this call, so a new binding stays pending until its
                // first executeBindings runs.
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
            // Nothing is written to the views here; clearing the flag is the whole rebind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
