/*
 * Builds the track editor binding. mapBindings fills a 7-slot array, with the root at slot 0 and
 * six id-mapped views at slots 1 to 6. The constructor passes these to
 * FragmentVideoTrackEditorBinding in its parameter order, tags the root and schedules a first
 * pass. No variables exist, so mDirtyFlags is the only state: invalidateAll sets it,
 * hasPendingBindings tests it and executeBindings clears it, all under the object's lock.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

public class FragmentVideoTrackEditorBindingImpl extends FragmentVideoTrackEditorBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers start at 1 because slot 0 is reserved for the root view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.edit_horizontal_scrollview, 1);
        sViewsWithIds.put(R.id.timeline, 2);
        sViewsWithIds.put(R.id.video_track, 3);
        sViewsWithIds.put(R.id.edit_vertical_scrollview, 4);
        sViewsWithIds.put(R.id.effect_track, 5);
        sViewsWithIds.put(R.id.view_add_video, 6);
    }

    public FragmentVideoTrackEditorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root at 0 plus six ids at 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentVideoTrackEditorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 becomes the inherited rootLayout, so this class keeps no root field of its own.
        // The order is by parameter, not slot: verticalScrollView takes slot 4 and videoTrack
        // takes slot 3.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (com.video.master.function.track.scroll.EditHorizontalScrollView) bindings[1]
            , (com.video.master.ui.SlowScrollView) bindings[4]
            , (com.video.master.function.track.base.TrackParent) bindings[5]
            , (com.video.master.function.track.widget.TimelineView) bindings[2]
            , (com.video.master.function.track.base.TrackParent) bindings[3]
            , (android.view.View) bindings[6]
            );
        // rootLayout here is the superclass field just assigned from bindings[0], so it is already
        // set when its tag is cleared.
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
