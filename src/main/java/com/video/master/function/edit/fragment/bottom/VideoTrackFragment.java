/*
 * Timeline track editor: onCreateView builds a TrackPanelManager over the inflated layout, loads
 * VideoEditDataManager's clip list into the video track, and exposes the manager's effect, magic,
 * music, sticker and text proxies to other panels. The fragment listens to its own timeline for
 * scroll, selection, trim and adjustment events. Trims and reorders are written back into
 * MediaClip, TrimInfo or a track data wrapper, and the edit controller is then refreshed. Seeks
 * and overscrolls are converted between pixels, timeline time and playback position through
 * TrimTimeMapper. Selection changes arbitrate between video clips and the other tracks, opening or
 * popping VideoEditClipFragment, and four layout methods shift the video track vertically
 * depending on effect-track content.
 */
package com.video.master.function.edit.fragment.bottom;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.video.master.R;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.databinding.FragmentVideoTrackEditorBinding;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.player.IMediaPlayerListener;
import com.video.master.function.edit.player.MediaPlayerException;
import com.video.master.function.edit.track.EffectTrackManager;
import com.video.master.function.edit.track.MagicTrackManager;
import com.video.master.function.edit.track.MusicTrackManager;
import com.video.master.function.edit.track.StickerTrackController;
import com.video.master.function.edit.track.TextTrackController;
import com.video.master.function.edit.track.TrackDataWrapper;
import com.video.master.function.edit.track.TrackSliderOperatorHolder;
import com.video.master.function.edit.trim.TrimTimeMapper;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.guide.edit.EditGuideManager;
import com.video.master.function.bitmapcache.VideoThumbnailCache;
import com.video.master.function.track.control.TimelineScrollController;
import com.video.master.function.track.control.TrackPanelManager;
import com.video.master.function.track.control.TrackSelectionState;
import com.video.master.function.track.control.handler.EffectTrackHandler;
import com.video.master.function.track.clip.VideoClipControl;
import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackClipItem;
import com.video.master.function.track.listener.TrackAdjustment;
import com.video.master.function.track.listener.TrackEditListener;
import com.video.master.function.track.listener.TrackStateListener;
import com.video.master.function.track.scroll.EditHorizontalScrollView;
import com.video.master.function.track.widget.DataWrapperProvider;
import com.video.master.function.track.widget.TrackVideoPreviewSlider;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.DensityUtils2;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

public class VideoTrackFragment extends VideoEditBaseFragment implements TrackStateListener, EditHorizontalScrollView.ScrollListener, TrackEditListener {
    /**
     * Assigned in onCreateView; the layout methods and setClipsVisible rely on it.
     */
    private FragmentVideoTrackEditorBinding binding;
    /**
     * Created in onCreateView; onTrackSeek is the only entry point that checks it for null.
     */
    private TrackPanelManager trackManager;
    /**
     * Turns each selection change into an int type that onTrackStateChanged compares against 2, 4
     * and 5.
     */
    private TrackSelectionState selectionHandler;
    /**
     * Set by setClipsVisible; onBegin and onEnd change the layout only while it is true.
     */
    private boolean clipVisible;

    private EditGuideManager guideManager;

    /**
     * Stops the player and blocks touch seeking before leaving for the video list, which is
     * started for result with request code 171. Entrance "13" passes go_through_entrance 11; any
     * other entrance passes 7.
     */
    private void openVideoList() {
        if (getPlayerFragment() != null) {
            getPlayerFragment().stopPlayer();
            getPlayerFragment().setTouchSeekBlocked(true);
        }

        Intent intent = VideoListFragmentActivity.buildDefaultIntent(
                getActivityOrNull(),
                getActivityOrNull().getClass().getName());

        if ("13".equals(getActivityOrNull().getEntrance())) {
            intent.putExtra("go_through_entrance", 11);
        } else {
            intent.putExtra("go_through_entrance", 7);
        }
        intent.putExtra("key_need_clear_extract_music", false);

        startActivityForResult(intent, 171);
        EditStatistics.reportAdd();
    }

    /**
     * The first preview slider's view is fetched before the entrance check, so it is read even
     * when entrance "13" returns early. Posting defers the measurement until the view has been
     * laid out. The guide point is the view's window x plus 20dp, at its vertical middle; for
     * example, location (0, 800), height 60 and a density of 3 give (60, 830).
     */
    private void showGuideAtFirstClip() {
        View view = getTrackDataManager().getVideoProxy().getPreviewSlider(0).getView();
        if ("13".equals(getEditActivity().getEntrance())) {
            return;
        }
        if (view != null) {
            view.post(
                () -> {
                    int[] loc = new int[2];
                    view.getLocationInWindow(loc);
                    guideManager.showEditFunctionGuide(
                        loc[0] + DensityUtils.dpToPx(requireContext(), 20f),
                        loc[1] + view.getHeight() / 2f
                    );
                }
            );
        }
    }

    /**
     * Rebuilds the clip list from the items in the order given, stores it in VideoEditDataManager,
     * refreshes the controller, and rebuilds the video track from that same list. Deselection is
     * ignored. Every item must be a TrackVideoPreviewSlider, or the cast throws.
     */
    @Override
    public void onTrackSelectionChanged(boolean selected, TrackClipItem item,
                                        List<? extends TrackClipItem> trackClipItems) {
        if (!selected) {
            return;
        }
        List<MediaClip> editInfos = new ArrayList<>();
        for (TrackClipItem clipItem : trackClipItems) {
            TrackVideoPreviewSlider previewSlider = (TrackVideoPreviewSlider) clipItem;
            MediaClip clip = previewSlider.getVideoEditInfo();
            editInfos.add(clip);
        }
        VideoEditDataManager.getInstance().setClips(editInfos);
        getEditFragmentController().refresh();
        trackManager.getSliderHolder().getVideoProxy().rebuildTrack(editInfos);
    }

    /**
     * Only clips that provide a data wrapper are updated, with the position and local start and
     * end times; a null wrapper is skipped.
     */
    @Override
    public void onTrackAdjusted(TrackClip clip, long localStartTime, long localEndTime,
                                int pos, TrackAdjustment adjustment) {
        if (clip instanceof DataWrapperProvider) {
            DataWrapperProvider provider = (DataWrapperProvider) clip;
            TrackDataWrapper dataWrapper = provider.getDataWrapper();
            if (dataWrapper != null) {
                dataWrapper.set(pos, localStartTime, localEndTime);
            }
        }
    }

    /**
     * Listeners go onto the timeline controller, which is how VideoTextStickerFragment receives
     * selection events.
     */
    public void addTrackListener(TrackEditListener editListener) {
        trackManager.getTimelineController().addListener(editListener);
    }

    /**
     * Paired with onEnd: switches to the large layout, but only while clips are visible.
     */
    @Override
    public void onBegin() {
        if (!clipVisible) {
            return;
        }
        showLargeLayout();
    }

    public void addScrollListener(EditHorizontalScrollView.ScrollListener scrollListener) {
        getScrollListenerHolder().getHorizontalScroll().addScrollListener(scrollListener);
    }

    /**
     * Clears the effect track's views and returns to the clips layout.
     */
    public void resetTrack() {
        trackManager.getEffectTrack().getClipHelper().clearViews();
        showClipsLayout();
    }

    public EffectTrackManager getSliderOperator() {
        return trackManager.getSliderHolder().getEffectProxy();
    }

    public EffectTrackHandler getTrackSession() {
        return trackManager.getEffectTrack();
    }

    /**
     * The scroll host is reached through the effect track's controller; addScrollListener and
     * removeScrollListener use it.
     */
    public TimelineScrollController getScrollListenerHolder() {
        return getTrackSession().getTrackController().getScrollHost();
    }

    public VideoClipControl getTrackItemState() {
        return trackManager.getVideoTrackController();
    }

    /**
     * The track sits at 96dp and the add button at 110dp. Each of the four layouts keeps the add
     * button 14dp below the track (37/51, 45/59, 55/69, 96/110). The layout params are changed in
     * place, so requestLayout is needed for them to take effect.
     */
    public void showClipsLayout() {
        ((FrameLayout.LayoutParams) binding.videoTrack.getLayoutParams()).topMargin = DensityUtils2.dpToPx(96);
        ((RelativeLayout.LayoutParams) binding.addVideoView.getLayoutParams()).topMargin = DensityUtils2.dpToPx(110f);
        binding.videoTrack.requestLayout();
        binding.addVideoView.requestLayout();
        binding.verticalScrollView.setVisibility(View.GONE);
    }

    public MagicTrackManager getTrackOperator() {
        return trackManager.getSliderHolder().getMagicProxy();
    }

    public MusicTrackManager getTrackEditor() {
        return trackManager.getSliderHolder().getMusicProxy();
    }

    public TrackSliderOperatorHolder getTrackDataManager() {
        return trackManager.getSliderHolder();
    }

    /**
     * Smallest offset: the track at 37dp, the add button at 51dp, and the vertical scroll view
     * hidden.
     */
    public void showSmallLayout() {
        ((FrameLayout.LayoutParams) binding.videoTrack.getLayoutParams()).topMargin = DensityUtils2.dpToPx(37f);
        ((RelativeLayout.LayoutParams) binding.addVideoView.getLayoutParams()).topMargin = DensityUtils2.dpToPx(51f);
        binding.videoTrack.requestLayout();
        binding.addVideoView.requestLayout();
        binding.verticalScrollView.setVisibility(View.GONE);
    }

    /**
     * The track at 45dp, the add button at 59dp, and the vertical scroll view hidden.
     */
    public void showMediumLayout() {
        ((FrameLayout.LayoutParams) binding.videoTrack.getLayoutParams()).topMargin = DensityUtils2.dpToPx(45f);
        ((RelativeLayout.LayoutParams) binding.addVideoView.getLayoutParams()).topMargin = DensityUtils2.dpToPx(59f);
        binding.videoTrack.requestLayout();
        binding.addVideoView.requestLayout();
        binding.verticalScrollView.setVisibility(View.GONE);
    }

    /**
     * Reads the shared clip list and rebuilds the video track from it; onCreateView calls this
     * after the manager exists.
     */
    public void loadTrackData() {
        List<MediaClip> clipList = VideoEditDataManager.getInstance().getClips();
        trackManager.getSliderHolder().getVideoProxy().rebuildTrack(clipList);
    }

    public void removeTrackListener(TrackEditListener trackEditListener) {
        trackManager.getTimelineController().removeListener(trackEditListener);
    }

    /**
     * The incoming playback position is mapped to timeline time, and the zoom controller scrolls
     * to it.
     */
    @Override
    public void onTrackSeek(int i) {
        if (trackManager == null) {
            return;
        }
        long timeline = TrimTimeMapper.timelineToPosition(i);
        trackManager.getZoomController().scrollToTime(timeline);
    }

    /**
     * Any touch on the timeline pauses playback that is running.
     */
    @Override
    public void onTouchStart() {
        if (getEditFragmentController().isPlaying()) {
            getEditFragmentController().pause();
        }
    }

    public void removeScrollListener(EditHorizontalScrollView.ScrollListener scrollListener) {
        getScrollListenerHolder().getHorizontalScroll().removeScrollListener(scrollListener);
    }

    /**
     * Showing clips picks the large layout when the effect track has children and the clips layout
     * when it has none; hiding only clears the flag.
     */
    public void setClipsVisible(boolean show) {
        clipVisible = show;
        if (show) {
            int childCount = binding.effectTrack.getChildCount();
            if (childCount > 0) {
                showLargeLayout();
            } else if (childCount == 0) {
                showClipsLayout();
            }
        }
    }

    /**
     * The only layout that makes the vertical scroll view visible; the track sits at 55dp and the
     * add button at 69dp.
     */
    public void showLargeLayout() {
        ((FrameLayout.LayoutParams) binding.videoTrack.getLayoutParams()).topMargin = DensityUtils2.dpToPx(55);
        ((RelativeLayout.LayoutParams) binding.addVideoView.getLayoutParams()).topMargin = DensityUtils2.dpToPx(69);
        binding.videoTrack.requestLayout();
        binding.addVideoView.requestLayout();
        binding.verticalScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * The delta is multiplied by 1000 and by the clip speed, then truncated to long. For the left
     * handle, images shorten their end time by that amount, never below 0, while videos set the
     * start time to it. The right handle sets the end time. Example: delta 500 at speed 2 gives
     * 1,000,000, so an image ending at 3,000,000 ends at 2,000,000. The cast throws unless the
     * item is a TrackVideoPreviewSlider.
     */
    @Override
    public void onTrackTimeChanged(boolean left, long delta, TrackClipItem item) {
        TrackVideoPreviewSlider previewSlider = (TrackVideoPreviewSlider) item;
        TrimInfo trim = previewSlider.getVideoEditInfo().getTrim();
        if (left) {
            if (previewSlider.getVideoEditInfo().isImage()) {
                long end = (long) (delta * 1000L * trim.getSpeed());
                trim.setEndTime(Math.max(0L, trim.getEndTime() - end));
            } else {
                trim.setStartTime((long) (delta * 1000L * trim.getSpeed()));
            }
        } else {
            trim.setEndTime((long) (delta * 1000L * trim.getSpeed()));
        }
        getEditFragmentController().refresh();
    }

    public StickerTrackController getTrackSliderController() {
        return trackManager.getSliderHolder().getStickerProxy();
    }

    /**
     * The pixel delta is converted to time by the timeline contract, then to a timeline position.
     * The seeking flag is cleared and playback paused before seeking to that position, cast to
     * int.
     */
    @Override
    public void onOverScroll(int delta) {
        long timelinePoint = TrimTimeMapper.positionToTimeline(
            trackManager.getTimelineController().getContract().pixelToTime(delta)
        );
        getEditFragmentController().setSeeking(false);
        if (getEditFragmentController().isPlaying()) {
            getEditFragmentController().pause();
        }
        getEditFragmentController().seekTo((int) timelinePoint);
    }

    @Override
    public void onScrollChanged(int scrollX) {

    }

    public TextTrackController getTextTrackManager() {
        return trackManager.getSliderHolder().getTextProxy();
    }

    /**
     * The selection state is updated before the fragment-manager check, so it is tracked even when
     * no manager is available.
     */
    @Override
    public void onTrackStateChanged(TrackClip clip, boolean selected) {
        int type = selectionHandler.updateSelection(clip, selected);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        if (clip instanceof TrackClipItem) {
            if (selected) {
                // For a selected video clip, its connectors are highlighted and any effect-track
                // selection is cleared. For type 5 or 4, the clip panel opens only if it is not
                // already present.
                trackManager.getSliderHolder().getVideoProxy().highlightConnectors(clip);
                trackManager.getEffectTrack().getTrackController().clearSelection();
                if (type == 5 || type == 4) {
                    Fragment fragment = fragmentManager.findFragmentByTag(VideoEditClipFragment.class.getName());
                    if (fragment == null) {
                        TrackVideoPreviewSlider previewSlider = (TrackVideoPreviewSlider) clip;
                        MediaClip mediaClip = previewSlider.getVideoEditInfo();
                        // The index is found with equals against the shared clip list and is -1
                        // when the clip is absent.
                        int index = VideoEditDataManager.getInstance().getClips().indexOf(mediaClip);
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_select_video_index", index);
                        openFragment(VideoEditClipFragment.class, bundle);
                    }
                }
            } else {
                trackManager.getSliderHolder().getVideoProxy().highlightConnectors(null);
                // The clip panel is left open while a clip is being dragged; otherwise deselecting
                // a video clip pops it.
                if (!trackManager.getVideoTrackController().isClipDragging()) {
                    popBackStackByName(VideoEditClipFragment.class.getName());
                }
            }
        } else {
            if (selected) {
                // Selecting a non-video clip clears the video selection, and type 2 also closes
                // the clip panel.
                trackManager.getVideoTrackController().getTrackController().clearSelection();
                if (type == 2) {
                    popBackStackByName(VideoEditClipFragment.class.getName());
                }
            }
        }
    }

    /**
     * Back first dismisses a shown guide, and only otherwise falls through to the base handling.
     */
    @Override
    protected boolean dispatchBackPressed() {
        if (guideManager.isGuideShown()) {
            guideManager.dismiss();
            return true;
        } else {
            return super.dispatchBackPressed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Adjusts the global density before inflation, so the layout's dimensions use the adapted
        // density.
        AutoSizeCompat.autoConvertDensityOfGlobal(inflater.getContext().getResources());
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_video_track_editor, container, false);
        selectionHandler = new TrackSelectionState();
        // The manager must exist before the listeners are attached and before loadTrackData, which
        // reads its slider holder.
        trackManager = new TrackPanelManager(this, binding.getRoot());
        trackManager.getTimelineController().getHorizontalScroll().addScrollListener(this);
        trackManager.getTimelineController().addListener(this);
        new TrackDataSetupHandler(this);
        binding.addVideoView.setOnClickListener(v -> openVideoList());
        binding.effectTrack.setChildrenEmptyObserver(this);
        loadTrackData();
        // Created here so that showGuideAtFirstClip, called from onViewCreated, already has it.
        guideManager = new EditGuideManager(getActivityOrNull());
        return binding.getRoot();
    }

    @Override
    public void onResumePlayer() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int degree, boolean isVideo, long minTimeStamp, long maxTimeStamp) {
    }

    @Override
    public void onLoadingStatusChanged(IMediaPlayerListener.LoadingStatue statue) {
    }

    @Override
    public void onFirstFrameRender(int position) {
    }

    @Override
    public void onPlayNext(int index, boolean isPeriodTransition) {
    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    public void onPlayError(MediaPlayerException exception) {
    }

    @Override
    public void onPausePlayer() {
    }

    /**
     * Clears the static thumbnail cache and unregisters the activity-level callbacks registered in
     * onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoThumbnailCache.clearCache();
        getActivity().getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showGuideAtFirstClip();
        // Unregistering first keeps a single registration if the view is created more than once;
        // false excludes nested child fragments.
        getActivity().getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        getActivity().getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, false);
    }

    /**
     * Paired with onBegin: returns to the clips layout, but only while clips are visible.
     */
    @Override
    public void onEnd() {
        if (!clipVisible) {
            return;
        }
        showClipsLayout();
    }

    /**
     * When VideoEditClipFragment detaches, the slider scale guide is posted onto the first preview
     * slider's view, if it exists.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {

        @Override
        public void onFragmentDetached(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
            super.onFragmentDetached(fragmentManager, fragment);
            if (fragment instanceof VideoEditClipFragment) {
                View view = getTrackDataManager().getVideoProxy().getPreviewSlider(0).getView();
                if (view != null) {
                    view.post(() -> guideManager.showSliderScaleGuide(view));
                }
            }
        }
    };

    /**
     * The video selection is cleared only while the global view model is not ready, whereas the
     * effect selection is always cleared and the video track's scroll reset.
     */
    @Override
    public void onTrackReset() {
        if (!getGlobalViewModel().isReady()) {
            trackManager.getVideoTrackController().getTrackController().clearSelection();
        }
        trackManager.getEffectTrack().getTrackController().clearSelection();
        trackManager.getVideoTrackController().getTrackController().getScrollHost().resetScroll();
    }
}
