/*
 * Shows the collage panel, where the user picks a collage entry and drags its start or end time
 * while the player seeks to match. It also switches the editor's player and timelines into collage
 * mode and back out. setupList turns on the global collage flag and sets the time range from the
 * presenter's duration, then builds a fresh adapter; setupListeners then wires the buttons and the
 * adapter callbacks. Both run again whenever a PhotoSelectedEvent arrives on the event bus, which
 * the fragment joins in onCreate and leaves in onDestroy. Back and close discard the added items
 * unless there is a subscription; the unlock button either returns to the editor or opens the
 * subscription screen.
 */
package com.video.master.function.edit.collage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.base.adapter.BaseAdapter;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.sticker.fragment.VideoEditStickerFragment;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.statistics.StatisticsLogger;
import com.video.master.statistics.event.StatisticsEvent;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.opp.SubscribeOppManager;
import com.video.master.subscribe.ui.SubscribeActivity;
import com.video.master.utils.log.AppLogger;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 拼贴时间设置
 */

public class VideoCollageTimePanelFragment extends VideoEditBaseFragment implements View.OnClickListener {

    /**
     * Also registered as a click target, so taps on the panel background reach onClick, match no
     * branch, and do nothing further.
     */
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Null until setupList first runs, which is why clearItems, clearSelection, removeItem,
     * selectItem and isListEmpty all guard against null.
     */
    private CollageTimeAdapter adapter;
    private View addVideoButton;
    private View closeButton;
    private View unlockButton;
    private View emptyView;

    // 只报一次开始与停止事件
    private boolean reportedStart = false;
    /**
     * Both flags are reset in onItemSelected, so each selected item reports at most one start and
     * one stop event.
     */
    private boolean reportedStop = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be found before setupList and setupListeners, which use recyclerView,
        // emptyView and the buttons directly.
        rootView = inflater.inflate(R.layout.en, container, false);
        addVideoButton = rootView.findViewById(R.id.ai9);
        closeButton = rootView.findViewById(R.id.zq);
        unlockButton = rootView.findViewById(R.id.ai_);
        recyclerView = rootView.findViewById(R.id.ai8);
        emptyView = rootView.findViewById(R.id.ai6);
        setupList();
        setupListeners();
        return rootView;
    }

    private void setupList() {
        // The collage flag and the 0..duration range are set before the adapter is created, and
        // each call replaces any earlier adapter.
        CollageEvents.collageMode = true;
        CollageTimeManager.getInstance().setRange(0, getEditPresenter().getDuration());

        adapter = new CollageTimeAdapter(getContext());
        BaseLinearLayoutManager layoutManager = new BaseLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // mapIndex turns the manager's stored index into a list position. The list is scrolled
        // only for positions above 0, because a new layout manager already starts at the top and
        // negative results are skipped.
        int selectedPosition = adapter.mapIndex(CollageTimeManager.getInstance().getIndex());
        if (selectedPosition > 0) {
            recyclerView.scrollToPosition(selectedPosition);
        }

        // Collage is enabled here only when items exist and the user has paid; an empty list shows
        // the placeholder but does not disable collage.
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);

            if (PayManager.isPaid()) {
                getFunctionManager().getCollageFragment().setCollageEnabled(true);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false while the adapter is null, so a panel that is not yet built is not treated as
     * empty.
     */
    private boolean isListEmpty() {
        return null != adapter && adapter.getItemCount() == 0;
    }

    private void setupListeners() {
        addVideoButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        rootView.setOnClickListener(this);

        adapter.setListener(new CollageTimeAdapter.TimeChangeListener() {
            @Override
            public void onItemSelected(int position) {
                // Starting a new selection clears the one-time report flags for the previous item.
                reportedStart = false;
                reportedStop = false;

                // Playback is paused and preview and autoplay are turned off before seeking, so
                // the player holds still on the item's start time.
                getEditPresenter().pause();
                getEditPresenter().setPreviewMode(false);
                getEditPresenter().setAutoPlay(false);
                getTimelineManager().getCollageTimeline().selectItem(adapter.mapIndex(position));
                // Set current time
                getPlayerPresenter().seekTo((int) adapter.getItem(position).getClip().getStartTime());
            }

            @Override
            public void onTimeChanged(boolean isStart, long time, TextBean freezeBean) {

                // Every drag step seeks the player to the handle's time. The start handle reports
                // once through reportStart and the end handle once through reportStop.
                getPlayerPresenter().seekTo((int) time);
                getEditPresenter().setCollageEditing(true);

                if (isStart) {
                    if (!reportedStart) {
                        reportedStart = true;
                        EditEventReporter.reportStart("collage", "collage", "");
                    }
                } else {
                    if (!reportedStop) {
                        reportedStop = true;
                        EditEventReporter.reportStop("collage", "collage", "");
                    }
                }
            }

        });
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The mapped index is stored in CollageTimeManager so that a later setupList can
                // scroll back to this entry.
                adapter.setSelectedPosition(pos);
                CollageTimeManager.getInstance().setIndex(adapter.mapIndex(pos));
                getEditPresenter().pause();
                getEditPresenter().setAutoPlay(false);
                // Set current time
                getPlayerPresenter().seekTo((int) adapter.getItem(pos).getClip().getStartTime());
            }
        });
    }

    @Override
    protected boolean handleBack() {
        // Without a subscription the selection and every collage timeline item are dropped before
        // leaving.
        if (!SubscribeOppManager.hasSubscription()) {
            AppLogger.log("Collage", "由于未订阅/非统一订阅，返回时删除所有已添加图片");
            clearSelection();
            getTimelineManager().getCollageTimeline().removeAllItems();
        }
        // Timelines are restored only when the panel is visible: collage and main timelines become
        // editable again, while the overlay timeline stays locked. Collage is disabled, and true
        // is returned even when the panel is hidden, so back is always consumed here.
        if (isVisible()) {
            getFragmentManager().popBackStack();
            getEditActivity().showFragment(VideoEditStickerFragment.class, null);
            getPlayerPresenter().setCollageMode(false);
            getTimelineManager().getCollageTimeline().reset();
            getTimelineManager().getCollageTimeline().setEditable(true);
            getTimelineManager().getOverlayTimeline().reset();
            getTimelineManager().getOverlayTimeline().setEditable(false);
            getTimelineManager().getMainTimeline().resetTimeline();
            getTimelineManager().getMainTimeline().setTimelineEditable(true);
        }
        getFunctionManager().getCollageFragment().setCollageEnabled(false);
        return true;
    }

    public void clearItems() {
        if (null != adapter) {
            adapter.reset();
        }
    }

    public void clearSelection() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
    }

    public void removeItem(int removedIndex) {
        // The raw index is bounds-checked against the item count, and only then mapped for
        // removal. Removal also requires an attached edit activity.
        if (adapter != null && removedIndex >= 0 && removedIndex < adapter.getItemCount()) {
            if (getEditActivity() != null) {
                adapter.remove(adapter.mapIndex(removedIndex));

                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
        // This check sits outside the removal block, so collage is disabled whenever the list is
        // empty, even if nothing was removed.
        if (isListEmpty()) {
            getFunctionManager().getCollageFragment().setCollageEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(addVideoButton)) {
            Intent intent = VideoListFragmentActivity.createIntent(getEditActivity());
            // The entrance extra 14 and request code 168 are passed to the video list screen
            // unchanged.
            intent.putExtra("go_through_entrance", 14);
            startActivityForResult(intent, 168);
        } else if (v.equals(unlockButton)) {
            // Subscribed users, or users with an empty list, go straight back to the editor.
            // Otherwise the subscription page opens and an event logs the current collage item
            // count, or "0" when there is no timeline manager. The click report below runs in both
            // cases.
            if (SubscribeOppManager.hasSubscription() || isListEmpty()) {
                returnToEditor();
            } else {
                AppLogger.log("Collage", "不可提前使用功能，弹出付费页");
                SubscribeActivity.start(getContext(), SubscribeEntrance.VIDEO_COLLAGE);

                // 视频拼贴 - 获取订阅
                StatisticsEvent event = new StatisticsEvent("c000_edit_overlay_sub");
                event.type = "2";
                if (getTimelineManager() != null) {
                    event.value = String.valueOf(getTimelineManager().getCollageTimeline().getItemCount());
                } else {
                    event.value = "0";
                }
                StatisticsLogger.log(event);

            }
            //  拼贴统计
            EditEventReporter.reportClick("collage",
                    getTimelineManager().getCollageTimeline().getItemCount() + "", "collage", "");
        } else if (v.equals(closeButton)) {
            handleBack();
        }
    }

    private void returnToEditor() {
        // Unlike handleBack, this shows the tool fragment and hides the collage fragment in one
        // commitAllowingStateLoss transaction. It leaves the overlay timeline editable and shows
        // the play button only while not playing.
        getFragmentManager().popBackStack();
        getFragmentManager().beginTransaction().show(getToolFragment()).hide(getFunctionManager().getCollageFragment()).commitAllowingStateLoss();

        getEditPresenter().setPlayButtonVisible(!getEditPresenter().isPlaying());
        getTimelineManager().getCollageTimeline().reset();
        getTimelineManager().getCollageTimeline().setEditable(true);
        getTimelineManager().getOverlayTimeline().reset();
        getTimelineManager().getOverlayTimeline().setEditable(true);
        getTimelineManager().getMainTimeline().resetTimeline();
        getTimelineManager().getMainTimeline().setTimelineEditable(true);
        getFunctionManager().getCollageFragment().setCollageEnabled(false);
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Used as an enter/exit hook; returning null keeps the default transition. On entry,
        // controls and the play button are hidden, collage mode starts, the collage timeline is
        // locked and playback pauses. On exit, the controls come back and collage editing ends.
        if (enter) {
            getPlayerPresenter().setControlsVisible(false);
            getPlayerPresenter().setCollageMode(true);
            getTimelineManager().getCollageTimeline().setEditable(false);
            getEditPresenter().pause();
            getEditPresenter().setPlayButtonVisible(false);
        } else {
            getPlayerPresenter().setControlsVisible(true);
            getEditPresenter().setPlayButtonVisible(!getEditPresenter().isPlaying());
            getEditPresenter().setCollageEditing(false);
        }
        return null;
    }

    /**
     * Runs on the main thread with priority 1 and rebuilds the list and its listeners after a
     * photo is chosen.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onUserSelectPhotoForCollage(CollageEvents.PhotoSelectedEvent e) {
        setupList();
        setupListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    public void selectItem(int index) {
        // The index is checked against the item count before mapping, and the mapped position is
        // used for both selection and scrolling.
        if (adapter != null && index >= 0 && index < adapter.getItemCount()) {
            adapter.setSelectedPosition(adapter.mapIndex(index));
            recyclerView.scrollToPosition(adapter.mapIndex(index));
        }
    }
}
