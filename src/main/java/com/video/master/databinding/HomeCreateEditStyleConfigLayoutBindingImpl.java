/*
 * Binds the create-section configuration layout: mapBindings fills a 19-slot array with the root
 * at 0 and eighteen id-mapped views at 1 to 18. The constructor passes them to
 * HomeCreateEditStyleConfigLayoutBinding in its parameter order, keeps the root, tags it and
 * schedules a first pass. setVariable accepts only variable id 2, cast to HomeClickListener, and
 * hands it to setHandler. executeBindings just clears the dirty bits, so no listener is attached
 * to any view from here.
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

public class HomeCreateEditStyleConfigLayoutBindingImpl extends HomeCreateEditStyleConfigLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Eighteen ids take slots 1 to 18; slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_point, 1);
        sViewsWithIds.put(R.id.tv_create, 2);
        sViewsWithIds.put(R.id.editing_layout, 3);
        sViewsWithIds.put(R.id.zly_home_edit, 4);
        sViewsWithIds.put(R.id.iv_home_edit_back, 5);
        sViewsWithIds.put(R.id.iv_home_edit, 6);
        sViewsWithIds.put(R.id.iv_home_edit_new_tag, 7);
        sViewsWithIds.put(R.id.tv_home_edit, 8);
        sViewsWithIds.put(R.id.zly_home_slideshow, 9);
        sViewsWithIds.put(R.id.iv_home_slideshow, 10);
        sViewsWithIds.put(R.id.tv_home_slideshow, 11);
        sViewsWithIds.put(R.id.zly_home_camera, 12);
        sViewsWithIds.put(R.id.iv_home_camera, 13);
        sViewsWithIds.put(R.id.iv_home_camera_new_tag, 14);
        sViewsWithIds.put(R.id.tv_home_camera, 15);
        sViewsWithIds.put(R.id.zly_home_fxprese, 16);
        sViewsWithIds.put(R.id.iv_home_fxprese, 17);
        sViewsWithIds.put(R.id.tv_home_fxpreset, 18);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public HomeCreateEditStyleConfigLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 slots: root at 0 plus eighteen ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private HomeCreateEditStyleConfigLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass parameter order. For example, editing_layout (slot 3) is
        // passed first and iv_home_camera (slot 13) second, so edits must keep each slot with its
        // id.
        super(bindingComponent, root, 0
            , (com.video.master.common.ui.zoom.ZoomRelativeLayout) bindings[3]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[2]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[15]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[8]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[18]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[11]
            , (com.video.master.common.ui.zoom.ZoomRelativeLayout) bindings[12]
            , (com.video.master.common.ui.zoom.ZoomRelativeLayout) bindings[4]
            , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[16]
            , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[9]
            );
        // The root is kept locally as a ConstraintLayout from slot 0, since it is not one of the
        // superclass parameters.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        if (2 == variableId) {
            setHandler((com.video.master.function.home.callback.HomeClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable com.video.master.function.home.callback.HomeClickListener Handler) {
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
