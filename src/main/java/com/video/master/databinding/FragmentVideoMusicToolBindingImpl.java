/*
 * Binds the music tool fragment layout to its views: the constructor has mapBindings collect nine
 * id-tagged views plus the root into a 10-slot array. It then hands them to the superclass in that
 * constructor's parameter order and schedules a first binding pass through invalidateAll. The
 * layout has no variables, so the dirty flag is the only state. invalidateAll sets it,
 * hasPendingBindings reads it, and executeBindings clears it, each under the object's lock.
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

public class FragmentVideoMusicToolBindingImpl extends FragmentVideoMusicToolBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills. Slot 0 is kept for the
     * root, so these nine ids take slots 1 to 9.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.base_line, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.scroll_layout, 3);
        sViewsWithIds.put(R.id.btn_music, 4);
        sViewsWithIds.put(R.id.btn_extract, 5);
        sViewsWithIds.put(R.id.btn_import, 6);
        sViewsWithIds.put(R.id.btn_volume, 7);
        sViewsWithIds.put(R.id.btn_division, 8);
        sViewsWithIds.put(R.id.btn_delete, 9);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public FragmentVideoMusicToolBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 10 is the slot count: the root at 0 plus the nine ids at 1 to 9. Adding an id to the
        // map means raising this number too.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentVideoMusicToolBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass constructor's parameter order, not slot order. For example,
        // bindings[9] (btn_delete) is passed second, so each cast must stay paired with its id's
        // slot.
        super(bindingComponent, root, 0
            , (com.google.android.material.internal.BaselineLayout) bindings[1]
            , (com.video.master.ui.IconTextButton) bindings[9]
            , (com.video.master.ui.IconTextButton) bindings[8]
            , (com.video.master.ui.IconTextButton) bindings[5]
            , (com.video.master.ui.IconTextButton) bindings[6]
            , (com.video.master.ui.IconTextButton) bindings[4]
            , (com.video.master.ui.IconTextButton) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.HorizontalScrollView) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared and setRootTag then marks the root as belonging to this
        // binding. invalidateAll must come last so the first pass sees a fully built object.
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
