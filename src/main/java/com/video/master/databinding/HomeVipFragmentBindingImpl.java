/*
 * Binds a HomeVipViewModel to the texts and two images of a layout of tappable cards. Six
 * ObservableField<String> properties feed title, feature, button, footer, price and subtitle
 * texts, and VipConfig supplies two image resource ids. executeBindings reads each property only
 * when its own bit, the view-model bit 0x40 or the invalidate bit 0x80 is set, and calls
 * updateRegistration so a later set() returns through onFieldChange to the matching markField
 * method. That method sets the field's bit and returns true, leading to a pass that touches only
 * views tied to that bit.
 */
package com.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;

public class HomeVipFragmentBindingImpl extends HomeVipFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final com.video.master.function.edit.view.SpecifiedLightTextView featureText;

    /**
     * All bits set until the constructor's invalidateAll leaves exactly 0x80.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 9–29 come from these ids; slot 0 is the root and slots 1–8 are the eight text and
        // image views the pass writes, which have no entry here.
        sViewsWithIds.put(R.id.cardViewVip, 9);
        sViewsWithIds.put(R.id.cardViewFaceSwap, 10);
        sViewsWithIds.put(R.id.iv_swap_next, 11);
        sViewsWithIds.put(R.id.swapImage1, 12);
        sViewsWithIds.put(R.id.swapImage2, 13);
        sViewsWithIds.put(R.id.swapImage3, 14);
        sViewsWithIds.put(R.id.cardViewFunny, 15);
        sViewsWithIds.put(R.id.iv_next, 16);
        sViewsWithIds.put(R.id.funnyImage1, 17);
        sViewsWithIds.put(R.id.funnyImage2, 18);
        sViewsWithIds.put(R.id.funnyImage3, 19);
        sViewsWithIds.put(R.id.cardViewPower, 20);
        sViewsWithIds.put(R.id.iv_next1, 21);
        sViewsWithIds.put(R.id.powerImage1, 22);
        sViewsWithIds.put(R.id.powerImage2, 23);
        sViewsWithIds.put(R.id.cardViewNew, 24);
        sViewsWithIds.put(R.id.iv_next2, 25);
        sViewsWithIds.put(R.id.cardViewGuide, 26);
        sViewsWithIds.put(R.id.fragmentGuideTitle, 27);
        sViewsWithIds.put(R.id.guideImage1, 28);
        sViewsWithIds.put(R.id.guideImage2, 29);
    }

    public HomeVipFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirty slots, 0 through 29.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }

    private HomeVipFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six local fields, one for each ObservableField that executeBindings registers under ids
        // 0–5.
        super(bindingComponent, root, 6
                , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[10]
                , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[15]
                , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[26]
                , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[24]
                , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[20]
                , (com.video.master.common.ui.zoom.ZoomFrameLayout) bindings[9]
                , (com.video.master.function.edit.view.SpecifiedTextView) bindings[2]
                , (com.video.master.function.edit.view.SpecifiedTextView) bindings[3]
                , (com.video.master.function.edit.view.SpecifiedTextView) bindings[27]
                , (com.video.master.function.edit.view.SpecifiedTextView) bindings[5]
                , (com.video.master.function.edit.view.SpecifiedTextView) bindings[4]
                , (com.video.master.function.edit.view.SpecifiedBoldTextView) bindings[1]
                , (pl.droidsonroids.gif.GifImageView) bindings[17]
                , (pl.droidsonroids.gif.GifImageView) bindings[18]
                , (pl.droidsonroids.gif.GifImageView) bindings[19]
                , (android.widget.ImageView) bindings[28]
                , (android.widget.ImageView) bindings[29]
                , (android.widget.ImageView) bindings[16]
                , (android.widget.ImageView) bindings[21]
                , (android.widget.ImageView) bindings[25]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ImageView) bindings[7]
                , (android.widget.ImageView) bindings[22]
                , (android.widget.ImageView) bindings[23]
                , (pl.droidsonroids.gif.GifImageView) bindings[12]
                , (pl.droidsonroids.gif.GifImageView) bindings[13]
                , (pl.droidsonroids.gif.GifImageView) bindings[14]
        );
        // Clears the tags on the eight written views and the root once mapBindings has located
        // them.
        this.footerText.setTag(null);
        this.priceText.setTag(null);
        this.subtitleText.setTag(null);
        this.buttonText.setTag(null);
        this.titleText.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // featureText is held only in this class; the base constructor does not receive it.
        this.featureText = (com.video.master.function.edit.view.SpecifiedLightTextView) bindings[8];
        this.featureText.setTag(null);
        this.swapImage.setTag(null);
        this.vipImage.setTag(null);
        setRootTag(root);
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
        // Only variable id 4 is handled; other ids return false, and a value of another type
        // throws ClassCastException.
        if (4 == variableId) {
            setViewModel((com.video.master.function.home.home2.HomeVipViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.video.master.function.home.home2.HomeVipViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        // Overwrites pending bits with 0x80, which is also in every mask, so all eight views are
        // rewritten.
        synchronized (this) {
            dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration in executeBindings: 0 vipTitle, 1
        // vipFeatureText, 2 vipButtonText, 3 vipFooterText, 4 vipPriceText, 5 vipSubtitle. Unknown
        // ids report no change.
        switch (localFieldId) {
            case 0:
                return markFieldZeroDirty((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1:
                return markFieldOneDirty((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2:
                return markFieldTwoDirty((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3:
                return markFieldThreeDirty((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4:
                return markFieldFourDirty((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5:
                return markFieldFiveDirty((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }

    private boolean markFieldZeroDirty(androidx.databinding.ObservableField<java.lang.String> Field, int fieldId) {
        // fieldId 0 is the whole-object change an ObservableField sends from set(); any other id
        // is ignored and returns false, so no rebind follows.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean markFieldOneDirty(androidx.databinding.ObservableField<java.lang.String> Field, int fieldId) {
        // Same rule as markFieldZeroDirty, setting vipFeatureText's bit 0x2.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean markFieldTwoDirty(androidx.databinding.ObservableField<java.lang.String> Field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean markFieldThreeDirty(androidx.databinding.ObservableField<java.lang.String> Field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean markFieldFourDirty(androidx.databinding.ObservableField<java.lang.String> Field, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean markFieldFiveDirty(androidx.databinding.ObservableField<java.lang.String> Field, int fieldId) {
        // Same rule again, setting vipSubtitle's bit 0x20, the last of the six field bits.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Take and clear the flags under the lock; bits set while the pass runs cause another
        // pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelSubtitle = null;
        java.lang.String viewModelPriceText = null;
        // Read once; every getter call below goes through this local, which may be null.
        com.video.master.function.home.home2.HomeVipViewModel viewModel = mViewModel;
        java.lang.String viewModelFooterText = null;
        java.lang.String viewModelTitle = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelVipFeatureText = null;
        java.lang.String viewModelVipFeatureTextGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelVipSubtitle = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelVipButtonText = null;
        java.lang.String viewModelButtonText = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelVipFooterText = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelVipPriceText = null;
        int viewModelVipConfigImageResId2 = 0;
        int viewModelVipConfigImageResId1 = 0;
        java.lang.Integer viewModelVipConfigImageResId1JavaLangInteger = null;
        com.video.master.function.home.headline.HomePageData viewModelVipConfig = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelVipTitle = null;
        java.lang.Integer viewModelVipConfigImageResId2JavaLangInteger = null;

        // 0xff covers all eight bits; with none set, nothing is read or written.
        if ((dirtyFlags & 0xffL) != 0) {






            // 0xc1 is 0x80, 0x40 and vipTitle's 0x01 together. Example: vipTitle.set("Pro") sets
            // only 0x1, so this branch runs while masks such as 0xc2 test zero and the other texts
            // stay as they are.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.vipTitle
                        viewModelVipTitle = viewModel.getVipTitle();
                    }
                    // Moves the listener for local field 0 to the current vipTitle object; passing
                    // null only drops the old registration, so set() on a replaced field no longer
                    // triggers a pass.
                    updateRegistration(0, viewModelVipTitle);


                    // A missing field leaves viewModelTitle null, and setText then receives null.
                    if (viewModelVipTitle != null) {
                        // read viewModel.vipTitle.get()
                        viewModelTitle = viewModelVipTitle.get();
                    }
            }
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.vipFeatureText
                        viewModelVipFeatureText = viewModel.getVipFeatureText();
                    }
                    updateRegistration(1, viewModelVipFeatureText);


                    if (viewModelVipFeatureText != null) {
                        // read viewModel.vipFeatureText.get()
                        viewModelVipFeatureTextGet = viewModelVipFeatureText.get();
                    }
            }
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.vipButtonText
                        viewModelVipButtonText = viewModel.getVipButtonText();
                    }
                    updateRegistration(2, viewModelVipButtonText);


                    if (viewModelVipButtonText != null) {
                        // read viewModel.vipButtonText.get()
                        viewModelButtonText = viewModelVipButtonText.get();
                    }
            }
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.vipFooterText
                        viewModelVipFooterText = viewModel.getVipFooterText();
                    }
                    updateRegistration(3, viewModelVipFooterText);


                    if (viewModelVipFooterText != null) {
                        // read viewModel.vipFooterText.get()
                        viewModelFooterText = viewModelVipFooterText.get();
                    }
            }
            // Example: vipPriceText.set(...) calls onFieldChange(4, field, 0), markFieldFourDirty
            // sets 0x10, and in the next pass 0xd0 & 0x10 is non-zero, so the price is re-read and
            // written, while 0xc1 & 0x10 = 0 leaves the title alone.
            if ((dirtyFlags & 0xd0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.vipPriceText
                        viewModelVipPriceText = viewModel.getVipPriceText();
                    }
                    updateRegistration(4, viewModelVipPriceText);


                    if (viewModelVipPriceText != null) {
                        // read viewModel.vipPriceText.get()
                        viewModelPriceText = viewModelVipPriceText.get();
                    }
            }
            // VipConfig is not registered, so a new config or changed ids inside it reach the
            // images only after setViewModel or invalidateAll.
            if ((dirtyFlags & 0xc0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.VipConfig
                        viewModelVipConfig = viewModel.getVipConfig();
                    }


                    // With no view model or no config both Integer ids stay null, and safeUnbox
                    // turns them into 0.
                    if (viewModelVipConfig != null) {
                        // read viewModel.VipConfig.ImageResId1
                        viewModelVipConfigImageResId1JavaLangInteger = viewModelVipConfig.getImageResId1();
                        // read viewModel.VipConfig.ImageResId2
                        viewModelVipConfigImageResId2JavaLangInteger = viewModelVipConfig.getImageResId2();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.VipConfig.ImageResId1)
                    viewModelVipConfigImageResId1 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelVipConfigImageResId1JavaLangInteger);
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.VipConfig.ImageResId2)
                    viewModelVipConfigImageResId2 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelVipConfigImageResId2JavaLangInteger);
            }
            // 0xe0 is 0x80, 0x40 and vipSubtitle's 0x20 together.
            if ((dirtyFlags & 0xe0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.vipSubtitle
                        viewModelVipSubtitle = viewModel.getVipSubtitle();
                    }
                    updateRegistration(5, viewModelVipSubtitle);


                    if (viewModelVipSubtitle != null) {
                        // read viewModel.vipSubtitle.get()
                        viewModelSubtitle = viewModelVipSubtitle.get();
                    }
            }
        }
        // Each write below uses the same mask as its read above; otherwise a view could receive a
        // local that is still null because its read branch was skipped.
        if ((dirtyFlags & 0xc8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.footerText, viewModelFooterText);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.priceText, viewModelPriceText);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelSubtitle);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonText, viewModelButtonText);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.featureText, viewModelVipFeatureTextGet);
        }
        // Both images share the 0xc0 mask, so they always update together, each receiving a plain
        // int that is 0 when absent.
        if ((dirtyFlags & 0xc0L) != 0) {

            com.video.master.utils.binding.ImageBindingAdapter.setImageResId(this.swapImage, viewModelVipConfigImageResId1);
            com.video.master.utils.binding.ImageBindingAdapter.setImageResId(this.vipImage, viewModelVipConfigImageResId2);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): viewModel.vipTitle
        flag 1 (0x2L): viewModel.vipFeatureText
        flag 2 (0x4L): viewModel.vipButtonText
        flag 3 (0x8L): viewModel.vipFooterText
        flag 4 (0x10L): viewModel.vipPriceText
        flag 5 (0x20L): viewModel.vipSubtitle
        flag 6 (0x40L): viewModel
        flag 7 (0x80L): null
    flag mapping end*/
}
