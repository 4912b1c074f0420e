/*
 * Receives events for one cover GIF download started by CoverLoadTask. Success and failure each
 * post a task for the same holder through ThreadUtils.runOnMain: CoverReadyTask on success,
 * ResetCoverTask on failure. Start, finish and progress are ignored.
 */
package com.video.master.function.edit.magic;

import com.video.master.application.ThreadUtils;
import com.video.master.utils.log.DebugLog;
import com.video.master.wowhttp.ProgressCallback;

class CoverDownloadCallback implements ProgressCallback {
	final CoverLoadTask loadTask;
	
	CoverDownloadCallback(CoverLoadTask loadTask) {
		this.loadTask = loadTask;
	}
	
	@Override public void onStart() {
	}
	
	@Override public void onDownloaded(long downloadId) {
		DebugLog.debug("MagicPaint", "download success：" + loadTask.material.getPaintName() + loadTask.holder.toString());
		// CoverReadyTask gets this callback, so it reaches the holder and material through
		// loadTask.
		ThreadUtils.runOnMain(new CoverReadyTask(this));
	}
	
	/**
	 * A failed download resets the default cover.
	 */
	@Override public void onFailed(int errorCode) {
		ThreadUtils.runOnMain(new ResetCoverTask(this));
	}
	
	@Override public void onFinish() {
	}
	
	@Override public void onProgress(float totalProgress) {
	}
}
