/*
 * Fragment that edits the background music laid over the video timeline, in two panels that swap
 * visibility. The add panel scrolls a bar of tracks over video thumbnails and adds a track, or
 * deletes the one under the bar's midpoint. The clip panel trims one tapped track while the
 * preview service plays it and a main-thread handler loop moves the cursor. Edits go through the
 * player fragment's editor UI, and results are posted as EventBus events. onCreateView must run
 * initViews and then restoreState: restoreState sets up previewPlayer and cursorHandler, and most
 * callbacks use both.
 */
package com.video.master.function.edit.music.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.exoplayer2.Player;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.audio.PreviewMusicService;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.event.MusicSourceUpdateEvent;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.event.ClipSpeedChangeEvent;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditTopFragment;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.edit.music.volume.MusicAddEvent;
import com.video.master.function.edit.music.volume.MusicPanelEvent;
import com.video.master.function.edit.music.volume.MusicSelectEvent;
import com.video.master.function.edit.music.view.MusicClipAddViewGroup;
import com.video.master.function.edit.music.view.MusicClipMoveHelper;
import com.video.master.function.edit.music.view.MusicClipView;
import com.video.master.function.edit.music.view.MusicVideoBarView;
import com.video.master.function.edit.trim.DensityScaler;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.SpUtils;
import com.video.master.utils.ThumbnailExtractor;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.time.TimeFormat;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment itself is the listener for clicks, seek bars, thumbnail loading, the music bar and
 * the clip view, so every callback below shares the fields of one instance.
 */
@Deprecated
public class VideoMusicAddFragment extends VideoEditBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ThumbnailExtractor.ThumbnailListener, MusicVideoBarView.OnItemClickListener, MusicVideoBarView.OnViewChangeListener, MusicClipView.ClipListener {


    /**
     * Inflated layout; initViews looks up every other view from it.
     */
    private View rootView;

    private MusicClipAddViewGroup musicBarView;
    private ImageView addOrDeleteMusicButton;
    private ImageView playButton;
    private TextView timeText;
    private TextView titleText;
    private TextView musicNameText;
    private TextView totalTimeText;
    private TextView noticeText;
    /**
     * Mirrors a persisted SpUtils flag so that each guide tip shows at most once across launches.
     */
    private boolean hasShownLongPressTip;
    private boolean hasShownClickCropTip;
    private View guideContent;
    private View guideOne;
    private View guideTwo;
    private View longTouchMask1;
    private View longTouchMask2;
    private View topBar;

    /**
     * Timeline time in ms at the bar's midpoint, equal to the scroll percent times the summed
     * trimmed length; 0.25 of 40000 ms gives 10000.
     */
    private int curScaleTimeMs;
    private String lastTimeText;
    /**
     * Last scroll percent from the bar; a value of exactly 1 means the end of the timeline, where
     * the add/delete button is not drawn.
     */
    private float curPercent;
    /**
     * True when curScaleTimeMs falls outside every track, so the button adds rather than deletes.
     */
    private boolean isAddMode;

    private View addContent;
    private View clipContent;
    private MusicClipView musicClipView;
    /**
     * Main-looper handler whose message 6 re-posts itself to move the clip cursor; created in
     * initCursorHandler.
     */
    private Handler cursorHandler;
    private ImageView closeButton;
    private ImageView saveButton;
    /**
     * Music time in ms at which the current preview source starts; the cursor sits at player
     * position plus this value.
     */
    private int clipStartMs;
    /**
     * Volumes are kept in 0..1, while the seek bars run 0..100.
     */
    private float videoVolume;
    private float musicVolume;
    private TextView videoVolumeText;
    private TextView musicVolumeText;
    private AppCompatSeekBar videoVolumeSeekBar;
    private AppCompatSeekBar musicVolumeSeekBar;
    private PreviewMusicService previewPlayer;
    private Player.EventListener playerEventListener;
    private MusicClipMoveHelper musicClipMoveHelper;
    /**
     * Index of the track opened in the clip panel; saveClip trims this index.
     */
    private int musicIndex = 0;
    /**
     * Set once a track has been moved; after that the long-press tip is no longer shown.
     */
    private boolean hasScrolled;

    public VideoMusicAddFragment() {
    }

    /**
     * Refreshes the bar from the pending tracks, loads thumbnails, binds the player and recomputes
     * the midpoint time; it is called again after a speed change.
     */
    private void updateMusicBar() {
        if (getPlayerFragment() == null) {
            return;
        }
        // An empty list leaves the bar's current tracks in place.
        if (getPlayerFragment().getEditorUi().getPendingTracks().size() > 0) {
            musicBarView.setMusics(getPlayerFragment().getEditorUi().getPendingTracks());
        }

        // Posting the invalidate defers the redraw until after the views already queued on the bar
        // have run.
        musicBarView.post(new Runnable() {
            @Override
            public void run() {
                musicBarView.invalidate();
            }
        });

        loadThumbnails();
        musicBarView.setOnViewChangeListener(this);
        updateAddButton();
        initPlayer();

        // The 1f factor forces float division; for example, midpoint 300 px of 1200 px over 40000
        // ms gives 10000 ms.
        int totalTime = VideoEditDataManager.getInstance().sumTrimmedLength();
        curScaleTimeMs = Math.round(1f * musicBarView.getCurrentMidPosition() / musicBarView.getTotalWidth() * totalTime);
        String text = TimeFormat.formatMinutesSeconds(curScaleTimeMs);
        timeText.setText(text);
        updateAddButton();
    }

    /**
     * true styles the clip panel, with the time hidden and a larger title on an opaque bar; false
     * restores the add panel.
     */
    private void updateClipViewState(boolean show) {
        timeText.setVisibility(show ? View.GONE : View.VISIBLE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, show ? 16 : 14);
        topBar.setBackgroundColor(show ? 0xFF2A2B2F : Color.TRANSPARENT);
        // The long-press tip appears on the first return from the clip panel, and only if no track
        // has been moved yet.
        if (!show && !hasScrolled && !hasShownLongPressTip) {
            guideContent.setVisibility(View.VISIBLE);
            guideOne.setVisibility(View.GONE);
            guideTwo.setVisibility(View.VISIBLE);
            hasShownLongPressTip = true;
            SpUtils.putBoolean("HAS_SHOW_LONG_PRESS_TIP", true);
        }
    }

    /**
     * The tap-to-crop tip appears once, and only when the editor already holds tracks; showing it
     * sets the flag and persists it.
     */
    private void initGuideTips() {
        hasShownClickCropTip = SpUtils.getBoolean("HAS_SHOW_CLICK_CROP_TIP", false);
        hasShownLongPressTip = SpUtils.getBoolean("HAS_SHOW_LONG_PRESS_TIP", false);
        if (hasShownClickCropTip || getPlayerFragment().getEditorUi().isQueueEmpty()) {
            guideContent.setVisibility(View.GONE);
        } else {
            guideContent.setVisibility(View.VISIBLE);
            guideOne.setVisibility(View.VISIBLE);
            guideTwo.setVisibility(View.GONE);
            hasShownClickCropTip = true;
            SpUtils.putBoolean("HAS_SHOW_CLICK_CROP_TIP", true);
        }
    }

    /**
     * Saved instance state takes precedence over fragment arguments; keys missing from a Bundle
     * read as 0, and when both are null the volumes keep their previous values.
     */
    private void restoreState(Bundle data) {
        if (data != null) {
            int videoDuration = data.getInt("video_duration");
            String clipMusicPath = data.getString("clip_music_path");
            videoVolume = data.getFloat("video_volume");
            musicVolume = data.getFloat("music_volume");
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                int videoDuration = bundle.getInt("video_duration");
                String clipMusicPath = bundle.getString("clip_music_path");
                musicVolume = bundle.getFloat("music_volume");
                videoVolume = bundle.getFloat("video_volume");
            }
        }

        // The cast truncates, so 0.5 gives 50 and 0.999 gives 99.
        videoVolumeSeekBar.setProgress((int) (videoVolume * 100));
        musicVolumeSeekBar.setProgress((int) (musicVolume * 100));
        videoVolumeText.setText(String.valueOf(videoVolumeSeekBar.getProgress()));
        musicVolumeText.setText(String.valueOf(musicVolumeSeekBar.getProgress()));

        // updateMusicBar binds previewPlayer before the cursor handler exists, and both are needed
        // before any clip callback fires.
        updateMusicBar();
        initCursorHandler();
    }

    /**
     * Starting the loop twice would double it, so callers run removeMessages(6) before
     * sendEmptyMessage(6); the loop stops only on removal.
     */
    private void initCursorHandler() {
        cursorHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 6) {
                    cursorHandler.sendEmptyMessageDelayed(6, 16);
                    // The player reports position relative to its source start, so clipStartMs is
                    // added back to place the cursor in track time.
                    musicClipView.setCursorPosition((int) previewPlayer.getPosition() + clipStartMs);
                }
            }
        };
    }

    /**
     * Reuses the player fragment's preview service; this fragment becomes its listener each time
     * the method runs.
     */
    private void initPlayer() {
        previewPlayer = getPlayerFragment().getPreviewMusicService();
        previewPlayer.setListener(this);
        // The field guard registers the state listener once, even though updateMusicBar calls this
        // method again on every speed change.
        if (playerEventListener == null) {
            playerEventListener = new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Swaps the play/pause icon from the player's actual playing state rather than
                    // from the click.
                    if (previewPlayer.isPlaying()) {
                        playButton.setImageResource(R.drawable.music_clip_pause);
                    } else {
                        playButton.setImageResource(R.drawable.music_clip_play);
                    }
                }
            };
            previewPlayer.addEventListener(playerEventListener);
        }

        // Setting a new click listener replaces the previous one, so repeated calls do not stack
        // toggles.
        playButton.setOnClickListener(v -> {
            if (previewPlayer.isPlaying()) {
                previewPlayer.pause();
            } else {
                MusicEditInfo info = musicClipView.getMusicInfo();
                // When the player is prepared, clipStartMs snaps back to the clip start, and the
                // whole clip plays. Otherwise a value left by a right-handle release, such as
                // 18000 for a clip of 5000–20000, replays only the last 2 s.
                if (previewPlayer.isPrepared()) {
                    clipStartMs = info.getClipStartTimeMs();
                }
                if (clipStartMs == info.getClipStartTimeMs()) {
                    previewPlayer.setSource(info.getPath(), info.getClipStartTimeMs(), info.getClipEndTimeMs());
                    previewPlayer.play();
                } else {
                    // max keeps the start inside a short clip: a clip of 1000–2500 gives max(500,
                    // 1000) = 1000.
                    previewPlayer.setSource(info.getPath(), Math.max(info.getClipEndTimeMs() - 2000, info.getClipStartTimeMs()), info.getClipEndTimeMs());
                    previewPlayer.play();
                }
                StatisticsEvent edit = new StatisticsEvent("c000_edit_music_crop_play");
                edit.label = info.getName();
                edit.source = MusicManager.getInstance().getSourceLabel(info.getMusicId());
                StatisticsTools.upload(edit);
            }
        });

    }

    /**
     * Looks up views and binds listeners; initGuideTips runs here, so the player fragment must
     * already be attached.
     */
    private void initViews() {
        musicBarView = rootView.findViewById(R.id.music_video_bar_view);
        addOrDeleteMusicButton = rootView.findViewById(R.id.iv_add_or_delete_music);
        playButton = rootView.findViewById(R.id.play_btn);
        timeText = rootView.findViewById(R.id.tv_time);
        titleText = rootView.findViewById(R.id.edit_music_clip_title);
        musicNameText = rootView.findViewById(R.id.tv_music_name);
        totalTimeText = rootView.findViewById(R.id.clip_total_time);
        noticeText = rootView.findViewById(R.id.clip_notice);
        topBar = rootView.findViewById(R.id.rl_edit_music_clip_top);
        guideContent = rootView.findViewById(R.id.guide_content);
        guideOne = rootView.findViewById(R.id.guide_one);
        guideTwo = rootView.findViewById(R.id.guide_two);
        longTouchMask1 = rootView.findViewById(R.id.long_touch_mask_1);
        longTouchMask2 = rootView.findViewById(R.id.long_touch_mask_2);


        guideContent.setOnClickListener(this);
        // Needs guideContent, guideOne and guideTwo, which were looked up just above.
        initGuideTips();
        addOrDeleteMusicButton.setOnClickListener(this);
        musicBarView.setOnItemClickListener(this);

        addContent = rootView.findViewById(R.id.content_add);
        clipContent = rootView.findViewById(R.id.content_clip);
        musicClipView = rootView.findViewById(R.id.music_clip_view);
        closeButton = rootView.findViewById(R.id.iv_edit_music_clip_close);
        saveButton = rootView.findViewById(R.id.iv_edit_music_clip_save);

        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        musicClipView.setOnClipListener(this);

        videoVolumeSeekBar = rootView.findViewById(R.id.sb_edit_music_clip_video_volume);
        musicVolumeSeekBar = rootView.findViewById(R.id.sb_edit_music_clip_music_volume);

        videoVolumeText = rootView.findViewById(R.id.tv_edit_music_video_volume);
        musicVolumeText = rootView.findViewById(R.id.tv_edit_music_music_volume);

        // A max of 100 matches the progress/100 volume mapping in onProgressChanged.
        videoVolumeSeekBar.setMax(100);
        musicVolumeSeekBar.setMax(100);
        musicVolumeSeekBar.setOnSeekBarChangeListener(this);
        videoVolumeSeekBar.setOnSeekBarChangeListener(this);

        musicClipMoveHelper = new MusicClipMoveHelper(rootView);
    }

    /**
     * Back and close share this method; what it does depends on which panel is visible.
     */
    private void cancelEdit() {
        previewPlayer.pause();
        if (addContent.getVisibility() == View.VISIBLE) {
            // From the add panel it reports that nothing was added, closes the panel with false,
            // and leaves the fragment.
            EventBusHelper.postEvent(new MusicAddEvent(false, musicBarView.getCurrentMidPosition(), musicBarView.getInsertMusicIndex()));
            EventBusHelper.postEvent(new MusicPanelEvent(false));
            exitMusicEdit(false);
        } else if (clipContent.getVisibility() == View.VISIBLE) {
            // From the clip panel it returns to the add panel without trimming, stops the cursor
            // loop and unlocks the main player and progress bar.
            addContent.setVisibility(View.VISIBLE);
            clipContent.setVisibility(View.GONE);
            updateClipViewState(false);
            cursorHandler.removeMessages(6);
            getPlayerFragment().setPlaybackEnabled(true);
            getProgressFragment().setSeekEnabled(true);
            getProgressFragment().setScrollEnabled(true);
            MusicEditInfo musicInfo = musicClipView.getMusicInfo();
            StatisticsEvent edit = new StatisticsEvent("c000_edit_music_crop_cannel");
            edit.label = musicInfo.getName();
            edit.source = MusicManager.getInstance().getSourceLabel(musicInfo.getMusicId());
            StatisticsTools.upload(edit);
        }
    }

    /**
     * Save from the add panel leaves the fragment and persists the pending tracks; save from the
     * clip panel applies the trim to musicIndex.
     */
    private void saveClip() {
        previewPlayer.pause();
        if (addContent.getVisibility() == View.VISIBLE) {
            // This branch leaves first and then posts MusicAddEvent and MusicPanelEvent, each with
            // true.
            exitMusicEdit(true);
            EventBusHelper.postEvent(new MusicAddEvent(false, musicBarView.getCurrentMidPosition(), musicBarView.getInsertMusicIndex(), true));
            EventBusHelper.postEvent(new MusicPanelEvent(true));
            int insertMusicIndex = musicBarView.getCurrentMusicIndex();
            if (getPlayerFragment().getEditorUi().getPendingTracks().size() > 0) {
                MusicManager.getInstance().saveMusics(getPlayerFragment().getEditorUi().getPendingTracks());
            }
        } else if (clipContent.getVisibility() == View.VISIBLE) {
            String s = "onClick: index == " + musicIndex;
            addContent.setVisibility(View.VISIBLE);
            clipContent.setVisibility(View.GONE);
            updateClipViewState(false);
            try {
                MusicEditInfo musicInfo = musicClipView.getMusicInfo();

                // The clip is clamped to the longest duration allowed at this index; with a limit
                // of 30000, a clip of 2000–40000 gets its end moved to 32000.
                int originMusicDuration = (int) getPlayerFragment().getEditorUi().getMaxClipDuration(musicIndex);
                if (musicInfo.getClipDurationMs() > originMusicDuration) {
                    musicInfo.setClipEndTimeMs(musicInfo.getClipStartTimeMs() + originMusicDuration);
                }

                // The bar is refreshed only when the editor accepts the trim; otherwise a toast
                // reports the failure.
                if (getPlayerFragment().getEditorUi().trimMusic(musicIndex, musicInfo.getClipStartTimeMs(), musicInfo.getClipEndTimeMs())) {
                    musicBarView.setMusics(getPlayerFragment().getEditorUi().getPendingTracks());
                } else {
                    ToastUtils2.show(getContext(), R.string.clip_fail);
                }

                StatisticsEvent edit = new StatisticsEvent("c000_edit_music_crop_sure");
                edit.label = musicInfo.getName();
                edit.value = String.valueOf(musicInfo.getClipDurationMs());
                edit.source = MusicManager.getInstance().getSourceLabel(musicInfo.getMusicId());
                edit.itemId = musicInfo.getMusicId() == null ? "0" : musicInfo.getMusicId();
                StatisticsTools.upload(edit);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stops the cursor loop and hands playback, seeking and scrolling back to the main
            // player.
            cursorHandler.removeMessages(6);
            getPlayerFragment().setPlaybackEnabled(true);
            getProgressFragment().setSeekEnabled(true);
            getProgressFragment().setScrollEnabled(true);
        }
    }

    /**
     * The guards cover calls made before the view exists, such as a MusicSourceUpdateEvent, since
     * the fragment registers in onCreate.
     */
    private void updateAddButton() {
        if (getPlayerFragment() == null) {
            return;
        }
        if (addOrDeleteMusicButton == null) {
            return;
        }
        // Add mode holds when the midpoint time lies in no track.
        boolean addMode = !getPlayerFragment().getEditorUi().isPositionInMusic(curScaleTimeMs);
        if (isAddMode ^ addMode) {
            isAddMode = addMode;
        }

        // At percent 1 the button is kept but not drawn.
        if (curPercent == 1) {
            addOrDeleteMusicButton.setWillNotDraw(true);
        } else if (isAddMode) {
            addOrDeleteMusicButton.setWillNotDraw(false);
            addOrDeleteMusicButton.setImageResource(R.drawable.ic_add_music);
            titleText.setText(R.string.start_music_at);
        } else {
            addOrDeleteMusicButton.setWillNotDraw(false);
            addOrDeleteMusicButton.setImageResource(R.drawable.edit_music_delete);
            titleText.setText(R.string.video_edit_music);
        }
    }

    /**
     * -1 means no track lies under the midpoint; the bar is refreshed only if the editor removed
     * the track.
     */
    private void removeMusicAt(int position) {
        if (position != -1) {
            if (getPlayerFragment().getEditorUi().removeMusic(position)) {
                musicBarView.setMusics(getPlayerFragment().getEditorUi().getPendingTracks());
            }
        }
    }

    /**
     * Opens the clip panel for the tapped track, plays its full clip range and starts the cursor
     * loop. The main player and progress fragment stay locked until save or cancel.
     */
    @Override
    public void onItemClick(MusicEditInfo musicInfo, int position) {
        musicIndex = position;
        musicClipView.setMusicInfo(musicInfo);
        totalTimeText.setText(String.format(getString(R.string.total), TimeFormat.formatMinutesSeconds(musicInfo.getClipDurationMs())));
        // The notice shows the longest clip allowed at this index, which is the same limit
        // saveClip later enforces.
        noticeText.setText(String.format(getString(R.string.tip_clip_music_duration), TimeFormat.formatMinutesSecondsTenths(getPlayerFragment().getEditorUi().getMaxClipDuration(position))));
        updateClipViewState(true);
        clipContent.setVisibility(View.VISIBLE);
        addContent.setVisibility(View.GONE);
        musicNameText.setText(musicInfo.getName());

        // The clip view's copy is read back so that playback matches what the view shows.
        MusicEditInfo info = musicClipView.getMusicInfo();

        // reset clears any earlier source before the new range is set.
        previewPlayer.reset();
        previewPlayer.setSource(info.getPath(), info.getClipStartTimeMs(), info.getClipEndTimeMs());
        previewPlayer.play();
        clipStartMs = info.getClipStartTimeMs();
        cursorHandler.sendEmptyMessage(6);
        getPlayerFragment().setPlaybackEnabled(false);
        getProgressFragment().setSeekEnabled(false);
        getProgressFragment().setScrollEnabled(false);

        StatisticsEvent edit = new StatisticsEvent("c000_edit_music_crop");
        edit.label = musicInfo.getName();
        edit.source = MusicManager.getInstance().getSourceLabel(musicInfo.getMusicId());
        edit.itemId = musicInfo.getMusicId() == null ? "0" : musicInfo.getMusicId();
        StatisticsTools.upload(edit);
    }

    /**
     * targetProgress is in track time; with clipStartMs 5000, a target of 8000 seeks the player to
     * 3000.
     */
    @Override
    public void onCursorSeeked(int targetProgress) {
        previewPlayer.seekTo(targetProgress - clipStartMs);
        previewPlayer.play();
        // Removing before sending keeps a single cursor loop.
        cursorHandler.removeMessages(6);
        cursorHandler.sendEmptyMessage(6);
    }

    /**
     * Maps bar scroll to midpoint time and refreshes the button on every call; the time label is
     * rewritten only when its formatted text changes.
     */
    @Override
    public void onScrollChanged(float percent) {
        int totalTime = VideoEditDataManager.getInstance().sumTrimmedLength();
        curPercent = percent;
        curScaleTimeMs = Math.round(totalTime * percent);
        updateAddButton();
        String text = TimeFormat.formatMinutesSeconds(curScaleTimeMs);
        if (text.equals(lastTimeText)) {
            return;
        }
        lastTimeText = text;
        timeText.setText(text);
    }

    /**
     * While a track is dragged, the masks show and both backgrounds take a translucent colour;
     * when the drag ends, they return to invisible and transparent.
     */
    @Override
    public void onDragStateChanged(boolean isDragging) {
        if (isDragging) {
            longTouchMask1.setVisibility(View.VISIBLE);
            longTouchMask2.setVisibility(View.VISIBLE);
            musicBarView.setBackgroundColor(0x4D000000);
            rootView.setBackgroundColor(0x4D000000);
        } else {
            longTouchMask1.setVisibility(View.INVISIBLE);
            longTouchMask2.setVisibility(View.INVISIBLE);
            musicBarView.setBackgroundColor(Color.TRANSPARENT);
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Hides this fragment rather than removing it, so the same instance can come back through
     * onShow. It reopens the music and top fragments and posts MusicSelectEvent with done.
     */
    public void exitMusicEdit(boolean done) {
        // commitAllowingStateLoss lets the hide go through even after the activity has saved its
        // state.
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        ((VideoEditActivity) getLifecycleActivity()).openFragment(VideoEditMusicFragment.class, null);
        ((VideoEditActivity) getLifecycleActivity()).openFragment(VideoEditTopFragment.class, null);
        EventBusHelper.postEvent(new MusicSelectEvent(0, -1, done));
    }

    /**
     * The helper handles the released range first; then the preview restarts from the changed
     * edge.
     */
    @Override
    public void onRangeReleased(boolean isLeftHandle) {
        musicClipMoveHelper.onRangeReleased(isLeftHandle);
        if (isLeftHandle) {
            StatisticsTools.uploadEventExtra("c000_edit_music_crop_move","left");
            MusicEditInfo clip = musicClipView.getMusicInfo();
            previewPlayer.setSource(clip.getPath(), clip.getClipStartTimeMs(), clip.getClipEndTimeMs());
            previewPlayer.play();
            // A left release plays the whole clip from its new start.
            clipStartMs = clip.getClipStartTimeMs();
        } else {
            StatisticsTools.uploadEventExtra("c000_edit_music_crop_move","right");
            MusicEditInfo clip = musicClipView.getMusicInfo();
            // A right release plays the last 2 s before the new end, and clipStartMs takes the
            // same start so the cursor stays right: end 20000 gives source 18000–20000 and cursor
            // position + 18000.
            previewPlayer.setSource(clip.getPath(), Math.max(clip.getClipEndTimeMs() - 2000, clip.getClipStartTimeMs()), clip.getClipEndTimeMs());
            previewPlayer.play();
            clipStartMs = Math.max(clip.getClipEndTimeMs() - 2000, clip.getClipStartTimeMs());
        }

        // Restarts the cursor loop once against the new source.
        cursorHandler.removeMessages(6);
        cursorHandler.sendEmptyMessage(6);
    }

    /**
     * Pauses the preview and freezes the cursor while a handle is dragged.
     */
    @Override
    public void onDragStarted() {
        if (previewPlayer.isPlaying()) {
            previewPlayer.pause();
        }
        cursorHandler.removeMessages(6);
    }

    /**
     * Moves the bar to follow the main timeline, using the base class's pixel mapping; the null
     * check covers progress that arrives before the view exists.
     */
    @Override
    public void onProgressChanged(int newPosition) {
        super.onProgressChanged(newPosition);
        if (musicBarView != null) {
            musicBarView.seekTo(toScreenPixels(newPosition));
        }
    }

    /**
     * Sets the source back to the whole clip, so that onCursorSeeked's subtraction of the clip
     * start is correct; the loop stays stopped until the seek.
     */
    @Override
    public void onCursorDragStarted() {
        if (previewPlayer.isPlaying()) {
            previewPlayer.pause();
        }
        MusicEditInfo clip = musicClipView.getMusicInfo();
        clipStartMs = clip.getClipStartTimeMs();
        previewPlayer.setSource(clip.getPath(), clip.getClipStartTimeMs(), clip.getClipEndTimeMs());
        cursorHandler.removeMessages(6);
    }

    /**
     * Order matters here: views must exist before restoreState binds the player and handler.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_music_add_fragment, container, false);
        initViews();
        restoreState(savedInstanceState);
        return rootView;
    }

    /**
     * Registering here means events can arrive while there is no view; those handlers either check
     * for null or depend on the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
    }

    /**
     * Removing message 6 stops the self-posting loop, which would otherwise keep running on the
     * main looper after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursorHandler != null) {
            cursorHandler.removeMessages(6);
        }
        EventBusHelper.unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Requests one thumbnail per whole second, up to 60, and asks the extractor for one more than
     * the bar's count: 25.7 s gives 25 and 26, 90 s gives 60 and 61, and under 1 s gives 0 and 1.
     */
    public void loadThumbnails() {
        int totalDuration = VideoEditDataManager.getInstance().sumTrimmedLength();
        int seconds = totalDuration / 1000;
        musicBarView.setThumbnailCount(Math.min(seconds, 60));
        // Extraction runs on a new thread, and results come back through onThumbnailsLoaded.
        new Thread(() -> {
            ThumbnailExtractor.extractThumbnails(VideoEditDataManager.getInstance().getClipPaths(), VideoEditDataManager.getInstance().getClipTimes(), VideoEditDataManager.getInstance().sumTrimmedLength(), Math.min(seconds, 60) + 1, DensityScaler.dpToPx(getContext(), 42),  VideoMusicAddFragment.this);
        }).start();
    }

    /**
     * Maps 0..100 to a 0..1 volume, for example 50 to 0.5; video volume goes to the player, music
     * volume goes to the editor, and each change records Volume usage.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sb_edit_music_clip_video_volume:
                videoVolume = progress / 100f;
                if (getPlayerFragment() != null) {
                    getPlayerFragment().setPlayerVolume(videoVolume);
                }
                videoVolumeText.setText(String.valueOf(progress));
                // Keeps the label over the thumb: with width 600, padding 40 and volume 0.5, the
                // shift is -(560 × 0.5) plus half the label width.
                videoVolumeText.setTranslationX(-(seekBar.getWidth() - WowApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.music_seek_bar_padding)) * (1 - videoVolume) + videoVolumeText.getWidth() / 2f);
                WowFunctionManager.recordUsage(WowFunction.Volume, true);
                break;
            case R.id.sb_edit_music_clip_music_volume:
                musicVolume = progress / 100f;
                if (getPlayerFragment() != null) {
                    getPlayerFragment().getEditorUi().setVolume(musicVolume);
                }
                musicVolumeText.setText(String.valueOf(progress));
                musicVolumeText.setTranslationX(-(seekBar.getWidth() - WowApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.music_seek_bar_padding)) * (1 - musicVolume) + musicVolumeText.getWidth() / 2f);
                WowFunctionManager.recordUsage(WowFunction.Volume, true);
                break;
            default:
                break;
        }
    }

    /**
     * Each volume label is visible only while its own seek bar is being dragged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.sb_edit_music_clip_video_volume:
                videoVolumeText.setVisibility(View.VISIBLE);
                break;
            case R.id.sb_edit_music_clip_music_volume:
                musicVolumeText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.sb_edit_music_clip_video_volume:
                videoVolumeText.setVisibility(View.INVISIBLE);
                break;
            case R.id.sb_edit_music_clip_music_volume:
                musicVolumeText.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the hidden fragment is shown again; a non-null bundle updates the volume fields,
     * refreshes the tracks and re-checks the crop tip.
     */
    @Override
    protected void onShow(Bundle bundle) {
        super.onShow(bundle);
        if (bundle != null) {
            int videoDuration = bundle.getInt("video_duration");
            String clipMusicPath = bundle.getString("clip_music_path");
            musicVolume = bundle.getFloat("music_volume");
            videoVolume = bundle.getFloat("video_volume");

            if (musicBarView != null) {
                if (getPlayerFragment().getEditorUi().getPendingTracks().size() > 0) {
                    musicBarView.setMusics(getPlayerFragment().getEditorUi().getPendingTracks());
                }
            }

            initGuideTips();
        }
    }

    /**
     * Back behaves like close and is always consumed.
     */
    @Override
    protected boolean dispatchBackPressed() {
        cancelEdit();
        return true;
    }

    /**
     * The bar's setter takes an ArrayList, so any other List implementation is ignored.
     */
    @Override
    public void onThumbnailsLoaded(List<Bitmap> thumbnails) {
        if (thumbnails instanceof ArrayList) {
            musicBarView.setThumbnailBitmap((ArrayList<Bitmap>) thumbnails);
        }
    }

    /**
     * Pauses the main player as soon as the user starts scrolling the bar.
     */
    @Override
    public void onScrollStart() {
        if (getPlayerFragment() == null) {
            return;
        }
        getPlayerFragment().pausePlayer();
    }

    /**
     * Applies a drag reorder to the editor's track order.
     */
    @Override
    public void onItemMoved(int from, int to) {
        hasScrolled = true;
        getPlayerFragment().getEditorUi().moveMusic(from, to);
    }

    /**
     * Writes the total label only when the formatted text differs from the current one.
     */
    @Override
    public void onDurationChanged(String totalTime) {
        String currentTime = String.format(getString(R.string.total), totalTime);
        if (!currentTime.equals(totalTimeText.getText().toString())) {
            totalTimeText.setText(currentTime);
        }
    }

    /**
     * The percent is clamped to 0..1 before seeking; 1.2 becomes 1, which seeks to the full
     * trimmed length.
     */
    @Override
    public void onScrollProgress(float startPercent) {
        if (startPercent > 1) {
            startPercent = 1;
        }
        if (startPercent < 0) {
            startPercent = 0;
        }
        int totalDuration = VideoEditDataManager.getInstance().sumTrimmedLength();
        getProgressFragment().seekToPosition((int) (totalDuration * startPercent));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_add_or_delete_music) {
            // A MusicAddEvent is posted only when no track lies at the midpoint, but the add
            // statistic is uploaded either way.
            if (isAddMode) {
                if (musicBarView.getCurrentMusicIndex() == -1) {
                    EventBusHelper.postEvent(new MusicAddEvent(true, musicBarView.getCurrentMidPosition(), musicBarView.getInsertMusicIndex()));
                }
                StatisticsTools.uploadEvent("c000_edit_music_add");
            } else {
                removeMusicAt(musicBarView.getCurrentMusicIndex());
            }
            return;
        } else if (view.getId() == R.id.iv_edit_music_clip_close) {
            cancelEdit();
        } else if (view.getId() == R.id.iv_edit_music_clip_save) {
            saveClip();
        } else if (view.getId() == R.id.guide_content) {
            guideContent.setVisibility(View.GONE);
        }
    }

    /**
     * A speed change alters the summed trimmed length, so bar positions, time, thumbnails and the
     * cursor handler are all rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipSpeedChangeEvent(ClipSpeedChangeEvent event) {
        updateMusicBar();
        initCursorHandler();
        musicBarView.initDefaults();
        musicBarView.refresh();
        if (getPlayerFragment().getEditorUi().getPendingTracks().size() > 0) {
            musicBarView.setMusics(getPlayerFragment().getEditorUi().getPendingTracks());
        }
    }

    /**
     * The track set may have changed, so add/delete mode is recomputed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicSourceUpdateEvent(MusicSourceUpdateEvent event) {
        updateAddButton();
    }

    /**
     * Handle moves are passed straight to the move helper, which owns the handle logic.
     */
    @Override
    public void onHandleMoved(int startMs, int endMs, boolean isPlay) {
        musicClipMoveHelper.onHandleMoved(startMs, endMs, isPlay);
    }
}
