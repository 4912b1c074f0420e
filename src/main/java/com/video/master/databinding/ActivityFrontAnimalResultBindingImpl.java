/*
 * Wires the views of a result screen to typed fields for the superclass. The static table assigns
 * twenty view ids to slots 1 to 20, and mapBindings fills a 21-slot array from the inflated
 * hierarchy. The private constructor passes those slots up and keeps slot 0 as the root
 * ConstraintLayout. With no variables or observed fields, the dirty flag only records whether a
 * rebind is pending.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

public class ActivityFrontAnimalResultBindingImpl extends ActivityFrontAnimalResultBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is left out of this table and is read back as the root view. Every other slot
        // must be unique and below the count given to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layer_video_progress, 1);
        sViewsWithIds.put(R.id.bottom_layer_vi, 2);
        sViewsWithIds.put(R.id.video_container, 3);
        sViewsWithIds.put(R.id.fl_video_play_or_pause, 4);
        sViewsWithIds.put(R.id.iv_video_play_or_pause, 5);
        sViewsWithIds.put(R.id.image_vi, 6);
        sViewsWithIds.put(R.id.video_progress_layer_vi, 7);
        sViewsWithIds.put(R.id.close_vi, 8);
        sViewsWithIds.put(R.id.save_tv, 9);
        sViewsWithIds.put(R.id.swap_view, 10);
        sViewsWithIds.put(R.id.tv_animal_name, 11);
        sViewsWithIds.put(R.id.line, 12);
        sViewsWithIds.put(R.id.sv_description, 13);
        sViewsWithIds.put(R.id.tv_animal_desc, 14);
        sViewsWithIds.put(R.id.tv_animal_loading, 15);
        sViewsWithIds.put(R.id.change_ly, 16);
        sViewsWithIds.put(R.id.video_ad_vi, 17);
        sViewsWithIds.put(R.id.edit_tv, 18);
        sViewsWithIds.put(R.id.banner_ad_view, 19);
        sViewsWithIds.put(R.id.full_screen_ad_view, 20);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityFrontAnimalResultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the top slot in sViewsWithIds, 20, plus one for the root. A new entry at slot 21
        // needs this count raised, or the array is indexed past its end.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ActivityFrontAnimalResultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor's parameter order, not slot order, so slot
        // 19 (banner_ad_view) comes first as an AdDelegateView. A cast that does not match the
        // view inflated for that id throws ClassCastException. The 0 is the local field count.
        super(bindingComponent, root, 0
            , (com.video.adsdk.view.AdDelegateView) bindings[19]
            , (android.view.View) bindings[2]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[16]
            , (android.view.View) bindings[8]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[18]
            , (android.widget.FrameLayout) bindings[4]
            , (com.video.adsdk.view.AdDelegateView) bindings[20]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[12]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[9]
            , (android.widget.ScrollView) bindings[13]
            , (com.video.master.ui.VideoImageSwapView) bindings[10]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[14]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[15]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[11]
            , (android.view.View) bindings[17]
            , (android.widget.FrameLayout) bindings[3]
            , (android.view.View) bindings[7]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the binding marked dirty with a rebind requested, so hasPendingBindings stays
        // true until executeBindings clears the flag.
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
        // Accepts every variable id and stores nothing, because the class has no variable fields.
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
