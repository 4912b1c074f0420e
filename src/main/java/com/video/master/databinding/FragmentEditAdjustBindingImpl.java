/*
 * Concrete binding for the adjust edit layout. The constructor collects the root and four
 * id-tagged views in one mapBindings pass and passes the four views, cast to their types, to the
 * superclass. Because the layout holds no expressions, binding only clears a dirty flag that
 * invalidateAll sets. hasPendingBindings reads the same flag under the same lock.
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
 * Binding of layout/fragment_edit_adjust.xml: each view is found by its id; the layout has no expressions.
 */
public class FragmentEditAdjustBindingImpl extends FragmentEditAdjustBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The ids fill slots 1 to 4 in constructor order, and slot 0 is the root.
        sViewsWithIds.put(R.id.bottomBar, 1);
        sViewsWithIds.put(R.id.filterSeekBar, 2);
        sViewsWithIds.put(R.id.iconView, 3);
        sViewsWithIds.put(R.id.progressText, 4);
    }

    @NonNull
    private final android.widget.FrameLayout rootLayout;

    /**
     * Starts fully set, so work is pending from the moment of construction.
     */
    private long mDirtyFlags = -1L;

    public FragmentEditAdjustBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 5 is the four ids plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentEditAdjustBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.video.master.ui.VideoEditBottomBar) bindings[1]
                , (android.widget.SeekBar) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.TextView) bindings[4]
        );
        // Takes the root from slot 0, clears the tag mapBindings relied on, and attaches this
        // binding to root.
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Flag 1 means a rebind is pending; it is written under the lock, so reads on other
            // threads see it.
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
        // The layout declares no variables, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole binding pass, since no views are driven by
            // expressions.
            mDirtyFlags = 0;
        }
    }
}
