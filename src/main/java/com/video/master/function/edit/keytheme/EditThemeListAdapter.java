/*
 * Binds a list of one-key themes into RecyclerView rows, showing cover, badges, download progress
 * and a selected-row animation, and turns row clicks into selection, download or set actions. A
 * click goes from the listener set at bind time through handleClick, which picks an unlock mode
 * from the reward gate, to handleItemClick. That method either selects a theme whose music is
 * ready or starts its download or a theme-list fetch. selectedPosition is the shared state: each
 * selection clears the old row with payload 1001 and records the new index, and binding a selected
 * row also sets it. Partial rebinds arrive as integer payloads 1001 to 1005, and GIF cover
 * durations are measured on load and posted on the event bus.
 */
package com.video.master.function.edit.keytheme;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.video.master.R;
import com.video.master.ad.view.AdRewardHelper;
import com.video.master.ad.view.ThemeRewardHelper;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.VipStatus;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.GlobalRewardInnerAdManager;
import com.video.master.function.edit.event.ScrollPositionEvent;
import com.video.master.function.edit.keytheme.data.OneKeyThemeData;
import com.video.master.function.edit.keytheme.event.ThemeSelectEvent;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.home.HomePageManager;
import com.video.master.reward.unlock.RewardGate;
import com.video.master.reward.unlock.RewardUnlockManager;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.subscribe.PayManager;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.ViewAnimator;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.time.TimeFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

public class EditThemeListAdapter extends RecyclerView.Adapter<EditThemeListAdapter.ThemeViewHolder> {

    private Context context;
    /**
     * Either the caller's list itself or, after filterItems, a new filtered copy, so removals made
     * here never reach the caller's list.
     */
    private List<OneKeyThemeData> items;
    private OnThemeClickListener clickListener;
    private OnThemeSetListener onThemeSetListener;
    /**
     * Overwritten with the summed GIF frame delays once a GIF cover loads and reflection succeeds.
     */
    private int frameCount = 1610;
    /**
     * One event object reused for every post; loadGif stores a duration in its first-position
     * field and a row index in its last-position field.
     */
    private ScrollPositionEvent scrollEvent;
    /**
     * Six dp converted to pixels, the distance a selected row and its cut button are moved toward
     * -offset.
     */
    private final int offset;
    /**
     * Replays the most recent click with fromReward set to true, so the pro check in handleClick
     * is skipped; it holds the row index and holder captured at that click.
     */
    private Runnable pendingClick;

    /**
     * Index of the row currently shown as selected; starts at 0 and is moved by selectTheme,
     * handleItemClick and animateDownloadPanel.
     */
    private int selectedPosition = 0;
    private StatisticsEvent setEvent;
    private StatisticsEvent selectEvent;

    public EditThemeListAdapter(Context context, List<OneKeyThemeData> items) {
        this.context = context;
        offset = DensityUtils.dp2px(context, 6f);
        this.items = items;
        scrollEvent = new ScrollPositionEvent();
        scrollEvent.setFirstPosition(frameCount);
        scrollEvent.setLastPosition(0);

        // Filtering runs last so it can replace items only after the field holds the caller's
        // list.
        filterItems(this.items);
    }

    /**
     * Puts a row into its progress state and asks KeyThemeManager to download the theme.
     */
    private void startDownload(final ThemeViewHolder holder, final OneKeyThemeData item) {
        // Negative progress would make showProgressNow return early, so it is clamped to 0 first.
        if (item.getProgress() < 0) {
            item.setProgress(0);
        }
        showProgressNow(holder, item);
        // The wait text is shown only on the first start; a repeat click on a row already
        // downloading leaves it as it is.
        if (!item.isDownloading()) {
            holder.waitText.setVisibility(View.VISIBLE);
        }
        item.setDownloading(true);
        KeyThemeManager.getInstance().download(item, true);
    }

    /**
     * Replaces items with a copy without theme 18549 only when the home page wants its new card,
     * VipStatus.lacksAllowedCount() is true and fewer than 7 days have passed; in every other case
     * items stays untouched.
     */
    private void filterItems(List<OneKeyThemeData> list) {
        if (HomePageManager.INSTANCE.shouldShowNewCard()) {
            boolean isDefaultUser = VipStatus.lacksAllowedCount();
            boolean moreThan7DaysFromInstall = TimeFormat.hasPassedDays(7);
            DebugLog.warn("FunctionPrew", "\u662f\u5426\u4e3a\u9ed8\u8ba4/ADW\u81ea\u6295/ADW\u975e\u81ea\u6295/\u81ea\u7136\u7528\u6237 \uff1a" + isDefaultUser + ", \u8ddd\u79bb\u9996\u6b21\u6253\u5f00\u65f6\u95f4\u662f\u5426\u8d85\u8fc77\u5929 \uff1a " + moreThan7DaysFromInstall);
            if (isDefaultUser && !moreThan7DaysFromInstall) {
                // 对于默认/ADW自投/ADW非自投/自然用户，首次打开未超过7天时，屏蔽tender主题
                ArrayList<OneKeyThemeData> filterList = new ArrayList<>();
                for (OneKeyThemeData item : list) {
                    if (item.getThemeId() != 18549) filterList.add(item);
                }
                items = filterList;
                DebugLog.warn("FunctionPrew", "\u5f53\u524d\u4e3a\u9ed8\u8ba4/ADW\u81ea\u6295/ADW\u975e\u81ea\u6295/\u81ea\u7136\u7528\u6237\uff0c\u4e14\u5b89\u88c5\u65f6\u95f4\u5c0f\u4e8e1\u5929\uff0c\u5c4f\u853dtender\u4e3b\u9898");
            } else {
                DebugLog.warn("FunctionPrew", "\u4e0d\u5c4f\u853dtender\u4e3b\u9898");
            }
        }
    }

    /**
     * Runs the stored click at most once, then clears it so a second call does nothing.
     */
    public void runPendingClick() {
        if (pendingClick != null) {
            pendingClick.run();
            pendingClick = null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public OneKeyThemeData getItem(int position) {
        return this.items.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull final ThemeViewHolder holder, final int position) {
        // The fail flag is cleared on every full bind, so a failed download is not carried into a
        // redrawn row.
        final OneKeyThemeData item = getItem(position);
        item.setDownloadFail(false);
        DebugLog.debug("EditThemeListAdapter", "bindviewholder - dpi ----> " + holder.itemView.getResources().getDisplayMetrics().densityDpi);
        // The null item is the "no theme" row: fixed background, title shown, and every badge,
        // download and progress view hidden.
        if (item.isNullItem()) {
            // null item始终填充默认封面
            holder.cover.setImageResource(R.drawable.video_edit_theme_null_bg);
            holder.titleView.setVisibility(View.VISIBLE);
            // null item不展示封面状态
            holder.downloadView.setVisibility(View.GONE);
            holder.cutView.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.GONE);
            holder.proView.setVisibility(View.GONE);
            holder.lockView.setVisibility(View.GONE);
            holder.freeView.setVisibility(View.GONE);
            holder.prizeView.setVisibility(View.GONE);
            if (item.isSelected()) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
            // isNow is true here, so the selection frame and cut button are set with zero
            // durations and delays instead of animating.
            animateDownloadPanel(position, holder, item.isSelected(), true, true);
        } else {
            holder.cover.setImageResource(R.drawable.video_edit_theme_replase);
            holder.titleView.setVisibility(View.GONE);
            holder.cutView.setVisibility(View.GONE);
            // For this one theme id all three badges are hidden whatever its flags say.
            if (item.getThemeId() == 18835) {
                holder.proView.setVisibility(View.GONE);
                holder.freeView.setVisibility(View.GONE);
                holder.lockView.setVisibility(View.GONE);
            } else {
                // A reward unlock counts the same as free-today. Example: a pro theme unlocked
                // through RewardUnlockManager gets isFreeToday true, so isPro becomes false and
                // the free badge replaces the pro badge.
                boolean isFreeToday = item.isFreeToday() || RewardUnlockManager.INSTANCE.isUnlocked(item);
                boolean isPro = item.isPro() && PayManager.shouldShowPro() && !isFreeToday;
                holder.proView.setVisibility(isPro ? View.VISIBLE : View.GONE);
                holder.freeView.setVisibility(isFreeToday ? View.VISIBLE : View.GONE);
                holder.lockView.setVisibility(item.isLockForRate() ? View.VISIBLE : View.GONE);
                holder.prizeView.setVisibility(View.GONE);
            }

            // set cover
            if (!TextUtils.isEmpty(item.getCoverPath())) {
                RequestOptions opt = new RequestOptions();
                opt.placeholder(R.drawable.video_edit_theme_replase);
                Glide.with(context).asBitmap().load(item.getCoverPath()).apply(opt).into(holder.cover);
            }

            // Three exclusive states: music ready hides both panels, an active download that
            // should show progress shows the bar, and anything else shows the download icon.
            if (item.isMusicReady()) {
                // 已有数据，不展示下载状态
                holder.progressLayout.setVisibility(View.GONE);
                holder.downloadView.setVisibility(View.GONE);
            } else if (item.isDownloading() && item.isShowProgress()) {
                // 展示下载状态
                showProgressNow(holder, item);
            } else {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downloadView.setVisibility(View.VISIBLE);
            }
            animateDownloadPanel(position, holder, item.isSelected(), false, true);
        }
        // position is the index at bind time; handleClick re-reads the item at the holder's
        // current layout position for the non-null path.
        holder.clickLayout.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onThemeClick(position);
            }
            // The replay is stored before the real click runs, so it is already in place when a
            // reward flow later calls runPendingClick.
            pendingClick = () -> handleClick(position, holder, true);
            handleClick(position, holder, false);
        });
    }

    private void handleClick(final int position, final EditThemeListAdapter.ThemeViewHolder holder, boolean fromReward) {
        final OneKeyThemeData item = getItem(position);
        item.setDownloadFail(false);

        // The null item takes no unlock or download path and is selected at once.
        if (item.isNullItem()) {
            selectTheme(position, holder, item);
            return;
        }

        // 按当前布局位置重新取数据
        OneKeyThemeData cachedItem = getItem(holder.getLayoutPosition());

        // Free-today, non-pro or replayed clicks go through with unlockMode 0. Otherwise the
        // reward status maps as 1 to unlockMode 2, 0 to unlockMode 1, and any other value to 0;
        // the item is also handed to GlobalRewardInnerAdManager as the pending preset.
        if (cachedItem.isFreeToday() || !cachedItem.isPro() || fromReward) {
            handleItemClick(holder, cachedItem, 0);
        } else {
            GlobalRewardInnerAdManager.INSTANCE.setPendingRewardPreset(cachedItem);
            int rewardStatus = RewardGate.INSTANCE.getRewardStatus(cachedItem);
            if (rewardStatus == 1) {
                handleItemClick(holder, cachedItem, 2);
            } else if (rewardStatus == 0) {
                handleItemClick(holder, cachedItem, 1);
            } else {
                handleItemClick(holder, cachedItem, 0);
            }
        }
    }

    /**
     * Selects the null item: clears the old row through payload 1001, marks this row, removes the
     * Theme function record and posts ThemeSelectEvent unless the row was already selected.
     */
    private void selectTheme(int position, final ThemeViewHolder holder, OneKeyThemeData item) {
        // 点击正在apply的主题没用
        if (KeyThemeManager.getInstance().isApplying()) {
            return;
        }
        ThemeRewardHelper.unregisterBus();
        boolean selected = item.isSelected();
        DebugLog.info("OneKeyThemeDataManager", "\u9009\u4e2d\u4e3b\u9898\uff1anull");
        // The old row's flag is cleared before selectedPosition moves; reversing the two would
        // clear the new row instead.
        items.get(selectedPosition).setSelected(false);
        // 1001：刷新选中状态
        notifyItemChanged(selectedPosition, 1001);
        selectedPosition = position;
        item.setSelected(true);
        holder.progressLayout.setVisibility(View.GONE);
        holder.downloadView.setVisibility(View.GONE);
        animateDownloadPanel(position, holder, true, item.isNullItem(), false);
        // 移除WowFunction主题
        WowFunctionManager.removeFunction(WowFunction.Theme);
        if (!selected) {
            EventBusHelper.postEvent(new ThemeSelectEvent(item.getThemeId()));
        }
    }

    /**
     * unlockMode is 0 for no ad, 1 or 2 for the reward states picked in handleClick. A ready theme
     * is either selected or, if already selected, handed to the set listener; a theme without
     * music starts a download or a theme-list fetch.
     */
    private void handleItemClick(final ThemeViewHolder holder, OneKeyThemeData cachedItem, int unlockMode) {
        int position;
        final OneKeyThemeData item;

        if (cachedItem.isMusicReady()) {
            // 查看数据状态
            position = holder.getLayoutPosition();
            DebugLog.info("OneKeyThemeDataManager", "\u7b2c" + position + "\u4e3b\u9898\u97f3\u4e50\u6570\u636e\u5b58\u5728");

            cachedItem.setDownloading(false);
            cachedItem.setShowProgress(false);

            ThemeRewardHelper.unregisterBus();
            // Mode 1 posts the reward result as false and mode 2 as true; mode 0 posts nothing.
            if (unlockMode == 1) {
                AdRewardHelper.postRewardEvent(false);
            } else if (unlockMode == 2) {
                AdRewardHelper.postRewardEvent(true);
            }
            if (!cachedItem.isSelected()) {
                // 点击正在apply的主题没用
                if (KeyThemeManager.getInstance().isApplying()) {
                    return;
                }
                // 如果没被选中，切换选中状态
                // 有数据就选中，并应用
                DebugLog.info("OneKeyThemeDataManager", "\u9009\u4e2d\u4e3b\u9898\uff1a" + cachedItem.getThemeId() + ", music:" + cachedItem.getMusicName());

                items.get(selectedPosition).setSelected(false);
                final int finalPosition = position;

                notifyItemChanged(selectedPosition, 1001);
                selectedPosition = finalPosition;

                cachedItem.setSelected(true);

                holder.progressLayout.setVisibility(View.GONE);
                holder.downloadView.setVisibility(View.GONE);
                animateDownloadPanel(finalPosition, holder, true, cachedItem.isNullItem(), false);

                // 更新WowFunction的主题
                if (cachedItem.isPro() && !cachedItem.isFreeToday() && unlockMode == 0) {
                    WowFunctionManager.recordVipUsage(cachedItem.getFunction(), true);
                } else if (!cachedItem.isPro() && !cachedItem.isNullItem()) {
                    WowFunctionManager.recordUsage(cachedItem.getFunction(), true);
                } else {
                    WowFunctionManager.removeFunction(WowFunction.Theme);
                }

                reportThemeSelected(cachedItem);

                EventBusHelper.postEvent(new ThemeSelectEvent(cachedItem.getThemeId()));
            } else {
                // A second click on the selected row opens the set page; reporting and the
                // callback both need a listener, and the view argument is always null.
                DebugLog.info("OneKeyThemeDataManager", "\u5df2\u88ab\u9009\u4e2d\uff0c\u8df3\u8f6c\u8bbe\u7f6e\u9875");
                if (onThemeSetListener != null) {
                    reportThemeSet(cachedItem);
                    onThemeSetListener.onThemeSet(null, position, cachedItem);
                }
            }
        } else {
            // 音乐没有数据
            // 就切换其对应item到进度条状态
            DebugLog.info("OneKeyThemeDataManager", "\u9009\u4e2d\u4e3b\u9898\uff1a" + cachedItem.getThemeId() + ",\u6ca1\u6709\u6570\u636e");

            DebugLog.info("OneKeyThemeDataManager", "\u5207\u6362\u4e3b\u9898item\u5230\u8fdb\u5ea6\u6761\u72b6\u6001");
            // Set before any download starts so that progress payloads (1002) show the bar for
            // this row.
            cachedItem.setShowProgress(true);

            MusicManager.getInstance().setLoading(false);

            DebugLog.info("OneKeyThemeDataManager", holder.getAdapterPosition() + "\u4e3b\u9898\u5c1a\u672a\u5f00\u59cb\u4e0b\u8f7d");

            // After an ad unlock the download is watched by ThemeRewardHelper; without one its bus
            // registration is dropped.
            if (unlockMode == 2 || unlockMode == 1) {
                // 用广告解锁了该主题
                ThemeRewardHelper.watchThemeDownload(cachedItem, context);
            } else {
                ThemeRewardHelper.unregisterBus();
            }

            // Both music id and name must be known before a download can start; otherwise the
            // theme list is requested first.
            if (!TextUtils.isEmpty(cachedItem.getMusicId()) && !TextUtils.isEmpty(cachedItem.getMusicName())) {
                item = cachedItem;
                // 已获取到主题的信息
                // 就开启后台下载
                DebugLog.info("OneKeyThemeDataManager", "\u4e3b\u9898\u5217\u8868\u4fe1\u606f\u5df2\u83b7\u53d6");

                // 判断网络
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    DebugLog.info("OneKeyThemeDataManager", "\u5f00\u59cb\u4e0b\u8f7d");
                    startDownload(holder, item);
                } else {
                    DebugLog.info("OneKeyThemeDataManager", "\u6ca1\u6709\u7f51\u7edc\uff0c\u5f39\u51fa\u65e0\u7f51\u63d0\u793a");
                    ToastUtils2.show(WowApplication.getApplication(), R.string.network_unavailable);
                    // Both flags are reset so the next bind shows the download icon again rather
                    // than a stalled bar.
                    item.setDownloading(false);
                    item.setShowProgress(false);
                }
            } else {
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    // 获取主题列表信息
                    DebugLog.info("OneKeyThemeDataManager",
                            "\u4e3b\u9898\u5217\u8868\u4fe1\u606f\u672a\u83b7\u53d6\uff0c\u5c06\u5bf9\u5e94item\u8d77\u6362\u5230\u8fdb\u5ea6\u6761\u72b6\u6001\uff0c\u5f00\u59cb\u83b7\u53d6\u4e3b\u9898\u5217\u8868\u4fe1\u606f");
                    // 让item进入进度状态
                    KeyThemeManager.getInstance().setLoadingList(true);
                    cachedItem.setDownloading(true);
                    cachedItem.setProgress(0);
                    cachedItem.setShowProgress(true);
                } else {
                    // 没有网络
                    DebugLog.info("OneKeyThemeDataManager", "\u6ca1\u6709\u7f51\u7edc\uff0c\u5f39\u51fa\u65e0\u7f51\u63d0\u793a");
                    ToastUtils2.show(WowApplication.getApplication(), R.string.network_unavailable);
                    cachedItem.setDownloading(false);
                    cachedItem.setShowProgress(false);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is read; non-Integer payloads and unknown codes leave the row
        // unchanged.
        OneKeyThemeData item = items.get(position);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (payloads.get(0) instanceof Integer) {
            int payload = (int) payloads.get(0);

            if (payload == 1001) {
                // 选中状态
                animateDownloadPanel(position, holder, item.isSelected(), item.isNullItem(), false);
                if (!item.isSelected()) {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.GONE);
                }
            } else if (payload == 1002) {
                // 更新进度
                if (item.isShowProgress() && item.isDownloading()) {
                    updateProgress(holder, item);
                } else {
                    DebugLog.info("OneKeyThemeDataManager", "NOTI_STATE_PROGRESS:hide,position=" + position);
                    holder.progressLayout.setVisibility(View.GONE);
                    if (item.isMusicReady()) {
                        holder.downloadView.setVisibility(View.GONE);
                    } else {
                        holder.downloadView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (payload == 1003) {
                // 加载gif封面
                loadGif(position, holder, item);
            } else if (payload == 1004) {
                // Row 0 never gets its cover reloaded by this payload.
                if (position > 0) {
                    // set cover
                    RequestOptions opt = new RequestOptions();
                    opt.placeholder(R.drawable.video_edit_theme_replase);
                    Glide.with(context).asBitmap().load(item.getCoverPath()).apply(opt).into(holder.cover);
                }
            } else if (payload == 1005) {
                // 锁状态
                updateLockVisibility(holder, item);
            }
        }
    }

    /** A purchase changed what is locked: every row redraws its lock (payload 1005). */
    public void refreshLockState() {
        notifyItemRangeChanged(0, getItemCount(), 1005);
    }

    /**
     * Only the rate lock badge is refreshed; pro and free badges keep their last full-bind state.
     */
    private void updateLockVisibility(ThemeViewHolder holder, OneKeyThemeData item) {
        holder.lockView.setVisibility(item.isLockForRate() ? View.VISIBLE : View.GONE);
    }

    /**
     * Used for progress payloads: the bar only advances. Example: bar at 40 and item at 35 changes
     * nothing; item at 60 shows 60 and hides the wait text.
     */
    private void updateProgress(ThemeViewHolder holder, OneKeyThemeData item) {
        if (item == null) {
            return;
        }
        // Negative progress is treated as no value and leaves the row as is.
        if (item.getProgress() < 0)
            return;
        // 进度不能回退
        if (holder.progressBar.getProgress() < item.getProgress()) {
            holder.downloadView.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(item.getProgress());
            holder.progressText.setText(item.getProgress() + "");

            if (item.getProgress() > 0) {
                holder.waitText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike updateProgress this sets the value even if it is lower, so a new download can start
     * the bar from 0.
     */
    private void showProgressNow(ThemeViewHolder holder, OneKeyThemeData item) {
        if (item == null) {
            return;
        }
        if (item.getProgress() < 0)
            return;

        holder.downloadView.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(item.getProgress());
        holder.progressText.setText(item.getProgress() + "");

        // At 0 the wait text keeps whatever visibility it had; startDownload shows it on the first
        // start.
        if (item.getProgress() > 0) {
            holder.waitText.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the cover as a GIF played once and, on success, posts its total duration and the row
     * index in scrollEvent.
     */
    private void loadGif(int position, final ThemeViewHolder holder, OneKeyThemeData item) {
        RequestOptions opt = new RequestOptions();
        opt.placeholder(R.drawable.video_edit_theme_replase);
        // DATA keeps the fetched source bytes on disk, so a later load skips the network fetch.
        opt.diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(context).asGif().load(item.getCoverPath()).apply(opt).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onResourceReady(GifDrawable drawable, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // Stays 0 if reflection fails, and that 0 is still posted below while frameCount
                // keeps its old value.
                int duration = 0;
                try {
                    // GifDrawable 的状态类是私有的，通过反射取出 GifDecoder 累加每帧时长
                    Class classState = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
                    Field fieldFrameLoder = classState.getDeclaredField("frameLoader");
                    fieldFrameLoder.setAccessible(true);
                    Object frameGifState = fieldFrameLoder.get(drawable.getConstantState());

                    Class classLoader = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
                    Field fieldGifDecoder = classLoader.getDeclaredField("gifDecoder");
                    fieldGifDecoder.setAccessible(true);
                    GifDecoder decoder = (GifDecoder) fieldGifDecoder.get(frameGifState);
                    // Duration is the sum of per-frame delays. Example: 3 frames of 100, 120 and
                    // 80 give 300.
                    for (int i = 0; i < drawable.getFrameCount(); ++i) {
                        duration += decoder.getDelay(i);
                    }

                    frameCount = duration;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                drawable.setLoopCount(1);
                scrollEvent.setFirstPosition(duration);
                scrollEvent.setLastPosition(position);
                EventBusHelper.postEvent(scrollEvent);
                // Returning false lets Glide still put the drawable into the target.
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(holder.cover);
    }

    /**
     * Sets the selection frame and moves the row and cut button. When selected and not isNow, the
     * row translation gets 200 and the cut button 150 and 50; when deselected and not null the
     * same numbers apply in reverse. isNow, or a null row being deselected, makes them all 0.
     */
    private void animateDownloadPanel(int position, final ThemeViewHolder holder, boolean isSelected, boolean isNull, boolean isNow) {
        final int animInDuration = 150;
        final int animInStartDelay = 50;
        final int animOutDuration = 150;
        final int animOutStartDelay = 200;
        if (isSelected) {
            holder.selectedView.setVisibility(View.VISIBLE);
            // Binding or animating a selected row records it as selected, so selectedPosition
            // follows whichever selected row was drawn last.
            selectedPosition = position;
            if (isNull) {
                holder.cutView.setVisibility(View.GONE);
            } else {
                int innerInDuration = isNow ? 0 : animInDuration;
                int innerInDelay = isNow ? 0 : animOutStartDelay;
                int innerInStartDelay = isNow ? 0 : animInStartDelay;
                ViewAnimator.animateTranslation(holder.itemView, 0, -offset, innerInDelay, 0L, null);
                ViewAnimator.animateIn(holder.cutView, 0, -offset, innerInDuration, innerInStartDelay, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The cut button becomes visible when its animation starts, not before, so
                        // it stays hidden during the start delay.
                        holder.cutView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        } else {
            holder.selectedView.setVisibility(View.GONE);
            int innerOutDuration = isNull ? 0 : animOutDuration;
            int innerOutDelay = isNull ? 0 : animOutStartDelay;
            int innerOutStartDelay = isNull ? 0 : animInStartDelay;
            if (isNow) {
                innerOutDelay = innerOutDuration = innerOutStartDelay = 0;
            }
            ViewAnimator.animateTranslation(holder.itemView, -offset, 0, innerOutDelay, 0L, null);
            ViewAnimator.animateOut(holder.cutView, -offset, 0, innerOutDuration, innerOutStartDelay, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The cut button is only hidden once its exit animation ends.
                    holder.cutView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Density is adapted through AndroidAutoSize before inflating, so layout dimensions use
        // that adapted density.
        AutoSizeCompat.autoConvertDensityOfGlobal(parent.getResources());
        View view = LayoutInflater.from(context).inflate(R.layout.ly_edit_theme_item, parent, false);
        return new ThemeViewHolder(view);
    }

    public void setOnThemeClickListener(OnThemeClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnThemeSetListener(OnThemeSetListener listener) {
        this.onThemeSetListener = listener;
    }

    /**
     * The event object is created once and reused; flag is "1" when ShortThemeManager supports the
     * theme id and "2" otherwise.
     */
    private void reportThemeSet(OneKeyThemeData item) {
        if (setEvent == null) {
            setEvent = new StatisticsEvent("c000_edit_theme_set");
        }
        setEvent.themeName = item.getThemeName();
        setEvent.flag = ShortThemeManager.getInstance().isSupportedTheme(item.getThemeId()) ? "1" : "2";
        StatisticsTools.upload(setEvent);
    }

    private void reportThemeSelected(OneKeyThemeData item) {
        // The null item is never reported as a selection.
        if (item.isNullItem()) return;
        if (selectEvent == null) {
            selectEvent = new StatisticsEvent("c000_edit_theme_sel");
        }
        selectEvent.themeName = item.getThemeName();
        selectEvent.flag = item.getThemeId() + "";
        selectEvent.kind = "2";
        selectEvent.flag = ShortThemeManager.getInstance().isSupportedTheme(item.getThemeId()) ? "1" : "2";
        StatisticsTools.upload(selectEvent);
    }

    public interface OnThemeClickListener {
        void onThemeClick(int position);
    }

    public interface OnThemeSetListener {
        void onThemeSet(View view, int position, OneKeyThemeData data);
    }

    /**
     * Holds the views of one row, looked up once when the holder is created.
     */
    class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        View selectedView;
        View cutView;
        View downloadView;

        RelativeLayout progressLayout;
        TextView titleView;
        TextView progressText;
        ProgressBar progressBar;
        TextView waitText;
        RelativeLayout clickLayout;
        View proView;
        View lockView;
        View freeView;
        View prizeView;

        ThemeViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_edit_theme_cover);
            selectedView = itemView.findViewById(R.id.view_edit_theme_selected);
            cutView = itemView.findViewById(R.id.btn_edit_theme_cut);
            downloadView = itemView.findViewById(R.id.iv_edit_theme_download);
            progressLayout = itemView.findViewById(R.id.ly_edit_theme_item_download_progress);
            titleView = itemView.findViewById(R.id.tv_edit_theme_title);
            progressText = itemView.findViewById(R.id.tv_edit_theme_item_download_progress_text);
            progressBar = itemView.findViewById(R.id.pb_edit_theme_item_download_progress_bar);
            waitText = itemView.findViewById(R.id.tv_edit_theme_item_download_progress_wait);
            clickLayout = itemView.findViewById(R.id.ly_edit_theme_cover);

            proView = itemView.findViewById(R.id.edit_theme_pro);
            lockView = itemView.findViewById(R.id.edit_theme_gp_lock);
            freeView = itemView.findViewById(R.id.edit_theme_free_oneday);
            prizeView = itemView.findViewById(R.id.edit_theme_prize);
        }
    }
}
