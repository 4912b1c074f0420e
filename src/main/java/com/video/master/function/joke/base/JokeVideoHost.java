/*
 * Describes the video side of the joke result screen: the ExoVideoPlayer and GPUImage view,
 * loading a MediaClip, play, pause, posting work to the player, release, and a link back to the
 * FaceJokeHost.
 */
package com.video.master.function.joke.base;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.player.ExoVideoPlayer;
import com.video.master.function.joke.result.FaceJokeVideoFragment;
import com.video.master.gpuimage.GPUImage;

public interface JokeVideoHost extends LifecycleHost<FaceJokeVideoFragment> {
    ExoVideoPlayer getPlayer();

    GPUImage getGpuView();

    void setListener(boolean voice, GPUImage.FilterCallback listener);

    void setVideoData(MediaClip clip);

    void playVideo();

    void pausePlayback();

    void postToPlayer(Runnable runnable);

    void releasePlayer();

    FaceJokeHost getFaceHost();
}
