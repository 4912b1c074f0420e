/*
 * Holds six typed view fields for the template download layout, including a
 * StickerProgressRoundButton, a ProgressLayout and a status text view. Each is final and set once
 * by the protected constructor from views a subclass passes in positionally.
 */
package com.video.master.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.video.master.function.edit.view.ProgressLayout;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.edit.view.StickerProgressRoundButton;

//CHECKSTYLE:OFF
public abstract class FragmentTemplateDownloadBinding extends ViewDataBinding {
  @NonNull
  public final StickerProgressRoundButton progressButton;

  @NonNull
  public final ImageView secondView;

  @NonNull
  public final View thirdView;

  @NonNull
  public final View fourthView;

  @NonNull
  public final ProgressLayout progressLayout;

  @NonNull
  public final SpecifiedTextView statusText;

  /**
   * thirdView and fourthView share the View type, so swapping their arguments compiles but binds
   * each to the other's view.
   */
  protected FragmentTemplateDownloadBinding(Object _bindingComponent, View _root,
      int _localFieldCount, StickerProgressRoundButton progressButton,
      ImageView secondView, View thirdView, View fourthView, ProgressLayout progressLayout,
      SpecifiedTextView statusText) {
    // The parent receives the root and field count first.
    super(_bindingComponent, _root, _localFieldCount);
    this.progressButton = progressButton;
    this.secondView = secondView;
    this.thirdView = thirdView;
    this.fourthView = fourthView;
    this.progressLayout = progressLayout;
    this.statusText = statusText;
  }
}
//CHECKSTYLE:ON
