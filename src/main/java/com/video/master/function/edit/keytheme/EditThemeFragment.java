/*
 * Shows the one-key theme strip as a horizontal RecyclerView over KeyThemeManager's theme list and
 * reacts to event-bus messages that select, refresh and unlock items. onCreateView builds the
 * adapter, then the recycler, and registers on the bus; onDestroy releases the manager and
 * unregisters. A theme is selected by performing a click on its view holder, scrolling first and
 * posting the click when the item is not fully on screen. Partial refreshes use notifyItemChanged
 * with integer payloads 1002 to 1005 handed to the adapter. Setting a theme pauses and mutes the
 * player, then opens a text-entry fragment or an intro/outro fragment.
 */
package com.video.master.function.edit.keytheme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.library.gppay.bean.PurchaseState;
import com.video.adsdk.util.AdKit;
import com.video.master.R;
import com.video.master.ad.view.AdRewardHelper;
import com.video.master.ad.view.ThemeRewardHelper;
import com.video.master.ad.view.ThemeRewardMask;
import com.video.master.application.EventBusHelper;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.config.TextHolder;
import com.video.master.function.TrackedFunction;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.event.ScrollPositionEvent;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditThemeBothEndsFragment;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.keytheme.data.OneKeyThemeData;
import com.video.master.function.edit.keytheme.event.ThemeDataChangedEvent;
import com.video.master.function.edit.keytheme.event.ThemeDownloadEvent;
import com.video.master.function.edit.keytheme.event.ThemeListLoadFailEvent;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.keytheme.apply.KeyThemeEditState;
import com.video.master.function.edit.keytheme.theme.text.VideoEditThemeTextEntryFragment;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.rate.RatePlaceholder;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.model.RewardHolder;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.wowhttp.DownloadState;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's click and set listener, so taps on the strip come back into
 * smoothScrollToItem and onThemeSet.
 */
public class EditThemeFragment extends VideoEditBaseFragment implements EditThemeListAdapter.OnThemeSetListener, EditThemeListAdapter.OnThemeClickListener {
    private View rootView;
    private RecyclerView themeTabRecycler;
    private EditThemeListAdapter themeAdapter;
    private VideoEditActivity editActivity;
    private KeyThemeManager dataManager;
    private LinearLayoutManager layoutManager;
    /**
     * Visible range used by the scroll-position handler; 0 and 4 are only starting values,
     * replaced by the real layout range on the first ScrollPositionEvent while firstLoad is true.
     */
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 4;
    private boolean firstLoad = true;

    /**
     * Nudges the strip so a tapped edge item has a neighbour in view, moving by multiples of the
     * edit_filter_width_height dimension. If the last attached child is adapter position 9,
     * tapping 9 scrolls right two widths and tapping 8 scrolls right one. If the first visible
     * position is 3, tapping 3 or 4 scrolls left one width; any other position leaves the strip
     * still.
     */
    private void smoothScrollToItem(int position) {
        int childCount = themeTabRecycler.getChildCount();
        // The last attached child may sit only partly on screen, so its adapter position marks the
        // right edge of the laid-out items.
        View view = themeTabRecycler.getChildAt(childCount - 1);
        int lastChildAdapterPosition = themeTabRecycler.getChildAdapterPosition(view);
        if (position == lastChildAdapterPosition) {
            // The right-edge checks come first, so when few items are laid out and one position
            // matches both edges, the strip scrolls right.
            themeTabRecycler.smoothScrollBy(getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height) * 2, 0);
        } else if (position == lastChildAdapterPosition - 1) {
            themeTabRecycler.smoothScrollBy(getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height), 0);
        } else {
            int firstCompleteVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (position == firstCompleteVisibleItemPosition) {
                themeTabRecycler.smoothScrollBy(-1 * getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height), 0);

            } else if (position == firstCompleteVisibleItemPosition + 1) {
                themeTabRecycler.smoothScrollBy(-1 * getContext().getResources().getDimensionPixelSize(R.dimen.edit_filter_width_height), 0);

            }
        }
    }

    @Override
    public void onThemeClick(int position) {
        smoothScrollToItem(position);
    }

    /**
     * Scans the manager's list in order and returns the first index whose function is the same
     * object as the argument, or -1 when no entry matches.
     */
    private int findThemeIndex(TrackedFunction function) {
        List<OneKeyThemeData> dataList = dataManager.getThemeList();
        int themeIndex = -1;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getFunction() == function) {
                themeIndex = i;
                break;
            }
        }
        return themeIndex;
    }

    /**
     * Bus request to select a theme; position is used only when themeFunction is null, otherwise
     * the index is looked up from the function.
     */
    public static class ThemeSelectEvent {
        public int position;
        public TrackedFunction themeFunction;

        public ThemeSelectEvent(TrackedFunction themeFunction) {
            this.themeFunction = themeFunction;
        }
    }

    /**
     * Must run before initRecyclerView, which attaches themeAdapter, and before onCreateView calls
     * setLoadingList on dataManager. Music playback is switched off in MusicManager whenever the
     * theme page builds its adapter.
     */
    private void initAdapter() {
        dataManager = KeyThemeManager.getInstance();
        MusicManager.getInstance().setPlaying(false);
        List<OneKeyThemeData> themeList = dataManager.getThemeList();

        themeAdapter = new EditThemeListAdapter(getLifecycleActivity(), themeList);
        themeAdapter.setOnThemeClickListener(this);
        themeAdapter.setOnThemeSetListener(this);
    }

    /**
     * Bus registration happens here, after the adapter exists, so bus handlers that touch
     * themeAdapter or themeTabRecycler run only once both are set; onDestroy undoes it.
     */
    private void initRecyclerView() {
        themeTabRecycler = rootView.findViewById(R.id.rv_edit_theme_tab_recycler);
        layoutManager = new BaseLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        themeTabRecycler.setLayoutManager(layoutManager);
        themeTabRecycler.setItemAnimator(new DefaultItemAnimator());
        themeTabRecycler.setHasFixedSize(true);
        themeTabRecycler.setAdapter(themeAdapter);
        EventBusHelper.register(this);

    }

    /**
     * 选中某一个主题
     */
    private void selectThemeItem(int position) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) themeTabRecycler.getLayoutManager();

        // Fully visible items already have a laid-out holder and can be clicked at once.
        if (position <= linearLayoutManager.findLastCompletelyVisibleItemPosition() && position >= linearLayoutManager.findFirstCompletelyVisibleItemPosition()) {
            EditThemeListAdapter.ThemeViewHolder viewHolder = (EditThemeListAdapter.ThemeViewHolder) themeTabRecycler.findViewHolderForLayoutPosition(position);
            if (viewHolder != null) {
                viewHolder.clickLayout.performClick();
            }
        } else {
            // For an off-screen item the holder exists only after the scroll is laid out, so the
            // click is posted to run on a later pass; if the holder is still null the selection is
            // silently dropped.
            themeTabRecycler.scrollToPosition(position);
            themeTabRecycler.post(new Runnable() {
                @Override
                public void run() {
                    EditThemeListAdapter.ThemeViewHolder viewHolder = (EditThemeListAdapter.ThemeViewHolder) themeTabRecycler.findViewHolderForLayoutPosition(position);
                    if (viewHolder != null) {
                        viewHolder.clickLayout.performClick();
                    }
                }
            });
        }
    }

    /**
     * Same click-to-select flow as selectThemeItem, but when a scroll is needed the strip is
     * scrolled back afterwards to the last fully visible position recorded before the jump.
     */
    private void selectThemeItemAndRestore(int position, int index) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) themeTabRecycler.getLayoutManager();
        // Captured before scrolling so the posted task can return the strip to where the user was.
        final int lastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

        if (position <= linearLayoutManager.findLastCompletelyVisibleItemPosition() && position >= linearLayoutManager.findFirstCompletelyVisibleItemPosition()) {
            EditThemeListAdapter.ThemeViewHolder viewHolder = (EditThemeListAdapter.ThemeViewHolder) themeTabRecycler.findViewHolderForLayoutPosition(position);
            if (viewHolder != null) {
                viewHolder.clickLayout.performClick();
            }
        } else {
            themeTabRecycler.scrollToPosition(position);
            themeTabRecycler.post(new Runnable() {
                @Override
                public void run() {
                    EditThemeListAdapter.ThemeViewHolder viewHolder = (EditThemeListAdapter.ThemeViewHolder) themeTabRecycler.findViewHolderForLayoutPosition(position);
                    if (viewHolder != null) {
                        viewHolder.clickLayout.performClick();
                    }
                    // Runs after the click inside the posted task; on the fully visible path no
                    // scroll happens, so nothing is restored.
                    themeTabRecycler.scrollToPosition(lastPosition);//回滚
                }
            });
        }
    }

    /**
     * Applies a payload update only when the strip is idle and not in a layout pass; otherwise the
     * change is skipped, not deferred.
     */
    public void refreshItem(int position, int payload) {
        if (themeTabRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !themeTabRecycler.isComputingLayout()) {
            themeAdapter.notifyItemChanged(position, payload);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for onThemeSet, which opens the text-entry fragment through this reference.
        editActivity = (VideoEditActivity) getLifecycleActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initAdapter must precede initRecyclerView, and both must precede the setLoadingList
        // call, which needs dataManager.
        rootView = inflater.inflate(R.layout.fragment_edit_theme, container, false);
        initAdapter();
        initRecyclerView();
        //每当进入主题页时，关闭列表加载
        dataManager.setLoadingList(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dataManager is set only in onCreateView, so it can be null if the view was never
        // created.
        if (dataManager != null) {
            dataManager.release();
        }
        EventBusHelper.unregisterIfRegistered(this);
        ThemeRewardHelper.unregisterBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextHolder e) {
        if ("14".equals(getEditActivity().getEntrance())) {
            int position = findThemeIndex(WowFunction.ThemeChristmas);
            selectThemeItem(position);
        } else if ("15".equals(getEditActivity().getEntrance())) {
            int position = findThemeIndex(WowFunction.ThemeEaster);
            selectThemeItem(position);
        } else {
            if ("none_theme".equals(e.text)) {
                int position = themeAdapter.getSelectedPosition();
                selectThemeItemAndRestore(0, position);
            } else {
                // Auto-selects the first theme at most once: both preference flags must be false,
                // and the auto-select flag is written before the delayed click, so later events
                // skip this branch.
                if (!com.video.master.application.AppCore.getInstance().getPrefs().getBoolean("key_is_auto_select_theme", false)
                        && !com.video.master.application.AppCore.getInstance().getPrefs().getBoolean("key_is_update_user", false)) {
                    com.video.master.application.AppCore.getInstance().getPrefs().putBoolean("key_is_auto_select_theme", true);
                    themeTabRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectThemeItem(0);
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Waits on a bus background thread, then acts on the main thread once firstPosition
     * milliseconds plus 500 have passed; for example, 300 gives at least 800 ms. The visible range
     * is captured only on the first event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(ScrollPositionEvent event) {
        long startTime = System.currentTimeMillis();
        boolean isRun = true;
        // busy-wait until the requested delay plus 500 ms has passed
        while (isRun) {
            long endTime = System.currentTimeMillis() - startTime;
            if (endTime >= event.getFirstPosition() + 500) {
                isRun = false;
                // The wait runs on a bus background thread, so all view and adapter work is posted
                // back to the main thread.
                themeTabRecycler.post(() -> {
                if (firstLoad) {
                    firstLoad = false;
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
                int lastPosition = event.getLastPosition();
                // When lastPosition falls in the captured range [first, last), the item after it
                // gets payload 1003. With range 0 to 4 and lastPosition 2, item 3 gets 1003 and
                // item 2 gets 1004.
                if (lastPosition >= firstVisiblePosition && lastPosition < lastVisiblePosition) {
                    refreshItem(lastPosition + 1, 1003);
                } else {
                    // When lastPosition is outside the range, the first visible item gets 1003,
                    // with 0 moved to 1 when the list has more than two entries. With lastPosition
                    // 6 and a range starting at 0, item 1 gets 1003 and item 6 gets 1004. The
                    // change to 1 is kept in the field for later events.
                    if (firstVisiblePosition == 0) {
                        List<OneKeyThemeData> dataList = dataManager.getThemeList();
                        if (dataList.size() > 2) {
                            firstVisiblePosition = 1;
                        }
                    }
                    refreshItem(firstVisiblePosition, 1003);
                }
                // Every event also refreshes lastPosition itself with payload 1004, whichever
                // branch ran.
                refreshItem(lastPosition, 1004);
                });
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Brings the manager's current selection into view when the view is rebuilt; -1 means
        // nothing is selected and the scroll is left alone.
        int selectedIndex = dataManager.getSelectedIndex();
        if (selectedIndex != -1) {
            themeTabRecycler.scrollToPosition(selectedIndex);
        }

    }

    /**
     * 刷新下载状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ThemeDownloadEvent info) {
        if (info.state == DownloadState.STATE_FAIL) {
            if (getLifecycleActivity() != null && !isDetached() && isVisible()) {
                ToastUtils2.showToast(getContext(), R.string.download_failed_toast);
            }
        }
        // Runs for every download state, not just failures, so progress and completion also rebind
        // that item with payload 1002.
        themeAdapter.notifyItemChanged(info.position, 1002);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseStateChange(SubscribeRequest request) {
        PurchaseState purchaseState = request.getPurchaseState();
        if (purchaseState == PurchaseState.Purchased) {
            SubscribeEntrance entrance = request.getEntrance();
            if (entrance == SubscribeEntrance.VIDEO_EDIT_THEME) {
                themeAdapter.refreshLockState();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the whole list on each resume, so changes made while other screens were on top
        // become visible.
        themeAdapter.notifyDataSetChanged();
    }

    /**
     * Declared without a thread mode, so the bus delivers it on the posting thread. Only rewards
     * of type "edit_one_key_theme" are handled.
     */
    @Subscribe
    public void onRewardAdUnlockEvent(RewardHolder rewardHolder) {
        if (!rewardHolder.getReward().getRewardType().equals("edit_one_key_theme")) {
            return;
        }
        AdKit.INSTANCE.logDebug("主题页面接收到解锁事件:" + rewardHolder.getReward());
        // With an edit activity present, the toast and theme notification wait until it resumes;
        // without one they run immediately.
        if (getEditActivity() != null) {
            getEditActivity().runOnResume(() -> {
                ToastUtils2.showToast(getContext(), getString(R.string.unlock_premium_theme_success));
                AdRewardHelper.notifyThemeChanged(true);
            });
        } else {
            ToastUtils2.showToast(getContext(), getString(R.string.unlock_premium_theme_success));
            AdRewardHelper.notifyThemeChanged(true);
        }
    }

    @Override
    protected boolean popChildBackStack() {
        if (ThemeRewardMask.isMaskShowing()) {
            AdRewardHelper.notifyThemeChanged(false);
            return true;
        }
        return super.popChildBackStack();
    }

    @Override
    public void onThemeSet(View view, int index, OneKeyThemeData data) {//进入主题
        VideoEditPlayerFragment playerFragment = this.getPlayerFragment();
        playerFragment.pausePlayer();
        playerFragment.setLoadingVisible(true);
        playerFragment.setPlayerFlagV(true);
        playerFragment.setPlayerMuted(true);
        // These five theme ids go to the text-entry screen, and only when ShortThemeManager
        // reports the id as a short theme; if that check fails, nothing further runs: no fragment
        // opens and the hide and theme-mode steps below are skipped.
        if (data.getThemeId() == 21230 || data.getThemeId() == 21233 || data.getThemeId() == 21231 || data.getThemeId() == 21232 || data.getThemeId() == 32594) {
            if (!ShortThemeManager.getInstance().isShortTheme(data.getThemeId())) {
                return;
            }
            editActivity.openFragment(VideoEditThemeTextEntryFragment.class, null);
        } else {
            // Other themes open the intro/outro screen, seeded with the current state's theme name
            // and its start and end intro flags.
            Bundle bundle = new Bundle();
            bundle.putString("theme_title", KeyThemeManager.getInstance().getCurrentState().getThemeName());
            KeyThemeEditState editState = KeyThemeManager.getInstance().getCurrentState();
            bundle.putBoolean("enable_intro", editState.isStartIntroEnabled());
            bundle.putBoolean("enable_outro", editState.isEndIntroEnabled());
            getEditActivity().openFragment(VideoEditThemeBothEndsFragment.class, bundle);
            OneKeyThemeData keyThemeData = KeyThemeManager.getInstance().getSelectedItem();
            // The statistics event is sent only when the manager has a selected item, carrying its
            // name and its id as a string.
            if (keyThemeData != null) {
                StatisticsEvent event = new StatisticsEvent("c000_edit_theme_intro");
                event.name = keyThemeData.getThemeName();
                event.value = keyThemeData.getThemeId() + "";
                StatisticsTools.upload(event);
                EditStatistics.reportThemeOutro();
            }
        }
        // Hides the current top fragment after the new one is opened; commitAllowingStateLoss lets
        // this commit even after the activity has saved its state.
        getFragmentManager().beginTransaction().hide(getTopFragment()).commitAllowingStateLoss();
        this.getProgressFragment().setThemeMode(true);
    }

    //列表页接受到加载列表失败的event 重置列表中正在下载状态的item
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ThemeListLoadFailEvent event) {
        DebugLog.info("OneKeyThemeDataManager", "在列表页接收到列表信息加载失败的event，重置列表中正在下载状态的item");
        List<OneKeyThemeData> dataList = dataManager.getThemeList();
        for (int i = 0; i < dataList.size(); i++) {
            OneKeyThemeData themeData = dataList.get(i);
            //判断是在进度条的加载
            if (themeData.isDownloading() && themeData.isShowProgress()) {
                themeData.setDownloadFail(true);
                themeData.setShowProgress(false);
                themeData.setDownloading(false);
                themeAdapter.notifyItemChanged(i, 1002);
            }
        }
    }

    @Subscribe(priority = 0, threadMode = ThreadMode.MAIN)
    public void onEvent(RatePlaceholder event) {
        DebugLog.debug("GpRateLockManager", "gp评分解锁 刷新主题UI");
        if (themeAdapter != null) {
            themeAdapter.notifyItemRangeChanged(0, themeAdapter.getItemCount(), 1005);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeDataChangedEvent event) {
        themeAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditThemeFragment.ThemeSelectEvent event) {
        int position = event.position;
        TrackedFunction themeFunction = event.themeFunction;
        if (themeFunction != null) {
            position = findThemeIndex(themeFunction);
        }
        selectThemeItem(position);
    }

}
