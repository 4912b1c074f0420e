/*
 * Shows a horizontally scrolling strip of camera filters grouped under four category tabs, with a
 * strength slider for the selected filter. onCreateView inflates the layout, then runs initViews,
 * loadFilterCounts and bindListeners in that order, because the counts need the context and the
 * listeners need the views. A pick from FilterChooseAdapter comes back through onFilterSelected,
 * which posts an EditProgressEvent, nudges the strip near its edges and refreshes the slider.
 * Slider moves write the intensity into FilterManager's selected filter and forward it to the
 * hosting activity. Tab taps jump the strip to a category start, and scrolling recolours the tabs
 * from the last visible item's position.
 */
package com.video.master.function.edit.filter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.event.EditProgressEvent;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.home.MainActivity;
import com.video.master.function.home.PoseHostView;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.image.filter.FilterManager;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.ClickUtils;
import com.video.master.utils.DensityUtils;

public class CameraFilterFragment extends BaseFragment implements View.OnClickListener {

  private View rootView;
  private Context context;
  private View filterContainer;
  private TextView progressText;
  private SeekBar strengthSeekBar;
  private LinearLayoutManager layoutManager;
  private SpecifiedTextView manTab;
  private SpecifiedTextView sceneryTab;
  private SpecifiedTextView movieTab;
  private SpecifiedTextView colorTab;
  private SpecifiedTextView[] tabs;
  private RecyclerView filterRecycler;
  private FilterChooseAdapter adapter;
  private PoseHostView fragmentHost;
  /**
   * Category sizes from FilterManager. Their running sums are the adapter positions where each
   * tab's range begins, and both tab clicks and the scroll listener use them.
   */
  private int manCount;
  private int sceneryCount;
  private int movieCount;
  private int colorCount;
  private int extraCount;
  /**
   * Width of one filter item (64dp in px). It is compared with the visible right edge of the last
   * child to decide whether a boundary item counts as shown.
   */
  private int itemWidthPx;
  /**
   * When false, leaving through back reports the current filter as used.
   */
  private boolean applied;
  /**
   * Left coordinate, in px, at which an item sits centred on screen; computed in scrollToSelected.
   */
  private int centerOffset;
  /**
   * Set when scrollToSelected had to jump with scrollToPosition. The next onScrolled call clears
   * it and does the centring scroll.
   */
  private boolean scrollPending;
  /**
   * Also set when the target lay past the last visible item, so the centring scroll measures the
   * target child's left instead of using a fixed offset.
   */
  private boolean centerPending;
  private int selectedIndex;

  /**
   * Category labels sent with tab statistics, indexed in tab order.
   */
  private String[] categories = {"people", "scenery", "movie", "color"};

  /**
   * Must run after context is set in onCreateView, since the px width needs it.
   */
  private void loadFilterCounts() {
    manCount = FilterManager.getUserFilters().size();
    sceneryCount = FilterManager.getVintageFilters().size();
    movieCount = FilterManager.getCleanFilters().size();
    FilterManager.getTintFilters().size();
    colorCount = FilterManager.getCinematicFilters().size();
    extraCount = FilterManager.getFilmFilters().size();
    itemWidthPx = DensityUtils.dip2px(context, 64f);
  }

  /**
   * Shows or hides the slider based on FilterManager's current selection. The "Original" filter
   * hides it; any other filter shows it with the intensity scaled to 0..100, so an intensity of
   * 0.75 becomes progress 75 and a label formatted with 75.
   */
  private void updateStrengthBar(int position) {
    if (FilterManager.getSelectedFilterName().equals("Original")) {
      strengthSeekBar.setVisibility(View.GONE);
      progressText.setVisibility(View.GONE);
    } else {
      strengthSeekBar.setVisibility(View.VISIBLE);
      progressText.setVisibility(View.VISIBLE);
      float intensity = FilterManager.getSelectedFilter().getIntensity();
      int progress = (int) ((intensity * 100));
      strengthSeekBar.setProgress(progress);
      progressText.setText(context.getResources().getString(R.string.material_store_download_progress, progress));
    }
  }

  /**
   * Looks up views under the filter container and wires the horizontal strip. The order of the
   * tabs array (man, scenery, movie, color) is the index order that highlightTab uses.
   */
  private void initViews() {
    filterContainer = rootView.findViewById(R.id.shoot_filter_main_view);
    progressText = filterContainer.findViewById(R.id.edit_filter_seekbar_tv);
    strengthSeekBar = filterContainer.findViewById(R.id.edit_filter_seekbar);
    manTab = filterContainer.findViewById(R.id.edit_filter_man);
    colorTab = filterContainer.findViewById(R.id.edit_filter_color);
    sceneryTab = filterContainer.findViewById(R.id.edit_filter_scenery);
    movieTab = filterContainer.findViewById(R.id.edit_filter_movie);
    tabs = new SpecifiedTextView[]{manTab, sceneryTab, movieTab, colorTab};
    filterRecycler = filterContainer.findViewById(R.id.edit_filter_rv);
    layoutManager = new BaseLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    filterRecycler.setLayoutManager(layoutManager);
    filterRecycler.setItemAnimator(new DefaultItemAnimator());
    filterRecycler.setHasFixedSize(true);
    adapter = new FilterChooseAdapter(getContext());
    filterRecycler.setAdapter(adapter);
    // The clear button posts progress event -1, refreshes the slider and drops the adapter's
    // highlight, without moving the strip.
    filterContainer.findViewById(R.id.filter_clear_iv).setOnClickListener(view -> {
      StatisticsTools.uploadEvent("shoot_filter_undo");
      EventBusHelper.postEvent(new EditProgressEvent(-1));
      updateStrengthBar(-1);
      adapter.resetSelection();
    });
  }

  /**
   * Centres the FilterManager selection in the strip. centerOffset is the left edge that centres
   * an item: a 1080px screen and a 200px item give 440. A visible target scrolls smoothly by its
   * left minus 440, so a child at left 700 moves 260px. A target off either side first jumps there
   * with scrollToPosition and leaves flags for the scroll listener to finish the centring.
   */
  private void scrollToSelected() {
    // Runs from a delayed post, so the fragment may already be detached.
    if (!isAdded()) {
      return;
    }
    selectedIndex = FilterManager.getSelectedIndex();
    centerOffset = (DensityUtils.getScreenWidth(getContext())
            - getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height)) / 2;
    int firstVisible = layoutManager.findFirstVisibleItemPosition();
    int lastVisible = layoutManager.findLastVisibleItemPosition();
    int targetPosition = selectedIndex;
    if (targetPosition < firstVisible) {
      filterRecycler.scrollToPosition(targetPosition);
      // After jumping back, the target sits at the left edge, so the listener scrolls by
      // -centerOffset to move it to the centre.
      scrollPending = true;
    } else if (targetPosition <= lastVisible) {
      // The child index is the adapter position minus the first visible position.
      View childView = filterRecycler.getChildAt(targetPosition - firstVisible);
      int left = childView.getLeft();
      int distance = -(centerOffset - left);
      filterRecycler.smoothScrollBy(distance, 0);
    } else {
      filterRecycler.scrollToPosition(targetPosition);
      // Jumping forward leaves the target at the far end, so its left must be measured after
      // layout.
      centerPending = true;
      scrollPending = true;
    }
  }

  private void handleBack() {
    // Acts only when ClickUtils accepts the click within its 500ms window.
    if (ClickUtils.isValidClick(rootView, 500L)) {
      getFragmentManager().popBackStack();
      ShootStatistics.reportFilterUsed(FilterManager.getFilterName(FilterManager.getSelectedIndex()), FilterManager.getSelectedFilter().getIntensity(),
              FilterManager.getSelectedFilter().getFilterType(),
              FilterManager.getSelectedFilter().getNameResId());
    }
  }

  /**
   * Handles a pick from the adapter. Picking the last visible child scrolls right by two item
   * widths, and picking the one before it scrolls by one; the first or second visible child
   * scrolls left by one. With no children laid out, it returns right after posting the event and
   * skips the statistics and the slider update.
   */
  private void onFilterSelected(int position) {
    EventBusHelper.postEvent(new EditProgressEvent(position));
    int childCount = filterRecycler.getChildCount();
    View lastChild = filterRecycler.getChildAt(childCount - 1);
    if (lastChild == null) return;
    int lastPosition = filterRecycler.getChildAdapterPosition(lastChild);
    if (position == lastPosition) {
      filterRecycler.smoothScrollBy(getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height)
              * 2, 0);
    } else if (position == --lastPosition) {
      filterRecycler.smoothScrollBy(getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height), 0);
    } else {
      int firstPosition = layoutManager.findFirstVisibleItemPosition();
      if (position == firstPosition) {
        filterRecycler.smoothScrollBy(getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height)
                * -1, 0);
      } else if (position == ++firstPosition) {
        filterRecycler.smoothScrollBy(getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height)
                * -1, 0);
      }
    }
    ShootStatistics.reportFilterChoose(FilterManager.getFilterName(position),
            FilterManager.getSelectedFilter().getFilterType(),
            FilterManager.getFilter(position).getFilterId());
    updateStrengthBar(position);
  }

  /**
   * Puts the category's first item 4dp from the start of the strip.
   */
  private void scrollToTab(int tabIndex) {
    int padding = DensityUtils.dip2px(getContext(), 4f);
    layoutManager.scrollToPositionWithOffset(tabIndex, padding);
    layoutManager.setStackFromEnd(false);
  }

  /**
   * Sets the click, selection, scroll and slider listeners, then schedules scrollToSelected 100ms
   * later so that visible positions and children exist when it measures.
   */
  private void bindListeners() {
    rootView.setOnClickListener(this);
    // The container has a listener but no branch in onClick, so taps inside the panel are consumed
    // without effect and do not reach rootView.
    filterContainer.setOnClickListener(this);
    manTab.setOnClickListener(this);
    colorTab.setOnClickListener(this);
    sceneryTab.setOnClickListener(this);
    movieTab.setOnClickListener(this);
    adapter.setItemSelectListener(new FilterChooseAdapter.OnItemSelectListener() {
      @Override
      public void onItemSelected(int position) {
        onFilterSelected(position);
      }
    });
    filterRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Consumes a pending centring left by scrollToSelected on the first scroll callback after
        // the jump.
        if (scrollPending) {
          scrollPending = false;
          int distance = -centerOffset;
          if (centerPending) {
            centerPending = false;
            // Index of the selected item among the laid-out children; it is checked against the
            // child count before use.
            int lastPosition = CameraFilterFragment.this.selectedIndex -
                    layoutManager.findFirstVisibleItemPosition();
            if (lastPosition >= 0 && lastPosition < filterRecycler.getChildCount()) {
              View lastChild = filterRecycler.getChildAt(lastPosition);
              int left = lastChild.getLeft();
              distance = -(centerOffset - left);
            }
          }
          filterRecycler.smoothScrollBy(distance, 0);
        }
        // Highlights the tab for the region reached by the last visible child. With counts
        // 5,4,3,6,2: positions up to 11 keep tab 0; 12 switches to tab 1 only once at least
        // itemWidthPx of it shows; 13 to 17 give tab 1; 18 is the tab 2 boundary; 19 gives tab 2;
        // 20 is the tab 3 boundary; anything later gives tab 3.
        View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        if (lastChild == null) return;
        int lastPosition = recyclerView.getChildAdapterPosition(lastChild);
        // The visible rect's right edge tells how much of the last child is on screen.
        Rect visibleRect = new Rect();
        lastChild.getLocalVisibleRect(visibleRect);
        if (lastPosition < manCount + sceneryCount + movieCount) {
          highlightTab(0);
          return;
        }
        if (lastPosition < manCount + sceneryCount + movieCount + colorCount) {
          if (lastPosition == manCount + sceneryCount + movieCount) {
            if (visibleRect.right >= itemWidthPx) {
              highlightTab(1);
            } else {
              highlightTab(0);
            }
          } else {
            highlightTab(1);
          }
          return;
        }
        if (lastPosition < manCount + sceneryCount + movieCount + colorCount + extraCount) {
          if (lastPosition == manCount + sceneryCount + movieCount + colorCount) {
            if (visibleRect.right >= itemWidthPx) {
              highlightTab(2);
            } else {
              highlightTab(1);
            }
          } else {
            highlightTab(2);
          }
        } else if (lastPosition == manCount + sceneryCount + movieCount + colorCount + extraCount) {
          if (visibleRect.right >= itemWidthPx) {
            highlightTab(3);
          } else {
            highlightTab(2);
          }
        } else {
          highlightTab(3);
        }
      }
    });
    DensityUtils.dip2px(getContext(), 17f);
    strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        progressText.setText(context.getResources().getString(R.string.material_store_download_progress, progress));
        // Converts slider progress to a 0..1 strength, so 40 of a max of 100 gives 0.4. It stores
        // the strength on the selected filter and pushes it to the host for preview.
        float strength = (progress * 1f) / seekBar.getMax();
        FilterManager.getSelectedFilter().setIntensity(strength);
        fragmentHost.onPoseProgress(strength);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports the percentage once per drag, when the touch ends.
        ShootStatistics.reportFilterPercent(seekBar.getProgress());
      }
    });
    ThreadUtils.runOnMainDelayed(new Runnable() {
      @Override
      public void run() {
        scrollToSelected();
      }
    }, 100L);
  }

  /**
   * Colours tab tabIndex as selected and the rest as unselected. It is skipped when detached,
   * because getResources needs an attached fragment.
   */
  private void highlightTab(int tabIndex) {
    if (!isAdded()) {
      return;
    }
    for (int i = 0; i < this.tabs.length; ++i) {
      if (tabIndex == i) {
        this.tabs[i].setTextColor(getResources().getColor(R.color.selected_color));
      } else {
        this.tabs[i].setTextColor(getResources().getColor(R.color.unselected_color));
      }
    }
  }

  @Override
  protected boolean dispatchBackPressed() {
    if (isVisible()) {
      getFragmentManager().popBackStack();
      if (!applied) {
        ShootStatistics.reportFilterUsed(FilterManager.getFilterName(FilterManager.getSelectedIndex()), FilterManager.getSelectedFilter().getIntensity(),
            FilterManager.getSelectedFilter().getFilterType(),
            FilterManager.getSelectedFilter().getNameResId());
      }
      return true;
    }
    return super.dispatchBackPressed();
  }

  @Override
  public void onClick(View view) {
    // Tapping the root area outside the panel acts as back. Tab taps report the category,
    // highlight it and jump to where its range starts.
    if (view.equals(rootView)) {
      handleBack();
    } else if (view.equals(manTab)) {
      ShootStatistics.reportFilterSort(categories[0]);
      highlightTab(0);
      scrollToTab(0);
    } else if (view.equals(sceneryTab)) {
      ShootStatistics.reportFilterSort(categories[1]);
      highlightTab(1);
      scrollToTab(manCount + sceneryCount + movieCount);
    } else if (view.equals(movieTab)) {
      ShootStatistics.reportFilterSort(categories[2]);
      highlightTab(2);
      scrollToTab(manCount + sceneryCount + movieCount + colorCount);
    } else if (view.equals(colorTab)) {
      ShootStatistics.reportFilterSort(categories[3]);
      highlightTab(3);
      scrollToTab(manCount + sceneryCount + movieCount + colorCount + extraCount);
    }
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.base_fragment_enter);
    Animation exitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.base_fragment_exit);
    if (enter) {
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
      return enterAnim;
    } else {
      fragmentHost.onPoseReady();
      return exitAnim;
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle bundle) {
    boolean isMainActivity = this.getActivity() instanceof MainActivity;
    // The hosting activity must implement PoseHostView, or this cast throws ClassCastException.
    this.fragmentHost = (PoseHostView) this.getActivity();
    context = this.getContext();
    this.rootView = layoutInflater.inflate(R.layout.fragment_video_shoot_filter, viewGroup, false);
    initViews();
    loadFilterCounts();
    bindListeners();
    // Refreshes the slider 500ms later from FilterManager's selection.
    ThreadUtils.runOnMainDelayed(new Runnable() {
      @Override
      public void run() {
        updateStrengthBar(FilterManager.getSelectedIndex());
      }
    }, 500L);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (adapter != null) {
      adapter.release();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    FilterManager.getVisibleFilters().size();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads the visible filter list, which also recomputes the adapter's selection, then jumps
    // to the selected index.
    if (adapter != null) {
      adapter.setData(FilterManager.getVisibleFilters());
      filterRecycler.scrollToPosition(FilterManager.getSelectedIndex());
    }
  }
}
