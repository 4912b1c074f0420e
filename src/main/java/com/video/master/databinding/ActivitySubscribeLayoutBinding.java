/*
 * Holds typed, non-null, final references to the twenty-seven views of the subscription screen,
 * among them a GLSurfaceView, an AspectFrameLayout and three ZoomFrameLayout containers. An
 * implementing subclass finds the views and passes them in once through the protected constructor,
 * in its alphabetical parameter order. After that the fields never change, and callers read views
 * directly from them.
 */
package com.video.master.databinding;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import com.video.master.av.play.AspectFrameLayout;
import com.video.master.common.ui.zoom.ZoomFrameLayout;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedLightTextView;

/**
 * Abstract, so it cannot locate its own views; instances always come from a subclass such as
 * ActivitySubscribeLayoutBindingImpl.
 */
public abstract class ActivitySubscribeLayoutBinding extends ViewDataBinding {
  @NonNull
  public final AspectFrameLayout aspectFrameLayout;

  /**
   * Field names need not match layout ids: the implementation fills this one from
   * R.id.assumeSuccess. Likewise, buttonCloseText and glSurfaceView come from buttonClose and
   * glsurfaceview.
   */
  @NonNull
  public final ImageView assumeSuccessImage;

  @NonNull
  public final View bgMaskView;

  @NonNull
  public final View bgView;

  @NonNull
  public final FrameLayout bottomFrameLayout;

  @NonNull
  public final TextView buttonCloseText;

  /**
   * Setting a Group's visibility applies it to every view the Group references. Toggling it can
   * therefore hide views that also have their own fields here.
   */
  @NonNull
  public final Group buttonGroup;

  @NonNull
  public final FrameLayout closeLayout;

  @NonNull
  public final GLSurfaceView glSurfaceView;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final TextView monthlyPrice;

  @NonNull
  public final ZoomFrameLayout refButtonMonth;

  @NonNull
  public final ZoomFrameLayout refButtonTry;

  @NonNull
  public final ZoomFrameLayout refButtonYearly;

  @NonNull
  public final TextView refCancelDescription;

  @NonNull
  public final TextView subscribe3Day;

  @NonNull
  public final SpecifiedLightTextView subscribeDescription;

  @NonNull
  public final SpecifiedBoldTextView subscribeMonthly;

  @NonNull
  public final SpecifiedBoldTextView subscribeTitle;

  @NonNull
  public final SpecifiedBoldTextView subscribeTryItNow;

  @NonNull
  public final SpecifiedBoldTextView subscribeYearly;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView tryNowFreeTrial;

  @NonNull
  public final View view4;

  @NonNull
  public final TextView yearlyPrice;

  protected ActivitySubscribeLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AspectFrameLayout aspectFrameLayout, ImageView assumeSuccessImage,
      View bgMaskView, View bgView, FrameLayout bottomFrameLayout, TextView buttonCloseText,
      Group buttonGroup, FrameLayout closeLayout, GLSurfaceView glSurfaceView,
      ImageView imageView3, ImageView imageView4, ImageView imageView6, TextView monthlyPrice,
      ZoomFrameLayout refButtonMonth, ZoomFrameLayout refButtonTry,
      ZoomFrameLayout refButtonYearly, TextView refCancelDescription, TextView subscribe3Day,
      SpecifiedLightTextView subscribeDescription, SpecifiedBoldTextView subscribeMonthly,
      SpecifiedBoldTextView subscribeTitle, SpecifiedBoldTextView subscribeTryItNow,
      SpecifiedBoldTextView subscribeYearly, TextView textView4, TextView tryNowFreeTrial,
      View view4, TextView yearlyPrice) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aspectFrameLayout = aspectFrameLayout;
    this.assumeSuccessImage = assumeSuccessImage;
    this.bgMaskView = bgMaskView;
    this.bgView = bgView;
    this.bottomFrameLayout = bottomFrameLayout;
    this.buttonCloseText = buttonCloseText;
    this.buttonGroup = buttonGroup;
    this.closeLayout = closeLayout;
    this.glSurfaceView = glSurfaceView;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView6 = imageView6;
    this.monthlyPrice = monthlyPrice;
    this.refButtonMonth = refButtonMonth;
    this.refButtonTry = refButtonTry;
    this.refButtonYearly = refButtonYearly;
    this.refCancelDescription = refCancelDescription;
    this.subscribe3Day = subscribe3Day;
    this.subscribeDescription = subscribeDescription;
    this.subscribeMonthly = subscribeMonthly;
    this.subscribeTitle = subscribeTitle;
    this.subscribeTryItNow = subscribeTryItNow;
    this.subscribeYearly = subscribeYearly;
    this.textView4 = textView4;
    this.tryNowFreeTrial = tryNowFreeTrial;
    this.view4 = view4;
    this.yearlyPrice = yearlyPrice;
  }
}
