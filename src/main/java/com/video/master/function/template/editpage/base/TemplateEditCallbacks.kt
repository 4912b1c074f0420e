/*
 * Maps player callbacks onto a shared VideoState's LiveData: progress, the current clip, and
 * playing-state codes 0 for pause, 1 for resume and 2 for seek start.
 */
package com.video.master.function.template.editpage.base

import com.video.master.function.base.VideoState
import com.video.master.function.base.VideoWrapperCallback
import com.video.master.function.edit.data.MediaClip

abstract class TemplateEditCallbacks(private val videoState: VideoState):VideoWrapperCallback {

    override fun onProgress(progress: Int) {
        // setValue needs the main thread, while the other callbacks use postValue and may arrive
        // on any thread.
        videoState.getPlayProgress().value = progress
    }

    override fun onPause() {
        videoState.getPlayingState().postValue(0)
    }

    override fun onClipChanged(clip: MediaClip?) {
        videoState.getVideoSource().postValue(clip)
    }

    override fun onResume() {
        videoState.getPlayingState().postValue(1)
    }

    override fun onSeekStart() {
        videoState.getPlayingState().postValue(2)
    }
}
