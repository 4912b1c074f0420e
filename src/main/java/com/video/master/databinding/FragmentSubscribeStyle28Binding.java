/*
 * Declares fifteen typed view fields for the fragment_subscribe_style28 layout and the static
 * inflate methods that produce them. The fields are a PlayerView, two FrameLayouts, nine text
 * views and three plain Views, all final and set once by the protected constructor. Both inflate
 * overloads end in inflateInternal with this layout's id, and the subclass created there supplies
 * every view in the constructor's parameter order.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.video.master.R;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedLightTextView;

//CHECKSTYLE:OFF
public abstract class FragmentSubscribeStyle28Binding extends ViewDataBinding {
  @NonNull
  public final PlayerView exoPlayerView;

  @NonNull
  public final FrameLayout flFreeTrial;

  @NonNull
  public final FrameLayout flPayButton;

  @NonNull
  public final SpecifiedLightTextView tvDesc1;

  @NonNull
  public final SpecifiedLightTextView tvDesc2;

  @NonNull
  public final SpecifiedLightTextView tvDesc3;

  @NonNull
  public final SpecifiedLightTextView tvDesc4;

  @NonNull
  public final SpecifiedLightTextView tvFreeTrial;

  @NonNull
  public final SpecifiedLightTextView tvPrivacy;

  @NonNull
  public final SpecifiedLightTextView tvSubscribeBrief;

  @NonNull
  public final SpecifiedLightTextView tvTerms;

  @NonNull
  public final SpecifiedBoldTextView tvTitle;

  /**
   * Bound to the view whose id is view_arrow.
   */
  @NonNull
  public final View arrowImage;

  @NonNull
  public final View viewBottomMask;

  @NonNull
  public final View viewClose;

  /**
   * The subclass passes views positionally, and eight parameters share one text view type, so
   * reordering them compiles yet binds the wrong views.
   */
  protected FragmentSubscribeStyle28Binding(Object _bindingComponent, View _root,
      int _localFieldCount, PlayerView exoPlayerView,
      FrameLayout flFreeTrial, FrameLayout flPayButton, SpecifiedLightTextView tvDesc1,
      SpecifiedLightTextView tvDesc2, SpecifiedLightTextView tvDesc3, SpecifiedLightTextView tvDesc4,
      SpecifiedLightTextView tvFreeTrial, SpecifiedLightTextView tvPrivacy,
      SpecifiedLightTextView tvSubscribeBrief, SpecifiedLightTextView tvTerms,
      SpecifiedBoldTextView tvTitle, View arrowImage, View viewBottomMask, View viewClose) {
    // The parent gets the root and local field count before any view field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.exoPlayerView = exoPlayerView;
    this.flFreeTrial = flFreeTrial;
    this.flPayButton = flPayButton;
    this.tvDesc1 = tvDesc1;
    this.tvDesc2 = tvDesc2;
    this.tvDesc3 = tvDesc3;
    this.tvDesc4 = tvDesc4;
    this.tvFreeTrial = tvFreeTrial;
    this.tvPrivacy = tvPrivacy;
    this.tvSubscribeBrief = tvSubscribeBrief;
    this.tvTerms = tvTerms;
    this.tvTitle = tvTitle;
    this.arrowImage = arrowImage;
    this.viewBottomMask = viewBottomMask;
    this.viewClose = viewClose;
  }

  @NonNull
  public static FragmentSubscribeStyle28Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Takes the default component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSubscribeStyle28Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only provides layout parameters and the inflated view is not
    // added to it.
    return ViewDataBinding.<FragmentSubscribeStyle28Binding>inflateInternal(inflater, R.layout.fragment_subscribe_style28, root, attachToRoot, component);
  }
}
//CHECKSTYLE:ON
