/*
 * Receives ThemeDownloader events for the theme item captured in an ItemClickListener. It updates
 * the item's bean and the adapter's download flags directly on the calling thread. All view work
 * is wrapped in Runnable tasks and handed to the adapter's postUpdate, so it runs on the main
 * thread and can be cancelled through cancelPendingUpdates.
 */
package com.video.master.function.edit.theme.adapter;

import com.video.master.function.edit.material.ThemeDownloader;
import com.video.master.function.shot.ShootStatistics;
import com.video.master.utils.log.DebugLog;

class DownloadCallback implements ThemeDownloader.DownloadListener {
    final ItemClickListener itemClick;

    DownloadCallback(ItemClickListener itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public void onDownloadStart() {
        // Marking the adapter busy lets cancelPendingUpdates report an interrupted download; the
        // start time is used to work out the duration on success.
        itemClick.adapter.isDownloadIdle = false;
        itemClick.adapter.downloadStartTime = System.currentTimeMillis();
        ShootStatistics.reportThemeDownload(itemClick.bean.getId(), itemClick.bean.getName());
        DebugLog.debug("VideoThemeFragment", "start download theme item : " + itemClick.bean.toString());
        // State 2 makes onBindViewHolder draw the bean's stored progress when the row is rebound.
        itemClick.bean.setDownloadState(2);
    }

    @Override
    public void onDownloadProgress(int progress) {
        // Progress is stored in the bean before the UI task is posted, so a row rebound in the
        // meantime shows the same value.
        itemClick.bean.setDownloadProgress(progress);
        itemClick.adapter.postUpdate(new DownloadProgressTask(this, progress));
    }

    @Override
    public void onDownloadFailed() {
        // State 1 with progress 0 makes a rebind show the download icon again.
        itemClick.bean.setDownloadState(1);
        itemClick.bean.setDownloadProgress(0);
        itemClick.adapter.postUpdate(new DownloadFailTask(this));
        DebugLog.debug("VideoThemeFragment", "download theme item: " + itemClick.bean.getId() + itemClick.bean.getName() + "fail...");

    }

    @Override
    public void onDownloadSuccess(String zipFilePath) {
        itemClick.bean.setDownloadState(4);
        itemClick.bean.applyThemeFolder(zipFilePath);
        itemClick.bean.setDownloadRecently(true);
        DebugLog.debug("VideoThemeFragment", "video theme download success  " + itemClick.bean.toString());
        itemClick.adapter.postUpdate(new DownloadSuccessTask(this));
        // The duration is wall-clock milliseconds since onDownloadStart, for example a start at
        // 1000 and success at 4500 gives 3500.
        ShootStatistics.reportThemeDownloadOk(System.currentTimeMillis() - itemClick.adapter.downloadStartTime);
    }


    @Override
    public void onDownloadFinished() {
        // Reset on finish whatever the outcome, so cancelPendingUpdates reports nothing once the
        // download has ended.
        itemClick.adapter.isDownloadIdle = true;
        DebugLog.debug("VideoThemeFragment", "finisn video theme download....");
        itemClick.adapter.postUpdate(new DownloadFinishTask(this));

    }
}
