/*
 * Concrete binding for the camera sticker layout. One pass of mapBindings over the view tree fills
 * a nine-slot array with the root and eight id-tagged views, and these are cast and handed to the
 * superclass. No variables or observed fields exist, so the class only tracks whether a rebind is
 * pending. The constructor sets that flag last, so the first frame runs one empty executeBindings.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

/**
 * Binding of layout/fragment_camera_sticker.xml: each view is found by its id; the layout has no expressions.
 */
public class FragmentCameraStickerBindingImpl extends FragmentCameraStickerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The ids take slots 1 to 8 in the order the superclass constructor receives them, leaving
        // slot 0 for the root.
        sViewsWithIds.put(R.id.cancelVi, 1);
        sViewsWithIds.put(R.id.centerCircleView, 2);
        sViewsWithIds.put(R.id.centerImageIv, 3);
        sViewsWithIds.put(R.id.confirmVi, 4);
        sViewsWithIds.put(R.id.layerView, 5);
        sViewsWithIds.put(R.id.multiSegmentView, 6);
        sViewsWithIds.put(R.id.textureRv, 7);
        sViewsWithIds.put(R.id.undoVi, 8);
    }

    @NonNull
    private final android.widget.FrameLayout rootLayout;

    /**
     * -1 sets every bit, so a new binding reports pending work before invalidateAll even runs.
     */
    private long mDirtyFlags = -1L;

    public FragmentCameraStickerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 9 is the eight mapped ids plus the root in slot 0. A smaller size would leave
        // no slot for the highest id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private FragmentCameraStickerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[1]
                , (android.view.View) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.ImageView) bindings[4]
                , (android.view.View) bindings[5]
                , (com.video.master.ui.MultiSegmentView) bindings[6]
                , (androidx.recyclerview.widget.RecyclerView) bindings[7]
                , (android.widget.ImageView) bindings[8]
        );
        // The root view's tag is cleared once it has been located, and the binding is then
        // recorded on root for later bind calls.
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after every field is assigned, so the rebind it schedules sees a complete binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting the flag to 1 marks work pending; requestRebind then schedules
            // executeBindings instead of running it inline.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable ids exist for this layout, so every call reports that the variable was not
        // used.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Resetting the flag to 0 is all the binding pass does, and it makes
            // hasPendingBindings false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
}
