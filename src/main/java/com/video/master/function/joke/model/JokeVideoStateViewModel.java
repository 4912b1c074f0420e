package com.video.master.function.joke.model;

import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.video.master.function.edit.data.MediaClip;

/**
 * The face joke video's state for its controls: playing (1), ended (2) or stopped (0), the
 * progress in ms, and the clip each joke plays.
 */
public class JokeVideoStateViewModel extends ViewModel {
    private final MutableLiveData<Integer> playState = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> progress = new MutableLiveData<>(0);
    private final SparseArray<MutableLiveData<MediaClip>> videoSources = new SparseArray<>();

    public MutableLiveData<Integer> getPlayState() {
        return playState;
    }

    public MutableLiveData<Integer> getProgress() {
        return progress;
    }

    public MutableLiveData<MediaClip> getVideoSource(int resourceId) {
        MutableLiveData<MediaClip> source = videoSources.get(resourceId);
        if (source == null) {
            source = new MutableLiveData<>();
            videoSources.put(resourceId, source);
        }
        return source;
    }
}
