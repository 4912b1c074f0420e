/*
 * Runs on the main thread after a failed download: it resets the row's progress views, or rebinds
 * the row if its holder now shows another item, and then shows a failure toast.
 */
package com.video.master.function.edit.theme.adapter;

import android.view.View;

import com.cs.bd.utils.ToastUtils;
import com.video.master.R;

class DownloadFailTask implements Runnable {
    final DownloadCallback callback;

    DownloadFailTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ItemClickListener itemClick = callback.itemClick;
        // The holder may have been recycled since the click. Views are changed directly only when
        // its current adapter position still equals the position captured at click time; otherwise
        // a rebind redraws the row from the bean.
        int position = itemClick.holder.getAdapterPosition();
        if (position == itemClick.position) {
            itemClick.holder.downloadProgressText.setText("0%");
            itemClick.holder.downloadProgressBar.setProgress(0);
            itemClick.holder.downloadingLayout.setVisibility(View.GONE);
            itemClick.holder.downloadView.setVisibility(View.VISIBLE);
        } else {
            itemClick.adapter.notifyItemChanged(itemClick.position);
        }
        ToastUtils.makeEventToast(itemClick.adapter.context, itemClick.adapter.context.getResources().getString(R.string.download_failed), false);
    }
}
