package com.video.master.function.joke.base;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.player.ExoVideoPlayer;
import com.video.master.function.joke.result.FaceJokeVideoFragment;
import com.video.master.gpuimage.GpuImageController;

/**
 * Player side of the joke screen, owned by FaceJokeVideoFragment; getFaceHost returns the
 * enclosing FaceJokeHost.
 */
public interface JokeVideoHost extends LifecycleHost<FaceJokeVideoFragment> {
    ExoVideoPlayer getPlayer();

    GpuImageController getGpuView();

    void setListener(boolean voice, GpuImageController.GpuImageListener listener);

    void setVideoData(MediaClip clip);

    void playVideo();

    void pausePlayback();

    void postToPlayer(Runnable runnable);

    void releasePlayer();

    FaceJokeHost getFaceHost();
}
