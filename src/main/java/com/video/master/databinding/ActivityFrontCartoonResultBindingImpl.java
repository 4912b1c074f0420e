/*
 * Connects the cartoon result layout to the fields declared by ActivityFrontCartoonResultBinding.
 * A static table gives twenty-four view ids slots 1 to 24, and mapBindings fills a 25-slot array
 * from the inflated hierarchy. The private constructor casts each slot into the superclass
 * constructor and keeps slot 0 as the root ConstraintLayout. No variables or observable fields
 * exist, so binding only clears a pending flag.
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

public class ActivityFrontCartoonResultBindingImpl extends ActivityFrontCartoonResultBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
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
        // The three option groups take consecutive slots in the order frame, image, ad view: 11 to
        // 13, 14 to 16 and 17 to 19. The constructor reads these back as option1Layout,
        // option1View, ad1View and so on.
        sViewsWithIds.put(R.id.option_1_fl, 11);
        sViewsWithIds.put(R.id.option_1_vi, 12);
        sViewsWithIds.put(R.id.ad_1_vi, 13);
        sViewsWithIds.put(R.id.option_2_fl, 14);
        sViewsWithIds.put(R.id.option_2_vi, 15);
        sViewsWithIds.put(R.id.ad_2_vi, 16);
        sViewsWithIds.put(R.id.option_3_fl, 17);
        sViewsWithIds.put(R.id.option_3_vi, 18);
        sViewsWithIds.put(R.id.ad_3_vi, 19);
        sViewsWithIds.put(R.id.change_ly, 20);
        sViewsWithIds.put(R.id.video_ad_vi, 21);
        sViewsWithIds.put(R.id.edit_tv, 22);
        sViewsWithIds.put(R.id.banner_ad_view, 23);
        sViewsWithIds.put(R.id.full_screen_ad_view, 24);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityFrontCartoonResultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 is the highest slot in the table, 24, plus one for the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ActivityFrontCartoonResultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order here is the superclass parameter order, so ad1View, ad2View and ad3View come first
        // from slots 13, 16 and 19, then bannerAdView from 23. Moving an argument assigns the
        // wrong view without any error whenever the casts still match, for example when two of the
        // plain View slots are swapped.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[19]
            , (com.video.adsdk.view.AdDelegateView) bindings[23]
            , (android.view.View) bindings[2]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[20]
            , (android.view.View) bindings[8]
            , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[22]
            , (android.widget.FrameLayout) bindings[4]
            , (com.video.adsdk.view.AdDelegateView) bindings[24]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.view.View) bindings[1]
            , (android.widget.FrameLayout) bindings[11]
            , (com.video.master.common.ui.RoundRectImageView) bindings[12]
            , (android.widget.FrameLayout) bindings[14]
            , (com.video.master.common.ui.RoundRectImageView) bindings[15]
            , (android.widget.FrameLayout) bindings[17]
            , (com.video.master.common.ui.RoundRectImageView) bindings[18]
            , (com.video.master.function.edit.view.SpecifiedTextView) bindings[9]
            , (com.video.master.ui.VideoImageSwapView) bindings[10]
            , (android.view.View) bindings[21]
            , (android.widget.FrameLayout) bindings[3]
            , (android.view.View) bindings[7]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared, and then setRootTag stores this binding on the root so the
        // binding can later be found from that view.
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
            // Returns true from construction onward, since the flag starts as all ones and
            // invalidateAll sets it to 1. It becomes false only after executeBindings has stored
            // 0.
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
        // Returning false means no change to an observed field ever asks for a rebind; with a
        // local field count of 0, none are registered.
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
