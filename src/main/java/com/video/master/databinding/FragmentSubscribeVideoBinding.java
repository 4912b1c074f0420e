/*
 * Holds four typed view fields for the subscribe video layout, three FrameLayouts and a TextView,
 * set once by the protected constructor from views its subclass supplies.
 */
package com.video.master.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

//CHECKSTYLE:OFF
public abstract class FragmentSubscribeVideoBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout bottomFrameLayout;

  @NonNull
  public final TextView buttonClose;

  @NonNull
  public final FrameLayout closeLayout;

  @NonNull
  public final FrameLayout videoFragmentContainer;

  /**
   * The subclass passes views positionally, and three parameters share the FrameLayout type, so
   * their order matters.
   */
  protected FragmentSubscribeVideoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout bottomFrameLayout, TextView buttonClose,
      FrameLayout closeLayout, FrameLayout videoFragmentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomFrameLayout = bottomFrameLayout;
    this.buttonClose = buttonClose;
    this.closeLayout = closeLayout;
    this.videoFragmentContainer = videoFragmentContainer;
  }
}
//CHECKSTYLE:ON
