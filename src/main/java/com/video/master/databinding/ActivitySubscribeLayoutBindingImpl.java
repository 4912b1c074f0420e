/*
 * Fills the fields of ActivitySubscribeLayoutBinding from the inflated subscription layout.
 * Twenty-seven ids get slots 1 to 27, and mapBindings gathers the views into a 28-slot array. The
 * private constructor casts each slot into the superclass constructor, keeping slot 0 as the root
 * ConstraintLayout. The layout has no variables or observed fields, so invalidateAll,
 * hasPendingBindings and executeBindings only set, test and clear a single dirty flag.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

public class ActivitySubscribeLayoutBindingImpl extends ActivitySubscribeLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Compared with the banner table, aspectFrameLayout and glsurfaceview take slots 1 and 2,
        // and every shared id moves up by one. For example, buttonClose is slot 24 here and 23
        // there, so slot numbers cannot be copied between the two tables.
        sViewsWithIds.put(R.id.aspectFrameLayout, 1);
        sViewsWithIds.put(R.id.glsurfaceview, 2);
        sViewsWithIds.put(R.id.bgView, 3);
        sViewsWithIds.put(R.id.bgMaskView, 4);
        sViewsWithIds.put(R.id.subscribeTitle, 5);
        sViewsWithIds.put(R.id.subscribeDescription, 6);
        sViewsWithIds.put(R.id.ref_buttonYearly, 7);
        sViewsWithIds.put(R.id.subscribeYearly, 8);
        sViewsWithIds.put(R.id.yearlyPrice, 9);
        sViewsWithIds.put(R.id.ref_buttonMonth, 10);
        sViewsWithIds.put(R.id.subscribeMonthly, 11);
        sViewsWithIds.put(R.id.monthlyPrice, 12);
        sViewsWithIds.put(R.id.imageView6, 13);
        sViewsWithIds.put(R.id.textView4, 14);
        sViewsWithIds.put(R.id.ref_buttonTry, 15);
        sViewsWithIds.put(R.id.view4, 16);
        sViewsWithIds.put(R.id.subscribeTryItNow, 17);
        sViewsWithIds.put(R.id.subscribe3Day, 18);
        sViewsWithIds.put(R.id.tryNowFreeTrial, 19);
        sViewsWithIds.put(R.id.buttonGroup, 20);
        sViewsWithIds.put(R.id.bottomFrameLayout, 21);
        sViewsWithIds.put(R.id.ref_cancelDescription, 22);
        sViewsWithIds.put(R.id.closeLayout, 23);
        sViewsWithIds.put(R.id.buttonClose, 24);
        sViewsWithIds.put(R.id.assumeSuccess, 25);
        sViewsWithIds.put(R.id.imageView3, 26);
        sViewsWithIds.put(R.id.imageView4, 27);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivitySubscribeLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 28 is imageView4's slot, 27, plus the root slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private ActivitySubscribeLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order, not slot order, decides placement. Slot 1 feeds aspectFrameLayout, slot
        // 25 (assumeSuccess) feeds assumeSuccessImage, and slot 2 feeds glSurfaceView as a
        // GLSurfaceView. Swapping two arguments of the same type, such as the ImageView slots 26
        // and 27, would still compile but would exchange imageView3 and imageView4 without any
        // error.
        super(bindingComponent, root, 0
            , (com.video.master.av.play.AspectFrameLayout) bindings[1]
            , (android.widget.ImageView) bindings[25]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[3]
            , (android.widget.FrameLayout) bindings[21]
            , (android.widget.TextView) bindings[24]
            , (androidx.constraintlayout.widget.Group) bindings[20]
            , (android.widget.FrameLayout) bindings[23]
            , (android.opengl.GLSurfaceView) bindings[2]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[10]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[15]
            , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[7]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[18]
            , (com.video.master.function.edit.view.SpecifiedLightTextView) bindings[6]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[11]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[5]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[17]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[8]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[19]
            , (android.view.View) bindings[16]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag records this binding on the root, so later
        // lookups from that view return this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is used. The field's initial all-ones value is already nonzero, so
                // the binding counts as pending even before this assignment.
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
            // Every variable id is accepted and ignored, because the class holds no variable
            // fields.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Setting the flags to 0 is the entire rebind. With no binding expressions, the views
            // keep whatever values the inflater and callers gave them.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
