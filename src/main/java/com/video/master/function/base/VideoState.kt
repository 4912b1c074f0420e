/*
 * Holds four LiveData holders for one video's playing state, play progress, loading flag and
 * current MediaClip; each is created lazily on first access, and its getter then always returns
 * that same instance, so the code that posts values and the code that observes them share it.
 */
package com.video.master.function.base

import androidx.lifecycle.MutableLiveData

import com.video.master.function.edit.data.MediaClip

class VideoState {

    private val playingStateData by lazy { MutableLiveData<Int>() }
    private val playProgressData by lazy { MutableLiveData<Int>() }
    private val loadingStateData by lazy { MutableLiveData<Boolean>() }
    private val videoSourceData by lazy { MutableLiveData<MediaClip>() }


    fun getPlayingState(): MutableLiveData<Int> {
        return playingStateData
    }

    fun getPlayProgress(): MutableLiveData<Int> {
        return playProgressData
    }

    fun getLoadingState(): MutableLiveData<Boolean> {
        return loadingStateData
    }

    fun getVideoSource(): MutableLiveData<MediaClip> {
        return videoSourceData
    }
}
