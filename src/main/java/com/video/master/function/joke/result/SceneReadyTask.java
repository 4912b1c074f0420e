/*
 * Finishes a scene load: starts playback, marks the face host as playing, hides the loading view
 * and sets ready, so later face changes replay.
 */
package com.video.master.function.joke.result;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.text.view.LoadingView;

class SceneReadyTask implements Runnable {
  final ScenePlaybackStrategy owner;

  SceneReadyTask(ScenePlaybackStrategy owner) {
    this.owner = owner;
  }

  @Override public void run() {
    owner.host.playVideo();
    owner.host.getFaceHost().setVideoPlaying(true);
    LoadingView.getInstance(WowApplication.getApplication()).reset();
    owner.ready  = true;
  }
}
