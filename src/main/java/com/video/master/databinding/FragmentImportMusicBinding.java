/*
 * Holds typed references to the fragment_import_music views: a search FrameLayout, a RecyclerView
 * for local music and a VideoEditBottomBar. inflate inflates that layout and returns the matching
 * concrete binding, whose constructor fills these final fields once.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.ui.VideoEditBottomBar;

public abstract class FragmentImportMusicBinding extends ViewDataBinding {
  @NonNull
  public final VideoEditBottomBar bottomBar;

  @NonNull
  public final RecyclerView localMusicRecycler;

  @NonNull
  public final FrameLayout searchLayout;

  /**
   * Views arrive already cast by the subclass in bottom bar, recycler, search layout order, which
   * is the reverse of their slot order in the id table.
   */
  protected FragmentImportMusicBinding(Object _bindingComponent, View _root, int _localFieldCount,
      VideoEditBottomBar bottomBar, RecyclerView localMusicRecycler, FrameLayout searchLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomBar = bottomBar;
    this.localMusicRecycler = localMusicRecycler;
    this.searchLayout = searchLayout;
  }

  @NonNull
  public static FragmentImportMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with the default binding component, so both overloads
    // yield the same kind of binding.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentImportMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentImportMusicBinding>inflateInternal(inflater, R.layout.fragment_import_music, root, attachToRoot, component);
  }
}
