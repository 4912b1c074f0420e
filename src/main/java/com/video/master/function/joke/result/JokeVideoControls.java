/*
 * Binds the activity's play/pause views, time labels and GlobalSeekBar to the activity-scoped
 * control and state view models. User taps and drags go out as play requests and SeekEvents on the
 * control model, while play state, progress and the loaded clip come back from the state model to
 * update the views. The constructor looks the views up from the activity, so the activity's layout
 * must already be set, and the seek bar is found before its listener is bound.
 */
package com.video.master.function.joke.result;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.video.master.R;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.trim.GlobalSeekBar;
import com.video.master.function.joke.entity.SeekEvent;
import com.video.master.function.joke.model.JokeVideoControlViewModel;
import com.video.master.function.joke.model.JokeVideoStateViewModel;
import com.video.master.utils.LogUtils2;
import com.video.master.utils.TimeUtils2;

public class JokeVideoControls implements View.OnClickListener {
  /**
   * Mirrors the last play state from the state model; a tap requests its negation.
   */
  private boolean playing;
  /**
   * Picks which video source LiveData to follow, so it must match the index the fragment publishes
   * under.
   */
  private int resourceIndex;
  private View playPauseButton;
  private TextView totalTimeText;
  private TextView currentTimeText;
  private GlobalSeekBar seekBar;
  private AppCompatActivity activity;
  private JokeVideoStateViewModel stateModel;
  private JokeVideoControlViewModel controlModel;

  public JokeVideoControls(FaceJokeResultActivity faceJokeResultActivity, int resourceIndex) {
    this.resourceIndex = resourceIndex;
    this.activity = faceJokeResultActivity;
    findViews();
    bindSeekBar();
    observeViewModels();
  }

  private void updatePlayingUi(boolean isPlaying) {
    // The play button is hidden while playing and shown for any other state.
    playPauseButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    playing = isPlaying;
  }

  /**
   * The label always changes; the seek bar moves only when asked, so a user drag is not
   * overwritten while the thumb is moving.
   */
  private void updateTime(int timeSec, boolean seekBarNeedChange) {
    currentTimeText.setText(TimeUtils2.formatElapsed(timeSec));
    if (seekBarNeedChange) {
      seekBar.setProgress(timeSec);
    }
  }

  private void bindSeekBar() {
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, such as setProgress from updateTime, are ignored so they do not
        // send seek requests back.
        if (!fromUser) {
          return;
        }

        updateTime(progress, false);

        SeekEvent send = SeekEvent.scroll(progress);
        controlModel.getSeekRequest().setValue(send);
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {
        // Touch down and touch up bracket a drag, so the fragment can begin and end a touch seek
        // around the scroll events.
        SeekEvent send = SeekEvent.touchDown(seekBar.getProgress());
        controlModel.getSeekRequest().setValue(send);
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        int seekTo = seekBar.getProgress();
        SeekEvent send = SeekEvent.touchUp(seekTo);
        controlModel.getSeekRequest().setValue(send);
        // After the seek is sent, the label and bar are set to the final position.
        updateTime(seekTo, true);
      }
    });
  }

  private void observeViewModels() {
    FragmentActivity faceJokeResultActivity = activity;
    // Both models come from the activity's provider, so every caller using this activity gets the
    // same instances.
    controlModel = ViewModelProviders.of(faceJokeResultActivity).get(JokeVideoControlViewModel.class);

    stateModel = ViewModelProviders.of(faceJokeResultActivity).get(JokeVideoStateViewModel.class);
    stateModel.getPlayState().observe(faceJokeResultActivity, new Observer<Integer>() {
      @Override public void onChanged(Integer playState) {
        // Only state 1 counts as playing; 0 and 2 show the play button.
        updatePlayingUi(playState.intValue() == 1);
      }
    });
    stateModel.getVideoSource(resourceIndex).observe(faceJokeResultActivity, new Observer<MediaClip>() {
      @Override public void onChanged(MediaClip clip) {
        if (clip == null) {
          return;
        }
        // Null values are skipped, so the duration shows only once a clip is published.
        onVideoLoaded(clip);
      }
    });
    stateModel.getProgress().observe(faceJokeResultActivity, new Observer<Integer>() {
      @Override public void onChanged(Integer progress) {
        updateTime(progress, true);
      }
    });
  }

  private void findViews() {
    playPauseButton = activity.findViewById(R.id.iv_video_play_or_pause);
    currentTimeText = activity.findViewById(R.id.tv_video_current_time);
    totalTimeText = activity.findViewById(R.id.tv_video_total_time);
    seekBar = activity.findViewById(R.id.sb_video_seek_bar);

    playPauseButton.setOnClickListener(this);
    activity.findViewById(R.id.fl_video_play_or_pause).setOnClickListener(this);
  }

  private void onVideoLoaded(MediaClip clip) {
    // The duration is cast to int and used both as the seek bar's maximum and as the upper end of
    // its range.
    final int duration = (int)clip.getVideoInfo().getDuration();
    String time = TimeUtils2.formatElapsed(duration);
    totalTimeText.setText(time);
    seekBar.setMax(duration);
    seekBar.setRange(0, duration);
    LogUtils2.debug("JokeConst", "播放器控制条：视频源更新，时长:"+duration);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_video_play_or_pause:
      case R.id.fl_video_play_or_pause:
        // Both the icon and its surrounding frame toggle playback the same way.
        controlModel.getPlayRequest().setValue(!playing);
        break;
    }
  }
}
