/*
 * Holds the seven views of the video track editor layout as public final fields so fragment code
 * can reach them without lookups. The constructor only stores the references it receives and
 * passes the binding component, root and local field count on to ViewDataBinding.
 * FragmentVideoTrackEditorBindingImpl finds the views and supplies them.
 */
package com.video.master.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.scroll.EditHorizontalScrollView;
import com.video.master.function.track.widget.TimelineView;
import com.video.master.ui.SlowScrollView;

public abstract class FragmentVideoTrackEditorBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final EditHorizontalScrollView horizontalScrollView;

  @NonNull
  public final SlowScrollView verticalScrollView;

  /**
   * effectTrack and videoTrack share the TrackParent type, so callers must choose by field; a
   * type-based lookup would not tell them apart.
   */
  @NonNull
  public final TrackParent effectTrack;

  @NonNull
  public final TimelineView timeline;

  @NonNull
  public final TrackParent videoTrack;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View addVideoView;

  protected FragmentVideoTrackEditorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout rootLayout, EditHorizontalScrollView horizontalScrollView,
      SlowScrollView verticalScrollView, TrackParent effectTrack, TimelineView timeline,
      TrackParent videoTrack, View addVideoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.horizontalScrollView = horizontalScrollView;
    this.verticalScrollView = verticalScrollView;
    this.effectTrack = effectTrack;
    this.timeline = timeline;
    this.videoTrack = videoTrack;
    this.addVideoView = addVideoView;
  }
}
