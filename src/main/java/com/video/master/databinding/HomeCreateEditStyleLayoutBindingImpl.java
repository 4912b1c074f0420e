/*
 * Binds the create-section edit layout and turns taps on its four clickable layouts into
 * HomeClickListener calls. mapBindings fills an 18-slot array: the root at 0, the four click
 * layouts at 1 to 4, and thirteen id-mapped views at 5 to 17. The constructor builds one
 * ClickHandler per layout, each carrying a callback id, and invalidateAll sets bit 0x2. The next
 * executeBindings attaches those handlers to the layouts. A tap reaches _internalCallbackOnClick,
 * which reads mHandler at that moment, so setHandler needs no reattachment.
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
import com.video.master.function.home.callback.HomeClickListener;
import com.video.master.generated.callback.ClickHandler;

public class HomeCreateEditStyleLayoutBindingImpl extends HomeCreateEditStyleLayoutBinding implements ClickHandler.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids start at slot 5 because slots 1 to 4 hold the four click layouts. Those have no entry
     * here and are found by their binding tags instead.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_point, 5);
        sViewsWithIds.put(R.id.tv_create, 6);
        sViewsWithIds.put(R.id.iv_home_edit_back, 7);
        sViewsWithIds.put(R.id.iv_home_edit, 8);
        sViewsWithIds.put(R.id.iv_home_edit_new_tag, 9);
        sViewsWithIds.put(R.id.tv_home_edit, 10);
        sViewsWithIds.put(R.id.iv_home_slideshow, 11);
        sViewsWithIds.put(R.id.tv_home_slideshow, 12);
        sViewsWithIds.put(R.id.iv_home_camera, 13);
        sViewsWithIds.put(R.id.iv_home_camera_new_tag, 14);
        sViewsWithIds.put(R.id.tv_home_camera, 15);
        sViewsWithIds.put(R.id.iv_home_fxprese, 16);
        sViewsWithIds.put(R.id.tv_home_fxpreset, 17);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // listeners
    private final android.view.View.OnClickListener mCallback5;
    /**
     * The number in each field's name differs from the callback id it is built with; the
     * constructor shows the actual pairing.
     */
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback4;

    public HomeCreateEditStyleLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 slots: root at 0, the four click layouts at 1 to 4, and the thirteen ids at 5 to 17.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private HomeCreateEditStyleLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts are in superclass parameter order. For example, slot 13 (iv_home_camera) comes
        // first, and slots 3, 1, 4 and 2 near the end are the four click layouts.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[5]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[6]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[15]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[10]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[17]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[12]
            , (com.video.master.common.ui.zoom.ZoomRelativeLayout) bindings[3]
            , (com.video.master.common.ui.zoom.ZoomRelativeLayout) bindings[1]
            , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[4]
            , (com.video.master.common.ui.zoom.ZoomLinearLayout) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root and the four click layouts have their binding tags cleared once mapBindings has
        // located them.
        this.rootLayout.setTag(null);
        this.searchLayout.setTag(null);
        this.editLayout.setTag(null);
        this.downloadLayout.setTag(null);
        this.favoriteLayout.setTag(null);
        setRootTag(root);
        // listeners; the number is the callback id passed to _internalCallbackOnClick
        mCallback5 = new ClickHandler(this, 3);
        mCallback3 = new ClickHandler(this, 4);
        mCallback1 = new ClickHandler(this, 1);
        mCallback4 = new ClickHandler(this, 2);
        // Must run after the four ClickHandlers exist, because the pass it schedules attaches them
        // to the layouts.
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

    @Override
    public void setHandler(@Nullable com.video.master.function.home.callback.HomeClickListener Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Flag 0x1 alone does not make executeBindings reattach the listeners. None is needed,
            // since _internalCallbackOnClick reads mHandler at click time.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int __internalMethodId, android.view.View callbackArg_0) {
        boolean handlerJavaLangObjectNull = false;
        switch(__internalMethodId) {
            case 1: {
                HomeClickListener Handler = mHandler;
                // Handler != null
                handlerJavaLangObjectNull = (Handler) != (null);
                // Handler.onEditClick(layout)!
                if (handlerJavaLangObjectNull) {
                    Handler.onEditClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                HomeClickListener Handler = mHandler;
                // Handler != null
                handlerJavaLangObjectNull = (Handler) != (null);
                // Handler.onFavoriteClick(layout)!
                if (handlerJavaLangObjectNull) {
                    Handler.onFavoriteClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                HomeClickListener Handler = mHandler;
                // Handler != null
                handlerJavaLangObjectNull = (Handler) != (null);
                // Handler.onSearchClick(layout)!
                if (handlerJavaLangObjectNull) {
                    Handler.onSearchClick(callbackArg_0);
                }
                break;
            }
            case 4: {
                HomeClickListener Handler = mHandler;
                // Handler != null
                handlerJavaLangObjectNull = (Handler) != (null);
                // Handler.onDownloadClick(layout)!
                if (handlerJavaLangObjectNull) {
                    Handler.onDownloadClick(callbackArg_0);
                }
                break;
            }
        }
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Pairing traced through the constructor and the switch. searchLayout uses id 3 and
            // calls onSearchClick. editLayout uses id 1 and calls onEditClick. downloadLayout uses
            // id 4 and calls onDownloadClick. favoriteLayout uses id 2 and calls onFavoriteClick.
            this.searchLayout.setOnClickListener(mCallback5);
            this.editLayout.setOnClickListener(mCallback1);
            this.downloadLayout.setOnClickListener(mCallback3);
            this.favoriteLayout.setOnClickListener(mCallback4);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end*/
}
