/*
 * Fills the fifteen view fields of the exit dialog binding from a 16-slot array that mapBindings
 * builds from the inflated tree, with the root in slot 0. The private constructor casts each slot
 * and passes it in the parent's field order, then tags the root and schedules a first pass.
 * Because no variables or observed fields exist, a pass only resets the dirty flag, which every
 * access touches under the instance monitor.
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

public class DialogSubscribeExitBindingImpl extends DialogSubscribeExitBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots follow layout ids, not field order: textView is slot 1, but buttonClose (slot 15)
        // is passed first because it is the first field.
        sViewsWithIds.put(R.id.textView, 1);
        sViewsWithIds.put(R.id.subscribeExitDesc, 2);
        sViewsWithIds.put(R.id.specTab1, 3);
        sViewsWithIds.put(R.id.specTab2, 4);
        sViewsWithIds.put(R.id.specTab3, 5);
        sViewsWithIds.put(R.id.specTab4, 6);
        sViewsWithIds.put(R.id.specTab5, 7);
        sViewsWithIds.put(R.id.specTab6, 8);
        sViewsWithIds.put(R.id.specTab7, 9);
        sViewsWithIds.put(R.id.specTab8, 10);
        sViewsWithIds.put(R.id.specTab9, 11);
        sViewsWithIds.put(R.id.buttonFreeTrial, 12);
        sViewsWithIds.put(R.id.subscribeTryItNow, 13);
        sViewsWithIds.put(R.id.exitPrice, 14);
        sViewsWithIds.put(R.id.buttonClose, 15);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public DialogSubscribeExitBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 slots: the root plus fifteen ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private DialogSubscribeExitBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, then one cast slot per parameter; specTab1 to specTab9 read slots
        // 3 to 11 in ascending order.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[15]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[12]
            , (com.video.master.function.edit.view.SpecifiedLightTextView) bindings[14]
            , (com.video.master.subscribe.ui.SubscribeSpecTab) bindings[3]
            , (com.video.master.subscribe.ui.SubscribeSpecTab) bindings[4]
            , (com.video.master.subscribe.ui.SubscribeSpecTab) bindings[5]
            , (com.video.master.subscribe.ui.SubscribeSpecTab) bindings[6]
            , (com.video.master.subscribe.ui.SubscribeSpecTab) bindings[7]
            , (com.video.master.subscribe.ui.SubscribeSpecTab) bindings[8]
            , (com.video.master.subscribe.ui.SubscribeSpecTab) bindings[9]
            , (com.video.master.subscribe.ui.SubscribeSpecTab) bindings[10]
            , (com.video.master.subscribe.ui.SubscribeSpecTab) bindings[11]
            , (com.video.master.function.edit.view.SpecifiedLightTextView) bindings[2]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[13]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The layout tag used during mapping is cleared; setRootTag then stores this binding on
        // the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 1 means a pass is pending until executeBindings sets 0.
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
        // Accepts every variable id and value without storing them.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so no change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so a pass only resets the flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
