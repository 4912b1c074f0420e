/*
 * Runs the save flow of the video editor's top bar: back and save buttons, choice of export size,
 * collection of edit state and statistics, and hand-off to a background save service. Save either
 * picks a size itself when the subscription offer applies or posts ResolutionConstants. An
 * ExportSize event then runs finishEditing, which fills the shared VideoEditData and starts
 * SaveVideoService once SpeedVideoGenerator succeeds. A separate path, startExport, re-encodes the
 * first clip under a progress overlay and calls back into onVideoGenerated, which replays the new
 * video and clicks save again. EventBus events are received from onCreateView until onDestroy.
 */
package com.video.master.function.edit.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.ad.view.AdRewardHelper;
import com.video.master.ad.view.ThemeRewardMask;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.audio.AudioFactory;
import com.video.master.audio.combine.AudioRecombineBuilder;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.av.edit.VideoExporter;
import com.video.master.av.picvideo.SpeedVideoGenerator;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.VideoSaveSuccessTransferActivity;
import com.video.master.function.edit.adjust.AdjustFilterManager;
import com.video.master.function.edit.adjust.AdjustStatistics;
import com.video.master.function.edit.animbackground.AnimBackground;
import com.video.master.function.edit.animbackground.AnimBackgroundItem;
import com.video.master.function.edit.data.AdjustType;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.MediaFileInfo;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.event.BooleanFlagEvent;
import com.video.master.function.edit.event.EditSessionMarker;
import com.video.master.function.edit.event.EditStateHolder;
import com.video.master.function.edit.event.ExportSize;
import com.video.master.function.edit.event.ResolutionConstants;
import com.video.master.function.edit.event.ThemeListUpdateEvent;
import com.video.master.function.edit.filter.VideoEditFilterFragment;
import com.video.master.function.edit.fragment.data.VideoEditData;
import com.video.master.function.edit.keytheme.apply.KeyThemeEditState;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.magic.MagicEffectManager;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.player.PlayerListener;
import com.video.master.function.edit.service.SaveVideoService;
import com.video.master.function.edit.view.PrefromProgressView;
import com.video.master.function.share.ShareStatistics;
import com.video.master.function.share.event.ExportErrorEvent;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.PassThroughFilter;
import com.video.master.gpuimage.filter.layer.FrameLayer;
import com.video.master.image.filter.FilterBean;
import com.video.master.image.filter.FilterManager;
import com.video.master.media2.VideoExportConfig;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.subscribe.opp.OppStatistics;
import com.video.master.subscribe.opp.SubscribeOppManager;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.MathUtil;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditTopFragment extends VideoEditBaseFragment implements View.OnClickListener
{
    private View rootView;
    private View backButton;
    private View saveButton;
    /**
     * Shared VideoEditDataManager set in onCreateView; package-private so the export callbacks can
     * swap the first clip.
     */
    VideoEditDataManager projectManager;
    /**
     * Mixes theme audio into an exported video when ExportCallback finds an audio file and a
     * themed selection.
     */
    AudioFactory audioFactory;
    /**
     * Last ExportSize received; finishEditing reads its quality level for the save report and
     * reports "0" when none has arrived.
     */
    private ExportSize pendingEvent;
    /**
     * Overlay added by startExport and removed and set to null after the regenerated video plays
     * once; callbacks check it for null before use.
     */
    PrefromProgressView progressView;
    /**
     * Marks cancelled exports, keyed by the export start time cast to int; ExportCallback deletes
     * the output of any export marked here.
     */
    SparseBooleanArray cancelledFlags = new SparseBooleanArray();
    /**
     * While non-zero, back presses are consumed and reported; onPlayComplete sets it back to 0.
     */
    private long playbackStartTime = 0L;
    private ClickFilter helper;
    /**
     * Set from each ExportSize event; used for the one-key theme crop and stored on the edit data.
     */
    private int outputWidth = 0;
    private int outputHeight = 0;
    /**
     * Audio to mix into an export; while non-null and present on disk, video progress is scaled to
     * 80% and success may go on to audio mixing.
     */
    String audioPath;

    /**
     * Puts the preview's final-frame animation into the export filter group as one layer chain.
     * The background bitmap, if any, goes in first so it is drawn under the animated items. The
     * chain is added when there is a background bitmap or at least one item.
     */
    final void appendFinalFrames(FilterGroup filterGroup, int targetWidth, int targetHeight)
    {
        AnimBackground animBackground = getPlayerFragment().getAnimBgView().getFinalFrames();
        if (animBackground != null) {
            FilterChainGroup chainGroup = new FilterChainGroup();
            if (animBackground.getBackgroundBitmap() != null) {
                AnimBackgroundItem backgroundItem = new AnimBackgroundItem();
                backgroundItem.setStartTime(0L);
                // An end time of Long.MAX_VALUE keeps the still background shown for the whole
                // video.
                backgroundItem.setEndTime(Long.MAX_VALUE);
                backgroundItem.setDrawable(new BitmapDrawable(getResources(), animBackground.getBackgroundBitmap()));
                backgroundItem.setStill(true);
                chainGroup.addLayer(buildFrameLayer(backgroundItem, targetWidth, targetHeight));
            }
            if (!animBackground.getItems().isEmpty()) {
                for (AnimBackgroundItem frameItem : animBackground.getItems()) {
                    chainGroup.addLayer(buildFrameLayer(frameItem, targetWidth, targetHeight));
                }
            }
            if (animBackground.getBackgroundBitmap() != null || !animBackground.getItems().isEmpty()) {
                filterGroup.addFilter(chainGroup);
            }
        }
    }

    /**
     * Commits stickers and magic effects, then, when the subscription offer applies, skips the
     * size choice and exports at a size from those the output allows: 720 first, then 1080, then
     * 480. Returns true only in that case, so onClick stops there. Returns false when a needed
     * fragment is missing or the offer does not apply.
     */
    private boolean saveWithSubscription()
    {
        if (getActivityOrNull() == null || getEditControlHub() == null || getEditControlHub().getEmojiFragment() == null || getEditControlHub().getTextEditFragment() == null) {
            return false;
        }
        WowFunctionManager.removeFunction(WowFunction.Sticker);
        getEditControlHub().getEmojiFragment().commitStickers();
        MagicEffectManager.getInstance().commitEffects();
        if (SubscribeOppManager.shouldShowFunctionOpp()) {
            VideoExportConfig videoExportConfig = projectManager.getOutputParams();
            SparseArray<int[]> resolutionSizes = MediaUtil.getResolutionSizes(videoExportConfig.videoWidth, videoExportConfig.videoHeight);
            if (resolutionSizes.get(720) != null) {
                // onEvent is called directly rather than posted, so finishEditing has run by the
                // time this method returns.
                onEvent(new ExportSize(resolutionSizes.get(720)[0], resolutionSizes.get(720)[1], 720));
            } else if (resolutionSizes.get(1080) != null) {
                onEvent(new ExportSize(resolutionSizes.get(1080)[0], resolutionSizes.get(1080)[1], 1080));
            } else {
                onEvent(new ExportSize(resolutionSizes.get(480)[0], resolutionSizes.get(480)[1], 480));
            }
            return true;
        }
        return false;
    }

    /**
     * Builds one export layer from an animated-background item, sized for the target frame by the
     * preview's scale type. Still items and FIT_XY fill the whole frame. Moving items keep their
     * bitmap's aspect ratio at full width, pinned to the top for FIT_START and the bottom for
     * FIT_END. Any other scale type leaves size and position unset.
     */
    private FrameLayer buildFrameLayer(AnimBackgroundItem animBackgroundItem, int targetWidth, int targetHeight)
    {
        FrameLayer frameLayer = new FrameLayer();
        frameLayer.setBitmap(animBackgroundItem.getBitmap());
        switch (getPlayerFragment().getAnimBgView().getScaleType()) {
            case FIT_START:
                if (animBackgroundItem.isStill()) {
                    frameLayer.setWidth(targetWidth);
                    frameLayer.setHeight(targetHeight);
                    frameLayer.setX((int) 0.0f);
                    frameLayer.setY((int) 0.0f);
                } else {
                    frameLayer.setWidth(targetWidth);
                    // Height keeps the aspect ratio using integer division, e.g. target width 720
                    // with a 1080x1920 bitmap gives 720*1920/1080 = 1280.
                    frameLayer.setHeight((targetWidth * animBackgroundItem.getBitmap().getHeight()) / animBackgroundItem.getBitmap().getWidth());
                    frameLayer.setX(0);
                    frameLayer.setY(0);
                }
                break;
            case FIT_END:
                if (animBackgroundItem.isStill()) {
                    frameLayer.setWidth(targetWidth);
                    frameLayer.setHeight(targetHeight);
                    frameLayer.setX((int) 0.0f);
                    frameLayer.setY((int) 0.0f);
                } else {
                    frameLayer.setWidth(targetWidth);
                    int height = (targetWidth * animBackgroundItem.getBitmap().getHeight()) / animBackgroundItem.getBitmap().getWidth();
                    frameLayer.setHeight(height);
                    frameLayer.setX(0);
                    // Bottom alignment: with target height 1280 and a layer height of 405, y is
                    // 875.
                    frameLayer.setY(targetHeight - height);
                }
                break;
            case FIT_XY:
                frameLayer.setWidth(targetWidth);
                frameLayer.setHeight(targetHeight);
                frameLayer.setX((int) 0.0f);
                frameLayer.setY((int) 0.0f);
                break;
        }
        frameLayer.setOpacity(animBackgroundItem.getOpacity());
        frameLayer.setDuration(animBackgroundItem.getDuration());
        // Every layer spans the whole timeline; only the item's own duration is carried over.
        frameLayer.setStartTime(0L);
        frameLayer.setEndTime(Long.MAX_VALUE);
        return frameLayer;
    }

    /**
     * Converts the selected art filter's intensity into a percent of its offset..scale range for
     * reporting. Posterize is mirrored first as offset + scale - intensity. Example: offset 0,
     * scale 2, intensity 0.5 gives 25; for posterize the intensity becomes 1.5 and gives 75.
     */
    private int getFilterIntensityPercent()
    {
        FilterBean selectedArtFilter = FilterManager.getSelectedArtFilter();
        float scale = selectedArtFilter.getScale();
        float offset = selectedArtFilter.offset;
        float intensity = selectedArtFilter.getIntensity();
        if (selectedArtFilter.getEffect() == WowFunction.ArtFilterPosterize) {
            intensity = (offset + scale) - intensity;
        }
        return Math.round(100.0f * ((intensity - offset) / (scale - offset)));
    }

    /**
     * Clears the current one-key theme's data and saves its id in preferences. Returns a new state
     * loaded with the same theme id, intro flags and name. Looping is off, the crop comes from the
     * last export size and the range from the preview size.
     */
    private KeyThemeEditState buildOneKeyThemeParams()
    {
        KeyThemeEditState editState = KeyThemeManager.getInstance().getEditState();
        editState.getThemeData().clear();
        saveLastThemeId(editState.getThemeId());
        KeyThemeEditState params = new KeyThemeEditState();
        params.loadTheme(editState.getThemeId());
        params.setStartIntroEnabled(editState.isStartIntroEnabled());
        params.setEndIntroEnabled(editState.isEndIntroEnabled());
        params.setThemeName(editState.getThemeName());
        params.setLooping(false);
        params.setCrop(outputWidth, outputHeight);
        params.setRange(getActivityOrNull().getPreviewWidth(), getActivityOrNull().getPreviewHeight());
        // Intensity is outputWidth divided by the player's frame count in float, e.g. 720 and 24
        // give 30.
        params.setIntensity((float) outputWidth / (float) getPlayerFragment().getFrameCount());
        return params;
    }

    /**
     * Resets the animated background and theme music, replays the project, and after one full
     * playback removes the progress overlay, clears the audio path and clicks save again. Without
     * a player fragment it finishes the activity with result 102, or closes the fragment when
     * there is no activity.
     */
    final void onVideoGenerated(final String outputPath, final View saveButton)
    {
        if (getPlayerFragment() == null) {
            if (getActivityOrNull() != null) {
                getActivityOrNull().setResult(102, getActivityOrNull().getIntent());
                getActivityOrNull().finish();
                return;
            }
            closeFragment();
            return;
        }

        getPlayerFragment().getAnimBgView().reset();
        getPlayerFragment().getAnimBgView().stop();
        getActivityOrNull().setThemeMusic("");
        MediaClip clip = projectManager.getClips().get(0);
        try {
            getPlayerFragment().prepareSplice();
            getPlayerFragment().startPlayer();
            // The listener is added after startPlayer, so its onPlayComplete marks the end of this
            // replay.
            getPlayerFragment().addListener(new PlayerListener()
            {
                @Override
                public void onPlayComplete()
                {
                    super.onPlayComplete();
                    // The listener removes itself first, so later playbacks do not trigger another
                    // save.
                    getPlayerFragment().removeListener(this);
                    getActivityOrNull().getParentLayout().removeView(progressView);
                    if (progressView != null) {
                        progressView.destroyDrawingCache();
                        progressView = null;
                    }
                    if (audioPath != null) {
                        audioPath = null;
                        MusicManager.getInstance().reset();
                    }
                    VideoEditTopFragment.this.getProgressFragment().resetProgress();
                    // performClick re-enters onClick with the save button, which starts the normal
                    // save flow for the regenerated video.
                    saveButton.performClick();
                    playbackStartTime = 0L;
                }
            });
        } catch (Exception e) {
            // A failure to prepare or start playback is logged and reported as a processing
            // failure against the save button's tag.
            DebugLog.debug("SpliceThread", "exception:" + e);
            EditStatistics.reportProsFail(saveButton.getTag().toString(), getActivityOrNull().getEntrance(), "生成的新视频播放失败");
        }
    }

    /**
     * Prepares audio recombination when the player's editor has queued audio. It stores the player
     * volume, marks the edit data as edited and releases the editor. The edit data then gets a
     * builder with the output's bit rate, channels and sample rate, the project's materials as
     * sources, and audio_combine.wav under the AudioFactory base directory. Does nothing without a
     * player fragment or with an empty queue.
     */
    final void saveAudioTrack()
    {
        VideoExportConfig config = projectManager.getOutputParams();
        if (getPlayerFragment() == null || getPlayerFragment().getEditorUi().isQueueEmpty()) {
            return;
        }
        float opacity = getPlayerFragment().getPlayerVolume();
        VideoEditData.Companion.getInstance().setOpacity(opacity);
        VideoEditData.Companion.getInstance().setEdited(true);
        getPlayerFragment().getEditorUi().release();
        VideoEditData editData = VideoEditData.Companion.getInstance();
        AudioRecombineBuilder audioRecombinerBuilder = AudioRecombineBuilder.create();
        audioRecombinerBuilder.setBitRate(config.audioBitRate);
        audioRecombinerBuilder.setChannels(config.audioChannel);
        audioRecombinerBuilder.setSampleRate(config.audioSampleRate);
        audioRecombinerBuilder.setAudioPath(AudioFactory.baseDir + "audio_combine.wav");
        audioRecombinerBuilder.setSources(VideoEditDataManager.getInstance().getMaterials());
        editData.setAudioListener(audioRecombinerBuilder);
    }

    private void saveLastThemeId(int i)
    {
        AppCore.getInstance().getPrefs().putInt("KEY_ONE_KEY_THEME_LAST_SELECTED_THEME_ID", i);
    }

    /**
     * Runs the save once an export size is known. It reports edit statistics, commits player
     * edits, disables save, prepares audio, hides the result flag and releases the track views. It
     * then hands off to runExport. Returns at once while the project manager is still working.
     */
    private void finishEditing(int frameRate, int width)
    {
        if (projectManager.isWorking()) {
            return;
        }
        reportTrimClips();
        EventBusHelper.postEvent(new EditStateHolder());
        VideoEditDataManager.getInstance().clearFrameCache();
        getPlayerFragment().commitEdits();
        // Save stays unclickable until onSaveFinish, a ThemeListUpdateEvent or a failed service
        // start turns it back on.
        saveButton.setClickable(false);
        AppCore.getInstance().getPrefs().putBoolean("KEY_EDIT_FINISH_SHOW_AD", true);
        saveAudioTrack();
        // onSaveFinish sets this flag true instead of opening the success screen while the
        // fragment is stopped; onResume then opens the screen.
        VideoEditData.Companion.getInstance().setVisible(false);
        // Text statistics are sent only for a non-zero sticker count; a count of zero removes Text
        // from the function usage record instead.
        if (getEditControlHub().getTextEditFragment().getTextStickerCount() != 0) {
            EditStatistics.reportTextUsed(getEditControlHub().getTextEditFragment().getFontName(), "" + getEditControlHub().getTextEditFragment().getTextStickerCount(), getEditControlHub().getTextEditFragment().getTextSummary());
            WowFunctionManager.recordUsage(WowFunction.Text, true);
        } else {
            WowFunctionManager.removeFunction(WowFunction.Text);
        }
        if (getEditControlHub().getEmojiFragment().getStickerCount() != 0) {
            EditStatistics.reportStickerUsed(getEditControlHub().getEmojiFragment().getResourceSummary(), getEditControlHub().getEmojiFragment().getTextSummary(), "" + getEditControlHub().getEmojiFragment().getStickerCount(), getEditControlHub().getEmojiFragment().getIdSummary());
        }
        reportCutStatistics();
        reportFilterUsage();
        getTrackFragment().getScrollListenerHolder().getHorizontalScroll().stopAutoScroll();
        getTrackFragment().getEditFragmentController().release();
        EditStatistics.reportRatioUse(projectManager.getOutputParams().cropType, projectManager.getOutputParams().cropRatio);
        projectManager.setStartTime(System.currentTimeMillis());
        getProgressFragment().onEditComplete();
        EditStatistics.reportSave("1", pendingEvent != null ? String.valueOf(pendingEvent.getQualityLevel()) : "0");
        reportSpeedStats();
        if (!getPlayerFragment().getEditorUi().isQueueEmpty()) {
            List<MusicEditInfo> musicInfos = getPlayerFragment().getEditorUi().getTracks();
            StringBuilder musicNames = new StringBuilder();
            StringBuilder musicIds = new StringBuilder();
            StringBuilder musicCategories = new StringBuilder();
            int musicCount = musicInfos.size();
            // Names, ids and categories are joined with '_' only between entries, e.g. two tracks
            // give "a_b"; a missing display name is written as 0 and an unknown category as "My
            // Music".
            for (int i = 0; i < musicCount; i++) {
                MusicEditInfo musicEditInfo = musicInfos.get(i);
                musicNames.append(musicEditInfo.getName());
                musicIds.append(musicEditInfo.getDisplayName() == null ? Integer.valueOf(0) : musicEditInfo.getDisplayName());
                MusicCategoryBean musicCategoryBean = MusicManager.getInstance().findCategory(musicEditInfo.getDisplayName());
                if (musicCategoryBean != null) {
                    musicCategories.append(musicCategoryBean.getName());
                } else {
                    musicCategories.append("My Music");
                }
                if (i != musicCount - 1) {
                    musicNames.append("_");
                    musicIds.append("_");
                    musicCategories.append("_");
                }
            }
            EditStatistics.reportMusicUsed(musicNames.toString(), musicCategories.toString(), musicIds.toString(), musicCount);
        }
        // The theme save is reported only while the animated background is visible, after
        // resetting it.
        if (getPlayerFragment().getAnimBgView().getVisibility() == View.VISIBLE) {
            getPlayerFragment().getAnimBgView().reset();
            ShareStatistics.reportThemeSave(getActivityOrNull().getThemeBean().getId(), getActivityOrNull().getThemeBean().getName(), getEditControlHub().getTextEditFragment().getDisplayText());
        }
        List<AdjustType> adjustTypes = AdjustFilterManager.INSTANCE.getUsedTypes();
        int types[] = new int[adjustTypes.size()];
        for (int i = 0; i < adjustTypes.size(); i++) {
            types[i] = adjustTypes.get(i).getId();
        }
        AdjustStatistics.reportUsed(types);
        // Elapsed milliseconds become seconds before rounding to two places, e.g. 12345 ms becomes
        // 12.345.
        EditStatistics.reportActiveEditTime(MathUtil.roundTo((float) getActivityOrNull().getElapsedMillis() / 1000.0f, 2));
        // runExport returns before the video is produced, so reportAllFunctions runs while
        // generation is still pending.
        runExport(frameRate, width);
        reportAllFunctions();
    }

    /**
     * Copies the edit state into the shared VideoEditData, then asks SpeedVideoGenerator to
     * prepare speed-adjusted clips. On success it stores the cost as speed, records each clip's
     * speed, prepares the clips and starts SaveVideoService if the activity is still alive. On
     * failure it shows a toast when an activity is attached.
     */
    private void runExport(final int width, final int height)
    {
        final VideoEditData editData = VideoEditData.Companion.getInstance();
        editData.setTextColor(getPlayerFragment().getBackgroundParams().getBgColor());
        editData.setSelectedTheme(getActivityOrNull().getThemeBean());
        editData.setPreFilter(getActivityOrNull().getPreFilter());
        editData.setGpuFilters(getPlayerFragment().getEditorParams().getMergedFilters());
        editData.setFilterConfig(getPlayerFragment().getBackgroundParams());
        editData.setTextColorIndex(getActivityOrNull().getPreviewWidth());
        editData.setTextAlignIndex(getActivityOrNull().getPreviewHeight());
        editData.setTextThemes(getEditControlHub().getEmojiFragment().buildStickerBeans(width, height));
        editData.setTextBeans(getEditControlHub().getTextEditFragment().buildTextBeans(width, height));
        editData.setFrameCount(getPlayerFragment().getFrameCount());
        editData.setAnimBackground(getPlayerFragment().getAnimBgView().getFinalFrames());
        editData.setPageIndex(getPlayerFragment().getContainerView().getWidth());
        editData.setStartIndex(getPlayerFragment().getFrameCount());
        editData.setEndIndex(getPlayerFragment().getEndFrame());
        editData.setScaleType(getPlayerFragment().getAnimBgView().getScaleType());
        editData.setColorIndex(outputWidth);
        editData.setRowCount(outputHeight);
        editData.setFontPath(getActivityOrNull().getEntrance());
        editData.setEmojiFragment(getEditControlHub().getEmojiFragment());
        editData.setTextFragment(getEditControlHub().getTextEditFragment());
        editData.setSaveEnabled(true);
        editData.setKeyTheme(buildOneKeyThemeParams());
        SpeedVideoGenerator.INSTANCE.generate((success, list, cost) -> {
            if (success) {
                editData.setSpeed(cost);
                collectSpeedList();
                VideoEditDataManager.getInstance().prepareSpeedClips(list);
                // The callback can arrive after the activity is gone, so getActivity and
                // isDestroyed are checked before starting the service.
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    try {
                        getActivity().startService(new Intent(getActivity(), SaveVideoService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This callback runs on the generator's thread.
                        ThreadUtils.runOnMain(() -> {
                            // Re-enables save so the user can try again after the service failed
                            // to start.
                            saveButton.setClickable(true);
                            ToastUtils2.showToast(WowApplication.getApplication(), WowApplication.getApplication().getString(R.string.video_edit_open_failed));
                        });
                    }
                } else {
                    Log.e("SpliceThread", "getActivity() is null!");
                }
            } else if (getActivity() != null) {
                ToastUtils2.showToast(getActivity(), WowApplication.getApplication().getString(R.string.video_edit_open_failed));
            }
        });
    }

    /**
     * Collects each clip's speed in clip-time order and stores the list on the manager, e.g. clips
     * at 1x and 2x give [1.0, 2.0].
     */
    private void collectSpeedList()
    {
        List<TrimInfo> trimInfoList = VideoEditDataManager.getInstance().getClipTimes();
        List<Float> speedList=new ArrayList<>();
        for (int i = 0; i < trimInfoList.size(); i++) {
            speedList.add(trimInfoList.get(i).getSpeed());
        }
        VideoEditDataManager.getInstance().setSpeeds(speedList);
    }

    /**
     * Re-enables save and opens the success screen. While the fragment is stopped, and so muted,
     * it only sets the visible flag for onResume.
     */
    private void onSaveFinish()
    {
        saveButton.setClickable(true);
        boolean muted = VideoEditData.Companion.getInstance().isMuted();
        if (!muted) {
            openSaveSuccess();
        } else {
            VideoEditData.Companion.getInstance().setVisible(true);
        }
    }

    /**
     * Reports the clip count from countVideos, the number of clips whose info is a MediaFileInfo,
     * and the used-function string; a split report follows only when a grouped video exists.
     */
    private void reportAllFunctions()
    {
        int videoCount = 0;
        for (MediaClip clip : VideoEditDataManager.getInstance().getClips()) {
            if (clip.getVideoInfo() instanceof MediaFileInfo) {
                videoCount++;
            }
        }
        int cutCount = VideoEditDataManager.getInstance().countVideos();
        WowFunctionManager.WowFunctionProvider provider = WowFunctionManager.newProvider();
        provider.setMode(1);
        String functionsStr = provider.toDefaultString();
        EditStatistics.reportSaveDetail(String.valueOf(cutCount), String.valueOf(videoCount), functionsStr);
        if (VideoEditDataManager.getInstance().hasGroupedVideo()) {
            EditStatistics.reportSplitUsed();
        }
        DebugLog.debug("WowFunctionManager", "statisticsAllFunctions functions = " + functionsStr);
    }

    private void openSaveSuccess()
    {
        startActivity(VideoSaveSuccessTransferActivity.Companion.createIntent(getContext(), 0));
    }

    /**
     * Compares each clip's trimmed length with its full duration. It reports total cut time, total
     * original time and the number of trimmed clips, and reports nothing when no clip was trimmed.
     */
    private void reportCutStatistics()
    {
        long cutDuration = 0L;
        long originalDuration = 0;
        int clipCount = 0;
        for (MediaClip clip : projectManager.getClips()) {
            // Start and end are each divided by 1000 before subtracting, e.g. 2,000,000 and
            // 7,000,000 give 5000; a duration of 10000 then counts as trimmed and adds 5000 to the
            // cut total.
            long end = (clip.getTrim().getEndTime() / 1000) - (clip.getTrim().getStartTime() / 1000);
            long clipDuration = clip.getVideoInfo().getDuration();
            originalDuration += clipDuration;
            if (clipDuration != end) {
                ++clipCount;
            }
            cutDuration += clipDuration - end;
        }
        if (clipCount == 0) {
            return;
        }
        EditStatistics.reportTrimUsed(cutDuration, originalDuration, clipCount);
    }

    /**
     * Reports nothing when both the filter index and the art filter position are 0. Otherwise
     * filterType 1 reports the normal filter, and 2 reports the art filter with its intensity
     * percent. Any other type reports nothing.
     */
    private void reportFilterUsage()
    {
        if (FilterManager.getSelectedIndex() == 0 && FilterManager.getSelectedArtFilterPosition() == 0) {
            return;
        }
        int type = VideoEditFilterFragment.filterType;
        if (type == 1) {
            EditStatistics.reportFilterUsed(FilterManager.getFilterName(FilterManager.getSelectedIndex()), FilterManager.getSelectedFilter().getFilterType(), FilterManager.getSelectedFilter().getIntensity(), FilterManager.getSelectedFilter().getFilterId());
        } else if (type == 2) {
            EditStatistics.reportArtUsed(FilterManager.getArtFilterName(FilterManager.getSelectedArtFilterPosition()), getFilterIntensityPercent(), FilterManager.getSelectedArtFilter().getFilterId());
        }
    }

    /**
     * Reports speed use only if at least one clip is not at normal speed. Each clip's speed is
     * formatted in US number format and joined with '_', e.g. 1, 2 and 0.5 give "1_2_0.5". The
     * duration sent is the sum of scaled durations.
     */
    private void reportTrimClips()
    {
        StringBuilder ids = new StringBuilder();
        boolean fast = false;
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        List<MediaClip> clips = VideoEditDataManager.getInstance().getClips();
        long totalDuration = 0L;
        for (int i = 0; i < clips.size(); i++) {
            MediaClip clip = clips.get(i);
            ids.append(format.format(clip.getTrim().getSpeed()));
            if (i != clips.size() - 1) {
                ids.append("_");
            }
            if (!clip.getTrim().isNormalSpeed()) {
                fast = true;
            }
            totalDuration += clip.getTrim().getScaledDuration();
        }
        if (!fast) {
            return;
        }
        StatisticsEvent event = new StatisticsEvent("c000_edit_fast_used");
        event.value = ids.toString();
        event.duration = String.valueOf(totalDuration);
        StatisticsTools.upload(event);
    }

    /**
     * Counts clips whose info is a MediaFileInfo and reports that count with the average trim end
     * divided by 1,000,000. E.g. ends of 3,000,000 and 5,000,000 give 4.0. With no such clips it
     * reports "0" for both and never divides.
     */
    public void reportSpeedStats()
    {
        int photoCount = 0;
        long totalMs = 0L;
        for (MediaClip clip : VideoEditDataManager.getInstance().getClips()) {
            if (clip.getVideoInfo() instanceof MediaFileInfo) {
                photoCount++;
                totalMs += clip.getTrim().getEndTime();
            }
        }
        float avg = photoCount == 0 ? 0.0f : ((float) totalMs / 1000.0f / 1000.0f) / (float) photoCount;
        EditStatistics.reportPhotoUsed(String.valueOf(photoCount), photoCount == 0 ? "0" : String.valueOf(avg));
    }

    /**
     * Re-encodes the project's first clip through a filter group that starts with a pass-through
     * filter, with a progress overlay over the activity. The overlay's inner layout starts
     * transparent. The posted AlphaAnimationRunnable fades it in and its listener starts the
     * exporter. If the exporter cannot be built, the temp output path is deleted and an
     * ExportErrorEvent posted.
     */
    public void startExport(final View view)
    {
        final VideoEditActivity activity = getActivityOrNull();
        final FilterGroup filterGroup = new FilterGroup();
        filterGroup.addFilter(new PassThroughFilter());
        final File outputDir = StoragePaths.getTempFile(WowApplication.getApplication(), 2);
        // startTime is the key shared by the cancel listener and ExportCallback, and the origin of
        // every reported duration.
        final long startTime = System.currentTimeMillis();
        progressView = new PrefromProgressView(WowApplication.getApplication());
        LinearLayout progressLayout = ((LinearLayout) progressView.findViewById(R.id.preform_layout));
        progressLayout.setAlpha(0.0f);
        activity.getParentLayout().addView(progressView);
        EditStatistics.reportProsShow((String) view.getTag());
        MediaClip clip = projectManager.getClips().get(0);
        final String sourcePath = clip.getVideoInfo().getPath();
        try {
            final VideoExporter exporter = new VideoExporter(new File(sourcePath), outputDir, filterGroup, clip.getVideoInfo().getWidth(), clip.getVideoInfo().getHeight(), clip.getVideoInfo().getTrimEnd(), clip.getVideoInfo().getBitRate(), clip.getVideoInfo().getLocation(), new ExportCallback(this, activity, view, startTime));
            progressView.setCancel(new PrefromProgressView.CancelListener()
            {
                @Override
                public void onCancel(String info)
                {
                    EditStatistics.reportProsCancel(view.getTag().toString(), String.valueOf(System.currentTimeMillis() - startTime), String.valueOf(progressView.getProgess()), info);
                    // Marking the flag lets onExportSuccess discard output that still arrives
                    // after cancel.
                    cancelledFlags.put((int) startTime, true);
                    exporter.cancel();
                }
            });
            // Posting to the overlay runs the fade on the UI thread after the overlay has been
            // added to the parent layout.
            progressView.post(new AlphaAnimationRunnable(this, progressLayout, sourcePath, activity, filterGroup, clip, exporter));
        } catch (Exception e) {
            FileUtils2.deleteFile(outputDir.getAbsolutePath());
            EventBusHelper.postEvent(new ExportErrorEvent());
            EditStatistics.reportProsFail(view.getTag().toString(), activity.getEntrance(), "文件IO有问题");
        }
    }

    /**
     * While playbackStartTime is non-zero the back press is consumed and only reported, with
     * played and total time in seconds, e.g. 2500 ms played reports "2.5"; otherwise the base
     * class decides.
     */
    @Override
    protected boolean dispatchBackPressed()
    {
        if (playbackStartTime != 0) {
            long playedSeconds = System.currentTimeMillis() - playbackStartTime;
            EditStatistics.reportMagicLoadBack(String.valueOf((float) playedSeconds / 1000.0f), String.valueOf((float) projectManager.getClips().get(0).getVideoInfo().getDuration() / 1000.0f));
            return true;
        }
        return super.dispatchBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 100 reloads the player preview whatever the result code is.
        if (requestCode == 100) {
            getPlayerFragment().reloadPreview();
        }
    }

    /**
     * Back dismisses the theme reward state when its mask is showing, and otherwise goes back
     * through the activity. Save ignores duplicate clicks, ends editing, stops the save service
     * and pauses playback. It then either exports directly through saveWithSubscription, or posts
     * ResolutionConstants and reports the save pop-up; a later ExportSize event continues in
     * onEvent.
     */
    @Override
    public void onClick(View view)
    {
        if (view.equals(backButton)) {
            if (ThemeRewardMask.isMaskShowing()) {
                AdRewardHelper.notifyThemeChanged(false);
                return;
            }
            getActivityOrNull().onBackPressed();
            return;
        }
        if (view.equals(saveButton)) {
            if (helper.isDuplicate(saveButton)) {
                return;
            }
            getEditFragmentController().disableEditing();
            getEditFragmentController().clearEditState();
            getActivity().stopService(new Intent(getActivity(), SaveVideoService.class));
            VideoEditData.Companion.getAnimBackground();
            getPlayerFragment().pausePlayer();
            if (saveWithSubscription()) {
                return;
            }
            EventBusHelper.postEvent(new ResolutionConstants());
            OppStatistics.reportEditSavePop();
        }
    }

    /**
     * Registers for EventBus here and unregisters in onDestroy; also binds both buttons to onClick
     * and takes the shared project manager.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle)
    {
        EventBusHelper.registerIfNeeded(this);
        helper = new ClickFilter();
        rootView = layoutInflater.inflate(R.layout.fragment_video_edit_top, viewGroup, false);
        backButton = rootView.findViewById(R.id.fragment_edit_top_back);
        saveButton = rootView.findViewById(R.id.fragment_edit_top_save);
        projectManager = VideoEditDataManager.getInstance();
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBusHelper.unregisterIfRegistered(this);
    }

    /**
     * Keeps the event for the quality report and its two values for crop and edit data, then runs
     * finishEditing; called by EventBus on the main thread or directly by saveWithSubscription.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExportSize event)
    {
        outputWidth = event.getFrameRate();
        outputHeight = event.getWidth();
        pendingEvent = event;
        finishEditing(outputWidth, outputHeight);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Posts the new visibility, true when the fragment is shown.
        EventBusHelper.postEvent(new BooleanFlagEvent(!hidden));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPremiumThemeMaskStateChanged(AdRewardHelper.RewardState event)
    {
        // Hides save while the reward state comes from the user and shows it otherwise.
        saveButton.setVisibility(event.fromUser ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clearing muted here pairs with onStop; a save that finished while stopped set visible,
        // so the success screen opens now.
        VideoEditData.Companion.getInstance().setMuted(false);
        boolean visible = VideoEditData.Companion.getInstance().isVisible();
        if (visible) {
            openSaveSuccess();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveFinishEvent(EditSessionMarker event)
    {
        // An EditSessionMarker event marks the end of a save.
        onSaveFinish();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Muted stays true while stopped, so onSaveFinish defers the success screen to onResume.
        VideoEditData.Companion.getInstance().setMuted(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeListUpdateEvent event)
    {
        // Restores the save button that finishEditing disabled.
        saveButton.setClickable(true);
    }

}
