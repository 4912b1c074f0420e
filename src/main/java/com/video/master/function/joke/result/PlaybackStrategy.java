/*
 * Defines what the fragment asks of a playback strategy: bind a host, load a clip and replay on
 * face changes. The factory returns the scene strategy only when list data has scene data,
 * otherwise the default.
 */
package com.video.master.function.joke.result;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.joke.base.JokeVideoHost;
import com.video.master.function.joke.entity.FaceJokeListData;

public interface PlaybackStrategy {
  void bindHost(JokeVideoHost host);
  void playIfReady();
  void loadVideo(MediaClip clip);

  class PlaybackStrategyFactory {
    static PlaybackStrategy create(FaceJokeListData listData) {
      if (listData != null && listData.getSceneData() != null) {
        return new ScenePlaybackStrategy();
      }else {
        return new DefaultPlaybackStrategy();
      }
    }
  }
}
