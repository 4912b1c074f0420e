package com.video.master.function.edit.fragment.center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.PlaybackParameters;
import com.video.master.R;
import com.video.master.audio.PreviewMusicService;
import com.video.master.config.StatusHolder;
import com.video.master.config.TimingInfo;
import com.video.master.function.edit.adjust.AdjustFilterManager;
import com.video.master.function.edit.animbackground.AnimBgImageView;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.fragment.VideoPlayerFragment;
import com.video.master.function.edit.glitch.GlitchEditManager;
import com.video.master.function.edit.keytheme.apply.KeyThemeEditState;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.magic.MagicEffectManager;
import com.video.master.function.edit.music.MusicTrackPlayer;
import com.video.master.function.edit.player.VideoPlayerController;
import com.video.master.function.edit.render.VideoFilterManager;
import com.video.master.function.edit.trim.TrimTimeMapper;
import com.video.master.function.rate.RateManager;
import com.video.master.gpuimage.filter.GPUImageFactory;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.ui.MusicClipEditor;
import com.video.master.utils.log.DebugLog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 编辑页播放器
 */
public class VideoEditPlayerFragment extends VideoPlayerFragment {

    private View rootView2;

    private AnimBgImageView animBgView;

    private ImageView compareView;

    private boolean resumeSeekEnabled;

    private boolean seekPending;

    private void initPlayer2() {
        playerController = new VideoPlayerController(getContext());
    }

    public void setResumeSeekEnabled(boolean enabled) {
        this.resumeSeekEnabled = enabled;
    }

    public void applyPlayerState(int position, boolean playWhenReady){
        // The play-when-ready flag is set before the seek, so the seek completes into the
        // requested play state.
        getEditorUi().setPlayWhenReady(playWhenReady);
        getEditorUi().seekToPosition(position);
    }
    public void pauseEngine(){
        if (playerController != null) {
            playerController.pause();
        }
    }

    //-------------------------- 播放控制区

    @Override
    public void pausePlayer() {
        super.pausePlayer();
        animBgView.stop();
        if (getProgressFragment() != null) {
            getProgressFragment().onPausePlayer();
        }
    }

    public void setEngineSpeed(float speed) {
        playerController.setPlaybackParameters(new PlaybackParameters(speed));
    }

    /**
     * 弹出评分
     *
     */
    public void showRateDialog() {
        // No dialog is shown unless the activity exists and is neither finishing nor destroyed.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        RateManager.getInstance().showRateGuide(getActivity(), false);
    }

    /**
     * Compare mode shows the loading view and allows touch seeking. Leaving it hides the loading
     * view and blocks touch seeking again.
     */
    public void setCompareMode(boolean compareMode) {
        if (compareMode) {
            setLoadingVisible(true);
            setTouchSeekBlocked(false);
        } else {
            setLoadingVisible(false);
            setTouchSeekBlocked(true);
        }

    }

    @Override
    public void startPlayer() {
        super.startPlayer();
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        // Both flags are cleared before restartPlayer runs again, so that second call takes the
        // normal restart path. Only a seek issued by restartPlayer triggers this; other seeks
        // leave seekPending false.
        if (resumeSeekEnabled && seekPending) {
            resumeSeekEnabled = false;
            seekPending = false;
            restartPlayer();
        }
    }

    private PreviewScaleController scaleController;

    private FilterController filterController;

    @Override
    public void setClipList(List<MediaClip> clips) {
        super.setClipList(clips);
        // Both controllers are rebuilt for every clip list. PreviewScaleController reads its
        // starting scale and ratio from the output params at this point.
        this.scaleController = new PreviewScaleController(this, clips);
        this.filterController = new FilterController(this,clips);
        scaleController.setSizeListener(getActivityOrNull());
        // Each new clip list replaces playerController. Methods that dereference it, such as
        // getDuration2, getEditorUi and setEngineSpeed, need setClipList to have run first.
        initPlayer2();
        ShortThemeManager.getInstance().init();

    }

    @Override
    public void setPlayerFlagV(boolean playerFlagV) {
        super.setPlayerFlagV(playerFlagV);
        if (playerController != null) {
            playerController.setPlayerFlag(playerFlagV);
        }
    }

    private boolean controlVisible = true;
    private boolean bottomBarVisible = true;
    private boolean editMode;

    public boolean isControlVisible() {
        return controlVisible;
    }

    /** The player's control is its paused image, shown and hidden as setLoadingVisible does. */
    public void setControlVisible(boolean visible) {
        controlVisible = visible;
        setLoadingVisible(visible);
    }

    // Recorded for the panels that switch them; the preview draws neither on its own.
    public void setBottomBarVisible(boolean visible) {
        bottomBarVisible = visible;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        super.setLoadingVisible(visible);
        // Showing the loading view always halts the animated background. Hiding it does not
        // restart it.
        if (visible) {
            animBgView.stop();
        }
    }

    @Override
    public void stopPlayer() {
        super.stopPlayer();
        // Teardown is queued to the GLSurfaceView render thread and runs after this method
        // returns. Theme filters are destroyed before their list is cleared and the theme data is
        // released.
        surfaceView.queueEvent(() -> {
            KeyThemeEditState themeState = KeyThemeManager.getInstance().getCurrentState();
            themeState.refresh(themeState.isFullScreenTheme() ? editorParams.getRootGroup() : editorParams.getEffectGroup(), videoEditor);
            for (ImageFilter filter : themeState.getThemeData().getFilterGroups()) {
                filter.destroy();
            }
            themeState.getThemeData().getFilterGroups().clear();
            themeState.getThemeData().releaseKeyTheme();
            AdjustFilterManager.INSTANCE.clearFilters();
            VideoFilterManager.INSTANCE.clearOesFilter();
            GPUImageFactory.destroyFilters();
        });
    }

    /**
     * @Description 重新播放
     **/
    @Override
    public void restartPlayer() {
        // With resume-seek on and a known duration, the player jumps to 300 ms before the end and
        // waits for onSeekComplete to call this again. For example, 10000 ms seeks to 9700. A
        // duration of 0 skips the jump, so the seek target is never negative.
        if (resumeSeekEnabled && getDuration2() != 0) {
            seekPending = true;
            seekTo(getDuration2() - 300);
        } else {
            super.restartPlayer();
            if (getProgressFragment() != null) {
                getProgressFragment().onResumePlayer();
            }
        }
    }

    @Override
    public void onPausePlayer() {
        super.onPausePlayer();
        DebugLog.debug("editor_debug", "视频暂停");
        animBgView.stop();
        getProgressFragment().onPausePlayer();
    }

    /**
     * @Description 替换音乐更新参数
     **/
    public void setPlayerParams(String path, String volume) {
        getEditorUi().replaceMusic(path,volume);
    }

    public boolean hasOverlay() {
        // The theme overlay counts as present if the animated background is visible or the activity
        // has theme music. This needs an attached activity.
        return animBgView.getVisibility() == View.VISIBLE || !TextUtils.isEmpty(getActivityOrNull().getThemeMusic());
    }

    /**
     * Magic is not drawn over a theme overlay: the top fragment's startExport first renders the
     * overlay into the clip, then clears the animated background and the theme music.
     */
    public boolean isMagicUnavailable() {
        return hasOverlay();
    }

    public AnimBgImageView getAnimBgView() {
        return animBgView;
    }


    public int getDuration2() {
        return playerController.getDuration();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView2 = super.onCreateView(inflater, container, savedInstanceState);
        animBgView = rootView2.findViewById(R.id.fragment_video_player_anim_view);
        compareView = rootView2.findViewById(R.id.iv_compare_filter);
        return rootView2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Factory filters are released on the render thread, after the fragment's own teardown.
        surfaceView.queueEvent(GPUImageFactory::destroyFilters);
    }

    /**
     * @Description 音乐替换
     **/
    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    public void onMusicSourceChange(StatusHolder statusHolder) {
        getEditorUi().prepareSource();
        // The new music source is prepared before playback pauses.
        pausePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        animBgView.stop();
        getProgressFragment().onPausePlayer();
    }

    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    public void onVideoDurationChange(TimingInfo timingInfo) {
        playerController.refreshDuration();

        if (getProgressFragment() != null) {
            // The progress range runs from 0 to the new duration, truncated to int milliseconds.
            getProgressFragment().setProgressAndDuration(0, (int) timingInfo.durationMillis);
        }

        if (getTrackFragment() != null) {
            getTrackFragment().getTrackDataManager().updateProgress(timingInfo.durationMillis);
        }
        DebugLog.logCallerMessage("VideoSourceUpdateEvent", "posted event!");

    }

    /** The applied theme's edit state; its modified flag counts as an unsaved edit. */
    public KeyThemeEditState getEditSettings() {
        return KeyThemeManager.getInstance().getEditState();
    }

    // Reading: the glitch edits drawn over this player are the edits cleared when the editor closes.
    public GlitchEditManager getEditControl() {
        return GlitchEditManager.INSTANCE;
    }

    public PreviewScaleController getScaleController() {
        return scaleController;
    }

    public FilterController getFilterController() {
        return filterController;
    }
    public MusicClipEditor getEditorUi() {
        return playerController.getClipEditor();
    }

    public ImageView getCompareView() {
        return compareView;
    }

    @Override
    public void seekTo(int time) {
        super.seekTo(time);
        // The animated background follows every seek target, so it stays in step with the video.
        animBgView.updateProgress(time);
    }

    public MusicTrackPlayer getMusicController() {
        return playerController.getMusicPlayer();
    }
    public float getPlaybackRatio() {
        return playerController.getSpeed();
    }
    public int getContainerHeight() {
        // The parent's measured size is 0 until layout has run.
        return ((View) rootView2.getParent()).getHeight();
    }

    @Override
    public void onResumePlayer() {
        super.onResumePlayer();
        getProgressFragment().onResumePlayer();
        // Each resume marks magic effects as not ready. The animated background restarts only if
        // it is visible.
        MagicEffectManager.getInstance().setReady(false);

        if (animBgView.getVisibility() == View.VISIBLE) {
            animBgView.start();
        }
    }

    /**
     * Same as getContainerHeight: the parent's width is 0 until layout has run.
     */
    public int getContainerWidth() {
        return ((View) rootView2.getParent()).getWidth();
    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        // While the user is dragging the progress bar, completion leaves the background progress
        // alone.
        if (getProgressFragment().isSeekEnabled()) {
            return;
        }
        animBgView.updateProgress(0);
    }

    public PreviewMusicService getPreviewMusicService() {
        return playerController.getPreviewMusicService();
    }

    public long getTrimmedDuration() {
        return TrimTimeMapper.timelineToPosition(getDuration2());
    }

    public float getPlayerVolume() {
        return playerController.getVolume();
    }

    /** While playback is disabled a tap on the preview does not start it. */
    public void setPlaybackEnabled(boolean enabled) {
        setTouchSeekBlocked(!enabled);
    }

    /** The split panel seeks the player itself: a tap on the preview does not start playback. */
    public void setSplitMode(boolean splitMode) {
        setTouchSeekBlocked(splitMode);
    }

    /** The filter and effect panels edit along the timeline: the player stays on its last frame. */
    public void setEffectMode(boolean effectMode) {
        setPlayerKeepLastFrame(effectMode);
    }

    /** While the preview is locked a tap on it does not start playback. */
    public void setPreviewLocked(boolean locked) {
        setTouchSeekBlocked(locked);
    }

    /** The trim panel seeks the player itself: a tap on the preview does not start playback. */
    public void setTrimMode(boolean trimMode) {
        setTouchSeekBlocked(trimMode);
    }

    /** The art-filter panel edits like the filter panel: its mode is set on entry, undone here. */
    public void setEditingMode(boolean editing) {
        setEffectMode(editing);
        setPreviewLocked(editing);
        setFullPreview(editing);
    }

    /** The duration panel edits one clip: playback stops where it is. */
    public void prepareDurationEdit() {
        pausePlayer();
    }

    /** Along the timeline the player plays the trimmed ranges; off it, the whole clips. */
    public void setTimelineEnabled(boolean enabled) {
        setPlayerPreviewMode(!enabled);
    }

    /** Gives the sound back after a trim drag, which muted it while the player was busy. */
    public void releasePlayerAudio() {
        setPlayerAudioMuted(false);
    }

    /** Full preview plays the clips as a preview rather than along the timeline. */
    public void setFullPreview(boolean fullPreview) {
        setPlayerPreviewMode(fullPreview);
    }

    /** The preview is centred in its container: this is its left edge. */
    public int getOffsetX() {
        return (getContainerWidth() - surfaceView.getLayoutParams().width) / 2;
    }

    /** The preview is centred in its container: this is its top edge. */
    public int getOffsetY() {
        return (getContainerHeight() - surfaceView.getLayoutParams().height) / 2;
    }

    /** Width of the preview surface: the output width over it scales the theme and watermark. */
    public int getFrameCount() {
        return surfaceWidth;
    }

    /** Width of the area the preview is centred in. */
    public int getEndFrame() {
        return getContainerWidth();
    }

    public void pausePlay() {
        pausePlayer();
    }
}
