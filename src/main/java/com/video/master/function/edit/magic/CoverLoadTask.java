/*
 * Runs on a worker thread started during a bind. It counts one more cover attempt on the material,
 * then queues the cover URL download into the material's save folder under the URL's hash plus
 * .gif, reporting to CoverDownloadCallback.
 */
package com.video.master.function.edit.magic;

import com.video.master.utils.HashUtils;

class CoverLoadTask implements Runnable {
	final MagicPaintListAdapter adapter;
	final MagicGifBean material;
	final MagicPaintListAdapter.MagicPaintItemHolder holder;
	final int position;
	
	CoverLoadTask(MagicPaintListAdapter adapter, MagicGifBean material, MagicPaintListAdapter.MagicPaintItemHolder holder, int position) {
		this.adapter = adapter;
		this.material = material;
		this.holder = holder;
		this.position = position;
	}
	
	@Override public void run() {
		// onBindViewHolder compares this count against 3, so a cover that keeps failing stops
		// being retried.
		material.setLoadCoverCount(material.getLoadCoverCount() + 1);
		MagicBeanManager.getInstance().downloadEffect(material.getPaintCoverUrl() + "",
				material.getSaveFolder(), HashUtils.hash(material.getPaintCoverUrl()) + ".gif",
				new CoverDownloadCallback(this));
	}
}
