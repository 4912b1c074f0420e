/*
 * Finds the seven views of the text and sticker tab layout once through mapBindings and passes
 * them to the superclass. The layout has no variables or expressions, so the binding state is a
 * single dirty flag: invalidateAll sets it and executeBindings clears it.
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
 * Binding of layout/layout_video_tab_text_sticker.xml: each view is found by its id; the layout has no expressions.
 */
public class LayoutVideoTabTextStickerBindingImpl extends LayoutVideoTabTextStickerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array, with slot 0 for the root;
     * R.id.backButton maps to 5, so bindings[5] is passed as the fifth view argument.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.addSelectedButton, 1);
        sViewsWithIds.put(R.id.addSelectedIcon, 2);
        sViewsWithIds.put(R.id.addStickerButton, 3);
        sViewsWithIds.put(R.id.addTextButton, 4);
        sViewsWithIds.put(R.id.backButton, 5);
        sViewsWithIds.put(R.id.editTextButton, 6);
        sViewsWithIds.put(R.id.editTextIcon, 7);
    }

    @NonNull
    private final android.widget.FrameLayout rootLayout;

    /**
     * Starts with every bit set; invalidateAll in the constructor narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public LayoutVideoTabTextStickerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 8 holds the root in slot 0 plus the seven ids in slots 1 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private LayoutVideoTabTextStickerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.view.View) bindings[1]
                , (android.widget.ImageView) bindings[2]
                , (android.view.View) bindings[3]
                , (android.view.View) bindings[4]
                , (android.view.View) bindings[5]
                , (android.view.View) bindings[6]
                , (android.widget.ImageView) bindings[7]
        );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty once so the first executeBindings pass runs, even though that
        // pass writes nothing.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Called after the lock is released, so the base class's rebind scheduling never runs
        // while this binding's monitor is held.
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, since the base was given a count of 0, so no change
        // ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
