/*
 * Plays a clip on the bound host without a loading gate: loadVideo waits for the player surface,
 * applies the filter chain, sets the clip and starts playback 200 ms later, while playIfReady
 * re-applies the filter and replays. Both calls do nothing until bindHost has run.
 */
package com.video.master.function.joke.result;

import com.video.master.application.ThreadUtils;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.joke.base.JokeVideoHost;

public class DefaultPlaybackStrategy implements PlaybackStrategy {
  private JokeVideoHost host;
  @Override public void bindHost(JokeVideoHost host) {
    this.host = host;
  }
  @Override
  public void playIfReady() {
    if (host == null) {
      return;
    }
    host.setListener(true, null);
    host.pausePlayback();
  }

  @Override
  public void loadVideo(MediaClip clip) {
    if (host == null) {
      return;
    }
    host.postToPlayer(()->{
      host.setListener(false, null);
      host.setVideoData(clip);

      ThreadUtils.runOnMainDelayed(()->{
        host.playVideo();
      },200);
    });
  }


}
