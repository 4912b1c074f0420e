/*
 * Runs the video editor's filter picker: a horizontal list of filters grouped under four tabs, a
 * strength slider, a hold-to-compare button taken from the player fragment, and a top banner that
 * leads to subscribing. The static filterType chooses between the plain filter set (1) and the art
 * filter set (2), and most methods branch on it. A tap in the list goes through onFilterClick to
 * applyFilter or applyArtFilter, which ask the player's filter controller to switch, re-sync the
 * slider, nudge the list and record the function used. Slider moves go through applyFilterStrength
 * into both the selected FilterBean and the player's preview. Scrolling recolors the tabs from the
 * sizes read in loadGroupSizes, and leaving goes through dispatchBackPressed, which may ask before
 * discarding a choice, then exitFilterPage.
 */
package com.video.master.function.edit.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cs.bd.utils.DrawUtils;
import com.library.gppay.bean.PurchaseState;
import com.video.adsdk.util.AdKit;
import com.video.master.R;
import com.video.master.ad.data.RewardItem2;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.reward.unlock.RewardGate;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.GlobalRewardInnerAdManager;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.rate.RatePlaceholder;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.image.filter.FilterBean;
import com.video.master.image.filter.FilterManager;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.model.RewardHolder;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.subscribe.opp.SubscribeOppManager;
import com.video.master.subscribe.ui.SubscribeActivity;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.log.DebugLog;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ClickableViewAccessibility")
public class VideoEditFilterFragment extends VideoEditBaseFragment implements View.OnClickListener, OnFilterClickListener {
    /**
     * Strength last set by the slider; the compare button restores it on release and the art path
     * may hold values outside 0..1, since it is interpolated between the filter's offset and
     * scale.
     */
    private float filterStrength = 1.0f;
    /**
     * Static, so the value read by the most recent instance in readArguments is the one every
     * instance sees; 1 selects the plain filter path, 2 the art filter path, and any other value
     * skips both branches in most methods.
     */
    public static int filterType = 1;
    private TextView manTab;
    private TextView sceneryTab;
    private TextView colorTab;
    private TextView movieTab;
    /**
     * Report keys in the same order as tabViews, so index i of one names the tab at index i of the
     * other.
     */
    private String[] tabKeys = {"people", "scenery", "movie", "color"};
    private List<TextView> tabViews;
    private View confirmButton;
    
    private RecyclerView filterList;
    private LinearLayoutManager layoutManager;
    private VideoEditFilterAdapter filterAdapter;
    /**
     * Set by scrollToSelected after a jump with scrollToPosition; the next onScrolled callback
     * clears it and runs one centering smoothScrollBy.
     */
    private boolean needScrollAdjust;
    /**
     * Marks that the jump went past the last visible item, so onScrolled must measure the target's
     * actual left edge instead of assuming it landed at the list's start.
     */
    private boolean scrollOutOfView;

    private SeekBar strengthSeekBar;
    private TextView progressText;

    private Context context;

    //各个分组的个数
    private int firstGroupSize, secondGroupSize, thirdGroupSize, fourthGroupSize, fifthGroupSize;

    /**
     * Left edge, in pixels, at which an item sits centered on screen; computed in scrollToSelected
     * before any scroll that uses it.
     */
    private int centerOffset;
    private View rootView;
    /**
     * Pixel width (72dp) a group's first item must show before its tab is highlighted instead of
     * the previous tab.
     */
    private int visibleEdgeThreshold;
    /**
     * Decided once in onCreate and cleared only by a completed purchase; while false,
     * showSubscribePopup never shows or hides anything.
     */
    private boolean subscribeRequired;
    private PopupWindow subscribePopup;
    /**
     * Last plain filter applied through applyFilter; the confirm button reads it to decide whether
     * a pro filter still needs unlocking. It stays null on the art path.
     */
    private FilterBean currentFilter;

    private RelativeLayout titleLayout;
    private ImageView compareButton;
    /**
     * Adapter position of the selected filter, refreshed by scrollToSelected and read by the
     * scroll listener to locate the target child.
     */
    private int selectedPosition;

    /**
     * Set when the view is created and by applyArtFilter; the compare button restores it on
     * release.
     */
    private int selectedFilterIndex = 0;

    /**
     * Maps a 0..100 slider value linearly onto [min, max]; for example progress 50 with min 0.2
     * and max 1.0 gives 0.2 + 0.8 * 0.5 = 0.6.
     */
    private float interpolateStrength(int progress, float min, float max) {
        return min + (max - min) * progress / 100.0f;
    }

    /**
     * Press shows the unfiltered frame, release restores the choice. For art filters the press
     * switches the player to filter 0; for plain filters it drops the strength to 0. Release
     * reselects selectedFilterIndex on the art path and reapplies filterStrength on both.
     * Returning true consumes the whole gesture so the UP event reaches this listener.
     */
    private View.OnTouchListener compareTouchListener = (v, event) -> {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                compareButton.setImageResource(R.drawable.ic_compare_selected);
                if (filterType == 2) {
                    VideoEditPlayerFragment playerFragment = getPlayerFragment();
                    if (playerFragment != null) {
                        playerFragment.getFilterController().selectFilter(0);
                    }
                } else if (filterType == 1) {
                    applyFilterStrength(0.0f, false);
                }
                DebugLog.debug("Filter", "Change Original Filter");
                break;
            case MotionEvent.ACTION_UP:
                compareButton.setImageResource(R.drawable.ic_compare);
                if (filterType == 2) {
                    VideoEditPlayerFragment playerFragment = getPlayerFragment();
                    if (playerFragment != null) {
                        playerFragment.getFilterController().selectFilter(selectedFilterIndex);
                    }
                }
                // Runs for both filter types, so on the art path the restored filter also gets its
                // previous strength back, not the default of a freshly selected filter.
                applyFilterStrength(filterStrength, false);
                DebugLog.debug("Filter", "Change Previous Filter");
                break;
        }
        return true;
    };

    /**
     * Must run after initViews and loadGroupSizes, because the scroll listener reads the group
     * sizes and visibleEdgeThreshold on every scroll.
     */
    private void setListeners() {
        rootView.setOnClickListener(this);
        manTab.setOnClickListener(this);
        sceneryTab.setOnClickListener(this);
        colorTab.setOnClickListener(this);
        movieTab.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rootView.findViewById(R.id.filter_cancel).setOnClickListener(cancelClickListener);
        filterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
                super.onScrolled(recyclerView, deltaX, deltaY);
                // One-shot centering after a scrollToPosition jump from scrollToSelected. By
                // default the target landed at the list's start, so moving content right by
                // centerOffset centers it. If it came from past the end, its measured left is
                // used: left 880 with centerOffset 440 gives dx = -(440 - 880) = 440, scrolling
                // content left by 440.
                if (needScrollAdjust) {
                    needScrollAdjust = false;
                    int dx = -centerOffset;
                    if (scrollOutOfView) {
                        scrollOutOfView = false;
                        int currentPos = layoutManager.findFirstVisibleItemPosition();
                        // Child views are indexed from the first visible item, so adapter position
                        // minus first visible position gives the child index; out of range means
                        // the target isn't laid out and the default dx is kept.
                        int relative = selectedPosition - currentPos;
                        if (relative >= 0 && relative < filterList.getChildCount()) {
                            View target = filterList.getChildAt(relative);
                            dx = -(centerOffset - target.getLeft());
                        }
                    }
                    filterList.smoothScrollBy(dx, 0);
                }
                // The tab follows the last visible child. With group sizes 5, 4, 3, 6, 7 the
                // boundaries are 12, 18 and 25: positions 0 to 11 light tab 0; position 12 lights
                // tab 1 only when at least visibleEdgeThreshold pixels of it show, else tab 0; 13
                // to 17 light tab 1, and so on up to tab 3.
                int childCount = recyclerView.getChildCount();
                int curPos = childCount - 1;
                View view = recyclerView.getChildAt(curPos);
                if (view == null) {
                    return;
                }
                int layoutPosition = recyclerView.getChildAdapterPosition(view);
                Rect rect = new Rect();
                view.getLocalVisibleRect(rect);
                if (layoutPosition < firstGroupSize + secondGroupSize + thirdGroupSize) {
                    highlightTab(0);
                } else if (layoutPosition < firstGroupSize + secondGroupSize + thirdGroupSize + fourthGroupSize) {
                    if (layoutPosition == firstGroupSize + secondGroupSize + thirdGroupSize) {
                        if (rect.right >= visibleEdgeThreshold) {
                            highlightTab(1);
                        } else {
                            highlightTab(0);
                        }
                    } else {
                        highlightTab(1);
                    }
                } else if (layoutPosition < firstGroupSize + secondGroupSize + thirdGroupSize + fourthGroupSize + fifthGroupSize) {
                    if (layoutPosition == firstGroupSize + secondGroupSize + thirdGroupSize + fourthGroupSize) {
                        if (rect.right >= visibleEdgeThreshold) {
                            highlightTab(2);
                        } else {
                            highlightTab(1);
                        }
                    } else {
                        highlightTab(2);
                    }
                } else {
                    if (layoutPosition == firstGroupSize + secondGroupSize + thirdGroupSize + fourthGroupSize + fifthGroupSize) {
                        if (rect.right >= visibleEdgeThreshold) {
                            highlightTab(3);
                        } else {
                            highlightTab(2);
                        }
                    } else {
                        highlightTab(3);
                    }
                }
            }
        });

        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Plain filters map progress straight to strength: progress 40 on a bar whose max
                // is 100 gives 0.4, matching updateSeekBar, which writes intensity * 100 back to
                // the bar.
                if (filterType == 1) {
                    progressText.setText(context.getResources().getString(R.string.material_store_download_progress, progress));
                    filterStrength = progress * 1.0f / seekBar.getMax();
                } else if (filterType == 2) {
                    FilterBean filter = FilterManager.getSelectedArtFilter();
                    filterStrength = interpolateStrength(progress, filter.offset, filter.scale);
                    // Posterize runs the other way, so the value is mirrored inside [offset,
                    // scale]: offset 2, scale 10 and progress 25 interpolate to 4, then become 2 +
                    // 10 - 4 = 8. computeProgress undoes the same mirror.
                    if (filter.getEffect() == WowFunction.ArtFilterPosterize) {
                        filterStrength = filter.scale + filter.offset - filterStrength;
                    }
                    progressText.setText(context.getResources().getString(R.string.material_store_download_progress, progress));
                }
                // Passes isPreview true while dragging; the compare button passes false for the
                // same call.
                applyFilterStrength(filterStrength, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Strength statistics are sent once when the drag ends, not on every progress
                // step.
                if (filterType == 1) {
                    EditStatistics.reportFilterPer(seekBar.getProgress());
                } else if (filterType == 2) {
                    EditStatistics.reportArtPer(seekBar.getProgress());
                }
            }
        });
        // Delayed so the list has laid out its children before scrollToSelected reads the first
        // and last visible positions.
        ThreadUtils.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToSelected();
            }
        }, 100);
    }

    /**
     * Routes the cancel button through the same back handling as the system Back key.
     */
    private View.OnClickListener cancelClickListener = v -> dispatchBackPressed();

    /**
     * Asks whether to discard the chosen filter; confirming resets to position 0 (no filter),
     * recenters, hides the banner and leaves the page, while declining keeps the page open.
     */
    private void showGiveUpDialog() {
        Confirm1Dialog dialog = new Confirm1Dialog(getActivityOrNull(), false);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setMessageText(filterType == 1 ? R.string.give_up_filter_change : R.string.art_filter_give_up);
        dialog.setConfirmText(getString(R.string.yes));
        dialog.setCancelText(getString(R.string.no));
        dialog.setConfirmListener(new CommonConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (filterType == 1) {
                    applyFilter(0);
                } else if (filterType == 2) {
                    applyArtFilter(0);
                    // The last argument tells the report whether the discard was confirmed (1) or
                    // declined (2).
                    ShootStatistics.reportArtCancel(FilterManager.getSelectedArtFilter().getName(), "1");
                }
                scrollToSelected();
                showSubscribePopup(false);
                exitFilterPage();
            }

            @Override
            public void onCancel() {
                if (filterType == 2) {
                    ShootStatistics.reportArtCancel(FilterManager.getSelectedArtFilter().getName(), "2");
                }

            }

            @Override
            public void onBack() {
            }
        });
        dialog.show();
    }

    /**
     * Writes the strength to the FilterBean selected for the current type, then to the player's
     * controller and refreshes the preview; with no player fragment only the bean changes.
     * filterType other than 1 is treated as the art path here.
     */
    private void applyFilterStrength(float value, boolean isPreview) {
        if (filterType == 1) {
            FilterManager.getSelectedFilter().setIntensity(value);
        } else {
            FilterManager.getSelectedArtFilter().setIntensity(value);
        }
        VideoEditPlayerFragment fragment = getPlayerFragment();
        if (fragment != null) {
            fragment.getFilterController().setIntensity(value);
            fragment.refreshPreview(isPreview);
        }
    }

    private void highlightTab(int position) {
        // Fragment.getResources() needs an attached context, so a scroll callback arriving after
        // detach just leaves the colors unchanged.
        if (isAdded()) {
            for (int i = 0; i < tabViews.size(); i++) {
                if (position == i) {
                    tabViews.get(i).setTextColor(getResources().getColor(R.color.selected_color));
                } else {
                    tabViews.get(i).setTextColor(getResources().getColor(R.color.unselected_color));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        // The banner is needed only when the subscribe style is off and nothing is purchased;
        // onSubscribeSuccess clears it later.
        subscribeRequired = !SubscribeOppManager.isSubscribeStyleEnabled() && PayManager.isNotPurchased();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: readArguments sets filterType before initViews builds the adapter with
        // it, selectedFilterIndex is read before any compare press can use it, and
        // setupCompareButton runs last, since it needs the player fragment's compare view.
        rootView = inflater.inflate(R.layout.fragment_video_edit_filter, container, false);
        context = getContext();
        readArguments();
        selectedFilterIndex = FilterManager.getSelectedArtFilterPosition();
        initViews();
        loadGroupSizes();
        setListeners();
        updateSeekBar();
        setupCompareButton();
        return rootView;
    }

    /**
     * When the page is hidden, back handling goes to the base class (a page never added has no
     * children to hand it to, and the editor's Back asks it first). Otherwise it reports, hides
     * the compare button, pops this page and shows the top fragment.
     */
    public boolean exitFilterPage() {
        if (!this.isVisible()) {
            return isAdded() && super.dispatchBackPressed();
        }
        // Strength is reported as a whole percent by truncating intensity * 100, so 0.456 becomes
        // 45.
        if (filterType == 1) {//统计代码
            EditStatistics.reportFilterLeave(
                    FilterManager.getFilterName(FilterManager.getSelectedIndex()),
                    (int) (FilterManager.getSelectedFilter().getIntensity() * 100),
                    FilterManager.getSelectedFilter().getFilterType(),
                    (int) FilterManager.getSelectedFilter().getFilterId()
            );
        } else if (filterType == 2) {//统计代码
            EditStatistics.reportArtLeave(
                    FilterManager.getArtFilterName(FilterManager.getSelectedArtFilterPosition()),
                    computeProgress(),
                    (int) FilterManager.getSelectedArtFilter().getFilterId()
            );
        }
        if (compareButton != null) {
            compareButton.setVisibility(View.GONE);
        }
        // Hides this page by popping the back stack and then shows the editor's top fragment
        // again; commitAllowingStateLoss lets this run even after state is saved.
        getPlayerFragment().setPlayerFlagV(false);
        getFragmentManager().popBackStack();
        getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
        showSubscribePopup(false);
        return true;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments or a missing key leave the static filterType as it was; a bundle
            // without the key resets it to 1.
            filterType = bundle.getInt("filter_type_tag", 1);
        }
    }

    /**
     * Inverse of the slider mapping for art filters: strength 8 with offset 2 and scale 10 becomes
     * 2 + 10 - 8 = 4 for posterize, then (4 - 2) / (10 - 2) * 100 = 25. Equal offset and scale
     * would divide by zero.
     */
    private int computeProgress() {
        FilterBean filterBean = FilterManager.getSelectedArtFilter();
        float max = filterBean.getScale();
        float min = filterBean.offset;
        float strength = filterBean.getIntensity();
        if (filterBean.getEffect() == WowFunction.ArtFilterPosterize) {
            strength = min + max - strength;
        }
        int progress = Math.round((strength - min) / (max - min) * 100);
        return progress;
    }

    private void loadGroupSizes() {
        // Tab 0 spans the first three groups, tabs 1 and 2 the next two, and tab 3 everything
        // after them; the scroll listener and selectTab both rely on this layout of the adapter's
        // items.
        firstGroupSize = FilterManager.getUserFilters().size();
        secondGroupSize = FilterManager.getVintageFilters().size();
        thirdGroupSize = FilterManager.getCleanFilters().size();
        FilterManager.getTintFilters().size();
        fourthGroupSize = FilterManager.getCinematicFilters().size();
        fifthGroupSize = FilterManager.getFilmFilters().size();
        visibleEdgeThreshold = DensityUtils.dpToPx(context, 72);
    }

    private void setupCompareButton(){
        // The compare button lives in the player fragment's layout; this page only shows it and
        // attaches the touch listener, and exitFilterPage hides it again.
        compareButton = getPlayerFragment().getCompareView();
        compareButton.setVisibility(View.VISIBLE);
        compareButton.setOnTouchListener(compareTouchListener);
    }

    /**
     * Position 0 is the no-filter entry, so the slider and its label are hidden there; otherwise
     * the bar and text are filled from the selected filter's stored intensity.
     */
    private void updateSeekBar() {
        if (filterType == 1) {
            if (FilterManager.getSelectedIndex() == 0) {
                strengthSeekBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            } else {
                strengthSeekBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                int progress = (int) (FilterManager.getSelectedFilter().getIntensity() * 100);
                strengthSeekBar.setProgress(progress);
                progressText.setText(context.getResources().getString(R.string.material_store_download_progress, progress));
            }
        } else if (filterType == 2) {
            if (FilterManager.getSelectedArtFilterPosition() == 0) {
                strengthSeekBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            } else {
                strengthSeekBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                int progress = computeProgress();
                strengthSeekBar.setProgress(progress);
                progressText.setText(context.getResources().getString(R.string.material_store_download_progress, progress));
            }
        }

    }

    /**
     * Builds the top banner; called from onViewCreated, so it exists only after the view is
     * created, and showSubscribePopup ignores calls made before then.
     */
    private void setupSubscribePopup() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.video_edit_top_limit, null);
        TextView limitMessage = root.findViewById(R.id.tv_message);
        String tips = getContext().getString(R.string.subscribe_remove_limit);
        // The second resource string becomes the middle group of a regex that must match the whole
        // tip text; on a match that span is set bold, otherwise the text is shown unstyled.
        Pattern pattern = Pattern.compile("(.*)(" + getContext().getString(R.string.remove_limit_for_free) + ")(.*)");
        Matcher matcher = pattern.matcher(tips);
        if (matcher.matches()) {
            int start = matcher.start(2);
            int end = matcher.end(2);
            SpannableString tipsSpannable = new SpannableString(tips);
            tipsSpannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            limitMessage.setText(tipsSpannable);
        } else {
            limitMessage.setText(tips);
        }
        // setup window
        subscribePopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                DrawUtils.dip2px(70));
        subscribePopup.setAnimationStyle(R.style.top_window_animation);
        // Tapping the banner opens the subscribe page, with the event and entrance picked by
        // filter type; a detached fragment ignores the tap.
        root.setOnClickListener(v -> {
            if (getContext() == null) return;
            if (filterType == 1){
                StatisticsTools.uploadEventField("c000_edit_filter_sub", "1");
                SubscribeActivity.start(context, SubscribeEntrance.VIDEO_EDIT_FILTER);
            }else {
                StatisticsTools.uploadEvent("c000_sub_art_cli");
                SubscribeActivity.start(context, SubscribeEntrance.ART_FILTER);
            }
        });
    }

    private void initViews() {
        manTab = rootView.findViewById(R.id.edit_filter_man);
        sceneryTab = rootView.findViewById(R.id.edit_filter_scenery);
        colorTab = rootView.findViewById(R.id.edit_filter_color);
        movieTab = rootView.findViewById(R.id.edit_filter_movie);
        confirmButton = rootView.findViewById(R.id.edit_filter_tab_confirm);
        filterList = rootView.findViewById(R.id.edit_filter_rv);
        strengthSeekBar = rootView.findViewById(R.id.edit_filter_seekbar);
        progressText = rootView.findViewById(R.id.edit_filter_seekbar_tv);
        titleLayout = rootView.findViewById(R.id.edit_filter_title);
        // Order is man, scenery, movie, color, which fixes each tab's index in highlightTab and
        // selectTab even though colorTab is found before movieTab.
        tabViews = Arrays.asList(manTab, sceneryTab, movieTab, colorTab);
        filterList.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) filterList.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager = new BaseLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        filterList.setHasFixedSize(true);
        filterAdapter = new VideoEditFilterAdapter(context, getPlayerFragment().getDuration2(), this, filterType);
        filterList.setAdapter(filterAdapter);
        if (filterType == 1) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Centers the selected filter. With screen width 1080 and item width 200, centerOffset is 440;
     * if that item is visible with left 600, delta is -160 and smoothScrollBy(160) moves it to
     * 440. Items outside the visible range are first jumped to, and the scroll listener finishes
     * the centering.
     */
    private void scrollToSelected() {
        if (filterType == 1) {
            selectedPosition = FilterManager.getSelectedIndex();
        } else if (filterType == 2) {
            selectedPosition = FilterManager.getSelectedArtFilterPosition();
        }
        DebugLog.debug("Filter", "Current select:" + selectedPosition);
        Context context = this.context;
        // This can run from the dialog or the delayed task after the fragment lost its context, so
        // the application context stands in for the screen and dimension lookups.
        if (context == null) {
            context = WowApplication.getApplication();
        }
        int screenWidth = DensityUtils.getScreenWidth(context);
        int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height);
        centerOffset = (screenWidth - itemWidth) / 2;
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();


        if (selectedPosition < firstVisible) {
            filterList.scrollToPosition(selectedPosition);
            needScrollAdjust = true;
        } else if (selectedPosition <= lastVisible) {
            View view = filterList.getChildAt(selectedPosition - firstVisible);
            int left = view.getLeft();
            int delta = centerOffset - left;
            filterList.smoothScrollBy(-delta, 0);
        } else {
            filterList.scrollToPosition(selectedPosition);
            scrollOutOfView = true;
            needScrollAdjust = true;
        }
    }

    /**
     * Jumps to the first item of the tab's group: with group sizes 5, 4, 3, 6, 7 tab 1 goes to 12,
     * tab 2 to 18 and tab 3 to 25; unknown positions fall back to 0.
     */
    private void selectTab(int position) {
        highlightTab(position);
        int jumpPos = 0;
        switch (position) {
            case 0:
                break;
            case 1:
                jumpPos = firstGroupSize + secondGroupSize + thirdGroupSize;
                break;
            case 2:
                jumpPos = firstGroupSize + secondGroupSize + thirdGroupSize + fourthGroupSize;
                break;
            case 3:
                jumpPos = firstGroupSize + secondGroupSize + thirdGroupSize + fourthGroupSize + fifthGroupSize;
                break;
        }
        scrollListToPosition(jumpPos);
    }

    /**
     * The statistic and selectedFilterIndex are updated before the player check, so the compare
     * button restores this choice even if the switch doesn't happen. The rest runs only when the
     * controller reports the switch succeeded.
     */
    private void applyArtFilter(int position) {
        ShootStatistics.reportArtChoose(FilterManager.getArtFilterName(position), FilterManager.getArtFilter(position).getFilterId());
        selectedFilterIndex = position;
        VideoEditPlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment == null) {
            return;
        }
        if (playerFragment.getFilterController().selectFilter(position)) {
            updateSeekBar();
            // Keeps the neighbours of the tapped item in view: tapping the last visible item
            // scrolls right by two item widths, the one before it by one width, and the first or
            // second visible item scrolls left by one width.
            int last = filterList.getChildCount() - 1;
            View child = filterList.getChildAt(last);
            if (child == null) {
                return;
            }
            int lastLayoutPosition = filterList.getChildAdapterPosition(child);
            if (position == lastLayoutPosition) {
                filterList.smoothScrollBy(this.getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height) * 2, 0);
            } else if (position == lastLayoutPosition - 1) {
                filterList.smoothScrollBy(this.getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height), 0);
            } else {
                int firstLayoutPosition = layoutManager.findFirstVisibleItemPosition();
                if (position == firstLayoutPosition) {
                    filterList.smoothScrollBy(this.getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height) * -1, 0);
                } else if (position == firstLayoutPosition + 1) {
                    filterList.smoothScrollBy(this.getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height) * -1, 0);
                }
            }
            filterAdapter.setSelectedPosition(position);
            FilterBean filterBean = FilterManager.getArtFilters().get(position);
            // Clears any earlier art-filter record before recording this filter's effect, using
            // the VIP record for pro filters; filters without an effect leave no record.
            WowFunctionManager.removeFunction(WowFunction.ArtFilter);
            if (filterBean.getEffect() != null) {
                if (filterBean.isPro()) {
                    WowFunctionManager.recordVipFunction(filterBean.getEffect());
                } else {
                    WowFunctionManager.recordFunction(filterBean.getEffect());
                }
            }
        }
    }

    /**
     * Same selection and scroll logic as applyArtFilter, for plain filters, plus the paywall step
     * at the end.
     */
    private void applyFilter(int position) {
        VideoEditPlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment == null) {
            return;
        }
        if (playerFragment.getFilterController().selectLocalFilter(position)) {

            updateSeekBar();
            int last = filterList.getChildCount() - 1;
            View child = filterList.getChildAt(last);
            if (child == null) {
                return;
            }
            int lastLayoutPosition = filterList.getChildAdapterPosition(child);
            if (position == lastLayoutPosition) {
                filterList.smoothScrollBy(this.getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height) * 2, 0);
            } else if (position == lastLayoutPosition - 1) {
                filterList.smoothScrollBy(this.getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height), 0);
            } else {
                int firstLayoutPosition = layoutManager.findFirstVisibleItemPosition();
                if (position == firstLayoutPosition) {
                    filterList.smoothScrollBy(this.getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height) * -1, 0);
                } else if (position == firstLayoutPosition + 1) {
                    filterList.smoothScrollBy(this.getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height) * -1, 0);
                }
            }
            filterAdapter.setSelectedPosition(position);

            // Indexes the visible filter list by adapter position, so the list shown must line up
            // one to one with it.
            currentFilter =FilterManager.getVisibleFilters().get(position);
            WowFunctionManager.removeFunction(WowFunction.Filter);
            if (currentFilter.getEffect() != null) {
                if (currentFilter.isPro()) {
                    WowFunctionManager.recordVipFunction(currentFilter.getEffect());
                } else {
                    WowFunctionManager.recordFunction(currentFilter.getEffect());
                }
            }
            // Stores the filter as the pending reward first, because checkPaywall reads it back
            // from the same manager.
            GlobalRewardInnerAdManager.INSTANCE.setPendingRewardPreset(currentFilter);
            if (!currentFilter.isPro()) {
                showSubscribePopup(false);
            } else {
                checkPaywall();
            }
        }
    }

    //滑动到指定目标
    private void scrollListToPosition(int position) {
        // Puts the group's first item 4dp in from the list's start instead of flush against the
        // edge.
        int paddingRight = DensityUtils.dpToPx(context, 4);
        layoutManager.scrollToPositionWithOffset(position, paddingRight);
        layoutManager.setStackFromEnd(false);
    }

    /**
     * Idempotent: showing an already shown banner or hiding a hidden one does nothing.
     */
    public void showSubscribePopup(boolean show) {
        if (subscribePopup == null || !subscribeRequired) {
            return;
        }
        if (show) {
            if (!subscribePopup.isShowing()) {
                subscribePopup.showAtLocation(rootView, Gravity.TOP, 0, 0);
            }
        } else {
            if (subscribePopup.isShowing()) {
                subscribePopup.dismiss();
            }
        }
    }

    /**
     * Branches on the reward status of the pending reward: 0 shows the banner, 1 opens the reward
     * guide and hides the banner, and any other status hides it.
     */
    public void checkPaywall() {
        RewardItem2 reward = GlobalRewardInnerAdManager.INSTANCE.getPendingReward();
        int rewardStatus = RewardGate.INSTANCE.getRewardStatus(reward);
        if (rewardStatus == 0) {
            showSubscribePopup(true);
        } else if (rewardStatus == 1) {
            RewardGate.INSTANCE.showRewardGuide(getActivityOrNull(), Objects.requireNonNull(reward), SubscribeEntrance.VIDEO_EDIT_FILTER , 0);
            showSubscribePopup(false);
        } else {
            showSubscribePopup(false);
        }

    }

    /**
     * On the art path the banner simply follows the tapped filter's pro flag; the plain path
     * decides it inside applyFilter.
     */
    @Override
    public void onFilterClick(int position) {
        if (filterType == 2) {
            applyArtFilter(position);
            FilterBean bean = FilterManager.getArtFilters().get(position);
            showSubscribePopup(bean.isPro());
        } else if (filterType == 1) {
            applyFilter(position);
        }
    }

    @Override
    protected boolean dispatchBackPressed() {
        // A chosen filter past position 0 gets the discard dialog and counts as handled; with
        // nothing chosen the page closes directly.
        if (filterType == 1) {
            if (FilterManager.getSelectedIndex() > 0) {
                showGiveUpDialog();
                return true;
            } else {
                return exitFilterPage();
            }
        } else if (filterType == 2) {
            if (FilterManager.getSelectedArtFilterPosition() > 0) {
                showGiveUpDialog();
                return true;
            } else {
                return exitFilterPage();
            }
        }
        return exitFilterPage();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(manTab)) {
            selectTab(tabViews.indexOf(manTab));
            EditStatistics.reportFilterSort(tabKeys[0]);
        } else if (v.equals(sceneryTab)) {
            selectTab(tabViews.indexOf(sceneryTab));
            EditStatistics.reportFilterSort(tabKeys[1]);
        } else if (v.equals(movieTab)) {
            selectTab(tabViews.indexOf(movieTab));
            EditStatistics.reportFilterSort(tabKeys[2]);
        } else if (v.equals(colorTab)) {
            selectTab(tabViews.indexOf(colorTab));
            EditStatistics.reportFilterSort(tabKeys[3]);
        } else if (v.equals(confirmButton)) {
            // While the banner shows, confirm opens the subscribe page instead of leaving.
            // Otherwise a pro plain filter is checked: status 1 opens the reward guide, 0 the
            // subscribe page, 2 leaves; any other status does nothing. Free filters, and the art
            // path where currentFilter stays null, just leave.
            if (subscribeRequired && subscribePopup.isShowing()) {
                StatisticsTools.uploadEventField("c000_edit_filter_sub", "2");
                SubscribeActivity.start(context,SubscribeEntrance.VIDEO_EDIT_FILTER);
            } else {
                if (currentFilter != null && currentFilter.isPro()) {
                    int rewardStatus = RewardGate.INSTANCE.getRewardStatus(currentFilter);
                    if (rewardStatus == 1) {
                        RewardGate.INSTANCE.showRewardGuide(getActivityOrNull(), currentFilter, SubscribeEntrance.VIDEO_EDIT_FILTER, 0);
                    } else if (rewardStatus == 0) {
                        StatisticsTools.uploadEventField("c000_edit_filter_sub", "2");

                        SubscribeActivity.start(attachedContext, SubscribeEntrance.VIDEO_EDIT_FILTER);
                    } else if (rewardStatus == 2) {
                        exitFilterPage();
                    }
                } else {
                    exitFilterPage();
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so events stop reaching this fragment once it is
        // destroyed.
        EventBusHelper.unregisterIfRegistered(this);
    }

    @Subscribe(priority = 0, threadMode = ThreadMode.MAIN)
    public void onEvent(RatePlaceholder event) {
        DebugLog.debug("GpRateLockManager", "gp评分解锁 刷新滤镜UI");
        if (filterAdapter != null) {
            // Rebinds every row with a payload so rows can refresh their lock state without a full
            // rebind.
            filterAdapter.notifyItemRangeChanged(0, filterAdapter.getItemCount(), 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Filter usage is tracked only while the fragment is resumed; onResume starts and onPause
        // ends it.
        FunctionUsingManager.getInstance().endUsing(FunctionUsingManager.FunctionType.FILTER);
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance().startUsing(FunctionUsingManager.FunctionType.FILTER);
    }

    @Subscribe
    public void onRewardAdUnlockEvent(RewardHolder holder) {
        // Only unlock events for the common filter reward are handled, and these are only logged.
        if (!holder.getReward().getRewardType().equals("edit_common_filter")) {
            return;
        }
        AdKit.INSTANCE.logDebug("普通滤镜页面接收到解锁事件:" + holder.getReward());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeSuccess(SubscribeRequest request) {
        // After a completed purchase the banner is hidden and subscribeRequired is cleared, so
        // later calls to showSubscribePopup do nothing.
        if (request.getPurchaseState() == PurchaseState.Purchased) {
            showSubscribePopup(false);
            subscribeRequired = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creating the banner here puts it after onCreateView, so rootView exists as its anchor
        // when it is shown.
        setupSubscribePopup();
    }
}
