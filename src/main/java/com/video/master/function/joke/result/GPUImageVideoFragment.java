/*
 * Base fragment that pairs an ExoVideoPlayer with a GPUImage renderer drawing into a GLSurfaceView
 * inside an AspectFrameLayout. onCreateView inflates the layout, builds the player and renderer,
 * then calls the initExtraViewsBase hook for subclasses. When the renderer reports its
 * SurfaceTexture, the player is given it, this fragment becomes the player listener, surfaceReady
 * is set and at most one deferred task runs. Start/stop and resume/pause prepare and release the
 * player, preparing only once the surface exists, and player callbacks are forwarded to
 * overridable hooks.
 */
package com.video.master.function.joke.result;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.av.play.AspectFrameLayout;
import com.video.master.function.edit.player.ExoVideoPlayer;
import com.video.master.function.edit.player.IMediaPlayerListener;
import com.video.master.function.edit.player.MediaPlayerException;
import com.video.master.function.edit.player.SurfaceTextureSource;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.GPUImageListener;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.GPUImageFactory;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.PassThroughFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.Rotation;

public class GPUImageVideoFragment extends Fragment implements IMediaPlayerListener, GPUImageListener {
  protected GLSurfaceView glSurfaceView;
  protected AppCompatActivity activity;
  protected AspectFrameLayout aspectLayout;
  protected View rootView;
  /**
   * The group currently on the renderer: applyFilter replaces it, setFilter appends to it.
   */
  protected FilterGroup filterGroup = new FilterGroup();
  protected ExoVideoPlayer player;
  protected GPUImage gpuImageView;
  /**
   * A pass-through filter added to the initial group by initPlayer.
   */
  protected ImageFilter baseFilter = new PassThroughFilter();

  // 当SurfaceView的surface创建完成的时候才会有值
  protected volatile boolean surfaceReady;

  /**
   * Holds at most one task; runWhenSurfaceReady overwrites it and onSurfaceCreated clears it
   * before running it.
   */
  private Runnable pendingSurfaceTask;

  @LayoutRes
  protected int getLayoutId() {
    return R.layout.fragment_gpu_video;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(getLayoutId(), container, false);
    aspectLayout = rootView.findViewById(R.id.fragment_video_player_root_view);
    glSurfaceView = rootView.findViewById(R.id.fragment_video_player_surface_view);

    // Cleared for each new view, so tasks posted before this view's surface exists are deferred
    // instead of run.
    surfaceReady = false;
    initPlayer();
    initExtraViewsBase((ViewGroup)rootView);
    return rootView;
  }

  protected boolean isAutoPlay() {
    return true;
  }

  protected void initExtraViewsBase(ViewGroup container) {
  }

  protected void initPlayer() {
    // Uses the activity stored in onAttach, which runs before onCreateView.
    player = new ExoVideoPlayer(activity);

    gpuImageView = new GPUImage(WowApplication.getApplication());
    gpuImageView.setRenderListener(this);

    gpuImageView.setOutputSize(0, 0);
    gpuImageView.setRotation(Rotation.NORMAL);
    gpuImageView.setGLSurfaceView(glSurfaceView);
    gpuImageView.setScaleType(GPUImageScaleType.NONE, false);

    // Appends the pass-through filter to the default group and sets that group on the renderer.
    setFilter(baseFilter);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = (AppCompatActivity) context;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Teardown errors are printed and swallowed so that destroying the fragment does not crash.
    try {
      player.resetToStart();
      GPUImageFactory.releaseAll();
    }catch (Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Released on every pause; onResume prepares again only when the surface already exists.
    player.releaseForLegacyApi();
  }

  @Override public void onResume() {
    super.onResume();
    // Before the surface exists the player has no output, so preparing waits until
    // onSurfaceCreated.
    if (surfaceReady) {
      player.prepareForLegacyApi();
    }
  }
  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override public void onStart() {
    super.onStart();
    // Same surface check as onResume, for the start/stop pair.
    if (surfaceReady) {
      player.prepareForModernApi();
    }
  }

  @Override public void onStop() {
    super.onStop();
    player.releaseForModernApi();
  }

  /**
   * Stores the group as current and sets it, through setFilterAndNotify only when a callback is
   * given.
   */
  public void applyFilter(FilterGroup filterGroup, GPUImage.FilterCallback callBack) {
    this.filterGroup = filterGroup;
    if (callBack == null) {
      gpuImageView.setFilter(filterGroup);
    } else {
      gpuImageView.setFilterAndNotify(filterGroup,callBack);
    }
  }

  /**
   * Adds to the current group instead of replacing it, so repeated calls make the group grow.
   */
  public void setFilter(ImageFilter filter) {
    this.filterGroup.addFilter(filter);
    gpuImageView.setFilter(filterGroup);
  }

  /**
   * Surface 已创建时立即执行，否则保存起来，等 Surface 创建后再执行（只保留最后一个）。
   */
  public void runWhenSurfaceReady(Runnable runnable) {
    if (surfaceReady) {
      runnable.run();
    } else {
      pendingSurfaceTask = runnable;
    }
  }

  /**
   * Sets the container's layout height in pixels, or a LayoutParams constant such as WRAP_CONTENT,
   * and asks for a new layout.
   */
  public void setAspectHeight(int heightInPix) {
    aspectLayout.getLayoutParams().height = heightInPix;
    aspectLayout.requestLayout();
  }

  /**
   * Moves the renderer to the player's global position and tells it whether playback is running.
   */
  public void updateVideoRenderer() {
    gpuImageView.syncPosition(player.getGlobalPosition(), player.isPlaying());
  }

  @Override
  public void onSurfaceCreated(SurfaceTexture surfaceTexture) {
    // The player gets its output and listener before surfaceReady is set, so tasks run from here
    // can use it.
    player.setConfig(new SurfaceTextureSource(surfaceTexture));
    player.setListener(this);
    player.setPlayWhenReady(isAutoPlay());
    this.surfaceReady = true;

    if (pendingSurfaceTask != null) {
      Runnable runnable = pendingSurfaceTask;
      // Cleared before running, so the task runs only once; anything it posts through
      // runWhenSurfaceReady runs at once because surfaceReady is already true.
      pendingSurfaceTask = null;
      runnable.run();
    }
  }

  public void onVideoSizeChanged(int width, int height) {
  }

  public void onPlayerProgress(int seekMaxPos, int startIdx, int currentWindowIndex, boolean inSeek, long currentWindowOffset, long playTimeMs) {
    // Keeps the renderer's progress in step with each player progress report.
    gpuImageView.updateProgress(currentWindowOffset, playTimeMs);
  }

  public void onBufferingUpdate(int percent, boolean buffering) {
  }

  public void onVideoPreparedBase() {
  }

  @Override
  public void onLoadingStatusChanged(IMediaPlayerListener.LoadingStatue statue) {
  }

  /**
   * The type argument is ignored; the background is always set to color 0.
   */
  public void clearSurfaceBackground(int type) {
    if (glSurfaceView != null) {
      glSurfaceView.setBackgroundColor(0);
    }
  }

  public void onPlaybackError(MediaPlayerException err) {
  }

  public void onPlaybackCompletedBase() {
    updateVideoRenderer();
  }

  public void onPlaybackEnded() {
  }

  /**
   * The time is unused; any seek only requests a redraw.
   */
  public void onSeekTo(long timeAtUs) {
    gpuImageView.requestRender();
  }

  // IMediaPlayerListener callbacks, handed to the hooks above.
  @Override
  public void onSeekComplete() {
    // Multiplies the player's current window position by 1000 to match the microsecond parameter:
    // 1500 becomes 1,500,000.
    onSeekTo(player.getCurrentWindowPosition() * 1000L);
  }

  @Override
  public void onVideoSizeChanged(int width, int height, int degree, boolean isVideo, long minTimeStamp, long maxTimeStamp) {
    onVideoSizeChanged(width, height);
  }

  @Override
  public void onFirstFrameRender(int position) {
    onVideoPreparedBase();
  }

  @Override
  public void onPlayNext(int index, boolean isPeriodTransition) {
  }

  @Override
  public void onPausePlayer() {
    // A player pause reaches subclasses as onPlaybackEnded.
    onPlaybackEnded();
  }

  @Override
  public void onResumePlayer() {
    onPlayingStarted();
  }

  @Override
  public void onPlayComplete() {
    // Completion reaches subclasses as onPlaybackCompletedBase, which redraws the renderer at the
    // final position.
    onPlaybackCompletedBase();
  }

  @Override
  public void onPlayError(MediaPlayerException e) {
    onPlaybackError(e);
  }

  @Override
  public void onProgressChanged(int progress) {
  }

  public void onPlayingStarted() {
    updateVideoRenderer();
  }

}
