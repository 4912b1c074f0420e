/*
 * Exposes fifteen views of the dialog_subscribe_exit layout as final typed fields and adds static
 * factories that inflate that layout and return its binding. The protected constructor receives
 * every view from a subclass and assigns each field once. The three-argument inflate delegates to
 * the four-argument form with the default binding component, and that form calls the library's
 * inflateInternal with the layout resource.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;
import com.video.master.common.ui.zoom.ZoomFrameLayout;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedLightTextView;
import com.video.master.subscribe.ui.SubscribeSpecTab;

public abstract class DialogSubscribeExitBinding extends ViewDataBinding {
    @NonNull
    public final ImageView buttonClose;
    @NonNull
    public final ZoomFrameLayout buttonFreeTrial;
    @NonNull
    public final SpecifiedLightTextView exitPrice;
    @NonNull
    public final SubscribeSpecTab specTab1;
    @NonNull
    public final SubscribeSpecTab specTab2;
    @NonNull
    public final SubscribeSpecTab specTab3;
    @NonNull
    public final SubscribeSpecTab specTab4;
    @NonNull
    public final SubscribeSpecTab specTab5;
    @NonNull
    public final SubscribeSpecTab specTab6;
    @NonNull
    public final SubscribeSpecTab specTab7;
    @NonNull
    public final SubscribeSpecTab specTab8;
    @NonNull
    public final SubscribeSpecTab specTab9;
    @NonNull
    public final SpecifiedLightTextView subscribeExitDesc;
    @NonNull
    public final SpecifiedBoldTextView subscribeTryItNow;
    @NonNull
    public final SpecifiedBoldTextView textView;

    /**
     * Nine SubscribeSpecTab parameters sit next to each other, so the subclass must pass them in
     * order 1 to 9; a swap compiles and silently exchanges tabs. The two SpecifiedBoldTextView and
     * two SpecifiedLightTextView parameters carry the same risk.
     */
    protected DialogSubscribeExitBinding(Object _bindingComponent, View _root,
            int _localFieldCount, ImageView buttonClose, ZoomFrameLayout buttonFreeTrial,
            SpecifiedLightTextView exitPrice, SubscribeSpecTab specTab1, SubscribeSpecTab specTab2,
            SubscribeSpecTab specTab3, SubscribeSpecTab specTab4, SubscribeSpecTab specTab5,
            SubscribeSpecTab specTab6, SubscribeSpecTab specTab7, SubscribeSpecTab specTab8,
            SubscribeSpecTab specTab9, SpecifiedLightTextView subscribeExitDesc,
            SpecifiedBoldTextView subscribeTryItNow, SpecifiedBoldTextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonClose = buttonClose;
        this.buttonFreeTrial = buttonFreeTrial;
        this.exitPrice = exitPrice;
        this.specTab1 = specTab1;
        this.specTab2 = specTab2;
        this.specTab3 = specTab3;
        this.specTab4 = specTab4;
        this.specTab5 = specTab5;
        this.specTab6 = specTab6;
        this.specTab7 = specTab7;
        this.specTab8 = specTab8;
        this.specTab9 = specTab9;
        this.subscribeExitDesc = subscribeExitDesc;
        this.subscribeTryItNow = subscribeTryItNow;
        this.textView = textView;
    }

    /**
     * root and attachToRoot keep their LayoutInflater meaning: with attachToRoot true the inflated
     * view is added to root, and with a null root it stays detached.
     */
    @NonNull
    public static DialogSubscribeExitBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Deprecated overload that lets the caller pick the binding component; the three-argument form
     * fills it with DataBindingUtil.getDefaultComponent().
     */
    @NonNull
    @Deprecated
    public static DialogSubscribeExitBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        // The cast narrows the result of the generic inflateInternal to this type; the object
        // returned is the binding the library creates for R.layout.dialog_subscribe_exit.
        return (DialogSubscribeExitBinding)ViewDataBinding.<DialogSubscribeExitBinding>inflateInternal(inflater, R.layout.dialog_subscribe_exit, root, attachToRoot, component);
    }
}
