/*
 * Base binding for a layout that exposes one FrameLayout container as a non-null field, which the
 * generated subclass constructor sets once.
 */
package com.video.master.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityAlbumSelectBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flContainer;

  protected ActivityAlbumSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flContainer = flContainer;
  }
}
