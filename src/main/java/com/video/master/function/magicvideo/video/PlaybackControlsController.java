/*
 * Drives the preview's seek bar, time labels and play/pause button from MagicVideoStateViewModel
 * LiveData. The constructor binds views first, then the seek listener, then the observers. Clip
 * updates set the duration and seek range, progress updates move the bar, and play-state and
 * loading updates toggle the button. User drags and clicks go back to the video host's player
 * through the host.
 */
package com.video.master.function.magicvideo.video;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.video.master.R;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.trim.GlobalSeekBar;
import com.video.master.function.magicvideo.base.MagicFragmentHost;
import com.video.master.function.magicvideo.viewmodel.MagicVideoStateViewModel;
import com.video.master.utils.time.TimeFormat;

/**
 * 播放进度条控制器，进度条更新等。<br>
 * 功能介绍：
 * <p>
 * 1. 播放进度条<br>
 * 2. 总时长<br>
 * 3. 当前播放时长<br>
 * 4. 播放Icon<br>
 */

public class PlaybackControlsController implements View.OnClickListener {

    /**
     * 视频进度条容器
     */
    private View progressLayer;

    /**
     * 播放状态View
     */
    private View playPauseView;
    /**
     * 视频时长
     */
    private TextView totalTimeText;

    /**
     * 视频当前时长
     */
    private TextView currentTimeText;
    /**
     * 进度条
     */
    private GlobalSeekBar seekBar;
    /**
     * 播放flag
     */
    private boolean playing;
    private MagicVideoStateViewModel stateViewModel;
    /**
     * 视频预览界面
     */
    private MagicFragmentHost host;
    /**
     * When false, the play button can be hidden but never shown, and the progress layer is hidden.
     */
    private boolean controlsEnabled;

    public PlaybackControlsController(MagicFragmentHost host) {
        super();
        this.host = host;
        controlsEnabled = true;
        bindViews();
        bindSeekBar();
        observeViewModel();
    }

    /**
     * 更新时间，及进度条
     *
     * @param elapsed        当前播放位置
     * @param updateProgress true更新seekBar，false不更新
     */
    private void updateTime(int elapsed, boolean updateProgress) {
        // Progress and labels share the same unit, so the seek bar position is the same value that
        // is formatted for the label.
        String time = TimeFormat.formatElapsed(elapsed);
        currentTimeText.setText(time);
        if (updateProgress) {
            seekBar.setProgress(elapsed);
        }
    }

    private void bindSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(final SeekBar seekBar, final int progress,
                final boolean fromUser) {
                // Programmatic setProgress calls from updateTime are skipped, so playback progress
                // never turns into a seek.
                if (!fromUser) {
                    return;
                }
                updateTime(progress, false);
                // Each drag step updates the label and seeks live; the bar itself already shows
                // the new position.
                host.getVideoHost().getPlayer().seekToPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // Begins and ends a touch seek around the drag, with one final seek to the
                // position where the finger was released.
                host.getVideoHost().getPlayer().beginTouchSeek();
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // 拖动结束后更新进度并定位到最终位置
                int el = seekBar.getProgress();
                updateTime(el, true);
                host.getVideoHost().getPlayer().endTouchSeek();
                host.getVideoHost().getPlayer().seekToPosition(el);
            }
        });
    }

    private void observeViewModel() {
        stateViewModel = host.getStateViewModel();

        stateViewModel.getPlayStateLive().observe(host.getHost(),
                new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        // Only 1 counts as playing; the button is shown while paused and hidden
                        // while playing.
                        boolean play = (integer == 1);
                        setControlsVisible(!play);
                        playing = play;
                    }
                });

        stateViewModel.getClipLive().observe(host.getHost(),
                new Observer<MediaClip>() {
                    @Override
                    public void onChanged(MediaClip clip) {
                        // Each new clip from the fragment resets the total time and range.
                        onVideoLoaded(clip);
                    }
                });

        stateViewModel.getProgressLive().observe(host.getHost(),
                new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        updateTime(integer, true);
                    }
                });

        stateViewModel.getPlayingLive().observe(host.getHost(),
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean playing) {
                        // False is ignored; the button reappears only on the next play-state
                        // change.
                        if (playing) {
                            // 加载中隐藏播放按钮
                            setControlsVisible(false);
                        }
                    }
                });
    }

    private void bindViews() {
        progressLayer = host.getHost().findViewById(R.id.layer_video_progress);
        seekBar = host.getHost().findViewById(R.id.sb_video_seek_bar);
        playPauseView = host.getHost().findViewById(R.id.iv_video_play_or_pause);
        totalTimeText = host.getHost().findViewById(R.id.tv_video_total_time);
        currentTimeText = host.getHost().findViewById(R.id.tv_video_current_time);
        playPauseView.setOnClickListener(this);
        host.getHost().findViewById(R.id.fl_video_play_or_pause).setOnClickListener(this);
    }

    private void onVideoLoaded(final MediaClip clip) {
        // Duration is cast to int so it can serve as the seek bar maximum; both max and range run
        // from 0 to this value.
        int trimmedDuration = (int) clip.getTrim().getDuration();

        String format = TimeFormat.formatElapsed(trimmedDuration);
        totalTimeText.setText(format);
        seekBar.setMax(trimmedDuration);
        seekBar.setRange(0, trimmedDuration);
    }

    private void setControlsVisible(boolean visible) {
        // Hiding is always allowed, so disabling can never leave the button visible.
        if (!controlsEnabled && visible) {
            // 控件未启用时不显示播放按钮
            return;
        }
        playPauseView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setControlsEnabled(boolean enable) {
        this.controlsEnabled = enable;
        progressLayer.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        // Enabling or disabling always hides the button; the next play-state change decides
        // whether it shows again.
        setControlsVisible(false);
    }

    @Override public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.fl_video_play_or_pause || id == R.id.iv_video_play_or_pause) {
            // When not playing, reset calls restartPlayback on the fragment's wrapper.
            if (playing) {
                host.getVideoHost().pause();
            } else {
                host.getVideoHost().reset();
            }
        }
    }
}
