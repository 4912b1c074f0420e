/*
 * Handles a tap on one theme row, using the adapter, position, bean and holder captured when the
 * row was bound. Position 0 clears the current theme. A tap on a theme that is not downloaded
 * starts a download and passes a DownloadCallback that reads this listener's fields. A tap on a
 * downloaded theme either toggles it, if it is already the selected one, or moves the selection to
 * it. Any change of selection updates the selected flags on the adapter's item list and on item 0,
 * sets adapter.selectedPosition, updates ThemeManager and posts a ThemeItemEvent.
 */
package com.video.master.function.edit.theme.adapter;

import android.view.View;
import android.widget.Toast;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.function.edit.event.ThemeItemEvent;
import com.video.master.function.edit.material.ThemeDownloader;
import com.video.master.function.edit.theme.ThemeManager;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.log.DebugLog;

class ItemClickListener implements View.OnClickListener {
    final VideoThemeAdapter adapter;
    /**
     * Captured at bind time; the holder may later show another position, so the download tasks
     * compare it with holder.getAdapterPosition().
     */
    final int position;
    final VideoThemeItemBean bean;
    final VideoThemeAdapter.ThemeViewHolder holder;

    ItemClickListener(VideoThemeAdapter adapter, int position, VideoThemeItemBean bean, VideoThemeAdapter.ThemeViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.bean = bean;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Tapping the "no theme" entry only acts when a real theme is selected. It posts an empty
        // bean, sets ThemeManager to null and resets selectedPosition to -1.
        if (position == 0) {
            if (adapter.selectedPosition > 0) {
                adapter.themeItems.get(adapter.selectedPosition).setSelected(false);
                adapter.notifyItemChanged(adapter.selectedPosition);
                adapter.themeItems.get(0).setSelected(false);
                adapter.notifyItemChanged(0);
                EventBusHelper.postEvent(new ThemeItemEvent(new VideoThemeItemBean()));
                ThemeManager.getInstance().setSelectedTheme(null);
                adapter.selectedPosition = -1;
            }
        } else {
            // Taps are ignored while the item is downloading (state 2) or queued (state 3), so a
            // second download cannot start for the same item.
            if ((bean.getDownloadState() != 2) && (bean.getDownloadState() != 3)) {

                // Marking the theme clicked removes its id from the new-theme set, which keeps the
                // red dot hidden when the row is rebound.
                if (ThemeManager.getInstance().getNewThemeIds().contains(bean.getId())) {
                    DebugLog.debug("VideoThemeFragment", "new theme " + bean.getName() + " is click...");
                    ThemeManager.getInstance().markNewThemeClicked(bean.getId());
                    holder.newDotView.setVisibility(View.GONE);
                }
                if (!bean.isHasDownload()) {
                    if (!ThemeDownloader.getInstance().isNetworkAvailable()) {
                        // Failure code "1" stands for no network here; cancelPendingUpdates
                        // reports "2" for an interrupted download.
                        ShootStatistics.reportThemeDownloadFail("1");
                        Toast.makeText(adapter.context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    } else {
                        // Without a URL the tap does nothing at all, not even a toast.
                        if (bean.getUrl() == null) {
                            return;
                        }
                        if (position == adapter.pendingPosition) {
                            if (holder.newDotView.getVisibility() == View.VISIBLE) {
                                holder.newDotView.setVisibility(View.GONE);
                            }
                        }

                        // The progress views show 0% at once, before the downloader sends any
                        // event.
                        holder.downloadView.setVisibility(View.GONE);
                        holder.showDownloadProgress(0);
                        // A queued download gets state 3 and the history flag, which later stops
                        // DownloadSuccessTask from auto-selecting it.
                        if (ThemeDownloader.getInstance().shouldQueue()) {
                            bean.setHasQueueHistory(true);
                            bean.setDownloadState(3);
                        }
                        String folder = StoragePaths.getThemeDir();
                        // The archive name is the bean's id string plus ".zip", for example "12"
                        // gives "12.zip" inside the theme directory.
                        String fileName = bean.getIdString() + ".zip";
                        ThemeDownloader.getInstance().startDownload(bean.getUrl(), folder, fileName, new DownloadCallback(this));
                    }
                } else {
                    // Opening a downloaded theme clears its recently-downloaded flag.
                    if (bean.isDownloadRecently()) {
                        bean.setDownloadRecently(false);
                    }
                    // A second tap on the selected theme toggles it: if it is selected it is
                    // cleared and an empty bean is posted, otherwise it is selected again.
                    if (adapter.selectedPosition == position) {
                        if (bean.isSelected()) {
                            adapter.themeItems.get(0).setSelected(false);
                            adapter.notifyItemChanged(0);
                            bean.setSelected(false);
                            bean.setSelectedRecently(false);
                            adapter.selectedPosition = -1;
                            EventBusHelper.postEvent(new ThemeItemEvent(new VideoThemeItemBean()));
                            ThemeManager.getInstance().setSelectedTheme(null);

                        } else {
                            adapter.themeItems.get(0).setSelected(true);
                            adapter.notifyItemChanged(0);
                            bean.setSelected(true);
                            bean.setSelectedRecently(true);
                            adapter.selectedPosition = position;
                            ThemeManager.getInstance().setSelectedTheme(bean);
                            EventBusHelper.postEvent(new ThemeItemEvent(bean));
                        }
                        adapter.notifyItemChanged(position);
                    } else {
                        // The previous theme is cleared only when it is a real item (above 0);
                        // item 0's flag is set to true below, whatever its value was before.
                        if (adapter.selectedPosition > 0) {
                            adapter.themeItems.get(adapter.selectedPosition).setSelected(false);
                            adapter.notifyItemChanged(adapter.selectedPosition);
                        }
                        bean.setSelected(true);
                        adapter.themeItems.get(0).setSelected(true);
                        bean.setSelectedRecently(true);
                        adapter.notifyItemChanged(position);
                        adapter.notifyItemChanged(0);
                        adapter.selectedPosition = position;
                        ThemeManager.getInstance().setSelectedTheme(bean);
                        EventBusHelper.postEvent(new ThemeItemEvent(bean));
                        ShootStatistics.reportThemePreview(bean.getId(), bean.getName());
                    }
                }
            }
        }
    }
}
