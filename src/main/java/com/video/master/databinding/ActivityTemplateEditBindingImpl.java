/*
 * Finds the views of one inflated layout and hands them to the abstract parent, then runs bind
 * passes that have no expressions to evaluate. The public constructor asks mapBindings to walk the
 * tree and fill a 19-slot array: slot 0 is the root and slots 1 to 18 are the ids in the static
 * table. The private constructor casts each slot to its field type and wraps slot 7 in a
 * ViewStubProxy. A dirty flag guarded by the instance monitor tracks a pending pass: invalidateAll
 * sets it and schedules a rebind, and executeBindings clears it and forwards to the stub's inner
 * binding once one exists.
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

public class ActivityTemplateEditBindingImpl extends ActivityTemplateEditBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each resource id to the array slot the private constructor reads, so a number
        // changed here must change there too; for example, R.id.swap_view goes to slot 18, which
        // becomes swapView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layer_video_progress, 1);
        sViewsWithIds.put(R.id.video_container, 2);
        sViewsWithIds.put(R.id.view_vip_flag, 3);
        sViewsWithIds.put(R.id.fl_video_play_or_pause, 4);
        sViewsWithIds.put(R.id.iv_video_play_or_pause, 5);
        sViewsWithIds.put(R.id.download_container, 6);
        sViewsWithIds.put(R.id.vs_unlock_effect, 7);
        sViewsWithIds.put(R.id.view_watermarkview, 8);
        sViewsWithIds.put(R.id.water_explosion, 9);
        sViewsWithIds.put(R.id.progress_bar_mask, 10);
        sViewsWithIds.put(R.id.video_related_element_constraints, 11);
        sViewsWithIds.put(R.id.fl_request_progress, 12);
        sViewsWithIds.put(R.id.tv_request_progress, 13);
        sViewsWithIds.put(R.id.tv_progress_hint, 14);
        sViewsWithIds.put(R.id.fl_bottom_content, 15);
        sViewsWithIds.put(R.id.intercept_click_layer, 16);
        sViewsWithIds.put(R.id.iv_back, 17);
        sViewsWithIds.put(R.id.swap_view, 18);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public ActivityTemplateEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the array length: one slot for the root plus the 18 ids above. sIncludes is null
        // because no included layouts are mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityTemplateEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.FrameLayout) bindings[4]
            , (android.view.View) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[5]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[10]
            , (com.video.master.ui.VideoImageSwapView) bindings[18]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[14]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[13]
            , (android.widget.FrameLayout) bindings[2]
            , (androidx.constraintlayout.widget.Group) bindings[11]
            , (android.widget.ImageView) bindings[3]
            , (com.video.master.function.edit.watermark.WatermarkView) bindings[8]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[7])
            , (android.widget.ImageView) bindings[9]
            );
        // Slot 0 holds the root view, cast to ConstraintLayout.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's layout tag was only needed while mapBindings recognised the view, so it is
        // cleared once mapping is done.
        this.rootLayout.setTag(null);
        // Links the proxy to this binding, so that after the stub inflates, its inner binding can
        // be reached through getBinding and executed from here.
        this.vsUnlockEffect.setContainingBinding(this);
        // Stores this binding on the root, so DataBindingUtil.getBinding can find it later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used; the value 1 means a pass is pending.
                mDirtyFlags = 0x1L;
        }
        // Called after the lock is released; the library schedules executeBindings for a later
        // frame instead of running it inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones start value. The stub's
            // inner binding is not consulted here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id and value, stores nothing and returns true for every call.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor declares zero observed fields, so no field change ever requests a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flag is cleared before any other work, so a request made during this pass sets
            // it again and is not lost.
            mDirtyFlags = 0;
        }
        // The inner binding is null until the stub inflates; after that, each pass here also
        // brings the inner binding up to date.
        if (vsUnlockEffect.getBinding() != null) {
            executeBindingsOn(vsUnlockEffect.getBinding());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
