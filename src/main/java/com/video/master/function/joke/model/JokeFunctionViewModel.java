package com.video.master.function.joke.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.Resource;

/**
 * The face joke screen's function state: the package download, whether one runs, whether the
 * cover shows over the video, and how often the screen came back (to hint at adding a face).
 */
public class JokeFunctionViewModel extends ViewModel {
    private final MutableLiveData<Resource<FaceJokeResource>> downloadState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> downloading = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> coverShown = new MutableLiveData<>();
    private final MutableLiveData<Integer> resumeCount = new MutableLiveData<>(0);

    public MutableLiveData<Resource<FaceJokeResource>> getDownloadState() {
        return downloadState;
    }

    public MutableLiveData<Boolean> getDownloading() {
        return downloading;
    }

    public MutableLiveData<Boolean> getCoverShown() {
        return coverShown;
    }

    public MutableLiveData<Integer> getResumeCount() {
        return resumeCount;
    }

    public void downloadResource(int resourceId) {
        FaceJokeRepository.getInstance().download(resourceId, downloadState);
    }
}
