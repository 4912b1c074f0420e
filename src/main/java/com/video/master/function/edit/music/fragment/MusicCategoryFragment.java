/*
 * Shows the music categories as a horizontal list in the bottom panel, backed by the MusicManager
 * singleton. onCreateView registers with EventBus, fills the list from getCategories(4), then asks
 * the manager for categories. The callback preloads on a worker thread and posts the list to the
 * main thread. EventBus handlers scroll to a downloaded category, forward download progress, show
 * a single failure toast, and build the timing strings sent to EditStatistics. A scroll listener
 * keeps hasMoreToRight, which gates scrollCategoriesBy, and onPositionSelected nudges the list
 * when an item near either edge is picked.
 */
package com.video.master.function.edit.music.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.video.master.function.edit.music.adapter.MusicCategoryAdapter;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.volume.CategoryDownloadEvent;
import com.video.master.function.edit.music.volume.DownloadFailedEvent;
import com.video.master.function.edit.music.volume.MusicDownloadEvent;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.log.DebugLog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * the fragment contains music category and ui stuff for bottom panel
 */
public class MusicCategoryFragment extends BaseFragment
    implements MusicCategoryAdapter.OnCategorySelectListener {

  private View rootView;
  private RecyclerView categoryRecyclerView;
  private MusicCategoryAdapter categoryAdapter;
  private LinearLayoutManager categoryLayoutManager;

  /**
   * True only when the adapter's last item is laid out and its right edge stops short of the
   * padded right edge. Example: with 10 items, item 9 ending at 900 and a padded right of 1000
   * sets it true.
   */
  private boolean hasMoreToRight;
  /**
   * Keeps the failure toast to one per fragment instance.
   */
  private boolean downloadFailedToastShown;
  /**
   * While false, onScrolled leaves hasMoreToRight at its last computed value.
   */
  private boolean scrollTrackingEnabled = true;

  /**
   * Start of the category request; elapsed times in onEvent are measured from here.
   */
  private long requestStartTime;
  /**
   * Grows as "name*ms", then "_name*ms" for each later category. Example: A at 1200 ms, then B at
   * 1500 ms, gives "A*1200_B*1500". categoryDurations uses the same layout with category codes in
   * place of names.
   */
  private StringBuilder categoryNames;
  private StringBuilder categoryDurations;

  /**
   * Reports the default category with the name and time fields left empty.
   */
  private void reportCategoryExposure() {
    EditStatistics
        .reportMusicDefLoad(MusicManager.getInstance().getDefaultCategory(), "",
            "");
  }

  /**
   * Sends the accumulated names and codes with the default-category field empty.
   */
  private void reportCategoryDownload(String reportNames, String reportDurations) {
    EditStatistics
        .reportMusicDefLoad("", reportNames, reportDurations);
  }

  //load category list
  private void loadCategories() {
    // The callback may run off the main thread, so adapter updates are posted with runOnMain.
    MusicManager.getInstance().requestCategories(false, new MusicManager.CategoryLoadCallback() {
      @Override
      public void onLoaded(boolean isCache, final List<MusicCategoryBean> categories) {
        // A cached result waits 250 ms before preloading; a fresh result preloads at once.
        int delayMills = 0;
        if (isCache) {
          delayMills = 250;
        }

        ThreadUtils.runOnWorkerDelayed(new Runnable() {
          @Override
          public void run() {
            //音乐预加载
            MusicManager.getInstance().preloadCategoryRange(1, categories.size() - 1);
          }
        }, delayMills);

        ThreadUtils.runOnMain(new Runnable() {
          @Override
          public void run() {
            categoryAdapter.setCategories(categories);
          }
        });
      }

      @Override
      public void onFailed() {
        ThreadUtils.runOnMain(new Runnable() {
          @Override
          public void run() {
            // On failure the adapter falls back to the same getCategories(4) list used at start.
            categoryAdapter.setCategories(MusicManager.getInstance().getCategories(4));
          }
        });
      }
    });

    requestStartTime = System.currentTimeMillis();
    reportCategoryExposure();
  }

  private void initRecyclerView() {
    categoryRecyclerView = rootView.findViewById(R.id.rv_music_category);
    categoryLayoutManager = new BaseLinearLayoutManager(getContext(),
        LinearLayoutManager.HORIZONTAL, false);
    categoryRecyclerView.setLayoutManager(categoryLayoutManager);
    categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());

    categoryRecyclerView.setHasFixedSize(true);
    categoryAdapter = new MusicCategoryAdapter(getContext());
    categoryAdapter.setSelectListener(this);

    // Shows the manager's current list at once, before the request in loadCategories answers.
    List<MusicCategoryBean> list = MusicManager.getInstance().getCategories(4);
    categoryAdapter.setCategories(list);
    categoryAdapter.setFragment(this);

    categoryRecyclerView.setAdapter(categoryAdapter);
    categoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (scrollTrackingEnabled) {
          try {
            // Any exception is caught, leaving hasMoreToRight unchanged. This includes the case
            // where no child is laid out and the looked-up child is null.
            View lastVisibleChild = recyclerView.getLayoutManager()
                .getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
            int lastVisibleRight = lastVisibleChild.getRight();
            int containerRight = recyclerView.getRight() - recyclerView.getPaddingRight();

            int lastVisibleChildIndex = recyclerView.getLayoutManager()
                .getPosition(lastVisibleChild);
            hasMoreToRight = lastVisibleRight < containerRight
                && lastVisibleChildIndex == recyclerView.getLayoutManager().getItemCount() - 1;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Category states are refreshed even when detached, but the adapter is only notified while the
   * fragment is added.
   */
  public void reloadMusicCategories() {
    MusicManager.getInstance().refreshCategoryStates();
    if (!isAdded()) {
      return;
    }
    categoryAdapter.notifyDataSetChanged();
  }

  /** The music was taken off the video: no category shows as picked. */
  public void clearSelection() {
    // Before onCreateView the adapter is null, so only the manager is reset.
    MusicManager.getInstance().reset();
    if (categoryAdapter != null) {
      categoryAdapter.notifyDataSetChanged();
    }
  }

  //enable滚动track
  public void enableScrollTracking() {
    scrollTrackingEnabled = true;
  }

  //disable滚动track
  public void disableScrollTracking() {
    scrollTrackingEnabled = false;
  }

  public void setSelectedCategory(String categoryId) {
    // Null or empty ids are ignored, as are calls made before the view exists.
    if (!TextUtils.isEmpty(categoryId) && categoryAdapter != null) {
      categoryAdapter.selectCategory(categoryId);
      categoryAdapter.notifyDataSetChanged();
    }
  }

  public void scrollCategoriesBy(int deltaX) {
    // Scrolls only while the scroll listener has set hasMoreToRight.
    if (hasMoreToRight) {
      categoryRecyclerView.smoothScrollBy(deltaX, 0);
    }
  }

  @Override
  public void onPositionSelected(int position) {
    int childCount = categoryRecyclerView.getChildCount();
    View lastChild = categoryRecyclerView.getChildAt(childCount - 1);
    int lastVisibleItemPosition = categoryRecyclerView.getChildAdapterPosition(lastChild);
    if (position == lastVisibleItemPosition) {
      categoryRecyclerView.smoothScrollBy(2 * getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height), 0);
    } else if (position == lastVisibleItemPosition - 1) {
      categoryRecyclerView.smoothScrollBy(
          getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height),
          0);
    } else {
      int firstVisibleItemPosition = categoryLayoutManager.findFirstVisibleItemPosition();
      if (position == firstVisibleItemPosition) {
        categoryRecyclerView.smoothScrollBy(-1 * getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height),
            0);
      } else if (position == firstVisibleItemPosition + 1) {
        categoryRecyclerView.smoothScrollBy(-1 * getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height),
            0);
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_music_category_layout, container, false);
    // Registered before loadCategories so events raised by the request reach this fragment.
    EventBusHelper.register(this);

    initRecyclerView();
    loadCategories();

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs the registration in onCreateView, so events stop once the view is gone.
    EventBusHelper.unregisterIfRegistered(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(CategoryDownloadEvent event) {
    if (event == null) {
      return;
    }
    if (categoryAdapter != null) {
      // The scroll is deferred when this fragment or its parent is not visible.
      boolean delay =
          (getParentFragment() != null && !getParentFragment().isVisible()) || !isVisible();
      categoryAdapter.scrollToCategory(event.getCategoryId(), delay);
    }

    MusicCategoryBean selectedBean = MusicManager.getInstance().findCategory(event.getCategoryId());
    if (selectedBean != null) {
      DebugLog.debug("WowHttpDownloader",
          "MusicCategory onDownloadSuccess CategoryName=" + selectedBean.getName());
      // An elapsed duration in milliseconds, not a timestamp.
      long startTime = System.currentTimeMillis() - requestStartTime;

      // The first matched category starts both builders; later ones append with "_".
      if (categoryNames == null) {
        categoryNames = new StringBuilder(selectedBean.getName());
        categoryDurations = new StringBuilder(selectedBean.getCode());
        categoryNames.append("*").append(startTime);
        categoryDurations.append("*").append(startTime);
      } else {
        categoryNames
            .append("_").append(selectedBean.getName()).append("*").append(startTime);
        categoryDurations
            .append("_").append(selectedBean.getCode()).append("*").append(startTime);
      }
    }

    // Sends once per pending flag set by the manager, then clears the flag.
    if (MusicManager.getInstance().isReportPending()) {
      reportCategoryDownload(categoryNames.toString(), categoryDurations.toString());
      MusicManager.getInstance().setReportPending(false);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onProgressEvent(MusicDownloadEvent event) {
    if (event == null) {
      return;
    }

    // Hidden fragments skip row updates; the adapter is null before onCreateView.
    if (!isHidden() && categoryAdapter != null) {
      categoryAdapter.onDownloadUpdate(event.getMusicId(), event.getState(), event.getProgress());
    }
  }

  public void notifyAdapterChanged() {
    if (categoryAdapter != null) {
      categoryAdapter.notifyDataSetChanged();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadFailedEvent event) {
    if (!downloadFailedToastShown) {
      // Later failures stay silent for this instance.
      ToastUtils2.show(getContext(), R.string.download_failed_toast);
      downloadFailedToastShown = true;
    }
  }

  @Override
  protected boolean dispatchBackPressed() {
    return false;
  }
}
