/*
 * Posted to the main thread after a cover download fails, it puts the default cover back on the
 * requesting holder.
 */
package com.video.master.function.edit.magic;

import com.video.master.R;

class ResetCoverTask implements Runnable {
	final CoverDownloadCallback callback;
	
	ResetCoverTask(CoverDownloadCallback callback) {
		this.callback = callback;
	}
	
	@Override public void run() {
		callback.loadTask.holder.coverView.setImageResource(R.drawable.magic_paint_default_cover);
	}
}
