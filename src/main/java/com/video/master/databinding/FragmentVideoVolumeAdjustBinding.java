/*
 * Holds the seven views of the volume adjust layout as public final fields: an icon, a seek bar,
 * two texts, a divider line and two zoom image views. The constructor stores each reference it is
 * given and passes the binding component, root and local field count on to ViewDataBinding.
 * FragmentVideoVolumeAdjustBindingImpl locates the views and calls this constructor.
 */
package com.video.master.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.video.master.common.ui.zoom.ZoomImageView;
import com.video.master.function.edit.view.SpecifiedTextView;

public abstract class FragmentVideoVolumeAdjustBinding extends ViewDataBinding {
  @NonNull
  public final ImageView volumeIcon;

  @NonNull
  public final SeekBar adjustSeekBar;

  /**
   * seekProgressText and titleText share the SpecifiedTextView type, so they are distinguished
   * only by field.
   */
  @NonNull
  public final SpecifiedTextView seekProgressText;

  @NonNull
  public final SpecifiedTextView titleText;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final ZoomImageView useAllView;

  @NonNull
  public final ZoomImageView useSingleView;

  /**
   * The parameter order here fixes the cast order in the subclass's super call; reordering
   * parameters means reordering those casts.
   */
  protected FragmentVideoVolumeAdjustBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView volumeIcon, SeekBar adjustSeekBar,
      SpecifiedTextView seekProgressText, SpecifiedTextView titleText, View bottomLine,
      ZoomImageView useAllView, ZoomImageView useSingleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.volumeIcon = volumeIcon;
    this.adjustSeekBar = adjustSeekBar;
    this.seekProgressText = seekProgressText;
    this.titleText = titleText;
    this.bottomLine = bottomLine;
    this.useAllView = useAllView;
    this.useSingleView = useSingleView;
  }
}
