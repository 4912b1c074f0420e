/*
 * Holds typed references to the fragment_music_volume views: a volume icon, an AppCompatSeekBar, a
 * text view and a VideoEditBottomBar, plus the root ConstraintLayout itself. inflate inflates the
 * layout and returns the concrete binding that sets these final fields once in its constructor.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;
import com.video.master.ui.VideoEditBottomBar;

public abstract class FragmentMusicVolumeBinding extends ViewDataBinding {
  @NonNull
  public final VideoEditBottomBar bottomBar;

  @NonNull
  public final ImageView volumeIcon;

  @NonNull
  public final AppCompatSeekBar volumeSeekBar;

  @NonNull
  public final AppCompatTextView volumeText;

  /**
   * Refers to the layout's root view, slot 0 of the mapped array, so the subclass keeps no
   * separate root field of its own.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  protected FragmentMusicVolumeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      VideoEditBottomBar bottomBar, ImageView volumeIcon, AppCompatSeekBar volumeSeekBar,
      AppCompatTextView volumeText, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomBar = bottomBar;
    this.volumeIcon = volumeIcon;
    this.volumeSeekBar = volumeSeekBar;
    this.volumeText = volumeText;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static FragmentMusicVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; attachToRoot true adds the inflated view to root, while
    // false only uses root for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMusicVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMusicVolumeBinding>inflateInternal(inflater, R.layout.fragment_music_volume, root, attachToRoot, component);
  }
}
