/*
 * Binds one String variable, titleText, to titleView; every other view in the layout is only
 * located and handed to the base class. setTitleText or setVariable(3, ...) stores the text and
 * sets bit 0x1, and invalidateAll sets 0x2. executeBindings copies mTitleText into titleView
 * whenever either bit is set. dirtyFlags is shared by these methods under synchronized(this).
 */
package com.video.master.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

public class HomeFunction2FragmentBindingImpl extends HomeFunction2FragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Every bit set until the constructor's invalidateAll leaves exactly 0x2.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 2–15 come from these ids; slot 0 is the root and slot 1 is titleView, which has no
        // entry here, in a sixteen-slot array.
        sViewsWithIds.put(R.id.anim_Bg, 2);
        sViewsWithIds.put(R.id.iv_red, 3);
        sViewsWithIds.put(R.id.iv_purple, 4);
        sViewsWithIds.put(R.id.AppFragment_Toolbar, 5);
        sViewsWithIds.put(R.id.home_app_name_img, 6);
        sViewsWithIds.put(R.id.home_subscribe_lottie, 7);
        sViewsWithIds.put(R.id.home_setting_img, 8);
        sViewsWithIds.put(R.id.n_scroll_view, 9);
        sViewsWithIds.put(R.id.home_function_fragment, 10);
        sViewsWithIds.put(R.id.vp_headline, 11);
        sViewsWithIds.put(R.id.ll_indicator, 12);
        sViewsWithIds.put(R.id.create_layout, 13);
        sViewsWithIds.put(R.id.vip_layout, 14);
        sViewsWithIds.put(R.id.layout_reward, 15);
    }

    public HomeFunction2FragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private HomeFunction2FragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
                , (android.widget.RelativeLayout) bindings[2]
                , (android.widget.FrameLayout) bindings[13]
                , (android.widget.ImageView) bindings[6]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
                , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[8]
                , (com.airbnb.lottie.LottieAnimationView) bindings[7]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[3]
                , (com.video.master.ad.rewards.guide.RewardGuideFloatingLayout) bindings[15]
                , (android.widget.LinearLayout) bindings[12]
                , (android.widget.TextView) bindings[1]
                , (androidx.core.widget.NestedScrollView) bindings[9]
                , (android.widget.FrameLayout) bindings[14]
                , (androidx.viewpager.widget.ViewPager) bindings[11]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // titleView is the only view the bindings write, so its tag is cleared along with the
        // root's once located.
        this.titleView.setTag(null);
        setRootTag(root);
        // Queues the first pass, which writes whatever mTitleText holds at that time into
        // titleView.
        invalidateAll();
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
        // Only variable id 3 is handled; other ids return false, and a non-String value throws
        // ClassCastException.
        if (3 == variableId) {
            setTitleText((java.lang.String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitleText(@Nullable java.lang.String TitleText) {
        this.mTitleText = TitleText;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces pending bits with 0x2; since 0x2 & 0x3 is non-zero, the next pass rewrites
            // the title.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so field changes never mark this binding dirty.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock; a setTitleText during binding sets 0x1 again for
            // another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once after the snapshot; a setTitleText that lands later brings its own pass
        // through its own bit.
        java.lang.String titleText = mTitleText;
// localize variables for thread safety
        // titleText
        java.lang.String titleTextJavaLangString = null;

        // Example: after setTitleText("Home") the flags are 0x1, 0x1 & 0x3 = 0x1, so "Home" is
        // copied; with flags 0 nothing is copied or written.
        if ((dirtyFlags & 0x3L) != 0) {


            titleTextJavaLangString = titleText;
        }
        // Same mask as the read above, so the view is written only when the value was just taken.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, titleTextJavaLangString);
        }
    }

    // dirty flag
    /* flag mapping
        flag 0 (0x1L): titleText
        flag 1 (0x2L): null
    flag mapping end*/
}
