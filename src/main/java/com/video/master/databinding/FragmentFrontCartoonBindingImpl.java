/*
 * Concrete binding for the cartoon front layout that finds each view by id once and hands the
 * views to the abstract parent. The static sViewsWithIds table maps view ids to slots in the array
 * built by mapBindings; slot 0 is the root ConstraintLayout and slots 1 to 11 become the parent's
 * fields. The binding observes no fields, so its rebind cycle is only a dirty flag: invalidateAll
 * sets it and requests a rebind, executeBindings clears it, and hasPendingBindings reports whether
 * it is still set.
 */
package com.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;

public class FragmentFrontCartoonBindingImpl extends FragmentFrontCartoonBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slot numbers here must match the casts in the private constructor; for example
        // R.id.start_ly maps to 9, so bindings[9] is cast to LinearLayoutCompat and becomes
        // startLayout.
        sViewsWithIds.put(R.id.aspectFrameLayout, 1);
        sViewsWithIds.put(R.id.gl_surface_view, 2);
        sViewsWithIds.put(R.id.option_1_fl, 3);
        sViewsWithIds.put(R.id.option_1_vi, 4);
        sViewsWithIds.put(R.id.option_2_fl, 5);
        sViewsWithIds.put(R.id.option_2_vi, 6);
        sViewsWithIds.put(R.id.option_3_fl, 7);
        sViewsWithIds.put(R.id.option_3_vi, 8);
        sViewsWithIds.put(R.id.start_ly, 9);
        sViewsWithIds.put(R.id.video_ad_vi, 10);
        sViewsWithIds.put(R.id.ad_delegate_view, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentFrontCartoonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 12 is the root slot plus the eleven ids above; mapBindings runs before
        // the private constructor because the parent's final fields need the views during
        // construction.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentFrontCartoonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.video.adsdk.view.AdDelegateView) bindings[11]
            , (com.video.master.av.play.AspectFrameLayout) bindings[1]
            , (android.opengl.GLSurfaceView) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            , (com.video.master.common.ui.RoundRectImageView) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            , (com.video.master.common.ui.RoundRectImageView) bindings[6]
            , (android.widget.FrameLayout) bindings[7]
            , (com.video.master.common.ui.RoundRectImageView) bindings[8]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[9]
            , (android.view.View) bindings[10]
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
