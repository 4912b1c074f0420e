package com.video.master.function.magicvideo.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.video.master.function.edit.data.MediaClip;

/**
 * The magic video's playback state for its controls: the clip, the play state (1 playing, 0
 * stopped), whether it plays, and the position in ms.
 */
public class MagicVideoStateViewModel extends ViewModel {
    private final MutableLiveData<MediaClip> clipLive = new MutableLiveData<>();
    private final MutableLiveData<Integer> playStateLive = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> playingLive = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> progressLive = new MutableLiveData<>(0);

    public MutableLiveData<MediaClip> getClipLive() {
        return clipLive;
    }

    public MutableLiveData<Integer> getPlayStateLive() {
        return playStateLive;
    }

    public MutableLiveData<Boolean> getPlayingLive() {
        return playingLive;
    }

    public MutableLiveData<Integer> getProgressLive() {
        return progressLive;
    }
}
