package com.video.master.function.base

import androidx.lifecycle.MutableLiveData

import com.video.master.function.edit.data.MediaClip

/**
 * Player state holders. Each LiveData is created on its first getter call and the same instance is
 * returned after that, so observers and writers share it.
 */
class VideoState {

    private val playingState by lazy { MutableLiveData<Int>() }
    private val playProgress by lazy { MutableLiveData<Int>() }
    private val loadingState by lazy { MutableLiveData<Boolean>() }
    private val videoSource by lazy { MutableLiveData<MediaClip>() }


    fun getPlayingState(): MutableLiveData<Int> {
        return playingState
    }

    fun getPlayProgress(): MutableLiveData<Int> {
        return playProgress
    }

    fun getLoadingState(): MutableLiveData<Boolean> {
        return loadingState
    }

    fun getVideoSource(): MutableLiveData<MediaClip> {
        return videoSource
    }
}
