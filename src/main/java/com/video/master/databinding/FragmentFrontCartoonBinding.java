/*
 * Holds typed references to the views of the fragment_front_cartoon layout: an AspectFrameLayout,
 * a GLSurfaceView, three FrameLayout and RoundRectImageView pairs for the options, a start
 * LinearLayoutCompat, an AdDelegateView and a plain View named videoAdView. Callers get an
 * instance through inflate, which inflates the layout and lets the data binding library return the
 * concrete subclass that fills these fields. Each field is final and set once in the constructor,
 * so the references stay fixed for the life of the binding.
 */
package com.video.master.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.adsdk.view.AdDelegateView;
import com.video.master.R;
import com.video.master.av.play.AspectFrameLayout;
import com.video.master.common.ui.RoundRectImageView;

public abstract class FragmentFrontCartoonBinding extends ViewDataBinding {
  @NonNull
  public final AdDelegateView adDelegateView;

  @NonNull
  public final AspectFrameLayout aspectFrameLayout;

  @NonNull
  public final GLSurfaceView glSurfaceView;

  @NonNull
  public final FrameLayout option1FrameLayout;

  @NonNull
  public final RoundRectImageView option1Image;

  @NonNull
  public final FrameLayout option2FrameLayout;

  @NonNull
  public final RoundRectImageView option2Image;

  @NonNull
  public final FrameLayout option3FrameLayout;

  @NonNull
  public final RoundRectImageView option3Image;

  @NonNull
  public final LinearLayoutCompat startLayout;

  /**
   * Typed only as View, so a caller that needs a specific widget API must cast it.
   */
  @NonNull
  public final View videoAdView;

  /**
   * The subclass passes each view already cast from its mapped bindings array; _localFieldCount is
   * the number of observable fields the binding tracks.
   */
  protected FragmentFrontCartoonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdDelegateView adDelegateView, AspectFrameLayout aspectFrameLayout,
      GLSurfaceView glSurfaceView, FrameLayout option1FrameLayout, RoundRectImageView option1Image,
      FrameLayout option2FrameLayout, RoundRectImageView option2Image,
      FrameLayout option3FrameLayout, RoundRectImageView option3Image,
      LinearLayoutCompat startLayout, View videoAdView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adDelegateView = adDelegateView;
    this.aspectFrameLayout = aspectFrameLayout;
    this.glSurfaceView = glSurfaceView;
    this.option1FrameLayout = option1FrameLayout;
    this.option1Image = option1Image;
    this.option2FrameLayout = option2FrameLayout;
    this.option2Image = option2Image;
    this.option3FrameLayout = option3FrameLayout;
    this.option3Image = option3Image;
    this.startLayout = startLayout;
    this.videoAdView = videoAdView;
  }

  @NonNull
  public static FragmentFrontCartoonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component; for example, inflate(inflater, container,
    // false) inflates without attaching, and container only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentFrontCartoonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing this layout id is what ties the abstract type to one layout; the library picks the
    // matching concrete binding for it.
    return ViewDataBinding.<FragmentFrontCartoonBinding>inflateInternal(inflater, R.layout.fragment_front_cartoon, root, attachToRoot, component);
  }
}
