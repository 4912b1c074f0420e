/*
 * Plays scene clips behind a black loading view and ignores replays until the first load is ready.
 * loadVideo marks the face host as not playing, covers the host fragment's aspect layout, defers
 * the clip until the surface exists, and after 600 ms applies the filter chain. Its callback
 * schedules SceneReadyTask 200 ms later, which starts playback and sets ready.
 */
package com.video.master.function.joke.result;

import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.text.view.LoadingView;
import com.video.master.function.joke.base.JokeVideoHost;

public class ScenePlaybackStrategy implements PlaybackStrategy {
  JokeVideoHost host;
  /**
   * False until SceneReadyTask runs; no shown code resets it.
   */
  boolean ready;

  @Override public void bindHost(JokeVideoHost host) {
    this.host = host;
  }
  @Override
  public void playIfReady() {
    if (host == null) {
      return;
    }
    if (!ready) {
      return;
    }
    // Playback is paused before the filter is rebuilt, and pausePlayback then replays from the
    // start.
    if (host.getPlayer().isPlaying()) {
      host.getPlayer().pausePlayer();
    }

    host.setListener(true, null);
    host.pausePlayback();
  }

  @Override
  public void loadVideo(MediaClip clip) {
    if (host == null) {
      return;
    }
    host.getFaceHost().setVideoPlaying(false);
    // The loading view covers the host fragment's aspectLayout.
    LoadingView.getInstance(WowApplication.getApplication()).showWithColor(host.getHostOwner().aspectLayout, 0xff000000, null);
    host.postToPlayer(()->{
      host.setVideoData(clip);
    });

    ThreadUtils.runOnMainDelayed(()->{
      // 滤镜设置完成后再延迟开始播放
      host.setListener(false, () -> ThreadUtils.runOnMainDelayed(new SceneReadyTask(ScenePlaybackStrategy.this), 200));
      host.getGpuView().requestRender();
    }, 600);
  }
}
