/*
 * Concrete binding for the reward guide unlock-next layout: eleven view ids map to slots 1 to 11,
 * the views are cast and passed to FragmentRewardGuideUnlockNextBinding in its constructor order,
 * and slot 0, the root ConstraintLayout, is kept here. The second view handed over, slot 10, is
 * the one with id R.id.btn_get_layout. Rebinding only sets and clears a dirty flag, since the
 * binding observes no fields.
 */
package com.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;

public class FragmentRewardGuideUnlockNextBindingImpl extends FragmentRewardGuideUnlockNextBinding  {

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
        // Numbering differs from the reward guide table: iv_reward is slot 7 here and there is no
        // bottom background, so indices cannot be copied between the two.
        sViewsWithIds.put(R.id.iv_reward, 7);
        sViewsWithIds.put(R.id.tv_title, 8);
        sViewsWithIds.put(R.id.tv_sub_title, 9);
        sViewsWithIds.put(R.id.btn_get_layout, 10);
        sViewsWithIds.put(R.id.tv_get_it_now, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentRewardGuideUnlockNextBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 12 covers the root plus eleven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentRewardGuideUnlockNextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The last three slots, 11, 9 and 8, are passed in that order and all cast to
        // SpecifiedBoldTextView, so a view of another class at those ids fails here.
        super(bindingComponent, root, 0
            , (com.video.adsdk.view.AdDelegateView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (com.video.master.ui.GapRoundRectView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[11]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[9]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[8]
            );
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
                // Any non-zero flag means pending, including the all-ones start value.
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
