package com.video.master.function.edit.fragment;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.library.gppay.bean.PurchaseState;
import com.video.adsdk.util.AdKit;
import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.base.adapter.animation.ExplosionField;
import com.video.master.config.TextHolder;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditRewardStatistics;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.adjust.AdjustFilterManager;
import com.video.master.function.edit.artfilter.ArtFilterRegistry;
import com.video.master.function.edit.bgcolor.VideoBgFilterManager;
import com.video.master.function.edit.clip.ClipResultEvent;
import com.video.master.function.edit.clip.VideoClipListAdapter;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.MediaFileInfo;
import com.video.master.function.edit.event.BooleanFlagEvent;
import com.video.master.function.edit.event.EditShareFinishEvent;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.glitch.GlitchEditManager;
import com.video.master.function.edit.glitch.GlitchStatistics;
import com.video.master.function.edit.keytheme.apply.KeyThemeEditState;
import com.video.master.function.edit.keytheme.data.OneKeyThemeData;
import com.video.master.function.edit.keytheme.event.ThemeApplyEvent;
import com.video.master.function.edit.keytheme.event.ThemeSelectEvent;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.magic.GifFragment;
import com.video.master.function.edit.magic.MagicEffectManager;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.event.MusicChangedEvent;
import com.video.master.function.edit.music.volume.MusicItemRefreshEvent;
import com.video.master.function.edit.player.IMediaPlayerListener;
import com.video.master.function.edit.player.MediaPlayerException;
import com.video.master.function.edit.player.SurfaceTextureSource;
import com.video.master.function.edit.player.VideoPlayerController;
import com.video.master.function.edit.ratio.RatioNotifier;
import com.video.master.function.edit.render.FilterGroupHolder;
import com.video.master.function.edit.render.ScreenWakeLock;
import com.video.master.function.edit.render.VideoFilterManager;
import com.video.master.function.edit.sticker.fragment.VideoEmojiEditFragment;
import com.video.master.function.edit.sticker.fragment.VideoTextEditFragment;
import com.video.master.function.edit.text.view.LoadingView;
import com.video.master.function.edit.trim.TrimTimeMapper;
import com.video.master.function.edit.view.WaterRemoveAnimator;
import com.video.master.function.edit.watermark.WatermarkView;
import com.video.master.function.home.HomePageManager;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.gpuimage.GPUImageListener;
import com.video.master.gpuimage.GpuRenderer;
import com.video.master.gpuimage.event.RenderRequestEvent;
import com.video.master.gpuimage.filter.AnimatedTextureFilter;
import com.video.master.gpuimage.filter.FilterCache;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.reward.RewardAdRegistry;
import com.video.master.reward.unlock.RewardGate;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.model.RewardHolder;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.subscribe.opp.SubscribeOppManager;
import com.video.master.subscribe.ui.SubscribeActivity;
import com.video.master.ui.FeatureSwitches;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.TimeUtils;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.log.DebugLog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As the activity's TouchInterceptor it sees panel touches once onActivityCreated registers it; as
 * an IMediaPlayerListener its overrides react to playback by syncing renderer progress, setting
 * timestamp ranges and showing or hiding the paused-frame image.
 */
public class VideoPlayerFragment extends VideoEditBaseFragment implements VideoEditActivity.TouchInterceptor, IMediaPlayerListener {

    public interface EditCallback {
    }

    /**
     * Static and replaced by each onCreateView, so it points at the most recently created preview
     * surface. Being a WeakReference, it does not keep that view from being collected, so any
     * reader has to handle get() returning null.
     */
    @Nullable
    public static WeakReference<GLSurfaceView> surfaceRef;
    protected View rootView;
    protected GLSurfaceView surfaceView;
    /**
     * Its root group is what videoEditor renders; the effect, sticker and transition groups are
     * handed to the adjust, glitch, filter and theme code in initPlayer, applyClipBackground and
     * the theme handlers.
     */
    protected FilterGroupHolder editorParams;
    protected GpuRenderer videoEditor;
    /**
     * First read from the view inside the post in initPlayerViews, then overwritten with the final
     * size by onSurfaceSizeChanged; intercept uses them for its hit test and applyClipBackground
     * uses them to lay the theme out.
     */
    protected int surfaceWidth;
    protected int surfaceHeight;
    protected VideoPlayerController playerController;
    /**
     * Where the last ACTION_DOWN landed; ACTION_UP compares it with the release point to tell a
     * tap from a drag and to hit-test the watermark.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * Size of the container's parent, measured once after layout in initPlayerViews; intercept
     * centers the surface inside this area.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Starts at 0 so initPlayerViews sizes from the first clip, is updated when a clip renders its
     * first frame, and serves getCurrentPosition when there is no controller.
     */
    private int currentIndex;
    private WatermarkView watermarkView;
    private ProgressBar progressBar;
    private List<MediaClip> clipList;
    /**
     * Set by the theme handlers when the picked theme id differs from the loaded one and by a
     * changed clip result; onSurfaceSizeChanged clears it.
     */
    private boolean firstThemeEvent = true;
    /**
     * While true, a tap on a paused preview does not restart playback; a tap on a playing preview
     * still pauses it.
     */
    private boolean touchSeekBlocked;
    /**
     * Image laid over the preview while playback is paused; setLoadingVisible decides when it may
     * show.
     */
    private View loadingImage;
    /**
     * True while a full load is running (initPlayer, theme events, clip results). While set, START
     * does not show the progress bar and the end of loading leaves the paused image and touch
     * interception alone; the applyClipBackground callback clears it.
     */
    private boolean loadingFlag = false;
    /**
     * A CopyOnWriteArrayList lets the proxy iterate while a listener adds or removes listeners
     * from inside a callback, without a ConcurrentModificationException. addListener keeps entries
     * unique.
     */
    private List<IMediaPlayerListener> playerListeners = new CopyOnWriteArrayList<>();
    /**
     * True until the first applyClipBackground callback that is not a pending theme apply, which
     * posts a TextHolder event once; while true, theme events are handled even before the player
     * reports ready.
     */
    private boolean firstFrameFlag = true;
    private FrameLayout container;
    /**
     * The RatioNotifier: applyClipBackground calls notifyRatioChanged with the surface size, and
     * the listener set in registerSizeListener moves the watermark to match.
     */
    private RatioNotifier imageCache;
    private int touchSlop;
    /**
     * Set in onResume when a controller exists and cleared whenever the loading status leaves
     * START; its negation is passed to each theme filter install.
     */
    private boolean resumedFlag;
    /**
     * Acquired when playback restarts, refreshed on pause and released in onPause; created in
     * initPlayerViews, so those calls need setClipList to have run.
     */
    private ScreenWakeLock waterToastController;
    /**
     * Set by the theme handlers so that the next applyClipBackground callback restarts playback
     * after a delay instead of taking the normal first-frame path.
     */
    private boolean pendingThemeApply;
    private View waterExplosionView;
    private ExplosionField explosionField;
    private WaterRemoveAnimator waterToast;
    private VideoBgFilterManager bgParams;
    /**
     * The listener the controller receives in onSurfaceTextureCreated. Each method forwards the
     * callback to every entry of playerListeners in registration order, logging most of them
     * first.
     */
    private IMediaPlayerListener playerListenerProxy = new IMediaPlayerListener() {

        @Override
        public void onSeekComplete() {
            DebugLog.warn("VideoPlayerFragment", "on seek complete");
            for (IMediaPlayerListener listener : playerListeners) {
                listener.onSeekComplete();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int degree, boolean isVideo,
                long minTimeStamp, long maxTimeStamp) {
            DebugLog.warn("VideoPlayerFragment", "onVideoSizeChanged : width = " + width + ", "
                    + "height = " + height + "," + "degree = " + degree + ", isVideo = " + isVideo
                    + ", " + "minTimeStamp = " + minTimeStamp + ", maxTimeStamp = "
                    + maxTimeStamp);
            for (IMediaPlayerListener listener : playerListeners) {
                listener.onVideoSizeChanged(width, height, degree, isVideo, minTimeStamp,
                        maxTimeStamp);
            }
        }

        @Override
        public void onLoadingStatusChanged(LoadingStatue statue) {
            for (IMediaPlayerListener listener : playerListeners) {
                listener.onLoadingStatusChanged(statue);
            }
        }

        @Override
        public void onFirstFrameRender(int currentIndex) {
            DebugLog.warn("VideoPlayerFragment", "on first frame render = " + currentIndex);
            for (IMediaPlayerListener listener : playerListeners) {
                listener.onFirstFrameRender(currentIndex);
            }
        }

        @Override
        public void onProgressChanged(int index) {
            for (IMediaPlayerListener listener : playerListeners) {
                listener.onProgressChanged(index);
            }
        }

        @Override
        public void onPlayNext(int index, boolean isPeriodTransition) {
            DebugLog.warn("VideoPlayerFragment",
                    "play next : " + index + ", isPeriodTransition = " + isPeriodTransition);
            for (IMediaPlayerListener listener : playerListeners) {
                listener.onPlayNext(index, isPeriodTransition);
            }
        }

        @Override
        public void onPausePlayer() {
            DebugLog.warn("VideoPlayerFragment", "on pausePlayer");
            for (IMediaPlayerListener listener : playerListeners) {
                listener.onPausePlayer();
            }
        }

        @Override
        public void onResumePlayer() {
            DebugLog.warn("VideoPlayerFragment", "on resume");
            for (IMediaPlayerListener listener : playerListeners) {
                listener.onResumePlayer();
            }
        }

        @Override
        public void onPlayComplete() {
            DebugLog.warn("VideoPlayerFragment", "play complete");
            for (IMediaPlayerListener listener : playerListeners) {
                listener.onPlayComplete();
            }
        }

        @Override
        public void onPlayError(MediaPlayerException e) {
            DebugLog.warn("VideoPlayerFragment", "play error , e = " + e.toString());
            for (IMediaPlayerListener listener : playerListeners) {
                listener.onPlayError(e);
            }
        }

    };
    /**
     * A clip reload deferred by observeResumeForPlayer until the next onResume, which clears the
     * field before running it so it runs at most once.
     */
    private Runnable pendingRunnable;

    /**
     * The theme's filters touch GL state, so the install is queued onto the GL thread.
     * GLSurfaceView runs queued events before drawing a frame, so the render requested right after
     * sees the installed theme.
     */
    private void applyThemeOnGlThread() {
        surfaceView.queueEvent(() -> {
            KeyThemeEditState editState = KeyThemeManager.getInstance().getEditState();
            editState.bindTransitions(editorParams.getTransitionGroup(), videoEditor);
            // Full-screen themes go into the root group and all others into the effect group; the
            // same choice is made in applyClipBackground and both theme handlers, so they must
            // stay in agreement.
            if (editState.isFullScreenTheme()) {
                editState.getThemeFilter().install(editorParams.getRootGroup(), !resumedFlag, videoEditor);
            } else {
                editState.getThemeFilter().install(editorParams.getEffectGroup(), !resumedFlag, videoEditor);
            }
            videoEditor.setOverlayFilter(editState.getThemeFilter().getOverlayFilter());
        });
        videoEditor.requestRender();
    }

    /**
     * Marks the initial theme in KeyThemeManager's list, where entry 0 is the fallback selection
     * and entry 1 the first listed theme. With the beta flag and no saved id (-1), entry 1 is
     * selected and marked applied only if downloaded, otherwise entry 0. With a saved id, that
     * theme is selected if downloaded, else entry 0. Without the beta flag entry 0 is always
     * selected. Example: saved id -1 and entry 1 not downloaded, so entry 1 is deselected and
     * entry 0 selected.
     */
    private void selectDefaultTheme(boolean isBetaVersion) {
        if (isBetaVersion) {
            int currentSelectedTheme = AppCore.getInstance().getPreferences()
                    .getInt("KEY_ONE_KEY_THEME_LAST_SELECTED_THEME_ID", -1);
            if (currentSelectedTheme == -1) {
                DebugLog.info("VideoPlayerFragment", "没有选中过主题，选中第一个主题");
                OneKeyThemeData firstData = KeyThemeManager.getInstance().getThemeList()
                        .get(1);
                if (firstData.isDownloaded()) {
                    DebugLog.info("VideoPlayerFragment", "第一个主题已经下载完成，选中");
                    firstData.setSelected(true);
                    KeyThemeManager.getInstance().getThemeList()
                            .get(0).setSelected(false);
                    firstData.markApplied();
                } else {
                    DebugLog.info("VideoPlayerFragment", "主题未下载，选中空主题");
                    firstData.setSelected(false);
                    KeyThemeManager.getInstance().getThemeList()
                            .get(0).setSelected(true);
                }

            } else {
                // The saved id is mapped to its list position before the list lookup, so the
                // stored value is an id, not an index.
                int index = KeyThemeManager.getInstance().indexOfTheme(currentSelectedTheme);
                OneKeyThemeData data = KeyThemeManager.getInstance().getThemeList()
                        .get(index);
                if (data.isDownloaded()) {
                    DebugLog.info("VideoPlayerFragment", "选中上次保存时使用的主题");
                    data.setSelected(true);
                    KeyThemeManager.getInstance().getThemeList()
                            .get(0).setSelected(false);
                } else {
                    DebugLog.info("VideoPlayerFragment", "上次保存时使用的主题未下载成功，选中默认空主题");
                    KeyThemeManager.getInstance().getThemeList()
                            .get(0).setSelected(true);
                }
            }
        } else {
            KeyThemeManager.getInstance().getThemeList()
                    .get(0).setSelected(true);
        }
    }

    /**
     * Ratio changes may be reported off the main thread, so the watermark update hops to it; the
     * activity and detach check drops updates that arrive after the fragment has left its
     * activity.
     */
    private void registerSizeListener() {
        imageCache.setListener(new RatioNotifier.RatioListener() {
            @Override
            public void onRatioChanged(int width, int height) {
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !isDetached()) {
                            watermarkView.updatePosition(width, height);
                            layoutWatermarkView(width, height);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reloads the clips if any clip is a video (images need no decoder). When the fragment is not
     * resumed, the reload is deferred to onResume through pendingRunnable.
     */
    private void observeResumeForPlayer() {
        // Only videos need a reload, so a project made only of images skips straight to the
        // lifecycle observer.
        boolean hasVideo = false;
        for (MediaClip mediaClip : VideoEditDataManager.getInstance().getClips()) {
            if (!mediaClip.isImage()) {
                hasVideo = true;
                break;
            }
        }
        if (hasVideo) {
            if (isResumed()) {
                if (playerController != null) {
                    playerController.reloadClips(VideoEditDataManager.getInstance().getClips(), true);
                }
            } else {
                // Deferred rather than run now, because onResume drains pendingRunnable; a later
                // call before resuming replaces any runnable still waiting.
                pendingRunnable = () -> {
                    if (playerController != null) {
                        playerController.reloadClips(VideoEditDataManager.getInstance().getClips(), true);
                    }
                };
            }
        }
        // A one-shot observer: it removes itself before loading the track data, so the load
        // happens once. LifecycleRegistry replays past events to a newly added observer, so if the
        // fragment is already resumed it fires at once.
        getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    getLifecycle().removeObserver(this);
                    if (getTrackFragment() != null) {
                        getTrackFragment().loadTrackData();
                    }
                }
            }
        });
    }

    /**
     * Resets the theme edit state, then chooses the starting theme by the activity's entrance:
     * only entrance "13" consults the stored beta flag, and any other entrance selects entry 0.
     * Needs the activity, which is why onActivityCreated calls it.
     */
    private void initThemeFromSettings() {
        KeyThemeManager.getInstance().getEditState().reset(getContext());
        String entrance = getActivityOrNull().getEntrance();
        switch (entrance) {
            case "13": {
                selectDefaultTheme(AppCore.getInstance().getPreferences()
                        .getBoolean("KEY_ONE_KEY_THEME_IS_BETA_SHOWED", false));
                break;
            }
            default:
                selectDefaultTheme(false);
                break;

        }
    }

    /**
     * Rebuilds the theme and background filters for the clip at currentPosition and posts the root
     * group to the renderer. Synchronized, so two posted calls never interleave their filter group
     * edits. Returns early until both the background manager and the filter holder exist.
     */
    private synchronized void applyClipBackground(int currentPosition) {
        if (bgParams == null || editorParams == null) {
            return;
        }
        // The old background display filters are removed from the effect group first;
        // applyBackground adds them again later, and without the detach they would be stacked on
        // each call.
        bgParams.detachDisplayFilters(editorParams.getEffectGroup());
        if (playerController != null) {
            boolean isPlaying = playerController.isTimelineMode();
            // The full theme path runs when the controller is not in timeline mode, or when a
            // full-screen theme is active; otherwise only animation flags are switched for the
            // current clip.
            if (!isPlaying
                    || KeyThemeManager.getInstance().getEditState()
                    .isFullScreenTheme()) {
                KeyThemeEditState themeState = KeyThemeManager.getInstance().getEditState();
                themeState.setPrepared(true);
                FilterGroup themeGroup =
                        themeState.isFullScreenTheme() ? editorParams.getRootGroup() : editorParams.getEffectGroup();
                themeState.getThemeFilter().install(themeGroup, !resumedFlag, videoEditor);
                themeState.bindTransitions(editorParams.getTransitionGroup(), videoEditor);
                // -1 means no theme is loaded, the same value that makes the theme handlers switch
                // the background off. A loaded theme restores its transitions against the player
                // duration and is laid out to the surface; without one the default layout is used
                // and the filter cache is cleared on the GL thread.
                if (themeState.getThemeId() != -1) {
                    themeState.restoreState(editorParams.getTransitionGroup(), true, surfaceWidth,
                            surfaceHeight, playerController.getDuration());
                    themeState.layoutTheme(surfaceWidth, surfaceHeight);
                } else {
                    themeState.layoutDefault(surfaceWidth, surfaceHeight);
                    videoEditor.runOnGlThread(FilterCache::clear);
                }
                themeState.getThemeFilter().attach(themeGroup);
                videoEditor.setOverlayFilter(themeState.getThemeFilter().getOverlayFilter());
                imageCache.notifyRatioChanged(surfaceWidth, surfaceHeight);
                // Every merged filter animates in this path, while the OES filter animates only
                // when the theme is not full-screen.
                for (ImageFilter filter : editorParams.getMergedFilters()) {
                    filter.setAnimationEnabled(true);
                }
                VideoFilterManager.INSTANCE.getOesFilter().setAnimationEnabled(!themeState.isFullScreenTheme());
            } else {
                // currentPosition must be a valid index into the clips. When the clip's info is a
                // MediaFileInfo every merged filter stops animating, and AnimatedTextureFilter
                // only stops its texture animation.
                if (((MediaClip) VideoEditDataManager.getInstance().getClips()
                        .get(currentPosition)).getVideoInfo() instanceof MediaFileInfo) {
                    for (ImageFilter filter : editorParams.getMergedFilters()) {
                        if (filter instanceof AnimatedTextureFilter) {
                            ((AnimatedTextureFilter) filter).setTextureAnimationEnabled(false);
                        } else {
                            filter.setAnimationEnabled(false);
                        }
                    }
                } else {
                    // Otherwise the first merged filter and the OES filter keep animating and the
                    // rest stop. Example: merged filters [A, oes, B] leave A and oes running and
                    // turn B off.
                    int i = 0;
                    for (ImageFilter filter : editorParams.getMergedFilters()) {
                        if (i != 0 && filter != VideoFilterManager.INSTANCE.getOesFilter()) {
                            filter.setAnimationEnabled(false);
                        }
                        i++;
                    }
                }
            }
            // The background is added back after the theme so it sits in the effect group in a
            // consistent place on every call.
            bgParams.applyBackground(editorParams.getEffectGroup());
            // The callback runs once the renderer has taken the new root group; both branches move
            // to the main thread before touching views.
            videoEditor.setFilterAsync(editorParams.getRootGroup(), () -> {
                // After a theme pick the flags are cleared and, 500 ms later, playback restarts
                // unless something already started it, then the loader closes.
                if (pendingThemeApply) {
                    pendingThemeApply = false;
                    loadingFlag = false;
                    ThreadUtils.runOnMainDelayed(() -> {
                        if (!isPlayerBusy()) {
                            restartPlayer();
                        }
                        showLoading(false);
                    }, 500);
                } else {
                    ThreadUtils.runOnMain(() -> {
                        showLoading(false);
                        // A load that ended in pause shows the paused-frame image now that the
                        // loader is gone.
                        if (loadingFlag) {

                            loadingFlag = false;
                            setLoadingVisible(true);
                        }
                        // The TextHolder event is posted only on the first callback that reaches
                        // this branch for this fragment.
                        if (firstFrameFlag) {
                            firstFrameFlag = false;
                            EventBusHelper.postEvent(
                                    new TextHolder());
                        }
                    });
                }
            });
            videoEditor.requestRender();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Views are looked up once here; the EventBus registration is paired with the unregister
        // in onDestroy, and surfaceRef is refreshed to the new surface.
        rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
        this.container = rootView.findViewById(R.id.fragment_video_player_root_view);
        surfaceView = rootView.findViewById(R.id.fragment_video_player_surface_view);
        loadingImage = rootView.findViewById(R.id.fragment_video_player_img);
        progressBar = rootView.findViewById(R.id.fragment_video_player_progress);
        watermarkView = rootView.findViewById(R.id.fragment_video_player_watermarkview);

        waterExplosionView = rootView.findViewById(R.id.fragment_video_player_water_explosion);
        // 注册订阅
        EventBusHelper.register(this);
        surfaceRef = new WeakReference<>(surfaceView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((VideoEditActivity) getActivity()).setPanelTouchHandler(VideoPlayerFragment.this);
        initThemeFromSettings();
    }

    /**
     * Stores today's day number first so isWaterToastShownToday returns true for the rest of the
     * day, then inflates the stub. A ViewStub is replaced by its layout on inflate, so this can
     * run at most once per view.
     */
    private void showWaterToast() {
        int lastMillis = TimeUtils.currentDay();
        AppCore.getInstance().getPreferences()
                .putInt("vip_aware_water_toast_last_day", lastMillis);
        View toastRootStub =
                ((ViewStub) rootView.findViewById(R.id.fragment_video_player_stub_water)).inflate();
        View content = toastRootStub.findViewById(R.id.fragment_video_player_water_rm);
        waterToast = new WaterRemoveAnimator(content, VideoPlayerFragment.this);
        waterToast.hideWithAnimation();
    }

    //进度更新
    private void syncPlayerProgress() {
        if (playerController == null || videoEditor == null) {
            return;
        }
        int posMs = playerController.getCurrentPosition();
        if (playerController.isTimelineMode()) {
            long posPx = toScreenPixels(
                    posMs - playerController.getTimelineOffset());
            videoEditor
                    .setProgress(posPx, playerController.isPlaying());
        } else {
            int position = mapTrimPosition(posMs);
            videoEditor
                    .setProgress(position, playerController.isPlaying());
        }
    }

    /**
     * Returns the trim mapper's index after applying the speed at this position. With no progress
     * fragment or no mapper it returns the raw millisecond value, so the two paths yield different
     * units.
     */
    private int mapTrimPosition(int position) {
        if (getProgressFragment() == null) {
            return position;
        }
        TrimTimeMapper trimTimeMapper =
                getProgressFragment().getTrimHelper();
        if (trimTimeMapper == null) {
            return position;
        }
        trimTimeMapper.applySpeedAt(position);
        return trimTimeMapper.getIndex();
    }

    /**
     * Purchased users unlock at once and an edit stamp click is recorded. Others pause playback
     * and get the reward gate's answer: 1 shows the reward guide, 0 opens the subscription page, 2
     * unlocks directly, and any other value does nothing.
     */
    private void onWatermarkClicked() {
        if (!PayManager.isNotPurchased()) {
            StatisticsTools.uploadEventField("c000_edit_stamp_cli", "1");
            unlockWatermark(false);
        } else {
            pausePlayer();
            EditRewardStatistics.INSTANCE.uploadUnlockClick(RewardAdRegistry.EDIT_WATERMARK_AD);
            RewardGate gate = RewardGate.INSTANCE;
            int result = gate.checkRewardStatus(RewardAdRegistry.EDIT_WATERMARK_AD, false, true);
            switch (result) {
                case 1: {
                    gate.showRewardGuide(getActivityOrNull(),
                                    RewardAdRegistry.EDIT_WATERMARK_AD,
                                    SubscribeEntrance.VIDEO_WATER_MARK,
                                    1);
                    return;
                }
                case 0: {
                    SubscribeActivity.start(getContext(),
                            SubscribeEntrance.VIDEO_WATER_MARK);
                    return;
                }
                case 2: {
                    unlockWatermark(false);
                    return;
                }
                default:
                    // ignore
            }
        }
    }

    /**
     * Clears the limit switch, marks the watermark as owned, records the function, then plays the
     * explosion over the watermark. startAnim is true only from the subscription and reward
     * events, and only then may the once-a-day toast follow.
     */
    private void unlockWatermark(boolean startAnim) {
        FeatureSwitches.isLimitEnabled = false;
        watermarkView.setVipUser(true);
        WowFunctionManager.recordVipFunction(WowFunction.Water);
        waterExplosionView =
                rootView.findViewById(R.id.fragment_video_player_water_explosion);
        waterExplosionView.setVisibility(View.VISIBLE);
        // The explosion is posted to a later main-loop turn so it starts after the view, just made
        // visible, has been processed.
        waterExplosionView.post(() -> {
            explosionField = ExplosionField.attachTo(getActivityOrNull());
            explosionField.explode(waterExplosionView, true,
                    animator -> {
                        if (startAnim && !isWaterToastShownToday()) {
                            showWaterToast();
                        }
                    });
        });
    }

    /**
     * Creates the helpers and posts the sizing work to the container, so it runs after layout when
     * the parent's size is known. clipList must be set before the posted runnable runs, which
     * setClipList guarantees.
     */
    private void initPlayerViews() {
        currentIndex = 0;
        touchSlop = ViewConfiguration.get(getContext())
                .getScaledTouchSlop();
        imageCache =
                new RatioNotifier(
                        WowApplication.getApplication());
        waterToastController = new ScreenWakeLock(getActivity());
        container.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // An empty clip list leaves sizing and the overlay fragments undone.
                        if (clipList.isEmpty()) {
                            return;
                        }
                        Bundle params = new Bundle();
                        // A rotated clip swaps its stored width and height. Example: a 1920x1080
                        // clip marked rotated gives videoWidth 1080 and videoHeight 1920.
                        int videoWidth = clipList.get(currentIndex)
                                .isRotated() ? clipList.get(currentIndex)
                                .getVideoInfo()
                                .getHeight() : clipList.get(currentIndex)
                                .getVideoInfo()
                                .getWidth();
                        int videoHeight =
                                clipList.get(currentIndex)
                                        .isRotated() ? clipList.get(currentIndex)
                                        .getVideoInfo()
                                        .getWidth() : clipList.get(currentIndex)
                                        .getVideoInfo()
                                        .getHeight();

                        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                        screenWidth = ((ViewGroup) container.getParent()).getWidth();
                        screenHeight = ((ViewGroup) container.getParent()).getHeight();
                        VideoFilterManager.INSTANCE.setViewSize(screenWidth, screenHeight);
                        float windowRatio = screenWidth * 1.0f / screenHeight;

                        // Read before the new layout params below take effect, so these hold the
                        // previous layout size until onSurfaceSizeChanged reports the final one.
                        surfaceWidth = surfaceView.getWidth();
                        surfaceHeight = surfaceView.getHeight();
                        // The background manager starts with its off editor set to a blurred
                        // background at full alpha; a theme id of -1 later reapplies exactly this
                        // editor.
                        bgParams = new VideoBgFilterManager(VideoPlayerFragment.this,
                                VideoEditDataManager.getInstance().getClips());
                        VideoBgFilterManager.BgEditor editor = bgParams.getOffEditor();
                        editor.setBgType(
                                com.video.master.function.edit.bgcolor.VideoBgParams.BgType.BlurBg);
                        editor.setAlpha(1.0f);
                        editor.apply();
                        float videoRatio =
                                VideoEditDataManager.getInstance().getOutputParams().cropRatio.getRatio();
                        // Fits the crop ratio inside the parent. Example: parent 1080x1920 (ratio
                        // 0.5625) and crop ratio 1.0 is not wider than the window, so the surface
                        // is 1080x1080; with ratio 0.5 the window is wider, so the surface is
                        // 960x1920.
                        if (windowRatio > videoRatio) {
                            layoutParams.width = (int) (screenHeight * videoRatio);
                            layoutParams.height = screenHeight;
                            // Odd sizes are rounded down to even; example: 1080 / (16/9) = 607.5,
                            // truncated to 607, then lowered to 606.
                            if (layoutParams.width % 2 == 1) {
                                layoutParams.width -= 1;
                            }
                            surfaceView.setLayoutParams(layoutParams);
                        } else {
                            layoutParams.width = screenWidth;
                            layoutParams.height = (int) ((float) screenWidth / videoRatio);
                            if (layoutParams.height % 2 == 1) {
                                layoutParams.height -= 1;
                            }
                            surfaceView.setLayoutParams(layoutParams);
                        }
                        // The layers take the preview's container as their screen, as
                        // VideoEditActivity.onSizeChanged hands it on later: the parent less what
                        // the container leaves of it (a resource id was read here as dp).
                        int statusBarHeight = screenHeight - container.getHeight();
                        params.putInt("ScreenWidth", screenWidth);
                        params.putInt("ScreenHeight", screenHeight - statusBarHeight);
                        params.putInt("VideoWidth", videoWidth);
                        params.putInt("VideoHeight", videoHeight);
                        params.putInt("SurfaceViewWidth", surfaceWidth);
                        params.putInt("SurfaceViewHeight", surfaceHeight);
                        // The gif, emoji and text overlays are opened with the same bundle, and
                        // only while the fragment still has an activity.
                        if (getActivity() != null) {
                            //gif
                            openFragment(GifFragment.class, params);
                            //表情
                            openFragment(VideoEmojiEditFragment.class, params);
                            //文字
                            openFragment(VideoTextEditFragment.class, params);
                        }

                        // The watermark is sized to the parent area, not the surface, which is why
                        // layoutWatermarkView centers the video inside watermarkView's screen
                        // size.
                        watermarkView.setScreenSize(
                                ((ViewGroup) container.getParent()).getWidth(),
                                ((ViewGroup) container.getParent()).getHeight());
                    }
                });
    }

    /**
     * Order matters: the filter holder must exist before the managers take its groups, and the
     * renderer listener must be set before the GLSurfaceView is attached so the SurfaceTexture
     * callback is not missed.
     */
    private void initPlayer() {
        editorParams = new FilterGroupHolder();
        AdjustFilterManager.INSTANCE
                .setFilterGroup(editorParams.getStickerGroup());
        GlitchEditManager.INSTANCE
                .setFilterGroup(editorParams.getStickerGroup());
        ArtFilterRegistry.INSTANCE.attachFragment(requireContext(), this);
        videoEditor = new GpuRenderer(
                WowApplication.getApplication());
        VideoFilterManager.INSTANCE
                .attachGroup(editorParams.getEffectGroup());
        videoEditor.setListener(new GPUImageListener() {
            @Override
            public void onOutputSizeChanged(int width, int height) {
            }

            @Override
            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                playerController.setSurfaceSource(new SurfaceTextureSource(surfaceTexture));
                playerController
                        .setClips(VideoEditDataManager.getInstance().getClips());
                playerController
                        .setListener(playerListenerProxy);
                playerController
                        .prepareAsync(true);
                GlitchEditManager.INSTANCE.setEditing(false);
            }

            @Override
            public void onFrameAvailable(long positionInUs) {
                videoEditor.requestRender();
            }
        });
        videoEditor.setFilter(editorParams.getRootGroup());
        videoEditor.setGLSurfaceView(surfaceView);
        videoEditor.setViewportOffset(0, 0);
        videoEditor.setScaleType(GPUImageScaleType.NONE, false);
        // Marks a full load in progress, blocks panel touches and shows the loader; the first
        // applyClipBackground callback closes it.
        loadingFlag = true;
        if (getActivityOrNull() != null) {
            getActivityOrNull().getParentLayout()
                    .setNeedInterceptTouch(true);
        }
        LoadingView.getInstance(
                WowApplication.getApplication())
                .show(getContainerView(), null);
        GlitchEditManager.INSTANCE
                .setGLSurfaceView(new SoftReference<>(surfaceView));
    }

    /**
     * Compares today's day number with the one stored by showWaterToast; a missing key reads as
     * -1.
     */
    private boolean isWaterToastShownToday() {
        int nowDay = TimeUtils.currentDay();
        int lastDay = AppCore.getInstance().getPreferences()
                .getInt("vip_aware_water_toast_last_day", -1);
        DebugLog.debug("VideoPlayerFragment", "当天是否已经弹出=" + (nowDay == lastDay));
        return nowDay == lastDay;
    }

    public FrameLayout getContainerView() {
        return container;
    }

    public VideoBgFilterManager getBackgroundParams() {
        return bgParams;
    }

    public GLSurfaceView getSurfaceView() {
        return surfaceView;
    }

    public GpuRenderer getVideoEditor() {
        return videoEditor;
    }

    public FilterGroupHolder getEditorParams() {
        return editorParams;
    }

    /**
     * Needs a non-empty clipList set through setClipList.
     */
    public MediaClip getFirstClip() {
        return clipList.get(0);
    }

    public void clearPlayerSurface() {
        if (playerController != null) {
            playerController.clearSurface();
        }
    }

    public void setEditCallback(EditCallback callback) {
    }

    /**
     * The controller is released and nulled, so every later null-checked player call becomes a
     * no-op; EventBus is unregistered here, matching the register in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerController != null) {
            playerController.release();
            playerController = null;
        }
        if (explosionField != null) {
            explosionField.clear();
        }
        ArtFilterRegistry.INSTANCE.clear();
        EventBusHelper.unregister(this);
    }

    /**
     * resumedFlag is only set when a controller exists. The pending reload is taken out of the
     * field before running, so a runnable that stores a new one is not cleared by this call.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playerController != null) {
            resumedFlag = true;
            playerController.onResume();
            if (getProgressFragment().isVisible() && !getProgressFragment().isInEditMode()
                    && !getEditPanelController().getGlitchFragment().isVisible()) {
            }
        }
        if (pendingRunnable != null) {
            Runnable pending = pendingRunnable;
            pendingRunnable = null;
            pending.run();
        }
    }

    public void seekTo(int position) {
        if (playerController != null) {
            playerController.seekTo(position);
        }
    }

    /**
     * After a seek the renderer gets the new position and the timestamp range of the clip now
     * playing: the player's own bounds in pass-through mode, otherwise the trim mapper's segment
     * for the current clip index.
     */
    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        syncPlayerProgress();

        if (TrimTimeMapper.isPassThrough()) {
            videoEditor
                    .setTimestampRange(playerController.getMinTimestamp(), playerController.getMaxTimestamp());
        } else {
            Pair<Long, Long> range = TrimTimeMapper
                    .getSegmentRange(playerController.getCurrentClipIndex());
            long clipStart = range.first;
            long clipEnd = range.second;
            videoEditor
                    .setTimestampRange(clipStart, clipEnd);
        }
    }

    public void setPlayerMuted(boolean muted) {
        if (playerController != null) {
            playerController.setMuted(muted);
        }
    }

    /**
     * No null check here, so this must only be called while playerController is set.
     */
    public void setPlayerLoop(boolean repeat) {
        playerController.setLooping(repeat);
    }

    public void setPlayerPosition(int position) {
        if (playerController != null) {
            playerController.selectClip(position);
        }
    }

    public void setPlayerVolume(float volume) {
        if (playerController != null) {
            playerController.setVolume(volume);
        }
    }

    public void setPlayerSpeed(float speed) {
        if (playerController != null) {
            playerController.setSpeed(speed);
        }
    }

    public void preparePlayer(int index) {
        if (playerController != null) {
            playerController.prepare(index);
        }
    }

    public void stopPlayer() {
        if (playerController != null) {
            playerController.stop();
        }
    }

    public void resetPlayer() {
        if (playerController != null) {
            playerController.reset();
        }
    }

    public void releasePlayer() {
        if (playerController != null) {
            playerController.release();
        }
    }

    /**
     * Used when a share returns without finishing. It restores the clips kept before the export's
     * speed pass and rebinds the filter groups.
     * It restores the watermark only for unpaid users while the offer is on and the watermark has
     * not been removed.
     */
    public void resetPlayback() {
        // The renderer's progress goes back to 0 first, without playing.
        if (videoEditor != null) {
            videoEditor
                    .setProgress(0L, false);
        }
        VideoEditDataManager.getInstance().applyPendingIfReady();

        MagicEffectManager.getInstance().setEnabled(false);
        GlitchEditManager.INSTANCE.setEditing(false);
        // The sticker and effect groups are handed to the managers again, in the same order
        // initPlayer uses.
        AdjustFilterManager.INSTANCE
                .setFilterGroup(editorParams.getStickerGroup());
        VideoFilterManager.INSTANCE
                .attachGroup(editorParams.getEffectGroup());

        if (SubscribeOppManager.isSubscribeStyleEnabled() && watermarkView.shouldDisplay()
                && PayManager.isNotPurchased()) {
            watermarkView.setVipUser(false);
            WowFunctionManager.removeFunction(WowFunction.Water);
        }

        // Reloads video clips now or on the next resume, and reloads the track data at the next
        // resume.
        observeResumeForPlayer();
    }

    /**
     * The project's clips were replaced by the generated clip, so the player takes them again and
     * prepares the first one.
     */
    public void prepareSplice() {
        if (playerController != null) {
            playerController.setClips(VideoEditDataManager.getInstance().getClips());
        }
        preparePlayer(0);
    }

    /** Like the sticker and magic commits: the magic effects shown over the player are recorded. */
    public void commitEdits() {
        MagicEffectManager.getInstance().commitEffects();
    }

    public void setPlayerAutoPlay(boolean autoPlay) {
        if (playerController != null) {
            playerController.setAutoPlay(autoPlay);
        }
    }

    public void startPlayer() {
        if (playerController != null) {
            playerController.startPlayback();
        }
    }

    /**
     * Both paths request one render on the main thread, 200 ms later or as soon as possible; the
     * renderer is checked when the runnable runs, since it may be gone by then.
     */
    public void refreshPreview(boolean delay) {
        if (delay) {
            ThreadUtils.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoEditor != null) {
                        videoEditor.requestRender();
                    }
                }
            }, 200);
        } else {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (videoEditor != null) {
                        videoEditor.requestRender();
                    }
                }
            });
        }
    }

    /**
     * The theme install is queued on the GL thread before the clips are reloaded.
     */
    public void reloadPreview() {
        applyThemeOnGlThread();
        if (playerController != null) {
            playerController
                    .reloadClips(VideoEditDataManager.getInstance().getClips(), true);
        }
    }

    public int getClipCount() {
        return VideoEditDataManager.getInstance().getClipCount();
    }

    /**
     * Entry point of setup: stores the list, posts view sizing, builds the renderer and registers
     * the ratio listener. registerSizeListener relies on the RatioNotifier created in
     * initPlayerViews, so this order must hold.
     */
    public void setClipList(List<MediaClip> clipList) {
        this.clipList = clipList;
        initPlayerViews();
        initPlayer();
        registerSizeListener();
    }

    /**
     * Means the controller reports playing; false without a controller.
     */
    public boolean isPlayerBusy() {
        if (playerController != null) {
            return playerController.isPlaying();
        }
        return false;
    }

    public boolean isPlayerCompleted() {
        if (playerController != null) {
            return playerController.isCompleted();
        }
        return false;
    }

    /**
     * Pausing also refreshes the wake lock helper; no controller means nothing happens.
     */
    public void pausePlayer() {
        if (playerController != null) {
            playerController.pause();
            waterToastController.refresh();
        }
    }

    public void resumePlayer() {
        if (playerController != null) {
            playerController.resume();
        }
    }

    /**
     * Duplicates are ignored, so a listener receives each callback once.
     */
    public void addListener(IMediaPlayerListener l) {
        if (!playerListeners.contains(l)) {
            playerListeners.add(l);
        }
    }

    public void removeListener(IMediaPlayerListener l) {
        if (playerListeners.contains(l)) {
            playerListeners.remove(l);
        }
    }

    /**
     * START shows the progress bar unless a full load is running, hides the paused image and
     * blocks panel touches. Any other status clears resumedFlag and hides the bar; unless a full
     * load is running it then shows the paused image, subject to setLoadingVisible's checks, and
     * unblocks touches.
     */
    @Override
    public void onLoadingStatusChanged(LoadingStatue statue) {
        super.onLoadingStatusChanged(statue);
        if (statue == LoadingStatue.START) {
            if (!loadingFlag) {
                progressBar.setVisibility(View.VISIBLE);
            }

            setLoadingVisible(false);
            if (getActivityOrNull() != null) {
                getActivityOrNull().getParentLayout()
                        .setNeedInterceptTouch(true);
            }
        } else {
            resumedFlag = false;
            progressBar.setVisibility(View.GONE);
            if (loadingFlag) {
                return;
            }
            setLoadingVisible(true);
            if (getActivityOrNull() != null) {
                getActivityOrNull().getParentLayout()
                        .setNeedInterceptTouch(false);
            }
        }
    }

    public void setTouchSeekBlocked(boolean skip) {
        touchSeekBlocked = skip;
    }

    /**
     * In pass-through mode the renderer takes the range reported with the size change; otherwise
     * the trim segment of the current clip is used.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int degree, boolean isVideo,
            long minTimeStamp, long maxTimeStamp) {
        if (TrimTimeMapper.isPassThrough()) {
            videoEditor.setTimestampRange(minTimeStamp, maxTimeStamp);
        } else {
            Pair<Long, Long> range = TrimTimeMapper
                    .getSegmentRange(playerController.getCurrentClipIndex());
            long clipStart = range.first;
            long clipEnd = range.second;
            videoEditor.setTimestampRange(clipStart, clipEnd);
        }
    }

    /**
     * The field takes the controller's clip index, but the +1 values below use the callback's
     * argument, which shadows the field; example: argument 0 tells magic, emoji and text that clip
     * 1 is current.
     */
    @Override
    public void onFirstFrameRender(int currentIndex) {
        if (videoEditor != null) {
            this.currentIndex = playerController.getCurrentClipIndex();
            // The root group is set again only when some adjust filter is active.
            AdjustFilterManager.INSTANCE
                    .runIfAnyActive(new AdjustFilterManager.Callback() {
                        @Override
                        public void run() {
                            videoEditor.setFilter(
                                    editorParams.getRootGroup());
                        }
                    });
            VideoFilterManager.INSTANCE.updateFilters();
            MagicEffectManager.getInstance()
                    .setCurrentClip(currentIndex + 1);
            if (getEditControlHub()
                    .getEmojiFragment() != null) {
                getEditControlHub()
                        .getEmojiFragment().onCurrentClipChanged(currentIndex + 1);
            }
            if (getEditControlHub()
                    .getTextEditFragment() != null) {
                getEditControlHub().getTextEditFragment().onClipIndexChanged(currentIndex + 1);
            }
        }
    }

    /**
     * A theme without a music path, null or empty, stops the theme music instead of leaving the
     * previous track playing.
     */
    public void applyMusicForTheme(int themeId) {
        String musicPath = KeyThemeManager.getInstance().getThemeMusicPath(themeId);
        if (!TextUtils.isEmpty(musicPath)) {
            MusicManager.getInstance().playThemeMusic(musicPath);
        } else {
            MusicManager.getInstance().stopThemeMusic();
        }
    }

    /**
     * A clip index, not a time position.
     */
    public int getCurrentPosition() {
        if (playerController != null) {
            return playerController.getCurrentClipIndex();
        }
        return currentIndex;
    }

    public void setPlayerAudioMuted(boolean muted) {
        if (playerController != null) {
            playerController.setAudioMuted(muted);
        }
    }

    public void setPlayerPreviewMode(boolean previewMode) {
        if (playerController != null) {
            playerController.setPreviewMode(previewMode);
        }
    }

    public void setPlayerKeepLastFrame(boolean keepLastFrame) {
        if (playerController != null) {
            playerController.setKeepLastFrame(keepLastFrame);
        }
    }

    /**
     * Progress is synced on each advance; only a period transition sets a new timestamp range,
     * taken from the controller's clip bounds in pass-through mode or from the trim segment
     * otherwise.
     */
    @Override
    public void onPlayNext(int currentIndex, boolean isPeriodTransition) {
        super.onPlayNext(currentIndex, isPeriodTransition);
        syncPlayerProgress();
        if (isPeriodTransition) {
            long clipStart;
            long clipEnd;
            if (TrimTimeMapper.isPassThrough()) {
                clipStart = playerController.getClipStartTimestamp(currentIndex);
                clipEnd = playerController.getClipEndTimestamp(currentIndex);
            } else {
                Pair<Long, Long> range = TrimTimeMapper
                        .getSegmentRange(currentIndex);
                clipStart = range.first;
                clipEnd = range.second;
            }
            videoEditor.setTimestampRange(clipStart, clipEnd);
        }
    }

    /**
     * A completed timeline is rewound in the renderer to 0 before playing, then the wake lock
     * helper is acquired.
     */
    public void restartPlayer() {
        if (playerController != null) {
            if (playerController.isCompleted()) {
                videoEditor.setProgress(0L, false);
            }
            playerController.play();
            waterToastController.acquire();
        }
    }

    @Override
    public void onPausePlayer() {
        // The paused image is requested when the progress panel is visible in edit mode or with
        // the glitch panel, when the controller reports paused, or when the filter panel is
        // visible.
        syncPlayerProgress();
        if (getProgressFragment().isVisible() && (getProgressFragment()
                .isInEditMode() || getEditPanelController().getGlitchFragment().isVisible())) {
            setLoadingVisible(true);
        } else if (playerController != null && playerController
                .isPaused()) {
            setLoadingVisible(true);
        } else if (getEditPanelController().getFilterFragment().isVisible()) {
            setLoadingVisible(true);
        }
    }

    @Override
    public void onResumePlayer() {
        // Mirrors onPausePlayer with the same three conditions, hiding the paused image instead.
        syncPlayerProgress();
        if (getProgressFragment().isVisible() && (getProgressFragment()
                .isInEditMode() || getEditPanelController().getGlitchFragment().isVisible())) {
            setLoadingVisible(false);
        } else if (playerController != null && playerController
                .isPaused()) {
            setLoadingVisible(false);
        } else if (getEditPanelController().getFilterFragment().isVisible()) {
            setLoadingVisible(false);
        }
    }

    @Override
    public void onPlayComplete() {
        // In progress edit mode, or with the glitch panel, the paused image shows at the end
        // unless the player will replay.
        if (getProgressFragment().isVisible() && (getProgressFragment()
                .isInEditMode() || getEditPanelController().getGlitchFragment().isVisible())) {
            if (!playerController.willReplay()) {
                setLoadingVisible(true);
            }
        }
        // Unless paused, the renderer's progress is pinned to the full duration and redrawn, so it
        // ends at the last position.
        if (!playerController.isPaused()) {
            videoEditor
                    .setProgress(playerController.getDuration(), false);
            videoEditor.requestRender();
        }
    }

    /**
     * The stack trace is always printed; the toast appears only when debug logging is on.
     */
    @Override
    public void onPlayError(MediaPlayerException e) {
        e.printStackTrace();
        if (DebugLog.enabled) {
            ToastUtils2.show(getContext(), e.toString());
        }
    }

    /**
     * Showing hides the paused image, blocks panel touches and opens the loader in the container.
     * Hiding closes the loader, clears the theme applying flag, which lets the next
     * ThemeSelectEvent through, and unblocks touches.
     */
    public void showLoading(boolean show) {
        if (show) {
            loadingImage.setVisibility(View.GONE);
            if (getActivityOrNull() != null) {
                getActivityOrNull().getParentLayout()
                        .setNeedInterceptTouch(true);
            }
            LoadingView.getInstance(
                    WowApplication.getApplication())
                    .show(getContainerView(), null);
        } else {
            LoadingView.getInstance(
                    WowApplication.getApplication())
                    .dismissAnimated();
            KeyThemeManager.getInstance().setApplying(false);
            if (getActivityOrNull() != null) {
                getActivityOrNull().getParentLayout()
                        .setNeedInterceptTouch(false);
            }
        }
    }

    /**
     * Whether playback that reached the end starts over on the next play (tool panels turn it
     * off); the center player fragment hands it to its player.
     */
    public void setPlayerFlagV(boolean playerFlagV) {
    }

    /**
     * Hiding is unconditional. Showing is refused without the progress fragment and panel
     * controller, when the progress panel is visible outside edit mode and the glitch panel is
     * hidden, while the trim panel is visible, while buffering, and while the loader is not idle.
     */
    public void setLoadingVisible(boolean flag) {
        if (flag) {
            if (getProgressFragment() == null || getEditPanelController() == null) {
                return;
            }
            if (!getProgressFragment().isInEditMode() && getProgressFragment().isVisible()
                    && !getEditPanelController().getGlitchFragment().isVisible()) {
                return;
            }
            if (getEditPanelController().getTrimFragment().isVisible()) {
                return;
            }
            if (playerController != null && playerController.isBuffering()) {
                return;
            }
            if (!LoadingView.getInstance(
                    WowApplication.getApplication()).isIdle()) {
                return;
            }
            // Brought to the front so it lies over the overlay layers added after it.
            loadingImage.bringToFront();
            loadingImage.setVisibility(View.VISIBLE);
        } else {
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Called with the surface's final size. The clip index is captured now, so the background is
     * built for the clip that was current at this moment. The first call goes through
     * runOnMain; later calls are always posted. playerController must already be set.
     */
    public void onSurfaceSizeChanged(int width, int height) {
        VideoFilterManager.INSTANCE
                .setViewSize(width, height);
        surfaceWidth = width;
        this.surfaceHeight = height;
        // A local copy, so the null check and the call read the same reference.
        VideoBgFilterManager bgParams = this.bgParams;
        if (bgParams != null) {
            bgParams.setVideoSize(surfaceWidth, surfaceHeight);
        }
        // playerController must be set here. Either branch hands applyClipBackground to runOnMain
        // with this index; the first branch also clears firstThemeEvent.
        int currentPosition = playerController.getCurrentClipIndex();
        if (firstThemeEvent) {
            firstThemeEvent = false;
            ThreadUtils.runOnMain(() -> applyClipBackground(currentPosition));
        } else {
            ThreadUtils.runOnMain(() -> applyClipBackground(currentPosition));
        }
    }

    /**
     * Always returns false, so touches still reach the rest of the activity; only ACTION_UP may
     * pause or play, and only for a tap inside the surface.
     */
    @Override
    public boolean intercept(MotionEvent event) {
        int targetX = (int) event.getX();
        int targetY = (int) event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = targetX;
                touchDownY = targetY;
                break;
            case MotionEvent.ACTION_UP:
                if (playerController == null) {
                    return false;
                }
                int targetCenterX = targetX;
                int targetCenterY = targetY;
                int currentCenterX = touchDownX;
                int currentCenterY = touchDownY;
                // The surface is taken as centered in the screen area. Example: screen 1080x1920
                // with surface 1080x1080 gives left 0 and top 420, so a tap at (540, 900) is
                // inside and one at (540, 300) is not.
                int leftStart = (screenWidth - surfaceWidth) / 2;
                int topStart = (screenHeight - surfaceHeight) / 2;

                // Both the press and the release must lie strictly inside the surface, and the
                // finger may move less than touchSlop on each axis.
                if (currentCenterX <= leftStart
                        || currentCenterX >= leftStart + surfaceWidth) {
                    return false;
                }
                if (currentCenterY <= topStart
                        || currentCenterY >= topStart + surfaceHeight) {
                    return false;
                }
                if (targetCenterX <= leftStart
                        || targetCenterX >= leftStart + surfaceWidth) {
                    return false;
                }
                if (targetCenterY <= topStart
                        || targetCenterY >= topStart + surfaceHeight) {
                    return false;
                }
                if (Math.abs(currentCenterX - targetCenterX) >= touchSlop || Math.abs(
                        currentCenterY - targetCenterY) >= touchSlop) {
                    return false;
                }
                // The watermark hit test uses the press point and the surface's bottom-right
                // corner; a hit opens the unlock flow and skips the play toggle.
                if (watermarkView != null && watermarkView.isTouchOnWatermark(
                        leftStart + surfaceWidth, topStart + surfaceHeight,
                        touchDownX, touchDownY)) {
                    onWatermarkClicked();
                    return false;
                }
                // Playing pauses; paused restarts unless touch seeking is blocked. Glitch
                // statistics are reported only while the glitch panel shows.
                if (playerController.isPlaying()) {
                    pausePlayer();
                    EditStatistics.reportPauseClick();
                    if (getEditPanelController().getGlitchFragment()
                            .isVisible()) {
                        GlitchStatistics.reportPause();
                    }
                } else if (!touchSeekBlocked) {
                    restartPlayer();
                    EditStatistics.reportPlayClick();
                    if (getEditPanelController().getGlitchFragment()
                            .isVisible()) {
                        GlitchStatistics.reportPlay();
                    }
                }
                break;
            default:
                // ignore
        }
        return false;
    }

    /**
     * The watermark stays hidden while the trim panel is visible; otherwise it follows the event's
     * flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BooleanFlagEvent event) {
        if (getEditPanelController().getTrimFragment().isVisible()) {
            watermarkView.setVisible(false);
        } else {
            watermarkView.setVisible(event.isEnabled());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RenderRequestEvent event) {
        // Only a non-playing preview is redrawn, since during playback each frame already requests
        // a render.
        if (!playerController.isPlaying()) {
            surfaceView.requestRender();
        }
    }

    /**
     * Handles a theme pick. While the player is not ready and the first frame has already passed,
     * the event is re-posted once the player is ready. Otherwise the steps run in order: pause,
     * show the loader, install the current theme filter, load the new theme, set the background,
     * commit, switch music, rewind to clip 0 and lay the preview out in the theme's ratio, which
     * applies the theme (applyClipBackground). The two flags set at the end let the
     * applyClipBackground callback restart playback and hide the loader.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeSelectEvent event) {
        if (playerController.isReady() || firstFrameFlag) {
            // A pick that arrives while another is applying is dropped; showLoading(false) clears
            // the flag.
            if (KeyThemeManager.getInstance().isApplying()) {
                return;
            }
            KeyThemeManager.getInstance().setApplying(true);

            if (playerController.isPlaying()) {
                pausePlayer();
            }
            showLoading(true);
            KeyThemeEditState state = KeyThemeManager.getInstance().getEditState();
            // Read before loadTheme so applyDefaultScale gets the previous id.
            int lastThemeId = state.getThemeId();
            firstThemeEvent = state.getThemeId() != event.getThemeId();
            FilterGroup themeGroup =
                    state.isFullScreenTheme() ? editorParams.getRootGroup() : editorParams.getEffectGroup();
            // Installs the filter held before the new theme loads, in the group the current theme
            // uses.
            state.getThemeFilter().install(themeGroup, !resumedFlag, videoEditor);
            state.bindTransitions(editorParams.getTransitionGroup(), videoEditor);
            videoEditor.setOverlayFilter(state.getThemeFilter().getOverlayFilter());

            VideoEditDataManager.getInstance().syncToKeyTheme();

            int themeId = event.getThemeId();
            state.setStartIntroEnabled(true);
            state.loadTheme(themeId);
            if (bgParams != null) {
                // isFullScreenTheme is read after loadTheme, so it refers to the new theme:
                // full-screen gets no background, -1 restores the off editor, any other theme a
                // blurred background at full alpha.
                if (state.isFullScreenTheme()) {
                    VideoBgFilterManager.BgEditor editor = bgParams.getOnEditor();
                    editor.setBgType(com.video.master.function.edit.bgcolor.VideoBgParams.BgType.NoBg);
                    editor.apply();
                } else if (themeId == -1) {
                    bgParams.getOffEditor().apply();
                } else {
                    VideoBgFilterManager.BgEditor editor = bgParams.getOnEditor();
                    editor.setBgType(
                            com.video.master.function.edit.bgcolor.VideoBgParams.BgType.BlurBg);
                    editor.setAlpha(1.0f);
                    editor.apply();
                }
            }

            VideoEditDataManager.getInstance().syncKeyThemeClips();
            EventBusHelper.postEvent(
                    new VideoClipListAdapter.ThemeChangedEvent(themeId));
            applyMusicForTheme(themeId);
            setPlayerPosition(0);
            ShortThemeManager.getInstance()
                    .onThemeSelected(rootView.getContext(), themeId);
            if (getProgressFragment() != null) {
                getProgressFragment().resetProgress();
            }
            // These two flags make the next applyClipBackground callback restart playback and keep
            // the paused image hidden while the new theme loads.
            pendingThemeApply = true;
            loadingFlag = true;
            reloadPreview();
            // The preview takes the theme's ratio and is laid out again: its size, handed on to
            // onSurfaceSizeChanged, sizes the theme and attaches its layers (applyClipBackground).
            getPlayerFragment().getScaleController().applyDefaultScale(lastThemeId, themeId);
            getPlayerFragment().getScaleController().refreshPreview();
        } else {
            // When neither ready nor before the first frame, the same event is posted again once
            // the player is ready.
            container.post(() -> playerController.runWhenReady(
                    () -> EventBusHelper.postEvent(event)));
        }
        // Runs on both paths, so the track is rebuilt even when the pick itself is deferred.
        getTrackFragment().getTrackDataManager().getVideoProxy().rebuildTrack(clipList);
    }

    /**
     * Follows the ThemeSelectEvent steps without the applying guard, the short theme notice and
     * the preview rescale; a deferred apply comes back as a ThemeSelectEvent for the same id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeApplyEvent event) {
        if (playerController.isReady() || firstFrameFlag) {
            KeyThemeManager.getInstance().setApplying(true);
            if (playerController.isPlaying()) {
                pausePlayer();
            }
            showLoading(true);
            KeyThemeEditState state = KeyThemeManager.getInstance().getEditState();
            firstThemeEvent = state.getThemeId() != event.getThemeId();
            FilterGroup themeGroup =
                    state.isFullScreenTheme() ? editorParams.getRootGroup() : editorParams.getEffectGroup();
            state.getThemeFilter().install(themeGroup, !resumedFlag, videoEditor);
            state.bindTransitions(editorParams.getTransitionGroup(), videoEditor);
            videoEditor.setOverlayFilter(state.getThemeFilter().getOverlayFilter());

            VideoEditDataManager.getInstance().syncToKeyTheme();

            int themeId = event.getThemeId();
            state.setStartIntroEnabled(true);
            state.loadTheme(themeId);
            if (bgParams == null) {
                // No background manager yet; nothing to configure.
            } else if (state.isFullScreenTheme()) {
                VideoBgFilterManager.BgEditor editor = bgParams.getOnEditor();
                editor.setBgType(com.video.master.function.edit.bgcolor.VideoBgParams.BgType.NoBg);
                editor.apply();
            } else if (themeId == -1) {
                bgParams.getOffEditor().apply();
            } else {
                VideoBgFilterManager.BgEditor editor = bgParams.getOnEditor();
                editor.setBgType(
                        com.video.master.function.edit.bgcolor.VideoBgParams.BgType.BlurBg);
                editor.setAlpha(1.0f);
                editor.apply();
            }

            VideoEditDataManager.getInstance().syncKeyThemeClips();
            EventBusHelper.postEvent(
                    new VideoClipListAdapter.ThemeChangedEvent(themeId));
            applyMusicForTheme(themeId);
            setPlayerPosition(0);

            if (getProgressFragment() != null) {
                getProgressFragment().resetProgress();
            }
            pendingThemeApply = true;
            loadingFlag = true;
            reloadPreview();
        } else {
            container.post(() -> playerController.runWhenReady(
                    () -> EventBusHelper.postEvent(
                            new ThemeSelectEvent(event.getThemeId()))));
        }
    }

    /**
     * An unfinished share restores playback. A finished one opens the home page for entrances "3"
     * and "4" or the second home screen with CLEAR_TOP for "16" and "17", then sets result 601 and
     * finishes the activity for any entrance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareFinishEvent event) {
        if (!event.isFlagFinish()) {
            resetPlayback();
        } else {
            String entrance =
                    ((VideoEditActivity) getActivity()).getEntrance();
            if (entrance.equals("3") || entrance.equals("4")) {
                startActivity(HomePageManager.createIntent(getContext()));
            } else if ("16".equals(entrance) || "17".equals(entrance)) {
                Intent intent =
                        new Intent(getActivity(), HomeFunction2Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            getActivity().setResult(601);
            getActivity().finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicItemRefreshEvent event) {
        VideoEditPlayerFragment editor = getPlayerFragment();
        // Only the first selected item trims music track 0 to its start and end; with none
        // selected nothing changes.
        for (MusicItemBean item : event.getMusicData().getItems()) {
            if (item.isSelected()) {
                editor.getEditorUi().trimMusic(0, item.getStartTime(), item.getEndTime());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicChangedEvent event) {
        VideoEditPlayerFragment editor = getPlayerFragment();
        editor.getEditorUi().prepareSource();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClipResultEvent clipResultEvent) {
        // An unchanged result is ignored, as is any result while there is no controller.
        if (!clipResultEvent.isChanged()) {
            return;
        }
        if (playerController != null) {
            firstThemeEvent = true;
            loadingFlag = true;
            setLoadingVisible(false);
            setPlayerMuted(false);
            // The controller's last clip index is selected before the new clip list is handed
            // over, and the progress range becomes 0 to the new clip count.
            int position = playerController.getLastClipIndex();
            playerController.selectClip(position);
            applyThemeOnGlThread();
            LoadingView.getInstance(
                    WowApplication.getApplication())
                    .show(getContainerView(), null);
            playerController
                    .setClips(VideoEditDataManager.getInstance().getClips());
            getProgressFragment().resetProgress();
            getProgressFragment().setClipRange(0, VideoEditDataManager.getInstance().getClipCount());
            MagicEffectManager.getInstance()
                    .setClipCount(VideoEditDataManager.getInstance().getClipCount());
            getTrackFragment().getTrackEditor().updateSliders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubscribeRequest event) {
        // Only the watermark entrance counts, and any purchase state other than NotPurchase
        // unlocks with the follow-up toast allowed.
        if (event.getEntrance() == SubscribeEntrance.VIDEO_WATER_MARK) {
            if (event.getPurchaseState() != PurchaseState.NotPurchase) {
                unlockWatermark(true);
            }
        }
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread. Only the edit_watermark
     * reward unlocks, and it also records the function.
     */
    @Subscribe
    public void onRewardAdUnlockEvent(RewardHolder event) {
        if (event.getReward()
                .getRewardType()
                .equals("edit_watermark")) {
            unlockWatermark(true);
            WowFunctionManager.recordFunction(
                    WowFunction.Water);
            AdKit.INSTANCE.logDebug("水印监听接收到解锁事件:" + event.getReward());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (playerController != null) {
            playerController.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerController != null) {
            playerController.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerController != null) {
            playerController.onPause();
        }
        // Released whenever the fragment pauses, so the lock never outlasts the visible screen;
        // initPlayerViews must have created the helper.
        waterToastController.release();
    }

    /**
     * Places the explosion view over the watermark at the bottom-right of the centered video area.
     * Example: watermark screen 1080x1920 and video 1080x1080 give left 0 and top 420; a 200x60
     * watermark with closeHeight 40 displays as 200x100, so the margins are 880 + 3dp and 1400 +
     * 23dp.
     */
    public void layoutWatermarkView(int width, int height) {
        int waterWidth = watermarkView.getWidth();
        int waterHeight = watermarkView.getHeight();
        int displayWaterWidth = (int) (1f * waterWidth);
        int displayWaterHeight = (int) (1f * waterHeight) + watermarkView.closeHeight;
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) waterExplosionView.getLayoutParams();
        int left = (watermarkView.screenWidth - width) / 2;
        int top = (watermarkView.screenHeight - height) / 2;
        if (getActivity() != null) {
            params.setMargins(
                    left + width - displayWaterWidth + DensityUtils.dp2px(
                            getActivity(), 3.0f), top + height - displayWaterHeight
                            + DensityUtils.dp2px(getActivity(), 23.0f), 0, 0);
            waterExplosionView.setLayoutParams(params);
        }
    }

}
