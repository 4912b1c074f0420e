/*
 * Connects three clickable rows of a layout to a HomeClickListener supplied through setHomeActions
 * or setVariable(2, ...). Each row gets a ClickHandler carrying a fixed id, and a click comes back
 * into _internalCallbackOnClick, which reads the current listener at that moment and dispatches by
 * id. The shared state is the listener plus a dirtyFlags word guarded by synchronized(this):
 * setters and invalidateAll set bits, and executeBindings takes and clears them. The listeners are
 * attached only on a pass where bit 0x2 is set, and only invalidateAll sets that bit.
 */
package com.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.generated.callback.ClickHandler;

public class HomeCreateEffectStyleLayoutBindingImpl extends HomeCreateEffectStyleLayoutBinding implements ClickHandler.ClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array that mapBindings fills; slots 1–3, the
     * clickable rows, have no entry here, so mapBindings locates them another way and the
     * constructor clears their tags afterwards.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @Nullable
    private final android.view.View.OnClickListener thirdClickListener;
    @Nullable
    private final android.view.View.OnClickListener firstClickListener;
    @Nullable
    private final android.view.View.OnClickListener secondClickListener;

    /**
     * Starts with every bit set; the constructor's invalidateAll overwrites it, so the first
     * executeBindings sees exactly 0x2.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_point, 4);
        sViewsWithIds.put(R.id.tv_create, 5);
        sViewsWithIds.put(R.id.iv_home_edit, 6);
        sViewsWithIds.put(R.id.tv_home_edit, 7);
        sViewsWithIds.put(R.id.iv_home_camera, 8);
        sViewsWithIds.put(R.id.tv_home_camera, 9);
        sViewsWithIds.put(R.id.iv_home_fxprese, 10);
        sViewsWithIds.put(R.id.tv_home_fxpreset, 11);
    }

    public HomeCreateEffectStyleLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots: 0 is the root, 1–3 the clickable rows, 4–11 the views listed in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private HomeCreateEffectStyleLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing is observed, which is why onFieldChange never reports a
        // change.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.ImageView) bindings[4]
                , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[5]
                , (com.video.master.function.edit.view.SpecifiedTextView) bindings[9]
                , (com.video.master.function.edit.view.SpecifiedTextView) bindings[7]
                , (com.video.master.function.edit.view.SpecifiedTextView) bindings[11]
                , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[2]
                , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[1]
                , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[3]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.editLayout.setTag(null);
        this.slideshowLayout.setTag(null);
        this.fxPresetLayout.setTag(null);
        setRootTag(root);
        // listeners
        thirdClickListener = new com.video.master.generated.callback.ClickHandler(this, 3);
        firstClickListener = new com.video.master.generated.callback.ClickHandler(this, 1);
        secondClickListener = new com.video.master.generated.callback.ClickHandler(this, 2);
        invalidateAll();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.video.master.function.home.callback.HomeClickListener listener = this.listener;
        boolean listenerJavaLangObjectNull = false;
        boolean listenerJavaLangObjectNotNull = false;

        // Ids outside 1–3 fall through and do nothing, and a null listener turns every click into
        // a no-op.
        switch (sourceId) {
            case 1: {
                //listener = listener
                listener = this.listener;
                // listener = null
                listenerJavaLangObjectNull = (listener) == (null);
                // listener != null
                listenerJavaLangObjectNotNull = !listenerJavaLangObjectNull;
                if (listenerJavaLangObjectNotNull) {
                    listener.onEditClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                //listener = listener
                listener = this.listener;
                // listener = null
                listenerJavaLangObjectNull = (listener) == (null);
                // listener != null
                listenerJavaLangObjectNotNull = !listenerJavaLangObjectNull;
                if (listenerJavaLangObjectNotNull) {
                    listener.onSearchClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                //listener = listener
                listener = this.listener;
                // listener = null
                listenerJavaLangObjectNull = (listener) == (null);
                // listener != null
                listenerJavaLangObjectNotNull = !listenerJavaLangObjectNull;
                if (listenerJavaLangObjectNotNull) {
                    listener.onDownloadClick(callbackArg_0);
                }
                break;
            }
        }
    }

    /**
     * Stores the listener first, then sets bit 0x1 and notifies property 2, the same id
     * setVariable accepts. executeBindings never tests 0x1, so the rebind changes no view; later
     * clicks simply read the new listener. Null is allowed and silences all three rows.
     */
    public void setHomeActions(@Nullable com.video.master.function.home.callback.HomeClickListener HomeActions) {
        this.listener = HomeActions;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads dirtyFlags under the same lock the setters use, so a bit set on another thread
            // is seen.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 2 is handled; any other id returns false, and a value that is not a
        // HomeClickListener throws ClassCastException.
        if (2 == variableId) {
            setHomeActions((com.video.master.function.home.callback.HomeClickListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, discarding pending bits; 0x2 is the only bit
            // executeBindings acts on.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Empty switch: with no observed fields, no field change can make this binding dirty.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock, then bind outside it; a setter that runs
            // meanwhile sets its bit again and causes another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // The handler objects never change after construction; only the HomeClickListener they
            // reach is looked up on each click.
            this.editLayout.setOnClickListener(secondClickListener);
            this.slideshowLayout.setOnClickListener(firstClickListener);
            this.fxPresetLayout.setOnClickListener(thirdClickListener);
        }
    }

    // dirty flag
    /* flag mapping
        flag 0 (0x1L): HomeActions
        flag 1 (0x2L): null
    flag mapping end*/
}
