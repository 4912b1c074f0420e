/*
 * Builds the style-28 subscribe binding from the inflated layout. Fifteen view ids take slots 1 to
 * 15 of a sixteen-slot array that mapBindings fills from the root. The private constructor
 * reorders those slots into the parent's parameter list and keeps slot 0 as the root
 * ConstraintLayout. Since no variables or observables are bound, the other methods only maintain a
 * dirty flag: invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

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
public class FragmentSubscribeStyle28BindingImpl extends FragmentSubscribeStyle28Binding  {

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
        sViewsWithIds.put(R.id.view_arrow, 11);
        // Slot numbers need not follow the field order: tv_free_trial at 12 comes before
        // fl_free_trial at 13, yet flFreeTrial is the parent's second view argument.
        sViewsWithIds.put(R.id.tv_free_trial, 12);
        sViewsWithIds.put(R.id.fl_free_trial, 13);
        sViewsWithIds.put(R.id.tv_privacy, 14);
        sViewsWithIds.put(R.id.tv_terms, 15);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentSubscribeStyle28BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Sixteen slots: the root plus fifteen mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentSubscribeStyle28BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable is registered by this class.
        super(bindingComponent, root, 0
            , (PlayerView) bindings[1]
            , (FrameLayout) bindings[13]
            , (FrameLayout) bindings[10]
            , (SpecifiedLightTextView) bindings[6]
            , (SpecifiedLightTextView) bindings[7]
            , (SpecifiedLightTextView) bindings[8]
            , (SpecifiedLightTextView) bindings[9]
            , (SpecifiedLightTextView) bindings[12]
            , (SpecifiedLightTextView) bindings[14]
            , (SpecifiedLightTextView) bindings[5]
            , (SpecifiedLightTextView) bindings[15]
            , (SpecifiedBoldTextView) bindings[4]
            , (View) bindings[11]
            , (View) bindings[2]
            , (View) bindings[3]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings, and until it runs hasPendingBindings reports true.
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
            // Stores nothing and reports true for any id.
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
//CHECKSTYLE:ON
