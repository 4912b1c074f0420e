/*
 * Routes clicks on one clickable frame to the bound HomeEasterFragment. A single ClickHandler with
 * id 1 forwards each click to _internalCallbackOnClick, which calls onJoinClick on whatever
 * fragment is set at that moment. setFragment or setVariable(1, ...) stores the fragment, while
 * dirtyFlags, guarded by synchronized(this), records pending work that executeBindings consumes;
 * the listener is attached only on a pass where invalidateAll's bit 0x2 is set.
 */
package com.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.generated.callback.ClickHandler;

public class HomeEasterFragmentBindingImpl extends HomeEasterFragmentBinding implements ClickHandler.ClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    /**
     * All bits set until the constructor's invalidateAll replaces them with 0x2.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 2–7 come from these ids; slot 0 is the root and slot 1 the clickable frame,
        // neither listed here, in an eight-slot array.
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.tv_content, 3);
        sViewsWithIds.put(R.id.iv_banner, 4);
        sViewsWithIds.put(R.id.tv_gift_price, 5);
        sViewsWithIds.put(R.id.tv_gift, 6);
        sViewsWithIds.put(R.id.iv_action_icon, 7);
    }

    public HomeEasterFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private HomeEasterFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[7]
                , (com.airbnb.lottie.LottieAnimationView) bindings[4]
                , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[1]
                , (com.video.master.function.edit.view.SpecifiedTextView) bindings[3]
                , (com.video.master.function.edit.view.SpecifiedTextView) bindings[6]
                , (com.video.master.function.edit.view.SpecifiedTextView) bindings[5]
                , (com.video.master.function.edit.view.SpecifiedTextView) bindings[2]
        );
        // Clears the tags on slots 1 and 0 once mapBindings has located them.
        this.clickableLayout.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new com.video.master.generated.callback.ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // fragment != null
        boolean fragmentJavaLangObjectNotNull = false;
        // fragment
        com.video.master.subscribe.festival.easter.HomeEasterFragment fragment = mFragment;


        // With no fragment set, the click is dropped silently.
        fragmentJavaLangObjectNotNull = (fragment) != (null);
        if (fragmentJavaLangObjectNotNull) {


            fragment.onJoinClick(callbackArg_0);
        }
    }

    @Override
    public void setFragment(@Nullable com.video.master.subscribe.festival.easter.HomeEasterFragment Fragment) {
        // Sets bit 0x1 and notifies property 1, matching setVariable's id; executeBindings never
        // tests 0x1, since the fragment is read at click time and no view needs rewriting.
        this.mFragment = Fragment;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 1 is the only variable; other ids return false, and a value of another type throws
        // ClassCastException.
        if (1 == variableId) {
            setFragment((com.video.master.subscribe.festival.easter.HomeEasterFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites pending bits with 0x2, the one bit executeBindings acts on.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed (local field count 0), so no field change marks this binding dirty.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Take and clear the flags under the lock; a setter running during binding sets its
            // bit again for a later pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.clickableLayout.setOnClickListener(clickListener);
        }
    }

    // dirty flag
    /* flag mapping
        flag 0 (0x1L): Fragment
        flag 1 (0x2L): null
    flag mapping end*/
}
