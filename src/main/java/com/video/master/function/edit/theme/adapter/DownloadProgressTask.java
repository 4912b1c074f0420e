package com.video.master.function.edit.theme.adapter;

import android.view.View;

class DownloadProgressTask implements Runnable {
    final DownloadCallback callback;
    final int progress;

    DownloadProgressTask(DownloadCallback callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    /**
     * Shows the progress on the item's row while the holder still shows this item; otherwise a
     * rebind picks the progress up from the bean.
     */
    @Override
    public void run() {
        ItemClickListener itemClick = callback.itemClick;
        if (itemClick.holder.getAdapterPosition() == itemClick.position) {
            itemClick.holder.downloadView.setVisibility(View.GONE);
            itemClick.holder.downloadingLayout.setVisibility(View.VISIBLE);
            itemClick.holder.downloadProgressText.setText(progress + "%");
            itemClick.holder.downloadProgressBar.setProgress(progress);
        } else {
            itemClick.adapter.notifyItemChanged(itemClick.position);
        }
    }
}
