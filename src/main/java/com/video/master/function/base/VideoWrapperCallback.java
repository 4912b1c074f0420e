/*
 * Receives GpuVideoWrapper events: filter ready, progress, pause, resume, seek and clip change,
 * each sent only when a callback is set.
 */
package com.video.master.function.base;

import com.video.master.function.edit.data.MediaClip;

public interface VideoWrapperCallback {

	void onReady();

	void onProgress(int percent);

	void onPause();

	void onResume();

	void onSeekStart();

	void onClipChanged(MediaClip item);
}
