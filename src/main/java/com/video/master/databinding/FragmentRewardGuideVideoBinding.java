/*
 * Holds typed references to the reward guide video views: an AdDelegateView, a FrameLayout around
 * the video, a cover ImageView, a TextureView for the video, and two bold text views for the title
 * and subtitle. inflate inflates fragment_reward_guide_video and returns the concrete binding
 * whose constructor sets these final fields once.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.adsdk.view.AdDelegateView;
import com.video.master.R;
import com.video.master.function.edit.view.SpecifiedBoldTextView;

public abstract class FragmentRewardGuideVideoBinding extends ViewDataBinding {
  @NonNull
  public final AdDelegateView adDelegateView;

  @NonNull
  public final FrameLayout videoFrame;

  @NonNull
  public final ImageView coverImage;

  /**
   * A TextureView draws only in a hardware-accelerated window, and its SurfaceTexture becomes
   * available only after attachment, reported through a SurfaceTextureListener.
   */
  @NonNull
  public final TextureView videoTexture;

  @NonNull
  public final SpecifiedBoldTextView titleText;

  @NonNull
  public final SpecifiedBoldTextView subtitleText;

  protected FragmentRewardGuideVideoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AdDelegateView adDelegateView, FrameLayout videoFrame,
      ImageView coverImage, TextureView videoTexture, SpecifiedBoldTextView titleText,
      SpecifiedBoldTextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adDelegateView = adDelegateView;
    this.videoFrame = videoFrame;
    this.coverImage = coverImage;
    this.videoTexture = videoTexture;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public static FragmentRewardGuideVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRewardGuideVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id picks the concrete binding; with attachToRoot false the returned root is not
    // yet part of root's hierarchy.
    return ViewDataBinding.<FragmentRewardGuideVideoBinding>inflateInternal(inflater, R.layout.fragment_reward_guide_video, root, attachToRoot, component);
  }
}
