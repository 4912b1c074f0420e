/*
 * Shows the play/pause button and an elapsed/total time label. It turns player progress into
 * updates for the text and emoji overlays, the magic effects, the music track volume and per-clip
 * values. The total starts as the sum of every clip's scaled duration, computed once the activity
 * is created, and updateRange or setClipRange can narrow it. A TrimTimeMapper made with the view
 * maps player progress to the index everything else uses. Sibling panels are reached through the
 * base class getters, several of which are used directly, so those paths expect the fragment to be
 * attached.
 */
package com.video.master.function.edit.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.magic.MagicEffectManager;
import com.video.master.function.edit.music.view.GlitchSeekView;
import com.video.master.function.edit.music.view.MagicPaintSeekView;
import com.video.master.function.edit.trim.TrimTimeMapper;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.time.TimeFormat;

import java.util.List;

/**
 * 视频编辑-进度条
 */
public class VideoEditProgressFragment extends VideoEditBaseFragment implements
    VideoEditActivity.TouchInterceptor {
    private ImageView playButton;
    private SpecifiedTextView timeText;
    private View rootView;
    /**
     * Replaced on each onCreateView and released in onDestroy; its index is what onProgressChanged
     * and refresh display.
     */
    private TrimTimeMapper trimHelper;
    /**
     * The total shown after the slash, in the same units as progress; it stays 0 until
     * onActivityCreated sums the clips.
     */
    private int totalDuration = 0;
    private boolean trackVisible;
    private boolean seekEnabled;

    private void initPlayerState() {
        // getPlayerFragment is dereferenced directly, so this must run while a host with a player
        // is attached.
        MediaClip clip = getPlayerFragment().getFirstClip();
        float playerSpeed = clip.getTrim().getSpeed();
        final long displayDuration = clip.getVideoInfo().getDuration();
    }

    private void updatePlayButton(boolean isPlaying) {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.ic_edit_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_edit_play);
        }
    }

    private void updateTimeText(int progress) {
        final String progressText = String.format("%s/%s", TimeFormat
            .formatElapsed(progress), TimeFormat.formatElapsed(totalDuration));
        // Skips setText when the label already shows the same string, so repeated updates that
        // format to the same text leave the view untouched.
        if (!TextUtils.equals(timeText.getText(), progressText)) {
            timeText.setText(progressText);
        }
    }

    public void stopAudioEffects() {
        MagicEffectManager.getInstance().showViews();
    }

    public void setControlsVisible(boolean visible) {
        if (visible) {
            playButton.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the space of the button and label, so the bar's layout does not
            // shift.
            playButton.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
    }

    public TrimTimeMapper getTrimHelper() {
        return trimHelper;
    }

    /**
     * The player seeks to startTime, and the text and emoji overlays are synced to the same
     * position.
     */
    public void seekToTrimStart(int startTime) {
        // Unlike seekToPosition, startTime goes to the player unconverted, and the label is not
        // updated here.
        int currentIndex = startTime;
        getEditControlHub().getTextEditFragment().syncProgress(currentIndex);
        getEditControlHub().getEmojiFragment().updateProgress(currentIndex);
        getPlayerFragment().seekTo(startTime);
    }

    public void seekToPosition(int position) {
        // The label and overlays take the raw position, while the player gets it converted by
        // toScreenUnits.
        updateTimeText(position);
        getEditControlHub().getTextEditFragment().syncProgress(position);
        getEditControlHub().getEmojiFragment().updateProgress(position);
        getPlayerFragment().seekTo(toScreenUnits(position));
    }

    /**
     * The total is set first so that the label built from progressMs shows the new total.
     */
    public void setProgressAndDuration(int progressMs, int durationMs) {
        totalDuration = durationMs;
        updateTimeText(progressMs);
    }

    @Override
    public void onProgressChanged(int progress) {
        // The mapper is updated with the raw progress before its index is read; everything below
        // uses that index, not progress.
        trimHelper.applySpeedAt(progress);
        int currentIndex = trimHelper.getIndex();
        updateTimeText(currentIndex);
        MagicEffectManager.getInstance().applyProgress(currentIndex);
        VideoEditCenterManager controller = getEditControlHub();
        // With no center manager, or below with no player, the method stops early, after the label
        // and magic effects have already been updated.
        if (controller == null) {
            return;
        }
        controller.getTextEditFragment().syncProgress(currentIndex);
        controller.getEmojiFragment().updateProgress(currentIndex);
        VideoEditPlayerFragment videoEditPlayerFragment = getPlayerFragment();
        if (videoEditPlayerFragment == null) {
            return;
        }

        // 根据当前进度所在的音乐片段设置播放器
        List<MusicEditInfo> musicInfoList = videoEditPlayerFragment.getEditorUi().getTracks();
        // Inclusive range check where the first match wins: with tracks [0, 5000] and [5000,
        // 9000], index 5000 takes the first track's volume; an index in no track leaves the volume
        // unchanged.
        for (MusicEditInfo musicInfoData : musicInfoList) {
            if (currentIndex >= musicInfoData.getStartPositionMs() && currentIndex <= musicInfoData.getEndTimeMs()) {
                videoEditPlayerFragment.setPlayerVolume(musicInfoData.getVolume());
                break;
            }
        }
        // 原声播放速度切换
        List<MediaClip> mediaClips = VideoEditDataManager.getInstance().getClips();
        long mediaClipDuration = 0;
        float speed = videoEditPlayerFragment.getPlayerVolume();
        // Walks the clips keeping a running end: scaled durations 3000 and 5000 give ranges [0,
        // 3000] and [3000, 8000], so index 4000 picks the second clip. Its getSpeed value goes to
        // setPlayerVolume only when Float.compare finds it differs from getPlayerVolume, so an
        // unchanged value is not set again on every tick.
        for (MediaClip mediaClip : mediaClips) {
            long clipDuration = mediaClip.getTrim().getScaledDuration();
            mediaClipDuration += clipDuration;
            if (currentIndex >= mediaClipDuration - clipDuration && currentIndex <= mediaClipDuration) {
                if (Float.compare(speed, mediaClip.getSpeed()) != 0) {
                    videoEditPlayerFragment.setPlayerVolume(mediaClip.getSpeed());
                }
                break;
            }
        }

    }

    public void setRootVisible(boolean visible) {
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    public void onEditStart() {

    }

    public void onPlaybackReady() {

    }

    public void onTrackSelected() {

    }

    /**
     * The player state callbacks keep the button in sync: pause and completion show play, resume
     * shows pause.
     */
    @Override
    public void onPausePlayer() {
        super.onPausePlayer();
        updatePlayButton(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The player fragment must be reachable here, since initPlayerState dereferences it.
        initPlayerState();
        List<TrimInfo> trimInfoList = VideoEditDataManager.getInstance().getClipTimes();
        int clipsDuration = 0;
        for (TrimInfo trimInfo : trimInfoList) {
            // Each clip's scaled duration is added and truncated to int: clips of 2500 and 3000
            // give a total of 5500, shown from progress 0.
            clipsDuration = (int) (clipsDuration + trimInfo.getScaledDuration());
        }
        setProgressAndDuration(0, clipsDuration);
        initTrackData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_progress, container, false);

        timeText = rootView.findViewById(R.id.tv_progress);
        playButton = rootView.findViewById(R.id.iv_play);

        // Created with the view; a previous one is released here and the last in onDestroy.
        // onProgressChanged and both seek methods assume it exists.
        if (trimHelper != null) {
            trimHelper.release();
        }
        trimHelper = new TrimTimeMapper(getPlayerFragment());

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPlayerFragment() == null) {
                    return;
                }
                // A busy player is paused. Otherwise it is restarted, and a failure in
                // restartPlayer is only logged; the overlays are still told of the toggle.
                if (getPlayerFragment().isPlayerBusy()) {
                    getPlayerFragment().pausePlayer();
                    // The magic-pause statistic is reported only while the magic view is visible.
                    if (getEditPanelController().getMagicViewFragment().isVisible()) {
                        EditStatistics.reportMagicPause(false);
                    }
                } else {
                    try {
                        getPlayerFragment().restartPlayer();
                        // Marks magic effects not ready once playback restarts; onPlayComplete
                        // sets them ready again when the magic edit panel is showing.
                        MagicEffectManager.getInstance().setReady(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    VideoEditPanelManager control = getEditPanelController();
                    // On the play branch, a missing panel controller returns before the emoji and
                    // text overlays are notified.
                    if (control == null) {
                        return;
                    }
                    if (control.getMagicViewFragment().isVisible()) {
                        EditStatistics.reportMagicPlay(false, false);
                    }
                }
                VideoEditCenterManager center = getEditControlHub();
                if (center == null) {
                    return;
                }
                // Both overlays are told of every toggle that gets this far, whether play or
                // pause.
                center.getEmojiFragment().onPlayToggled();
                center.getTextEditFragment().onPlayToggled();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the mapper made in the last onCreateView.
        trimHelper.release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible pauses playback; hiding leaves the player as it is and only reaches
        // onHide through the base class.
        if (!hidden) {
            getPlayerFragment().pausePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEditComplete() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResumePlayer() {
        super.onResumePlayer();
        updatePlayButton(true);
    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        updatePlayButton(false);
        // Magic effects are set ready and their views reset only when the magic edit panel is
        // visible.
        if (getEditPanelController().getMagicEditFragment().isVisible()) {
            MagicEffectManager.getInstance().setReady(true);
            MagicEffectManager.getInstance().resetViews();
        }
    }

    @Override
    public boolean intercept(MotionEvent event) {
        // Always returns false, so this fragment never claims a touch.
        return false;
    }

    public void onSeekStart() {

    }

    public void onSeekEnd() {

    }

    public boolean isSeekEnabled() {
        return seekEnabled;
    }

    public void setSeekEnabled(boolean seekEnabled) {
        this.seekEnabled = seekEnabled;
    }

    private boolean scrollEnabled = true;
    private boolean cursorVisible = true;
    private boolean themeMode;

    // The panels record these states for the progress bar; this panel draws no track of its own.
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setCursorVisible(boolean cursorVisible) {
        this.cursorVisible = cursorVisible;
    }

    public void setThemeMode(boolean themeMode) {
        this.themeMode = themeMode;
    }

    public void onTrimChanged() {

    }

    public void onTrimReset() {
    }

    public void initViews() {
    }

    public void initTrackData() {
    }

    public boolean isPlayable() {
        return true;
    }

    @Deprecated
    public void onLegacyEditStart() {

    }

    @Deprecated
    public void onLegacyPlaybackResume() {

    }

    @Deprecated
    public void onLegacyPlaybackPause() {

    }

    @Deprecated
    public void setTrackVisible(boolean isVisible) {
        // This deprecated setter is the only writer of the flag that isInEditMode reads.
        trackVisible = isVisible;
    }

    /** An editing panel with its track (magic, glitch) is showing over the progress bar. */
    public boolean isInEditMode() {
        return trackVisible;
    }

    /** The progress runs over [start, end]: the total becomes its length, read from the start. */
    public void updateRange(int start, int end) {
        // For start 2000 and end 7000 the total becomes 5000 and the label reads from 0; an end
        // before start gives a negative total.
        setProgressAndDuration(0, end - start);
    }

    /** Redraws the label at the mapped position. */
    public void refresh() {
        // Uses the index left by the mapper's last applySpeedAt call, without touching the player.
        updateTimeText(trimHelper.getIndex());
    }

    /** Scrolls the text and timeline tracks to a position, as the trim panel does on entry. */
    public void scrollTo(int position) {
        // Converted to pixels once, so the text and timeline tracks land on the same pixel offset.
        int px = toScreenPixels(position);
        getEditControlHub().getTextEditFragment().scrollToPx(px);
        getEditControlHub().getTimelineFragment().scrollToPx(px);
    }

    /** Back to the start: the label reads 0 over the same total. */
    public void resetProgress() {
        updateTimeText(0);
    }

    /** The total becomes the scaled duration of {@code count} clips from {@code start}. */
    public void setClipRange(int start, int count) {
        List<TrimInfo> trimInfoList = VideoEditDataManager.getInstance().getClipTimes();
        int clipsDuration = 0;
        // The loop stops at the end of the list: start 1 and count 3 over three clips sums only
        // clips 1 and 2, and count 0 gives a total of 0.
        for (int i = start; i < start + count && i < trimInfoList.size(); i++) {
            clipsDuration = (int) (clipsDuration + trimInfoList.get(i).getScaledDuration());
        }
        setProgressAndDuration(0, clipsDuration);
    }

    /** A collapsed progress panel keeps its space but shows nothing. */
    public void setCollapsed(boolean collapsed) {
        setRootVisible(!collapsed);
    }

    public boolean isPlaying() {
        // A missing player counts as not playing.
        return getPlayerFragment() != null && getPlayerFragment().isPlayerBusy();
    }

    public GlitchSeekView createGlitchSeekView() {
        // No seek view is built at this level; callers get null.
        return null;
    }

    public MagicPaintSeekView createMagicPaintSeekView() {
        return null;
    }
}
