/*
 * Holds typed references to the reward guide views: four decoration images, a reward image, a
 * watch-ad image, top and bottom GapRoundRectView backgrounds, text views for get-it-now, cancel
 * and not-show, a not-show check box, an AdDelegateView and a ConstraintLayout. Unlike the other
 * bindings here it declares no inflate method of its own. The constructor sets every field once.
 */
package com.video.master.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.video.adsdk.view.AdDelegateView;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.ui.GapRoundRectView;

public abstract class FragmentRewardGuideBinding extends ViewDataBinding {
  @NonNull
  public final AdDelegateView adDelegateView;

  /**
   * Despite its name, the subclass fills this with the view mapped from R.id.btn_get_layout, not
   * the layout root; the subclass holds the root separately.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatCheckBox notShowCheckBox;

  @NonNull
  public final GapRoundRectView bottomGapBackground;

  @NonNull
  public final GapRoundRectView topGapBackground;

  @NonNull
  public final ImageView decorate1Image;

  @NonNull
  public final ImageView decorate2Image;

  @NonNull
  public final ImageView decorate3Image;

  @NonNull
  public final ImageView decorate4Image;

  @NonNull
  public final ImageView rewardImage;

  @NonNull
  public final ImageView watchAdImage;

  @NonNull
  public final SpecifiedTextView cancelText;

  @NonNull
  public final SpecifiedBoldTextView getItNowText;

  @NonNull
  public final SpecifiedTextView notShowText;

  /**
   * Parameter order follows the field list, not slot order; the subclass casts each slot to match,
   * for example slot 13 to AppCompatCheckBox for notShowCheckBox.
   */
  protected FragmentRewardGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdDelegateView adDelegateView, ConstraintLayout rootLayout,
      AppCompatCheckBox notShowCheckBox, GapRoundRectView bottomGapBackground,
      GapRoundRectView topGapBackground, ImageView decorate1Image, ImageView decorate2Image,
      ImageView decorate3Image, ImageView decorate4Image, ImageView rewardImage,
      ImageView watchAdImage, SpecifiedTextView cancelText, SpecifiedBoldTextView getItNowText,
      SpecifiedTextView notShowText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adDelegateView = adDelegateView;
    this.rootLayout = rootLayout;
    this.notShowCheckBox = notShowCheckBox;
    this.bottomGapBackground = bottomGapBackground;
    this.topGapBackground = topGapBackground;
    this.decorate1Image = decorate1Image;
    this.decorate2Image = decorate2Image;
    this.decorate3Image = decorate3Image;
    this.decorate4Image = decorate4Image;
    this.rewardImage = rewardImage;
    this.watchAdImage = watchAdImage;
    this.cancelText = cancelText;
    this.getItNowText = getItNowText;
    this.notShowText = notShowText;
  }
}
