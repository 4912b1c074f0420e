/*
 * Declares the typed view fields for the subscribe overlay layout and the static inflate entry
 * points that create them. Each inflate overload ends in inflateInternal with the
 * fragment_subscribe_overlay layout, and the concrete subclass built there fills the four final
 * view fields through the protected constructor.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.video.master.R;
import com.video.master.function.edit.view.SpecifiedBoldTextView;

//CHECKSTYLE:OFF
public abstract class FragmentSubscribeOverlayBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bannerIndicators;

  @NonNull
  public final FrameLayout btnContinue;

  @NonNull
  public final SpecifiedBoldTextView tvTry;

  @NonNull
  public final ViewPager2 viewPager;

  protected FragmentSubscribeOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bannerIndicators, FrameLayout btnContinue, SpecifiedBoldTextView tvTry,
      ViewPager2 viewPager) {
    // The field count is forwarded to the parent, and the overlay's subclass passes zero.
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerIndicators = bannerIndicators;
    this.btnContinue = btnContinue;
    this.tvTry = tvTry;
    this.viewPager = viewPager;
  }

  @NonNull
  public static FragmentSubscribeOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSubscribeOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root, and with false root only supplies
    // layout parameters.
    return ViewDataBinding.<FragmentSubscribeOverlayBinding>inflateInternal(inflater, R.layout.fragment_subscribe_overlay, root, attachToRoot, component);
  }
}
//CHECKSTYLE:ON
