/*
 * Runs on the main thread after a theme downloads. It hides the row's progress views and, when
 * allowed, selects the new theme: it updates the adapter's selection, tells ThemeManager, and
 * posts a ThemeItemEvent. Items that were queued during the download are not auto-selected; their
 * queue flag is cleared instead.
 */
package com.video.master.function.edit.theme.adapter;

import android.view.View;

import com.video.master.application.EventBusHelper;
import com.video.master.function.edit.event.ThemeItemEvent;
import com.video.master.function.edit.material.ThemeDownloader;
import com.video.master.function.edit.theme.ThemeManager;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.shot.ShootStatistics;

class DownloadSuccessTask implements Runnable {
    final DownloadCallback callback;

    DownloadSuccessTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ItemClickListener itemClick = callback.itemClick;
        VideoThemeAdapter adapter = itemClick.adapter;
        VideoThemeItemBean bean = itemClick.bean;
        int position = itemClick.holder.getAdapterPosition();
        // The holder is only touched while it still shows this item; the row is rebound in both
        // branches so the bean's state 4 decides the final look.
        if (position == itemClick.position) {
            itemClick.holder.downloadProgressBar.setProgress(0);
            itemClick.holder.downloadProgressText.setText("0%");
            itemClick.holder.downloadingLayout.setVisibility(View.GONE);
            if (itemClick.holder.downloadView.getVisibility() == View.VISIBLE) {
                itemClick.holder.downloadView.setVisibility(View.GONE);
            }
            adapter.notifyItemChanged(itemClick.position);
        } else {
            adapter.notifyItemChanged(itemClick.position);
        }
        // Auto-selection needs the adapter to be unlocked, the downloader to allow applying, and
        // the item not to have been queued by ItemClickListener.
        if (!adapter.isInteractionLocked() && ThemeDownloader.getInstance().canApplyTheme() && !bean.isHasQueueHistory()) {
            bean.setSelected(true);
            // Item 0 is the "no theme" entry; its selected flag means a theme is chosen, and
            // onBindViewHolder draws item 0 in reverse.
            adapter.themeItems.get(0).setSelected(true);
            adapter.notifyItemChanged(0);
            // The check for more than 0 skips both -1 (nothing selected) and item 0, which is
            // never a real selection.
            if (adapter.selectedPosition > 0) {
                adapter.themeItems.get(adapter.selectedPosition).setSelected(false);
                adapter.notifyItemChanged(adapter.selectedPosition);
            }
            adapter.selectedPosition = itemClick.position;
            adapter.notifyItemChanged(itemClick.position);
            ThemeManager.getInstance().setSelectedTheme(bean);
            EventBusHelper.postEvent(new ThemeItemEvent(bean));
            ShootStatistics.reportThemePreview(bean.getId(), bean.getName());
        } else if (bean.isHasQueueHistory()) {
            // Clearing the flag lets a later success for this item auto-select it.
            bean.setHasQueueHistory(false);
        }
    }
}
