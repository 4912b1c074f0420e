package com.video.master.function.joke.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.video.master.function.joke.entity.SeekEvent;

/**
 * What the controls ask of the face joke video: to play or stop, and to seek.
 */
public class JokeVideoControlViewModel extends ViewModel {
    private final MutableLiveData<Boolean> playRequest = new MutableLiveData<>();
    private final MutableLiveData<SeekEvent> seekRequest = new MutableLiveData<>();

    public MutableLiveData<Boolean> getPlayRequest() {
        return playRequest;
    }

    /** The same request as {@link #getPlayRequest()}. */
    public MutableLiveData<Boolean> getPlayingLiveData() {
        return playRequest;
    }

    public MutableLiveData<SeekEvent> getSeekRequest() {
        return seekRequest;
    }
}
