/*
 * Holds the views of the create-section effect layout as public final fields, along with a
 * bindable HomeClickListener, for a subclass to fill in. It holds four icons, a bold heading text,
 * three texts and three zoomable linear layouts. The constructor stores each view reference it is
 * given and passes the binding component, root and local field count on to ViewDataBinding. The
 * listener is not set here; it is written by subclasses or same-package code.
 */
package com.video.master.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.video.master.common.ui.zoom.ZoomLinearLayout;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.home.callback.HomeClickListener;

public abstract class HomeCreateEffectStyleLayoutBinding extends ViewDataBinding {
  @Bindable
  protected HomeClickListener listener;

  @NonNull
  public final ImageView editIcon;

  @NonNull
  public final ImageView slideshowIcon;

  /**
   * There is an icon field for the camera but no matching text or layout field, so only the icon
   * is reachable from this type.
   */
  @NonNull
  public final ImageView cameraIcon;

  @NonNull
  public final ImageView fxPresetIcon;

  @NonNull
  public final SpecifiedBoldTextView createText;

  @NonNull
  public final SpecifiedTextView editText;

  @NonNull
  public final SpecifiedTextView slideshowText;

  @NonNull
  public final SpecifiedTextView fxPresetText;

  @NonNull
  public final ZoomLinearLayout editLayout;

  @NonNull
  public final ZoomLinearLayout slideshowLayout;

  @NonNull
  public final ZoomLinearLayout fxPresetLayout;

  /**
   * The parameter order is the contract a subclass must follow: four icons, the heading, three
   * texts, then three layouts. Swapping two same-typed arguments would compile but bind the wrong
   * views.
   */
  protected HomeCreateEffectStyleLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView editIcon, ImageView slideshowIcon, ImageView cameraIcon,
      ImageView fxPresetIcon, SpecifiedBoldTextView createText, SpecifiedTextView editText,
      SpecifiedTextView slideshowText, SpecifiedTextView fxPresetText, ZoomLinearLayout editLayout,
      ZoomLinearLayout slideshowLayout, ZoomLinearLayout fxPresetLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editIcon = editIcon;
    this.slideshowIcon = slideshowIcon;
    this.cameraIcon = cameraIcon;
    this.fxPresetIcon = fxPresetIcon;
    this.createText = createText;
    this.editText = editText;
    this.slideshowText = slideshowText;
    this.fxPresetText = fxPresetText;
    this.editLayout = editLayout;
    this.slideshowLayout = slideshowLayout;
    this.fxPresetLayout = fxPresetLayout;
  }
}
