/*
 * Binds an inflated fragment_video_edit_clip tree to its eight view fields. The public constructor
 * gathers the views in one mapBindings walk, and the private one casts slots 1 to 8 into the
 * superclass in order. It then clears the root's layout tag, links the root to this binding and
 * queues a first rebind. Without variables or observed fields, each rebind only resets the dirty
 * flag.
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
 * Binding of layout/fragment_video_edit_clip.xml: each view is found by its id; the layout has no expressions.
 */
public class FragmentVideoEditClipBindingImpl extends FragmentVideoEditClipBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots follow the superclass constructor's parameter order: slots 1 to 6 are the buttons
        // passed as View, and slots 7 and 8 are the ImageView icons.
        sViewsWithIds.put(R.id.btnAdjust, 1);
        sViewsWithIds.put(R.id.btnBack, 2);
        sViewsWithIds.put(R.id.btnDelete, 3);
        sViewsWithIds.put(R.id.btnSpeed, 4);
        sViewsWithIds.put(R.id.btnSplit, 5);
        sViewsWithIds.put(R.id.btnVolume, 6);
        sViewsWithIds.put(R.id.ivSpeed, 7);
        sViewsWithIds.put(R.id.ivVolume, 8);
    }

    @NonNull
    private final android.widget.FrameLayout rootLayout;

    private long mDirtyFlags = -1L;

    public FragmentVideoEditClipBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the eight mapped ids plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private FragmentVideoEditClipBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.view.View) bindings[1]
                , (android.view.View) bindings[2]
                , (android.view.View) bindings[3]
                , (android.view.View) bindings[4]
                , (android.view.View) bindings[5]
                , (android.view.View) bindings[6]
                , (android.widget.ImageView) bindings[7]
                , (android.widget.ImageView) bindings[8]
        );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        // The layout tag has served its purpose once mapBindings has run; setRootTag next links
        // the root to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // There are no variables, so any id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Zeroing the flag is the whole rebind, and it ends the pending state set by
            // invalidateAll.
            mDirtyFlags = 0;
        }
    }
}
