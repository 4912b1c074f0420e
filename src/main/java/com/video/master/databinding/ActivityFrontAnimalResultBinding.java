/*
 * Declares the binding for a result screen. Twenty non-null view fields hold the ad slots, text
 * views, containers, spacers and a VideoImageSwapView of the layout. The protected constructor
 * stores each view once, in parameter order. The static inflate methods build the binding from
 * R.layout.activity_front_animal_result through the data-binding inflater, and callers then reach
 * the views through these fields.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.video.adsdk.view.AdDelegateView;
import com.video.master.R;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.ui.VideoImageSwapView;

public abstract class ActivityFrontAnimalResultBinding extends ViewDataBinding {
  /**
   * AdDelegateView comes from the ad SDK module; adBottom below has the same type.
   */
  @NonNull
  public final AdDelegateView adTop;

  @NonNull
  public final View topDivider;

  @NonNull
  public final LinearLayoutCompat contentLayout;

  @NonNull
  public final View bottomDivider;

  /**
   * SpecifiedBoldTextView and SpecifiedTextView come from the app's edit view package, and several
   * fields below reuse these two types.
   */
  @NonNull
  public final SpecifiedBoldTextView titleText;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final AdDelegateView adBottom;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final View shadowView;

  @NonNull
  public final View overlayView;

  @NonNull
  public final SpecifiedTextView descriptionText;

  @NonNull
  public final ScrollView scrollView;

  /**
   * VideoImageSwapView comes from the app's ui package.
   */
  @NonNull
  public final VideoImageSwapView swapView;

  @NonNull
  public final SpecifiedTextView subtitleText;

  @NonNull
  public final SpecifiedTextView footerText;

  @NonNull
  public final SpecifiedBoldTextView boldTitleText;

  @NonNull
  public final View spacerView;

  @NonNull
  public final FrameLayout bottomContainer;

  @NonNull
  public final View bottomSpacerView;

  /**
   * Views are assigned by position, so the generated subclass must pass them in exactly this
   * order. Several parameters share a type, such as the plain View spacers and dividers or the
   * three SpecifiedTextView arguments, so a swap among them would compile but bind the wrong view.
   */
  protected ActivityFrontAnimalResultBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AdDelegateView adTop, View topDivider,
      LinearLayoutCompat contentLayout, View bottomDivider, SpecifiedBoldTextView titleText,
      FrameLayout frameContainer, AdDelegateView adBottom, AppCompatImageView iconImage,
      ImageView backgroundImage, View shadowView, View overlayView,
      SpecifiedTextView descriptionText, ScrollView scrollView, VideoImageSwapView swapView,
      SpecifiedTextView subtitleText, SpecifiedTextView footerText,
      SpecifiedBoldTextView boldTitleText, View spacerView, FrameLayout bottomContainer,
      View bottomSpacerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adTop = adTop;
    this.topDivider = topDivider;
    this.contentLayout = contentLayout;
    this.bottomDivider = bottomDivider;
    this.titleText = titleText;
    this.frameContainer = frameContainer;
    this.adBottom = adBottom;
    this.iconImage = iconImage;
    this.backgroundImage = backgroundImage;
    this.shadowView = shadowView;
    this.overlayView = overlayView;
    this.descriptionText = descriptionText;
    this.scrollView = scrollView;
    this.swapView = swapView;
    this.subtitleText = subtitleText;
    this.footerText = footerText;
    this.boldTitleText = boldTitleText;
    this.spacerView = spacerView;
    this.bottomContainer = bottomContainer;
    this.bottomSpacerView = bottomSpacerView;
  }

  @NonNull
  public static ActivityFrontAnimalResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFrontAnimalResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return androidx.databinding.ViewDataBinding.<ActivityFrontAnimalResultBinding>inflateInternal(inflater, R.layout.activity_front_animal_result, null, false, component);
  }
}
