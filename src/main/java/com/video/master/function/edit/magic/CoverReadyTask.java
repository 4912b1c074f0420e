package com.video.master.function.edit.magic;

class CoverReadyTask implements Runnable {
	final CoverDownloadCallback callback;
	
	CoverReadyTask(CoverDownloadCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Runs on the main thread after the cover GIF is saved: the holder shows it if it still shows
	 * this item, otherwise the item is rebound.
	 */
	@Override public void run() {
		CoverLoadTask task = callback.loadTask;
		if (task.holder.getAdapterPosition() == task.position) {
			task.adapter.loadGifCover(task.holder.coverView, task.material.getGifCoverPath());
		} else {
			task.adapter.notifyItemChanged(task.position);
		}
	}
}
