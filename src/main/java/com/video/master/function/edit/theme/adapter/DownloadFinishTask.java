/*
 * Runs on the main thread when a download ends, whether it succeeded or failed. It resets a bean
 * left in state 3 to state 1, always rebinds the row, and clears the downloader's queue.
 */
package com.video.master.function.edit.theme.adapter;

import android.view.View;

import com.video.master.function.edit.material.ThemeDownloader;

class DownloadFinishTask implements Runnable {
    final DownloadCallback callback;

    DownloadFinishTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ItemClickListener itemClick = callback.itemClick;
        // a download that is still queued is reset to not started
        if (itemClick.bean.getDownloadState() == 3) {
            itemClick.bean.setDownloadState(1);
            int position = itemClick.holder.getAdapterPosition();
            // Direct view changes are made only if the holder still shows this item; the
            // notifyItemChanged below redraws the row either way.
            if (position == itemClick.position) {
                itemClick.holder.downloadProgressBar.setProgress(0);
                itemClick.holder.downloadProgressText.setText("0%");
                itemClick.holder.downloadingLayout.setVisibility(View.GONE);
                itemClick.holder.downloadView.setVisibility(View.VISIBLE);
            }
        }
        itemClick.adapter.notifyItemChanged(itemClick.position);
        // The queue is cleared after every finished download, so other queued requests are dropped
        // and their beans reset only through their own finish tasks.
        ThemeDownloader.getInstance().clearQueue();

    }
}
