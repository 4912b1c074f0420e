/*
 * Holds typed references to the views of the reward-guide video fragment layout. The static table
 * assigns six view ids to slots 1 to 6 of a seven-slot array, and mapBindings fills that array
 * from the inflated root, with slot 0 being the root ConstraintLayout. The private constructor
 * then passes those slots to the parent in its parameter order. No data is bound, so the dirty
 * flag only records whether the rebind requested at construction has run: invalidateAll sets it,
 * hasPendingBindings reads it, and executeBindings clears it.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.video.adsdk.view.AdDelegateView;
import com.video.master.R;
import com.video.master.function.edit.view.SpecifiedBoldTextView;

//CHECKSTYLE:OFF
public class FragmentRewardGuideVideoBindingImpl extends FragmentRewardGuideVideoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view resource id to its slot in the bindings array, while index 0 stays
        // reserved for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.texture_view, 1);
        sViewsWithIds.put(R.id.iv_thumbnail, 2);
        sViewsWithIds.put(R.id.tv_video_subtitle, 3);
        sViewsWithIds.put(R.id.btn_continue, 4);
        sViewsWithIds.put(R.id.tv_try, 5);
        sViewsWithIds.put(R.id.ad_delegate_view, 6);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentRewardGuideVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root plus the six mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentRewardGuideVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AdDelegateView) bindings[6]
            , (FrameLayout) bindings[4]
            , (ImageView) bindings[2]
            , (TextureView) bindings[1]
            , (SpecifiedBoldTextView) bindings[5]
            , (SpecifiedBoldTextView) bindings[3]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag attaches this binding to the root view.
        this.mboundView0.setTag(null);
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
//CHECKSTYLE:ON
