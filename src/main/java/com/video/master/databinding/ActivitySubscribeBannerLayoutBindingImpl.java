/*
 * Maps the views of the subscription banner layout into the superclass's view fields. Twenty-six
 * ids are given slots 1 to 26, and mapBindings collects them from the inflated hierarchy into a
 * 27-slot array. The private constructor casts each slot to its view type, with slot 1 a
 * BannerViewPager and slot 0 the root ConstraintLayout. There are no variables or observed fields,
 * so the binding cycle only sets and clears one dirty flag.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

public class ActivitySubscribeBannerLayoutBindingImpl extends ActivitySubscribeBannerLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewPagerLayout, 1);
        sViewsWithIds.put(R.id.bgView, 2);
        sViewsWithIds.put(R.id.bgMaskView, 3);
        sViewsWithIds.put(R.id.subscribeTitle, 4);
        sViewsWithIds.put(R.id.subscribeDescription, 5);
        sViewsWithIds.put(R.id.ref_buttonYearly, 6);
        sViewsWithIds.put(R.id.subscribeYearly, 7);
        sViewsWithIds.put(R.id.yearlyPrice, 8);
        sViewsWithIds.put(R.id.ref_buttonMonth, 9);
        sViewsWithIds.put(R.id.subscribeMonthly, 10);
        sViewsWithIds.put(R.id.monthlyPrice, 11);
        sViewsWithIds.put(R.id.imageView6, 12);
        sViewsWithIds.put(R.id.textView4, 13);
        sViewsWithIds.put(R.id.ref_buttonTry, 14);
        sViewsWithIds.put(R.id.view4, 15);
        sViewsWithIds.put(R.id.subscribeTryItNow, 16);
        sViewsWithIds.put(R.id.subscribe3Day, 17);
        sViewsWithIds.put(R.id.tryNowFreeTrial, 18);
        // buttonGroup is a ConstraintLayout Group, and the constructor casts it as one. A Group
        // sets the visibility of the views it references, yet it still takes its own slot here.
        sViewsWithIds.put(R.id.buttonGroup, 19);
        sViewsWithIds.put(R.id.bottomFrameLayout, 20);
        sViewsWithIds.put(R.id.ref_cancelDescription, 21);
        sViewsWithIds.put(R.id.closeLayout, 22);
        sViewsWithIds.put(R.id.buttonClose, 23);
        sViewsWithIds.put(R.id.assumeSuccess, 24);
        sViewsWithIds.put(R.id.imageView3, 25);
        sViewsWithIds.put(R.id.imageView4, 26);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivitySubscribeBannerLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 is the top slot, 26 for imageView4, plus one for the root. mapBindings needs room for
        // every slot in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private ActivitySubscribeBannerLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments go in the superclass's parameter order, not slot order. Slot 24
        // (assumeSuccess) comes first as an ImageView, and slot 1 (viewPagerLayout) comes near the
        // end as a BannerViewPager. Each cast must match the view class in the layout for that id,
        // or construction fails with ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[24]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[2]
            , (android.widget.FrameLayout) bindings[20]
            , (android.widget.TextView) bindings[23]
            , (androidx.constraintlayout.widget.Group) bindings[19]
            , (android.widget.FrameLayout) bindings[22]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[9]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[14]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[6]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[17]
            , (com.video.master.function.edit.view.SpecifiedLightTextView) bindings[5]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[10]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[4]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[16]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[7]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[18]
            , (android.view.View) bindings[15]
            , (com.video.master.subscribe.ui.banner.BannerViewPager) bindings[1]
            , (android.widget.TextView) bindings[8]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Placed after every field is assigned, so the rebind it requests finds a fully set up
        // binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the single flag bit, and any value other than 0 counts as a pending
                // rebind.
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
        // Reports success for any variable id even though nothing is stored, because the class
        // keeps no variable fields.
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
            // Clearing the flags is all a rebind does here, since no view property depends on a
            // binding expression.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
