/*
 * Plays a GL preview of the selected magic video theme and publishes its playback state through
 * MagicVideoStateViewModel. onGlobalLayout records the root view size once; theme changes with
 * ready files are held by runWhenLayoutReady until then, after which applyVideoData sets the clip,
 * applies the filter after a delay and publishes the clip. Wrapper callbacks update the loading,
 * play-state and progress LiveData that PlaybackControlsController observes. createProgressTracker
 * is shared with the exporter, which builds its own plan from the same current theme data.
 */
package com.video.master.function.magicvideo.video;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.video.master.R;
import com.video.master.av.play.AspectFrameLayout;
import com.video.master.function.base.GpuVideoWrapper;
import com.video.master.function.base.VideoWrapperCallback;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.player.ExoVideoPlayer;
import com.video.master.function.magicvideo.manager.MagicVideoListCache;
import com.video.master.function.magicvideo.base.BaseMagicFragment;
import com.video.master.function.magicvideo.base.MagicVideoHost;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.video.plan.MagicVideoConfig;
import com.video.master.function.magicvideo.video.plan.MagicVideoPlan;
import com.video.master.function.magicvideo.viewmodel.MagicVideoStateViewModel;
import com.video.master.function.magicvideo.viewmodel.MagicVideoThemeViewModel;
import com.video.master.utils.log.DebugLog;

/**
 * 魔法视频预览页面。
 * <p>布局尺寸确定后加载选中的魔法数据：设置视频源，延时后应用滤镜，并同步播放状态。</p>
 * <p>进入时的魔法数据尚不可用时先切换到默认数据，滤镜就绪后再执行{@link #pendingFilterAction}切换回去。</p>
 */
public class MagicVideoFragment extends BaseMagicFragment implements MagicVideoHost,
    VideoWrapperCallback, ViewTreeObserver.OnGlobalLayoutListener {
  /**
   * Built in initGpuVideo and released in onDestroy; applyVideoData, pause, reset and getPlayer
   * all go through it.
   */
  private GpuVideoWrapper gpuWrapper;
  /**
   * 为 true 时正在加载魔法数据
   */
  private boolean playing;
  /**
   * The last applied theme; createProgressTracker builds plans from it and onSaveInstanceState
   * stores its id.
   */
  private MagicVideoListData magicListData;

  /**
   * 视图宽度、高度，等View layout后获取到的，供render视频时使用
   */
  private int viewWidth, viewHeight;
  /**
   * 待执行layout回调的任务，等View layout后执行该Callback
   */
  private Runnable pendingLayoutAction;

  /**
   * 滤镜就绪后执行的任务
   */
  private Runnable pendingFilterAction;

  /**
   * 等待滤镜下载回调
   */
  private boolean waitingForFilter;
  private MagicVideoStateViewModel stateViewModel;
  private MagicVideoThemeViewModel themeViewModel;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_magic_video;
  }

  @Override public void initViews(@Nullable final Bundle savedInstanceState) {
    // 播放模块
    getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    initGpuVideo();

    // 视图模型
    setupViewModels();

    // 响应启动参数
    handleLaunchArgs(savedInstanceState);
  }

  /**
   * 观察主题数据的变化，数据可用时加载视频
   */
  private void setupViewModels() {
    themeViewModel = getContract().getThemeViewModel();
    stateViewModel = getContract().getStateViewModel();

    themeViewModel.getThemeLiveData().observe(this, new Observer<MagicVideoListData>() {
      @Override
      public void onChanged(final MagicVideoListData data) {
        if (data == null) {
          return;
        }
        // Themes whose files are not ready are ignored here; handleLaunchArgs covers that case by
        // switching to theme 0 first.
        if (data.getFilePathData().isFileReady()) {
          runWhenLayoutReady(new Runnable() {
            @Override
            public void run() {
              applyVideoData(data);
            }
          });
        }
      }
    });
  }

  /**
   * 在视频布局组装好之后执行操作
   */
  private void runWhenLayoutReady(Runnable runnable) {
    if (runnable == null) {
      return;
    }
    // A positive width means layout has already happened. Before that only one action is held, so
    // a second theme change arriving before layout replaces the first and only the latest theme is
    // applied.
    if (viewWidth > 0) {
      // 已获取layout尺寸，投递到视图执行
      getRootView().post(runnable);
    } else {
      // 尺寸获取之前先保存，等onGlobalLayout后执行
      pendingLayoutAction = runnable;
    }
  }

  public MagicVideoFragment getFragment() {
    return this;
  }

  /**
   * 将预览视频创建方案返回，并可设置参数
   *
   * @param builder 为 null 时按当前数据和视图尺寸新建配置，否则只补全未设置的项
   */
  @Override public MagicVideoPlan createProgressTracker(@Nullable final MagicVideoConfig.Builder builder) {
    // When the exporter passes a builder with 1080 x 1080 and no magic data, the size is kept and
    // only the magic data and human body are filled in; a null builder produces a paused,
    // watermark-free plan at the view size.
    MagicVideoConfig.Builder config = builder;
    if (config == null) {
      config = MagicVideoConfig.builder();
      config.setMagicData(magicListData);
      config.setWidth(viewWidth);
      config.setHeight(viewHeight);
      config.setAutoStart(false);
      config.setWatermark(false);
      config.setHumanBody(getContract().getHumanBodyData());
    } else {
      MagicVideoConfig info = config.build();
      if (info.getMagicData() == null) {
        config.setMagicData(magicListData);
      }
      if (info.getHumanBody() == null) {
        config.setHumanBody(getContract().getHumanBodyData());
      }
      if (info.getWidth() <= 0) {
        config.setWidth(viewWidth);
      }
      if (info.getHeight() <= 0) {
        config.setHeight(viewHeight);
      }
    }
    return new MagicVideoPlan(config.build());
  }

  /**
   * No data gives 0. A non-zero magic id gives 500 ms. Id 0 gives 0 while a launch switch is
   * waiting, so the default theme's filter goes on at once, and 500 ms otherwise.
   */
  private int getDelayMillis() {
    if (magicListData == null) {
      return 0;
    }
    if (magicListData.getMagicId() != 0) {
      return 500;
    }
    if (waitingForFilter) {
      // 等待滤镜下载回调
      return 0;
    } else {
      return 500;
    }
  }

  /**
   * 设置视频源，延时后应用滤镜，并通知视频源已更新
   *
   * @param data 视频魔法列表封装数据
   */
  private void applyVideoData(MagicVideoListData data) {
    magicListData = data;
    // Enters the loading state first, pausing the player if needed, so the clip is swapped while
    // nothing is playing.
    setPlayingState(true, true);
    MagicVideoPlan plan = createProgressTracker(null);

    // 设置视频源
    MediaClip clip = plan.getClip();
    gpuWrapper.setClip(clip);
    // The filter is set only after the delay, and then only through whenFilterReady.
    runDelayed(new Runnable() {
      @Override
      public void run() {
        plan.whenFilterReady(filter -> gpuWrapper.setFilter(filter));
      }
    }, getDelayMillis());
    // 通知其他模块视频源已更新
    stateViewModel.getClipLive().setValue(clip);
    DebugLog.debug("MagicVideoConst", "视频源更新:" + clip.getTrim());
  }

  /**
   * 处理启动参数：有保存状态时取保存的魔法id，否则取当前位置
   *
   * @param bundle 保存的状态，可为 null
   */
  private void handleLaunchArgs(@Nullable Bundle bundle) {
    int id;
    if (bundle != null) {
      // getInt returns 0 when the key is missing.
      id = bundle.getInt("key_magic_id");
    } else {
      id = getContract().getCurrentPosition();
    }

    // An unknown id leaves the theme unchanged.
    MagicVideoListData data = MagicVideoListCache.getInstance().findById(id);
    if (data == null) {
      return;
    }
    // 数据不可用时先切到默认数据，滤镜就绪后再切换回来
    if (data.getFilePathData().isFileReady()) {
      themeViewModel.switchTheme(id);
    } else {
      final int finalId = id;
      // Runs from onReady once the default theme has loaded: it switches to the requested id,
      // selects it in the page index and ends the wait, so later delays return to 500 ms.
      pendingFilterAction = new Runnable() {
        @Override
        public void run() {
          themeViewModel.switchTheme(finalId);
          getContract().getPageIndex().selectMagicId(finalId);
          waitingForFilter = false;
        }
      };
      waitingForFilter = true;
      themeViewModel.switchTheme(0);
    }
    DebugLog.debug("MagicVideoConst", "点击进入Id:" + id);
  }

  private void initGpuVideo() {
    GLSurfaceView surface = (GLSurfaceView) findViewById(R.id.glSurfaceView);
    AspectFrameLayout aspectLayout = (AspectFrameLayout) findViewById(R.id.aspectFrameLayout);
    final GpuVideoWrapper.Builder builder = GpuVideoWrapper.newBuilder();
    // Playback does not start by itself; looping restarts the clip at its end.
    builder.setAutoPlay(false);
    // The wrapper's pause and resume go to onPlaybackPaused/onPlaybackStarted: the fragment's own
    // onPause/onResume are its lifecycle callbacks.
    builder.setCallback(new VideoWrapperCallback() {
      @Override public void onReady() {
        MagicVideoFragment.this.onReady();
      }

      @Override public void onProgress(int percent) {
        MagicVideoFragment.this.onProgress(percent);
      }

      @Override public void onPause() {
        onPlaybackPaused();
      }

      @Override public void onResume() {
        onPlaybackStarted();
      }

      @Override public void onSeekStart() {
        MagicVideoFragment.this.onSeekStart();
      }

      @Override public void onClipChanged(MediaClip item) {
        MagicVideoFragment.this.onClipChanged(item);
      }
    });
    builder.setLifecycleOwner(this);
    builder.setLooping(true);
    builder.setSurfaceView(surface);
    builder.setAspectLayout(aspectLayout);
    gpuWrapper = builder.build();
    gpuWrapper.initPlayer();
  }

  /**
   * 暂停正在预览的视频
   */
  public void pausePreview() {
    gpuWrapper.syncProgress();
  }

  @Override public void onSeekStart() {

  }

  @Override public void onReady() {
    // After 300 ms the loading state ends. The pending action is cleared before it runs, so the
    // onReady that follows its own theme switch does not run it again.
    runDelayed(new Runnable() {

      @Override
      public void run() {
        setPlayingState(false, true);

        // 滤镜就绪后执行等待中的任务
        Runnable action = pendingFilterAction;
        if (action != null) {
          pendingFilterAction = null;
          action.run();
        }
        DebugLog.debug("MagicVideoConst", "GpuImageFilter更新完成，开始播放视频");
      }
    }, 300);
  }

  @Override public ExoVideoPlayer getPlayer() {
    return gpuWrapper.getMediaPlayer();
  }

  @Override
  public void pause() {
    gpuWrapper.pausePlayback();
  }

  @Override
  public void reset() {
    gpuWrapper.restartPlayback();
  }

  @Override public boolean isPrepared() {
    return playing;
  }

  public void onPlaybackPaused() {
    // 0 is paused and 1 is playing; the controls controller shows the play button only when the
    // value is not 1.
    stateViewModel.getPlayStateLive().setValue(0);
  }

  public void onPlaybackStarted() {
    stateViewModel.getPlayStateLive().setValue(1);
  }

  /**
   * @param playing 是否进入加载状态
   * @param pause   退出加载状态时是否暂停预览
   */
  private void setPlayingState(boolean playing, boolean pause) {
    // Loading pauses any playback, shows the spinner and hides the guide. Leaving it optionally
    // calls pausePreview, hides the spinner and shows the guide again.
    if (playing) {
      this.playing = true;
      if (gpuWrapper.getMediaPlayer().isPlaying()) {
        pause();
      }
      gpuWrapper.showLoading(true);
      getContract().setGuideVisible(false);
    } else {
      if (pause) {
        pausePreview();
      }
      gpuWrapper.showLoading(false);
      getContract().setGuideVisible(true);
      this.playing = false;
    }
    // Published on both transitions; the controls controller hides the play button when it
    // receives true.
    stateViewModel.getPlayingLive().setValue(playing);
  }

  @Override
  public void onClipChanged(final MediaClip clip) {

  }

  @Override
  public void onProgress(final int position) {
    stateViewModel.getProgressLive().setValue(position);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (gpuWrapper != null) {
      gpuWrapper.onVideoReleased();
    }
  }

  @Override public void onGlobalLayout() {
    // The listener is removed after the first callback, so later size changes do not update
    // viewWidth or viewHeight. Any action deferred before layout runs now; a null action is
    // ignored by runWhenLayoutReady.
    if (getRootView().getViewTreeObserver().isAlive()) {
      getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
    viewWidth = getRootView().getWidth();
    viewHeight = getRootView().getHeight();

    runWhenLayoutReady(pendingLayoutAction);
  }

  @Override public void onSaveInstanceState(@NonNull final Bundle outState) {
    super.onSaveInstanceState(outState);
    // With no data, 0 is stored, so a restore looks up id 0.
    outState.putInt("key_magic_id", magicListData == null ? 0 : magicListData.getMagicId());
  }

  // Fragment.getHost() is final, so the fragment is handed out under this name.
  public MagicVideoFragment getHostFragment() {
    return getFragment();
  }
}
