/*
 * Declares sixteen typed view fields for the fragment_subscribe_style26 layout, together with
 * static inflate entry points. The fields are a PlayerView, two FrameLayouts, an ImageView, nine
 * text views and three plain Views. The inflate overloads end in inflateInternal, whose concrete
 * subclass passes each view through the protected constructor in its fixed parameter order.
 * Callers read the fields directly after inflation, and none are reassigned.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.video.master.R;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedLightTextView;

//CHECKSTYLE:OFF
public abstract class FragmentSubscribeStyle26Binding extends ViewDataBinding {
  @NonNull
  public final PlayerView exoPlayerView;

  @NonNull
  public final FrameLayout flFreeTrial;

  @NonNull
  public final FrameLayout flPayButton;

  @NonNull
  public final ImageView ivToggleTrial;

  @NonNull
  public final SpecifiedLightTextView tvDesc1;

  @NonNull
  public final SpecifiedLightTextView tvDesc2;

  @NonNull
  public final SpecifiedLightTextView tvDesc3;

  @NonNull
  public final SpecifiedLightTextView tvDesc4;

  @NonNull
  public final SpecifiedLightTextView tvPrivacy;

  @NonNull
  public final SpecifiedLightTextView tvSubscribeBrief;

  @NonNull
  public final SpecifiedLightTextView tvTerms;

  @NonNull
  public final SpecifiedBoldTextView tvTitle;

  @NonNull
  public final SpecifiedLightTextView tvTrialStatus;

  /**
   * Filled from the view with id view_arrow, not from an id matching this field's name.
   */
  @NonNull
  public final View arrowImage;

  @NonNull
  public final View viewBottomMask;

  @NonNull
  public final View viewClose;

  /**
   * The subclass passes views positionally, and eight parameters share the SpecifiedLightTextView
   * type, so swapping two of them still compiles but binds the wrong view.
   */
  protected FragmentSubscribeStyle26Binding(Object _bindingComponent, View _root,
      int _localFieldCount, PlayerView exoPlayerView,
      FrameLayout flFreeTrial, FrameLayout flPayButton, ImageView ivToggleTrial,
      SpecifiedLightTextView tvDesc1, SpecifiedLightTextView tvDesc2, SpecifiedLightTextView tvDesc3,
      SpecifiedLightTextView tvDesc4,
      SpecifiedLightTextView tvPrivacy, SpecifiedLightTextView tvSubscribeBrief,
      SpecifiedLightTextView tvTerms, SpecifiedBoldTextView tvTitle,
      SpecifiedLightTextView tvTrialStatus, View arrowImage, View viewBottomMask, View viewClose) {
    // The parent receives the root and field count before any view field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.exoPlayerView = exoPlayerView;
    this.flFreeTrial = flFreeTrial;
    this.flPayButton = flPayButton;
    this.ivToggleTrial = ivToggleTrial;
    this.tvDesc1 = tvDesc1;
    this.tvDesc2 = tvDesc2;
    this.tvDesc3 = tvDesc3;
    this.tvDesc4 = tvDesc4;
    this.tvPrivacy = tvPrivacy;
    this.tvSubscribeBrief = tvSubscribeBrief;
    this.tvTerms = tvTerms;
    this.tvTitle = tvTitle;
    this.tvTrialStatus = tvTrialStatus;
    this.arrowImage = arrowImage;
    this.viewBottomMask = viewBottomMask;
    this.viewClose = viewClose;
  }

  @NonNull
  public static FragmentSubscribeStyle26Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default component set through DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSubscribeStyle26Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal returns the binding attached to the newly inflated layout, typed here as the
    // abstract class.
    return ViewDataBinding.<FragmentSubscribeStyle26Binding>inflateInternal(inflater, R.layout.fragment_subscribe_style26, root, attachToRoot, component);
  }
}
//CHECKSTYLE:ON
