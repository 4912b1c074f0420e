/*
 * Shows a face-joke clip through GPU filters and exports it. onCreate takes the list data and
 * three view models from the activity, cast to FaceJokeHost, and picks a PlaybackStrategy from
 * that list data; once the views are inflated, observers follow the resource repository, the
 * selected face, play and seek requests and cover visibility. A loaded resource becomes a one-clip
 * looping playlist and sets the aspect ratio, and the strategy then applies filters and starts
 * playback. Player callbacks write progress and play state back to the state model, and saveVideo
 * rebuilds the filter chain at 1080x1080 to compose an output file.
 */
package com.video.master.function.joke.result;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.cs.bd.utils.DrawUtils;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.av.picvideo.BaseVideoMaker;
import com.video.master.av.picvideo.VideoClipComposer;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.VideoInfo;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.event.FloatValueHolder;
import com.video.master.function.edit.event.ThemeListUpdateEvent;
import com.video.master.function.edit.event.ThemeTextInfo;
import com.video.master.function.joke.base.FaceJokeHost;
import com.video.master.function.joke.base.JokeVideoHost;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.SeekEvent;
import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.function.joke.model.FaceJokeRepository;
import com.video.master.function.joke.model.JokeFunctionViewModel;
import com.video.master.function.joke.model.JokeVideoControlViewModel;
import com.video.master.function.joke.model.JokeVideoStateViewModel;
import com.video.master.function.joke.model.UserFaceStore;
import com.video.master.function.joke.result.render.FaceJokeRenderBuilder;
import com.video.master.function.edit.player.ExoVideoPlayer;
import com.video.master.function.share.ShareStatistics;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.media2.VideoExportConfig;
import com.video.master.statistics.StatisticsTools;
import com.video.master.ui.FeatureSwitches;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.LogUtils2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FaceJokeVideoFragment extends GPUImageVideoFragment implements JokeVideoHost {

  /**
   * Created in onCreate, before initExtraViewsBase registers the observers that call it.
   */
  private PlaybackStrategy playbackStrategy;
  private ImageView coverView;
  private FaceJokeHost host;
  private JokeVideoStateViewModel stateViewModel;
  private JokeFunctionViewModel functionViewModel;
  private JokeVideoControlViewModel controlViewModel;

  /**
   * Null until the first resource arrives; setListener and buildFilterChain skip their work until
   * then, and saveVideo reads it directly, so saving needs a loaded resource.
   */
  private MediaClip videoSource;
  /**
   * Holds at most one clip: setVideoData clears it before adding.
   */
  private List<MediaClip> videoSources = new ArrayList<>();
  private FaceJokeResource resource;
  private FaceJokeListData listData;
  /**
   * Copied from listData in initExtraViewsBase; keys both the repository lookup and the state
   * model's video source, which JokeVideoControls reads with its own index.
   */
  private int resourceId;
  /**
   * Null means no face is selected; it is passed to the render builder and chooses "1" or "2" in
   * the statistics events.
   */
  private UserFaceInfo userFaceInfo;

  /**
   * One holder reused for every progress tick, so each posted event carries the same object with a
   * new value.
   */
  private FloatValueHolder progressSender = new FloatValueHolder(0);

  /**
   * Set when an export starts; reportSave subtracts it to get the elapsed milliseconds.
   */
  private long startTime;

  public FaceJokeVideoFragment getSelf() {
    return this;
  }

  @Override
  public FaceJokeVideoFragment getHostOwner() {
    return getSelf();
  }

  /**
   * Called by the strategies from inside postToPlayer, so the player already has its surface when
   * the playlist is replaced.
   */
  @Override
  public void setVideoData(MediaClip clip) {
    videoSources.clear();
    videoSources.add(clip);

    // The renderer gets the clip's video info before the player receives the playlist.
    gpuImageView.setVideoInfo(clip.getVideoInfo());

    player.setPlaylist(videoSources);
    player.setLooping(true);
    player.schedulePrepare(true);
    LogUtils2.debug("JokeConst", "播放器：视频源更新,"+clip.getVideoInfo());
  }

  @Override
  public void playVideo() {
    // 停止状态下先把画面设回0位置
    if (player.isStateStopped()) {
      gpuImageView.syncPosition(0L, false);
    }
    player.resumePlayback();
  }

  /**
   * Only pauses; the player keeps its playlist, so a later playVideo can resume it.
   */
  @Override
  public void releasePlayer() {
    if (player != null) {
      player.pausePlayer();
    }
  }

  /**
   * Runs the task at once if the surface exists, otherwise defers it; only the latest deferred
   * task survives.
   */
  @Override
  public void postToPlayer(Runnable runnable) {
    runWhenSurfaceReady(runnable);
  }

  /**
   * Both branches run the same three steps; the check only decides whether they must be posted to
   * the main thread first.
   */
  @Override public void pausePlayback() {
    // 从头重新播放并同步画面，需在主线程执行
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      player.replayFromStart();
      player.resumePlayback();
      updateVideoRenderer();
    } else {
      ThreadUtils.runOnMain(() -> {
        player.replayFromStart();
        player.resumePlayback();
        updateVideoRenderer();
      });
    }
  }

  @Override
  public ExoVideoPlayer getPlayer() {
    return player;
  }

  @Override
  public GPUImage getGpuView() {
    return gpuImageView;
  }

  @Override public FaceJokeHost getFaceHost() {
    return host;
  }

  /**
   * Builds a preview chain sized to the screen width and applies it, with the callback if one is
   * given. Nothing happens until both a resource and a clip are loaded, and the statistics event
   * fires only when reportStatistics is true and a face is selected.
   */
  @Override
  public void setListener(boolean reportStatistics, GPUImage.FilterCallback callback) {
    if (resource != null && videoSource != null) {
      applyFilter(buildFilterChain(getPreviewWidth(), getPreviewHeight(videoSource), true, false), callback);
      if (userFaceInfo != null && reportStatistics) {
        StatisticsTools.uploadEventField("a000_funny_face_addsub", FaceJokeHelper.faceAdded ? "1" : "2");
      }
    }
  }

  /**
   * Height over width times screen width, divided in float before the int cast truncates: a
   * 720x1280 clip on a 1080-pixel-wide screen gives 1280 / 720 * 1080 = 1920. A zero width makes
   * the quotient infinite, which the cast clamps to Integer.MAX_VALUE.
   */
  public int getPreviewHeight(MediaClip clip) {
    return (int) ((float) clip.getVideoInfo().getHeight() / clip.getVideoInfo().getWidth() * DrawUtils.sWidthPixels);
  }

  public int getPreviewWidth() {
    return DrawUtils.sWidthPixels;
  }

  /**
   * Each observer is bound to this fragment's lifecycle, so values reach it only while the
   * fragment is started.
   */
  private void setupObservers() {
    observePlayerState();
    observeUserFace();
    observeCoverVisibility();
    observeResource();
  }

  private void observeUserFace() {
    UserFaceStore.getInstance().getSelectedFace().observe(this, new Observer<UserFaceInfo>() {
      @Override
      public void onChanged(@Nullable UserFaceInfo faceInfo) {
        userFaceInfo = faceInfo;
        // Each face change asks the strategy to re-apply the filter and replay; the scene strategy
        // ignores this until its first load is ready.
        playbackStrategy.playIfReady();
      }
    });
  }

  private void observePlayerState() {
    controlViewModel.getPlayRequest().observe(this, new Observer<Boolean>() {
      @Override public void onChanged(@Nullable Boolean play) {
        // The value is unboxed; the play/pause control sends !playing, which is never null.
        if (play) {
          playVideo();
        } else {
          releasePlayer();
        }
      }
    });
    controlViewModel.getSeekRequest().observe(this, new Observer<SeekEvent>() {
      @Override public void onChanged(SeekEvent command) {
        final int seekTime = command.getPosition();
        // A scroll seeks and redraws at once; touch down opens a touch seek, and touch up closes
        // it and then seeks to the final position, so the frame matches where the thumb was
        // released. Other types are ignored.
        switch (command.getType()) {
          case SeekEvent.TYPE_SCROLL:
            player.seekToPosition(seekTime);
            updateVideoRenderer();
            break;
          case SeekEvent.TYPE_TOUCH_DOWN:
            player.beginTouchSeek();
            break;
          case SeekEvent.TYPE_TOUCH_UP:
            player.endTouchSeek();
            player.seekToPosition(seekTime);
            updateVideoRenderer();
            break;
        }
      }
    });
  }

  private void observeCoverVisibility() {
    functionViewModel.getCoverShown().observe(this, new Observer<Boolean>() {
      @Override public void onChanged(Boolean coverShown) {
        // Fetched again from the host when onCreate left it null.
        if (listData == null) {
          listData = host.getListData();
        }
        if (coverShown) {
          // A positive local drawable id wins; otherwise the remote cover image URL is loaded.
          int foreground = FaceJokeHelper.getCoverResId(listData.getResourceId());
          if (foreground > 0) {
            Glide.with(activity)
                .load(foreground)
                .into(coverView);
          } else {
            Glide.with(activity)
                .load(listData.getCoverImageUrl())
                .into(coverView);
          }
          // Shrinks the video container to one pixel while the cover is shown; WRAP_CONTENT gives
          // it its natural height back.
          setAspectHeight(1);
          coverView.setVisibility(View.VISIBLE);
        } else {
          setAspectHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
          coverView.setVisibility(View.GONE);
        }
      }
    });
  }

  private void observeResource() {
    FaceJokeRepository.getInstance()
        .getResource(resourceId)
        .observe(this, new Observer<FaceJokeResource>() {
          @Override public void onChanged(@Nullable FaceJokeResource resource) {
            if (resource == null) {
              return;
            }
            loadResource(resource);
          }
        });
  }

  /**
   * Stores the resource, builds the clip, publishes it so the controls can show its duration, sets
   * the aspect ratio and only then lets the strategy load it. A 720x1280 clip gives an aspect of
   * 720 / 1280 = 0.5625.
   */
  private void loadResource(FaceJokeResource resource) {
    this.resource = resource;
    videoSource = new MediaClip(resource.getVideoPath());
    // The playback controls show this clip's length.
    stateViewModel.getVideoSource(resourceId).setValue(videoSource);

    final float aspect = (float)videoSource.getVideoInfo().getWidth() / videoSource.getVideoInfo()
        .getHeight();
    aspectLayout.setAspectRatio(aspect);

    playbackStrategy.loadVideo(videoSource);
  }

  /**
   * A savetype of 1 saves to a local file and also publishes it to the gallery; any other value
   * skips the gallery step.
   */
  public void saveVideo(int savetype) { // 1 表示保存到本地
    if (player.isPlaying()) {
      player.pausePlayer();
    }
    EditStatistics.reportSave("3", "3");

    final boolean saveToFile = savetype == 1;

    VideoExportConfig config = new VideoExportConfig();
    File videoSrcFile = new File(videoSource.getVideoInfo().getPath());
    File dstFile = StoragePaths.createOutputFile(activity, 2);

    // Export uses a 1080x1080 non-preview chain; the extra overlay is added only when saving to a
    // file and the subscription switch is on.
    FilterGroup filterGroup = buildFilterChain(1080, 1080, false, saveToFile);

    // Taken just before composing, so the reported time covers the composition and, for local
    // saves, the gallery publish.
    startTime = System.currentTimeMillis();
    VideoClipComposer.compose(
        videoSource,
        config,
        videoSrcFile,
        dstFile,
        filterGroup,
        1080,
        1080,
        videoSource.getVideoInfo().getTrimEnd(),
        GPUImageScaleType.FULL,
        0,
        0,
        0,
        1,
        new BaseVideoMaker.ClipExportListener() {
          @Override public void onComplete(File resultFile) {
            // The gallery publish runs on the io scheduler, then reporting and onVideoSaved run on
            // the main thread once the single-item stream completes.
            if (savetype == 1) {
              Observable.just(resultFile)
                  .subscribeOn(AndroidSchedulers.mainThread())
                  .observeOn(Schedulers.io())
                  .doOnNext(file -> FileUtils2.publishToGallery(file.getAbsolutePath(), file.getName()))
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnComplete(() -> {
                    reportSave();
                    onVideoSaved(resultFile, savetype);
                  })
                  .subscribe(file -> {
                  }, throwable -> {
                    // A failed publish ends like a failed export: the running flag is cleared and
                    // a ThemeListUpdateEvent is posted, with no save report.
                    BaseVideoMaker.isRunning = false;
                    EventBusHelper.postEvent(new ThemeListUpdateEvent());
                  });
            } else {
              reportSave();
              onVideoSaved(resultFile, savetype);
            }
          }

          @Override public void onProgress(float progress, long seconds) {
            // Each tick overwrites the shared holder and posts it through the event bus.
            progressSender.setValue(progress);
            EventBusHelper.postEvent(progressSender);
          }

          @Override public void onError() {
            BaseVideoMaker.isRunning = false;
            EventBusHelper.postEvent(new ThemeListUpdateEvent());
          }
        },
        format -> {
        });

    // The event name follows saveToFile, and the face field is "1" when a face is selected,
    // otherwise "2".
    boolean isUseFaceSource = userFaceInfo != null;
    StatisticsTools.uploadEventFields4(
        saveToFile ? "c000_funny_save" : "c000_funny_edit",
        FaceJokeHelper.getFunnyTitle(resourceId),
        "1",
        isUseFaceSource ? "1" : "2", "");
  }
  /**
   * Layers an empty filter, the face filter chain and, when one exists, the scene sequence into
   * one group. When hasSignature is true and the subscription switch is on, that group is wrapped
   * in an outer group with a blank overlay on top.
   */
  private FilterGroup buildFilterChain(int width, int height, boolean preview, boolean hasSignature) {
    if (resource == null || videoSource == null) {
      // With no resource or clip yet, the chain already on the renderer is returned unchanged.
      return filterGroup;
    }
    FaceJokeRenderBuilder renderBuilder = new FaceJokeRenderBuilder(width, height, (VideoInfo) videoSource.getVideoInfo(), preview, resource, userFaceInfo);
    FilterGroup group = new FilterGroup();
    group.addFilter(renderBuilder.createEmptyFilter());
    group.addFilter(renderBuilder.buildFaceFilterChain());

    ImageFilter sceneFilter = renderBuilder.buildSceneSequence();
    if (sceneFilter != null) {
      group.addFilter(sceneFilter);
    }

    if (hasSignature && FeatureSwitches.isSubscribeEnabled) {
      FilterGroup top = new FilterGroup ();
      top.addFilter(group);
      top.addFilter(renderBuilder.createBlankOverlay());
      return top;
    } else {
      return group;
    }
  }

  /**
   * Reports how long the save took, as now minus startTime.
   */
  private void reportSave() {
    final long hasUseTime = System.currentTimeMillis() - startTime;
    ShareStatistics.reportSaveSuccessDetail(hasUseTime, "3", "3");
  }

  /**
   * Does nothing once the fragment has no activity. On the UI thread it clears the running flag,
   * posts a ThemeTextInfo whose index is the save type and whose text is the output path, and sets
   * pendingExport.
   */
  private void onVideoSaved(File file, int saveType) {
    if (activity == null) {
      return;
    }
    activity.runOnUiThread(() -> {
      BaseVideoMaker.isRunning = false;
      ThemeTextInfo info = new ThemeTextInfo();
      info.index = saveType;
      info.text = file.getAbsolutePath();
      EventBusHelper.postEvent(info);
      pendingExport = true;
    });
  }

  @Override public void onSurfaceCreated(SurfaceTexture surfaceTexture) {
    super.onSurfaceCreated(surfaceTexture);
    LogUtils2.debug("JokeConst", "Surface被创建");
  }

  /**
   * The activity must implement FaceJokeHost, or this cast throws a ClassCastException; the base
   * class stores the same context as activity.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    host = (FaceJokeHost)context;
  }

  /**
   * Needs the host set in onAttach; the view models and strategy it stores here are used by the
   * observers registered later in onCreateView.
   */
  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    listData = host.getListData();
    stateViewModel = host.getVideoStateModel();
    functionViewModel = host.getFunctionModel();
    controlViewModel = host.getVideoControlModel();

    // A strategy needs its host before any load or replay, so bindHost follows creation at once.
    playbackStrategy = PlaybackStrategy.PlaybackStrategyFactory.create(listData);
    playbackStrategy.bindHost(this);
  }

  /**
   * Set after an export so the next onResume puts the current filter group back on the renderer.
   */
  private boolean pendingExport;

  @Override public void onResume() {
    super.onResume();
    if (pendingExport) {
      pendingExport = false;
      gpuImageView.setFilter(filterGroup);
    }
  }

  @Override
  protected void initExtraViewsBase(ViewGroup container) {
    // Runs from the base onCreateView after initPlayer, so the player and renderer already exist
    // when observers start loading.
    View.inflate(container.getContext(),R.layout.fragment_face_joke_video_extra, container);
    coverView = container.findViewById(R.id.iv_joke_cover);

    // 初始化资源
    if(listData != null) {
      resourceId = listData.getResourceId();
      setupObservers();
    }else {
      // Without list data there is nothing to show, so no observers are registered and the
      // activity is closed.
      ToastUtils2.show(activity, "Please Retry.");
      activity.finish();
    }
  }

  /**
   * The player does not start on prepare; the strategies start playback once the filter is set.
   */
  @Override
  protected boolean isAutoPlay() {
    return false;
  }

  @Override
  public void onVideoPreparedBase() {
    super.onVideoPreparedBase();
    updateVideoRenderer();
    // On the first rendered frame the renderer is synced to the player's position and current
    // progress.
    gpuImageView.updateProgress(player.getCurrentWindowStartOffset(), player.getCurrentWindowPosition());
  }

  @Override
  public void onProgressChanged(int progress) {
    super.onProgressChanged(progress);
    // Publishes the progress to the state model, which JokeVideoControls shows as elapsed time and
    // seek position.
    stateViewModel.getProgress().setValue(progress);
  }

  @Override
  public void onPlayingStarted() {
    super.onPlayingStarted();
    // State 1 means playing; the controls hide the play button only for this value.
    stateViewModel.getPlayState().setValue(1);
  }

  @Override public void onPlaybackEnded() {
    super.onPlaybackEnded();
    // State 2 follows a pause callback from the player.
    stateViewModel.getPlayState().setValue(2);
  }

  @Override public void onPlaybackCompletedBase() {
    super.onPlaybackCompletedBase();
    // State 0 follows playback completion.
    stateViewModel.getPlayState().setValue(0);
  }

}
