/*
 * Runs the music panel of the video editor. It reacts to music-chosen, confirm, add, panel and
 * open-page events from the event bus, and keeps the current choice in categoryId, musicId and
 * musicPath. The choice plays through the player fragment's music controller while the video
 * preview is paused. Choosing a catalogue track computes a clip window capped at the summed video
 * length and stores it as the audio edit info. Confirming places the track at musicStartPosition
 * in the editor UI and swaps this panel for VideoMusicAddFragment. onCreateView sets up views,
 * navigator and bus registration; musicPlayer is bound later, in onActivityCreated.
 */
package com.video.master.function.edit.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditTopFragment;
import com.video.master.function.edit.music.AudioEditInfo;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.edit.music.MusicNavigator;
import com.video.master.function.edit.music.MusicTrackPlayer;
import com.video.master.function.edit.music.activity.LocalMusicChooseActivity;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.view.MarqueeTextView;
import com.video.master.function.edit.music.view.MusicPlayingRotateView;
import com.video.master.function.edit.music.volume.MusicAddEvent;
import com.video.master.function.edit.music.volume.MusicChosenEvent;
import com.video.master.function.edit.music.volume.MusicConfirmEvent;
import com.video.master.function.edit.music.volume.MusicGuideEvent;
import com.video.master.function.edit.music.volume.MusicPanelEvent;
import com.video.master.function.edit.music.volume.MusicTrackEvent;
import com.video.master.function.edit.music.volume.OpenMusicAddPageEvent;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.LogUtils2;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditMusicFragment extends VideoEditBaseFragment implements View.OnClickListener {

    /**
     * Fraction of the music stream's maximum below which warnLowVolume shows its toast; for
     * example, level 2 of a maximum of 15 gives about 0.13, which is under 0.2 and triggers it.
     */
    private static final double LOW_VOLUME = 0.2;

    private View rootView;

    private TextView tipText;
    private View playingLayout;
    private MusicPlayingRotateView playingRotateView;
    private MarqueeTextView musicNameText;

    private View clipButton;
    private View deleteButton;
    private View confirmButton;

    private MusicNavigator navigator;
    private MusicTrackPlayer musicPlayer;

    private VideoEditActivity activity;

    /**
     * The current choice: resetMusic empties all three, and musicPath is what gets played, handed
     * to the add page and passed to addMusicAt.
     */
    private String categoryId;
    private String musicId;
    private String musicPath;

    /**
     * Clip window set by applyMusicEdit, in the units returned by MediaUtil.getDurationFromPath
     * and sumClipLength.
     */
    private int clipStart;
    private int clipEnd;

    private int musicDuration;
    private int videoDuration;

    /**
     * Last panel opened: openMusicItems sets 1, openMusicCategories 2, openLocalMusicChooser 4 and
     * openMusicAddPage 5; it is saved in onSaveInstanceState and read back in readArguments.
     */
    private int entrance = 1;

    /**
     * Snapshot of the editor's pending tracks, taken on a save panel event and copied back on the
     * other kind.
     */
    private List<MusicEditInfo> savedMusicList = new ArrayList<>();

    /**
     * Where a new track is placed; it comes from MusicAddEvent and goes to addMusicAt and to the
     * add page bundle.
     */
    private int musicStartPosition = 0;

    /**
     * The tip depends on whether the editor UI already holds pending tracks.
     */
    private void updateTipText() {
        if (getPlayerFragment().getEditorUi().getPendingTracks().size() > 0) {
            tipText.setText(R.string.tip_add_music);
        } else {
            tipText.setText(R.string.tap_to_choose_music);
        }
    }

    /**
     * Saved state is read after the arguments, so after recreation its value wins; videoDuration
     * is summed here, once per view creation.
     */
    private void readArguments(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            entrance = bundle.getInt("extra_entrance");
        }
        if (savedInstanceState != null) {
            entrance = savedInstanceState.getInt("extra_entrance");
        }
        videoDuration = VideoEditDataManager.getInstance().sumClipLength();
        LogUtils2.debug("hancher", "视频总时长：" + videoDuration);
    }

    private void bindPlayerCallback() {
        // Make sure player fragment is initialized
        if (getPlayerFragment() == null) {
            return;
        }
        musicPlayer = getPlayerFragment().getMusicController();
        // Only onStop does anything; the other callbacks are left empty.
        musicPlayer.setListener(new MusicTrackPlayer.PlaybackListener() {

            @Override
            public void onStart(String path, int duration) {
            }

            @Override
            public void onStop(String path, boolean playCompletion) {
                if (getPlayerFragment() == null) {
                    return;
                }
                // With the video player idle, the music is paused. With it busy, a track that
                // played to completion is moved with seekRelative(0, true), while an interrupted
                // one stops the rotating icon and switches the name back to end ellipsis.
                if (!getPlayerFragment().isPlayerBusy()) {
                    musicPlayer.pause();
                } else {
                    if (playCompletion) {
                        musicPlayer.seekRelative(0, true);
                    } else {
                        playingRotateView.stopRotate();
                        musicNameText.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }

            @Override
            public void onPause(String path) {
            }

            @Override
            public void onResume(String path, int duration) {
            }

        });
    }

    private void initViews() {
        tipText = rootView.findViewById(R.id.tv_tip_tap_to_try_music);
        playingLayout = rootView.findViewById(R.id.rl_music_playing_show);
        playingRotateView = rootView.findViewById(R.id.iv_music_playing);
        musicNameText = rootView.findViewById(R.id.tv_playing_music_name);
        clipButton = rootView.findViewById(R.id.iv_entrance_music_clip);
        deleteButton = rootView.findViewById(R.id.iv_entrance_music_delete);
        confirmButton = rootView.findViewById(R.id.tv_use_music);
        clipButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Loads and starts the music at once, but pauses the video preview only after 200 ms on the
     * main thread. The null check inside the task covers the fragment losing its player during
     * that delay.
     */
    private void playMusic() {
        musicPlayer.load(musicPath);
        musicPlayer.setCountdownEnabled(false);

        if (DebugLog.enabled) {
            LogUtils2.debug("hancher", "音乐实际时长：" + MediaUtil.retrieveDurationFromPath(musicPath));
        }

        ThreadUtils.runOnMainDelayed(() -> {
            if (getPlayerFragment() == null) return;
            getPlayerFragment().pausePlayer();
        }, 200);
        musicPlayer.play();

        // warnLowVolume sets the flag only when it actually shows the toast, so the check repeats
        // on each play until the volume has once been low.
        if (!MusicManager.getInstance().isLowVolumeWarned()) {
            warnLowVolume();
        }
    }

    /**
     * Rebuilds the panel from the category MusicManager reports as selected: the first selected
     * item sets musicId and shows its name. The path is taken from the player's current source,
     * not from the item, so it needs musicPlayer bound first.
     */
    private void loadSelectedMusic() {
        MusicCategoryBean bean = MusicManager.getInstance().getSelectedCategory();
        if (bean != null) {
            categoryId = bean.getId();
            navigator.getCategoryFragment().setSelectedCategory(categoryId);
            for (MusicItemBean item : bean.getMusicList()) {
                if (item.isSelected()) {
                    musicId = item.getId();
                    setPlayingVisible(true);
                    showMusicName(item.getName());
                    break;
                }
            }
            musicPath = musicPlayer.getSource();
        }
    }

    /**
     * The tip and the playing layout are always shown opposite to each other.
     */
    private void setPlayingVisible(boolean visible) {
        tipText.setVisibility(visible ? View.GONE : View.VISIBLE);
        playingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public MusicNavigator getNavigator() {
        return navigator;
    }

    /**
     * A delete is reported only for unsaved edits with a path set. It is labelled with the
     * catalogue names when the category is known, otherwise as local music. Fields are cleared
     * afterwards, so a second call with an empty path reports nothing.
     */
    public void resetMusic(boolean isSavedEdition) {
        WowFunctionManager.removeFunction(WowFunction.Music);
        setPlayingVisible(false);
        if (!isSavedEdition && !TextUtils.isEmpty(musicPath)) {
            MusicCategoryBean musicCategoryBean = MusicManager.getInstance().getCategory(categoryId);
            if (musicCategoryBean != null) {
                MusicItemBean musicItemBean = MusicManager.getInstance().getMusicItem(categoryId, musicId);
                if (musicItemBean != null) {
                    LogUtils2.debug("hancher", "统计");
                    EditStatistics.reportMusicDelete(musicItemBean.getName(), musicCategoryBean.getName(), categoryId);
                }
            } else {
                //本地音乐
                LogUtils2.debug("hancher", "本地音乐统计");
                String localMusicName = MusicManager.getInstance().getMusicName(musicPath);
                EditStatistics.reportMusicDelete(localMusicName, getString(R.string.local_music_title), "");
            }

        }
        musicPath = "";
        categoryId = "";
        musicId = "";
        clipStart = 0;
        clipEnd = 0;
        musicDuration = 0;

        navigator.getCategoryFragment().clearSelection();
        navigator.getItemFragment().clearSelection();

        getEditPanelController().getMusicToolFragment().refresh();
    }

    /**
     * Records the usage, then sets the clip from 0 to the shorter of music and video. With music
     * 90 and video 30, clipEnd is 30; with music 20 and video 30, it is 20. A null musicId is
     * recorded as an empty string.
     */
    public void applyMusicEdit() {
        WowFunctionManager.recordUsage(WowFunction.create(musicId == null ? "" : musicId, MusicManager.getInstance().getMusicName(musicPath),
                WowFunction.Music), true);
        clipStart = 0;
        musicDuration = MediaUtil.getDurationFromPath(musicPath);
        if (musicDuration > videoDuration) {
            clipEnd = clipStart + videoDuration;
        } else {
            clipEnd = musicDuration;
        }
        playMusic();
        // Stored after playback has started, using the clip just computed.
        VideoEditDataManager.getInstance().setAudioEditInfo(new AudioEditInfo(musicPath, clipStart, clipEnd));
    }

    /**
     * Launches the local picker with the panel transition and pauses both the music and the video
     * preview before leaving.
     */
    public void openLocalMusicChooser() {
        entrance = 4;
        Intent intent = new Intent(activity, LocalMusicChooseActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_fragment_enter, R.anim.base_fragment_exit);
        musicPlayer.pause();
        getPlayerFragment().pausePlayer();
        EditStatistics.reportEditMusicLoc();
    }

    /**
     * The bundle keys are read by VideoMusicAddFragment. The top bar and this panel are removed
     * from the host. The video is left unlocked and playable, with the progress bar shown but
     * seeking off.
     */
    public void openMusicAddPage() {
        entrance = 5;

        Bundle bundle = new Bundle();
        bundle.putString("clip_music_path", musicPath);
        bundle.putInt("video_duration", videoDuration);
        bundle.putFloat("video_volume", getPlayerFragment().getPlayerVolume());
        bundle.putFloat("music_volume", getPlayerFragment().getEditorUi().getVolume());
        bundle.putInt("MUSIC_START_POSITION", musicStartPosition);


        activity.openFragment(VideoMusicAddFragment.class, bundle);
        activity.getHost().removeFragment(VideoEditTopFragment.class);
        activity.getHost().removeFragment(VideoEditMusicFragment.class);
        restoreVideoPlayback();
        musicPlayer.pause();
        getPlayerFragment().setPreviewLocked(false);
        getPlayerFragment().setPlaybackEnabled(true);
        getProgressFragment().setRootVisible(true);
        getProgressFragment().setSeekEnabled(false);
    }

    /**
     * Shows the category list and asks it to reload its categories.
     */
    public void openMusicCategories() {
        entrance = 2;
        navigator.switchFragment(MusicCategoryFragment.class, null);
        navigator.getCategoryFragment().reloadMusicCategories();

    }

    /**
     * Opens the item list for the current categoryId.
     */
    public void openMusicItems() {
        entrance = 1;
        Bundle bundle = new Bundle();
        bundle.putString("category_id", categoryId);
        navigator.switchFragment(MusicItemFragment.class, bundle);
    }

    /**
     * The ratio is computed in float, so 3 of 15 gives 0.2, which is not below LOW_VOLUME and
     * shows nothing.
     */
    public void warnLowVolume() {
        AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float ratio = (float) manager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
        if (ratio < LOW_VOLUME) {
            // The toast's text is replaced by an inflated layout and centred on screen.
            Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
            toast.setView(LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.volume_too_low_remind_layout, null));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            MusicManager.getInstance().setLowVolumeWarned(true);
        }
    }

    /**
     * Pauses the video, then restarts it only if it was busy before, so a stopped player stays
     * paused.
     */
    public void restoreVideoPlayback() {
        boolean isPlaying = getPlayerFragment().isPlayerBusy();
        getPlayerFragment().pausePlayer();
        if (isPlaying) {
            getPlayerFragment().startPlayer();
        }
    }

    /**
     * If a name is already shown, it slides up and fades over 300 ms; after 500 ms the new name
     * enters from below and slides in, and the music tool is refreshed. Otherwise the text starts
     * two heights down and slides to 0. Before layout, getHeight is 0, so the text appears without
     * moving.
     */
    public void showMusicName(final String name) {
        if (!TextUtils.isEmpty(musicNameText.getText().toString())) {
            musicNameText.animate().translationY(-musicNameText.getHeight()).alpha(0).setDuration(300);
            ThreadUtils.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    musicNameText.setText(name);
                    musicNameText.setTranslationY(musicNameText.getHeight());
                    musicNameText.animate().alpha(1).translationY(0).setDuration(300);
                    getEditPanelController().getMusicToolFragment().refresh();
                }
            }, 500);
        } else {
            musicNameText.setText(name);
            musicNameText.setTranslationY(musicNameText.getHeight() * 2);
            musicNameText.animate().translationY(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A prepared track means the icon should not spin while the panel is starting.
        if (musicPlayer.isPrepared()) {
            playingRotateView.stopRotate();
        }
        musicNameText.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected boolean dispatchBackPressed() {
        return super.dispatchBackPressed();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindPlayerCallback must come before loadSelectedMusic, which reads the player's source.
        activity = (VideoEditActivity) getLifecycleActivity();
        bindPlayerCallback();
        loadSelectedMusic();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddMusicEvent(MusicAddEvent musicAddEvent) {
        if (musicAddEvent.isReset()) {
            resetMusic(false);
        }
        updateTipText();
        musicStartPosition = musicAddEvent.getStartPosition();
        musicAddEvent.getMusicPath();
        activity.getHost().removeFragment(VideoMusicAddFragment.class);
        if (musicAddEvent.isDeleted()) {
            resetMusic(false);
            confirmButton.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBtnConfirmEvent(MusicConfirmEvent musicConfirmEvent) {
        // On cancel, the music is paused and cleared, the cancel is reported, and video playback
        // and seeking are turned back on. Every path ends with the confirm button hidden.
        updateTipText();
        // addMusicAt returning false means the track was not placed at the given position. In that
        // case the add page is still opened with a hint, and the selection is reset.
        if (musicConfirmEvent.isConfirmed()) {
            if (!TextUtils.isEmpty(musicPath) && getPlayerFragment().getEditorUi().addMusicAt(
                    musicConfirmEvent.getPosition(), categoryId, musicPath)) {
                openMusicAddPage();
                ThreadUtils.runOnWorker(() -> {
                    StatisticsEvent event = new StatisticsEvent("c000_edit_music_add_sure");
                    event.target = MediaUtil.getDisplayName(getContext(), musicPath);
                    event.position = String.valueOf(musicConfirmEvent.getPosition());
                    // A null category is reported as "0".
                    event.category = categoryId == null ? "0" : categoryId;
                    event.tab = MusicManager.getInstance().getCategoryTab(categoryId);
                    StatisticsTools.upload(event);
                });
            } else {
                if (TextUtils.isEmpty(musicPath)) {
                    ToastUtils2.show(getContext(), R.string.select_music);
                } else {
                    openMusicAddPage();
                    ToastUtils2.show(getContext(), R.string.tip_add_music_in_position);
                }
                resetMusic(false);
            }
        } else {
            musicPlayer.pause();
            resetMusic(false);
            StatisticsTools.uploadEvent("c000_edit_music_add_cannel");
            getPlayerFragment().setPlaybackEnabled(true);
            getProgressFragment().setRootVisible(true);
            getProgressFragment().setSeekEnabled(true);
        }
        confirmButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The edit statistic sends "0" when no tracks are pending and "1" otherwise.
        if (v.equals(clipButton)) {
            if (getPlayerFragment().getEditorUi().getPendingTracks().size() == 0) {
                StatisticsTools.uploadEventDetail("c000_edit_music_edit", "0");
            } else {
                StatisticsTools.uploadEventDetail("c000_edit_music_edit", "1");
            }
            openMusicAddPage();
        } else if (v.equals(deleteButton)) {
            resetMusic(false);
        } else if (v.equals(confirmButton)) {
            // This fragment is itself subscribed, so onBtnConfirmEvent handles this with the
            // current start position.
            EventBusHelper.postEvent(new MusicConfirmEvent(true, musicStartPosition));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The bus is registered before any other setup, and the navigator needs initViews done
        // because it is given this fragment. openMusicCategories sets entrance to 2 as the view is
        // built.
        rootView = inflater.inflate(R.layout.fragment_video_edit_music, container, false);
        EventBusHelper.register(this);
        readArguments(savedInstanceState);
        initViews();
        navigator = new MusicNavigator(this);
        openMusicCategories();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases MusicManager's resources when the fragment itself is destroyed.
        MusicManager.getInstance().release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Events stop with the view, since registration happens in onCreateView.
        EventBusHelper.unregisterIfRegistered(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicChosenEvent event) {
        if (event == null) {
            return;
        }

        categoryId = event.getCategoryId();
        musicId = event.getMusicId();
        // A choice without a path keeps the previous musicPath, so tapping a category does not
        // drop the current track.
        if (!TextUtils.isEmpty(event.getMusicPath())) {
            musicPath = event.getMusicPath();
        }
        if ("000".equals(categoryId)) {
            openLocalMusicChooser();
        } else if (!TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(musicId)) {
            openMusicItems();
        } else if ((TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(musicId)) && !TextUtils.isEmpty(event.getMusicPath())) {
            if (!musicPath.equals(musicPlayer.getSource())) {
                showMusicName(MusicManager.getInstance().getMusicName(musicPath));
            }
            // The file path branch marks category "000" as selected while categoryId itself stays
            // empty.
            navigator.getCategoryFragment().setSelectedCategory("000");
            restoreVideoPlayback();
            musicPlayer.pause();
            getPlayerFragment().pausePlayer();
            // A failed placement still opens the add page, with a hint toast.
            if (getPlayerFragment().getEditorUi().addMusicAt(musicStartPosition, categoryId, musicPath)) {
                openMusicAddPage();
                ThreadUtils.runOnWorker(() -> {
                    StatisticsEvent sevent = new StatisticsEvent("c000_edit_music_add_sure");
                    sevent.target = MediaUtil.getDisplayName(getContext(), musicPath);
                    sevent.position = String.valueOf(musicStartPosition);
                    sevent.category = categoryId == null ? "0" : categoryId;
                    sevent.tab = MusicManager.getInstance().getCategoryTab(categoryId);
                    StatisticsTools.upload(sevent);
                });
            } else {
                openMusicAddPage();
                ToastUtils2.show(getContext(), R.string.tip_add_music_in_position);
            }
        } else {
            // If no item id matches, musicPath keeps its earlier value.
            List<MusicItemBean> musicItemBeanList = MusicManager.getInstance().getMusicItems(categoryId);
            for (MusicItemBean bean : musicItemBeanList) {
                if (bean.getId().equals(musicId)) {
                    musicPath = bean.getPath();
                    if (!musicPath.equals(musicPlayer.getSource())) {
                        showMusicName(bean.getName());
                    }
                    break;
                }
            }

            // The first-run guide is posted at the event's coordinates. Otherwise, if the user has
            // never entered the clip page and the volume guide is still pending, a guide is posted
            // at the clip button's bottom centre once it has been laid out. For example, x 100,
            // width 40, y 500 and height 60 give (120, 560).
            if (AppCore.getInstance().getPreferences().getBoolean("first_more_music_guide", true)) {
                EventBusHelper.postEvent(new MusicTrackEvent(event.getGuideX(), event.getGuideY()));
            } else if (!AppCore.getInstance().getPreferences().getBoolean("has_enter_music_clip", false)
                    && AppCore.getInstance().getPreferences().getBoolean("first_adjust_music_volume_guide", true)) {
                clipButton.post(new Runnable() {
                    @Override
                    public void run() {
                        int x = (int) clipButton.getX() + clipButton.getWidth() / 2;
                        int y = (int) clipButton.getY() + clipButton.getHeight();
                        EventBusHelper.postEvent(new MusicGuideEvent(x, y));
                    }
                });
            }
            // The same path already playing is left alone; any other case shows the playing layout
            // and applies the edit from the start.
            if (musicPath.equals(musicPlayer.getSource()) && musicPlayer.isPlaying()) {
                // The chosen track is already playing
            } else {
                if (playingLayout.getVisibility() != View.VISIBLE) {
                    setPlayingVisible(true);
                }
                applyMusicEdit();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Each time the panel is shown again, the preview is unlocked.
        if (!hidden) {
            getPlayerFragment().setPreviewLocked(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenMusicAddPageEvent(OpenMusicAddPageEvent openMusicAddPageEvent) {
        openMusicAddPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by readArguments when the fragment is recreated.
        outState.putInt("extra_entrance", entrance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveMusicEvent(MusicPanelEvent musicPanelEvent) {
        if (musicPanelEvent.isSave()) {
            savedMusicList.clear();
            savedMusicList.addAll(getPlayerFragment().getEditorUi().getPendingTracks());
        } else {
            getPlayerFragment().getEditorUi().clearQueue();
            getPlayerFragment().getEditorUi().getPendingTracks().addAll(savedMusicList);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rotation starts only when a track is chosen and the icon is visible; the marquee is set
        // either way.
        if (!TextUtils.isEmpty(musicPath) && playingRotateView.getVisibility() == View.VISIBLE) {
            playingRotateView.startRotate();
            musicNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        musicNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the name returns to end ellipsis, and a prepared track stops the rotating
        // icon.
        musicNameText.setEllipsize(TextUtils.TruncateAt.END);

        if (musicPlayer.isPrepared()) {
            playingRotateView.stopRotate();
        }
    }

}
