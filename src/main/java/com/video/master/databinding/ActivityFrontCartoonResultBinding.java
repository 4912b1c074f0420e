/*
 * Declares typed, non-null, final references to the twenty-four views of the cartoon result
 * layout, plus two inflate entry points. A subclass constructor must pass each view in this
 * parameter order, which is alphabetical by field name rather than slot or layout order. Once set,
 * the fields never change, so callers inflate through the static methods and then read views
 * straight from the fields.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.adsdk.view.AdDelegateView;
import com.video.master.R;
import com.video.master.common.ui.RoundRectImageView;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.ui.VideoImageSwapView;

public abstract class ActivityFrontCartoonResultBinding extends ViewDataBinding {
  @NonNull
  public final View ad1View;

  @NonNull
  public final View ad2View;

  @NonNull
  public final View ad3View;

  @NonNull
  public final AdDelegateView bannerAdView;

  @NonNull
  public final View bottomLayerView;

  @NonNull
  public final LinearLayoutCompat changeLayout;

  @NonNull
  public final View closeView;

  @NonNull
  public final SpecifiedBoldTextView editText;

  @NonNull
  public final FrameLayout flVideoPlayOrPause;

  @NonNull
  public final AdDelegateView fullScreenAdView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final ImageView ivVideoPlayOrPause;

  @NonNull
  public final View layerVideoProgress;

  @NonNull
  public final FrameLayout option1Layout;

  @NonNull
  public final RoundRectImageView option1View;

  @NonNull
  public final FrameLayout option2Layout;

  @NonNull
  public final RoundRectImageView option2View;

  @NonNull
  public final FrameLayout option3Layout;

  @NonNull
  public final RoundRectImageView option3View;

  @NonNull
  public final SpecifiedTextView saveText;

  @NonNull
  public final VideoImageSwapView swapView;

  @NonNull
  public final View videoAdView;

  @NonNull
  public final FrameLayout videoContainer;

  @NonNull
  public final View videoProgressLayer;

  protected ActivityFrontCartoonResultBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View ad1View, View ad2View, View ad3View,
      AdDelegateView bannerAdView, View bottomLayerView, LinearLayoutCompat changeLayout,
      View closeView, SpecifiedBoldTextView editText, FrameLayout flVideoPlayOrPause,
      AdDelegateView fullScreenAdView, AppCompatImageView imageView, ImageView ivVideoPlayOrPause,
      View layerVideoProgress, FrameLayout option1Layout, RoundRectImageView option1View,
      FrameLayout option2Layout, RoundRectImageView option2View, FrameLayout option3Layout,
      RoundRectImageView option3View, SpecifiedTextView saveText, VideoImageSwapView swapView,
      View videoAdView, FrameLayout videoContainer, View videoProgressLayer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ad1View = ad1View;
    this.ad2View = ad2View;
    this.ad3View = ad3View;
    this.bannerAdView = bannerAdView;
    this.bottomLayerView = bottomLayerView;
    this.changeLayout = changeLayout;
    this.closeView = closeView;
    this.editText = editText;
    this.flVideoPlayOrPause = flVideoPlayOrPause;
    this.fullScreenAdView = fullScreenAdView;
    this.imageView = imageView;
    this.ivVideoPlayOrPause = ivVideoPlayOrPause;
    this.layerVideoProgress = layerVideoProgress;
    this.option1Layout = option1Layout;
    this.option1View = option1View;
    this.option2Layout = option2Layout;
    this.option2View = option2View;
    this.option3Layout = option3Layout;
    this.option3View = option3View;
    this.saveText = saveText;
    this.swapView = swapView;
    this.videoAdView = videoAdView;
    this.videoContainer = videoContainer;
    this.videoProgressLayer = videoProgressLayer;
  }

  @NonNull
  public static ActivityFrontCartoonResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the process-wide default DataBindingComponent from DataBindingUtil, which is null
    // unless the app has set one, and hands off to the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated; the one-argument form supplies the component itself.
   */
  @Deprecated
  @NonNull
  public static ActivityFrontCartoonResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates R.layout.activity_front_cartoon_result with a null parent and attachToParent false.
    // The returned binding's root is therefore detached, and its XML layout_ attributes are not
    // turned into LayoutParams until the caller adds it to a container. The cast inside
    // inflateInternal relies on that layout mapping to this binding class.
    return ViewDataBinding.<ActivityFrontCartoonResultBinding>inflateInternal(inflater, R.layout.activity_front_cartoon_result, null, false, component);
  }
}
