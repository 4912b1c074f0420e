/*
 * Shows the music items of one category, whose id comes from the "category_id" argument, as a
 * horizontal list backed by MusicManager. onCreateView builds the views, fills the adapter from
 * the manager and registers with EventBus. The on-screen back button, a back press or a
 * MusicItemRefreshEvent removes this fragment through the parent VideoEditMusicFragment's
 * navigator and reopens the category list. The first two also report whether the on-screen button
 * was used. Download progress events update rows while the fragment is not hidden, and
 * onPositionSelected nudges the list when an item near either edge is picked.
 */
package com.video.master.function.edit.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.edit.music.adapter.MusicItemAdapter;
import com.video.master.function.edit.music.volume.MusicDownloadEvent;
import com.video.master.function.edit.music.volume.MusicItemRefreshEvent;
import com.video.master.utils.DensityUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * the fragment contains sub music category ui stuff for bottom music panel
 */
public class MusicItemFragment extends BaseFragment implements MusicItemAdapter.OnItemSelectListener {

  private View rootView;

  private View backView;
  private View scrollMaskView;
  private RecyclerView itemRecyclerView;
  private LinearLayoutManager itemLayoutManager;

  private String categoryId;
  private MusicItemAdapter itemAdapter;
  /**
   * Set by the on-screen back button so the back report sends "1" rather than "2"; cleared after
   * each report.
   */
  private boolean returnedByBack;

  /**
   * The parent must be a VideoEditMusicFragment. This fragment is removed from the navigator
   * before the categories are reopened.
   */
  private void backToCategoryPanel() {
    VideoEditMusicFragment editMusicFragment = (VideoEditMusicFragment) getParentFragment();
    editMusicFragment.getNavigator().remove(this);
    editMusicFragment.openMusicCategories();
  }

  //加载实例化的item
  private void loadCategoryItems() {
    Bundle arguments = getArguments();
    // Missing arguments or an empty id leave the adapter empty.
    if (arguments == null) {
      return;
    }

    categoryId = arguments.getString("category_id");
    if (TextUtils.isEmpty(categoryId)) {
      return;
    }
    final List items = MusicManager.getInstance().getMusicItems(categoryId);
    // An empty item list leaves the adapter unchanged.
    if (!items.isEmpty()) {
      ThreadUtils.runOnMain(new Runnable() {
        @Override
        public void run() {
          itemAdapter.setItems(items);
        }
      });
    }
  }

  private void initViews() {
    backView = rootView.findViewById(R.id.music_item_back);
    scrollMaskView = rootView.findViewById(R.id.music_item_scroll_mask);
    itemRecyclerView = rootView.findViewById(R.id.rv_music_item);
    itemLayoutManager = new BaseLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
        false);
    itemRecyclerView.setLayoutManager(itemLayoutManager);
    itemRecyclerView.setItemAnimator(new DefaultItemAnimator());

    itemRecyclerView.setHasFixedSize(true);
    itemAdapter = new MusicItemAdapter(getContext());
    itemRecyclerView.setAdapter(itemAdapter);
    itemAdapter.setSelectListener(this);
    backView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Set before dispatching so dispatchBackPressed reports "1".
        returnedByBack = true;
        dispatchBackPressed();
      }
    });

    itemRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The mask hides only when item 0 is fully visible, i.e. the list is at its start. A
        // result of -1, when no item is fully visible, shows it.
        int firstCompletelyVisibleItemPosition = itemLayoutManager
            .findFirstCompletelyVisibleItemPosition();
        scrollMaskView.setVisibility(
            firstCompletelyVisibleItemPosition == 0 ? View.GONE : View.VISIBLE);
      }
    });
  }

  /** The music was taken off the video: no item shows as picked. */
  public void clearSelection() {
    MusicManager.getInstance().reset();
    if (itemAdapter != null) {
      itemAdapter.notifyDataSetChanged();
    }
  }

  public void refreshItems() {
    // Item states are refreshed even when detached, but the adapter is only notified while the
    // fragment is added.
    MusicManager.getInstance().refreshCategoryStates();
    if (!isAdded()) {
      return;
    }
    itemAdapter.notifyDataSetChanged();
  }

  @Override
  public void onPositionSelected(int position) {
    int childCount = itemRecyclerView.getChildCount();
    View lastChild = itemRecyclerView.getChildAt(childCount - 1);
    int lastVisibleItemPosition = itemRecyclerView.getChildAdapterPosition(lastChild);
    if (position == lastVisibleItemPosition) {
      itemRecyclerView.smoothScrollBy(2 * getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height), 0);
    } else if (position == lastVisibleItemPosition - 1) {
      itemRecyclerView.smoothScrollBy(
          getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height),
          0);
    } else {
      int firstVisibleItemPosition = itemLayoutManager.findFirstVisibleItemPosition();
      if (position == firstVisibleItemPosition) {
        itemRecyclerView.smoothScrollBy(-1 * getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height),
            0);
      } else if (position == firstVisibleItemPosition + 1) {
        itemRecyclerView.smoothScrollBy(-1 * getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height),
            0);
      }
    }
  }

  @Override
  protected boolean dispatchBackPressed() {
    backToCategoryPanel();
    // Reports "1" for the on-screen button and "2" for any other back path.
    EditStatistics.reportMusicListBack(returnedByBack ? "1" : "2");
    returnedByBack = false;
    // Returns true so the back press goes no further.
    return true;
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    Context context = getContext();
    Animation translateXEnter = AnimationUtils
        .loadAnimation(context, R.anim.base_fragment_translate_x_enter);
    Animation translateXExit = AnimationUtils
        .loadAnimation(context, R.anim.base_fragment_translate_x_exit);
    if (enter) {
      return translateXEnter;
    } else {
      return translateXExit;
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_music_item_layout, container, false);
    initViews();
    loadCategoryItems();
    // Registered after the adapter exists, so handlers always find it set.
    EventBusHelper.register(this);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBusHelper.unregisterIfRegistered(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(MusicItemRefreshEvent event) {
    // Returns to the categories without sending a back report.
    backToCategoryPanel();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Redraws rows on resume so state changes made while paused are shown.
    itemAdapter.notifyDataSetChanged();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onProgressEvent(MusicDownloadEvent event) {
    if (event == null) {
      return;
    }

    if (!isHidden() && itemAdapter != null) {
      itemAdapter.onDownloadUpdate(event.getMusicId(), event.getState(), event.getProgress());
    }
  }

  @Override
  public void closeFragment() {

  }
}
