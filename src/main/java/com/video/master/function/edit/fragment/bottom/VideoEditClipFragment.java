/*
 * Runs the clip editing panel: it selects a clip on the timeline track, keeps the playhead inside
 * the selected clip, and offers split, delete, speed, volume and adjust actions. onCreateView
 * resets state, reads an optional clip index, registers clicks, the track and scroll listeners and
 * the fragment lifecycle callbacks, then selects the initial clip; onDestroy and onDetach undo
 * these registrations. While another fragment attaches to the same manager the track is locked:
 * trimming and dragging are off and playback is locked until it detaches. selectedSlider is the
 * current clip, shared by the selection callbacks, the scroll callbacks, split and delete.
 * skipNextSeek lets one auto-scroll callback pass unhandled after a seek caused by selection.
 */
package com.video.master.function.edit.fragment.bottom;

import com.video.master.function.track.scroll.EditHorizontalScrollView;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.video.master.R;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.databinding.FragmentVideoEditClipBinding;
import com.video.master.function.edit.adjust.VideoEditAdjustFragment;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.guide.edit.EditGuideManager;
import com.video.master.function.track.base.TrackClip;
import com.video.master.function.track.base.TrackClipItem;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.listener.TrackAdjustment;
import com.video.master.function.track.listener.TrackEditListener;
import com.video.master.function.track.scroll.EditHorizontalScrollView;
import com.video.master.function.track.widget.TrackVideoPreviewSlider;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.log.DebugLog;

import java.util.List;

public class VideoEditClipFragment extends VideoEditBaseFragment implements TrackEditListener, View.OnClickListener,
        EditHorizontalScrollView.ScrollListener {

    private FragmentVideoEditClipBinding binding;
    /**
     * A value of -1 means no index was given, and the clip under the playhead is selected instead.
     * When arguments exist without the key, getInt returns -1 as its default.
     */
    private int selectedVideoIndex;
    /**
     * Set true when onTrackStateChanged seeks the playhead into the chosen clip. The next
     * auto-scroll callback in onScrollChanged consumes the flag and returns without reselecting a
     * clip.
     */
    private boolean skipNextSeek;
    /**
     * The clip that split and delete act on. It is null until a clip is found, and the scroll
     * callbacks set it back to null when no clip lies under the position.
     */
    private TrackClip selectedSlider;
    private EditGuideManager guideManager;
    /**
     * True while another fragment is attached. onOverScroll closes the panel on reaching a
     * different clip only while this is false.
     */
    private boolean trackLocked;

    /**
     * These callbacks are registered non-recursively, so only fragments attached directly to this
     * manager are reported, and this fragment's own attach and detach are ignored. Locking is not
     * counted: if two other fragments attach and one detaches, the track is unlocked.
     */
    private final FragmentManager.FragmentLifecycleCallbacks lifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
            if (!(f instanceof VideoEditClipFragment)) {
                setTrackLocked(true);
            }
        }

        @Override
        public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
            if (!(f instanceof VideoEditClipFragment)) {
                setTrackLocked(false);
            }
        }
    };

    private void updateButtonStates(@Nullable MediaClip video) {
        // For an image clip, the speed and volume buttons are disabled and their icons dimmed to
        // 0.3 alpha. A null clip takes the else branch and enables both buttons.
        if (video != null && video.isImage()) {
            binding.ivSpeed.setAlpha(0.3f);
            binding.btnSpeed.setEnabled(false);
            binding.ivVolume.setAlpha(0.3f);
            binding.btnVolume.setEnabled(false);
        } else {
            binding.ivSpeed.setAlpha(1.0f);
            binding.btnSpeed.setEnabled(true);
            binding.ivVolume.setAlpha(1.0f);
            binding.btnVolume.setEnabled(true);
        }
    }

    private void setTrackLocked(boolean locked) {
        trackLocked = locked;
        VideoTrackFragment track = getTrackFragment();
        // Without a track fragment there is no scroll view or track to update.
        if (track == null) return;

        // The scroll view's lock holds the user's gesture; it starts no scrolling of its own
        // (TimelineScrollController.setScrollLocked turns auto scrolling on, in either direction).
        if (locked) {
            getScrollState().lockTouch();
        } else {
            getScrollState().stopAutoScroll();
        }

        // The track's control style, trimming and dragging are all on only while unlocked, and its
        // state value is 1 while locked and 0 otherwise.
        track.getTrackItemState().getTrackController().getContainer().setControlStyle(!locked);

        track.getTrackItemState().setState(locked ? 1 : 0);
        track.getTrackItemState().setTrimEnabled(!locked);
        track.getTrackItemState().setDragEnabled(!locked);

        // When unlocking, pause is called right after unlockPlayback.
        if (locked) {
            getEditFragmentController().lockPlayback();
        } else {
            getEditFragmentController().unlockPlayback();
            getEditFragmentController().pause();
        }
    }

    private void selectInitialVideo() {
        VideoTrackFragment track = getTrackFragment();
        if (track == null) return;

        DebugLog.logClass(this, "select video index:" + selectedVideoIndex);

        long trackTime = getEditFragmentController().getCurrentTime();
        // A non-negative index picks the clip at that position from the video proxy; otherwise the
        // clip under the current time is used, and that clip may be null.
        TrackClip slider = selectedVideoIndex >= 0 ? track.getTrackDataManager().getVideoProxy().getPreviewSlider(selectedVideoIndex) :
                track.getTrackItemState().findClipAt(trackTime);

        if (slider != null) {
            selectedSlider = slider;
            track.getTrackItemState().getTrackController().selectTrackView(slider);

            if (selectedVideoIndex >= 0) {
                // a clip was picked by index: keep the current time inside it
                MediaClip mediaObj = ((TrackVideoPreviewSlider) slider).getVideoEditInfo();
                long startTime = VideoEditDataManager.getInstance().getClipStartTime(mediaObj);
                // The clip spans from its timeline start to start plus its trimmed duration. For
                // example, start 3000 and duration 2000 give 3000 to 5000, so a current time of
                // 1000 seeks to 3000 and 6000 seeks to 5000.
                long endTime = startTime + mediaObj.getTrim().getDuration();
                if (trackTime < startTime) {
                    // seek to left side
                    getEditFragmentController().seekTo(startTime);
                } else if (trackTime > endTime) {
                    // seek to right side
                    getEditFragmentController().seekTo(endTime);
                }
            }
            // The cast requires every clip found here to be a TrackVideoPreviewSlider; the button
            // states then follow that clip.
            updateButtonStates(((TrackVideoPreviewSlider) slider).getVideoEditInfo());
        }
    }

    private void deleteSelectedVideo() {
        if (selectedSlider == null || getTrackFragment() == null) return;

        // At least one clip must remain, so when the list holds exactly one clip the delete is
        // refused with a toast.
        if (VideoEditDataManager.getInstance().getClips().size() == 1) {
            ToastUtils2.show(getContext(), "Only one splice");
            return;
        }

        MediaClip mediaObj = ((TrackVideoPreviewSlider) selectedSlider).getVideoEditInfo();
        VideoEditDataManager.getInstance().removeClipObject(mediaObj);

        // reset current time
        getEditFragmentController().seekTo(0);
        getEditFragmentController().refreshTime();

        // resize the track parent to the new total duration
        long totalDuration = VideoEditDataManager.getInstance().sumTrimmedLength();
        TrackParent parent = getTrackFragment().getTrackItemState().getTrackController().getTrackParent();
        // The new width is the total trimmed length in pixels plus head and tail padding on both
        // sides. For example, 200 px of content with 50 px padding gives 300.
        int contentWidth = getTrackFragment().getScrollListenerHolder().getContract().timeToPixel(totalDuration) + parent.getHeadTailPadding() * 2;
        parent.setFixedParentWidth(contentWidth);

        // apply change
        getEditFragmentController().pausePlayerAndNotify();
    }

    private void splitSelectedVideo() {
        if (selectedSlider == null) return;

        MediaClip videoEditInfo = ((TrackVideoPreviewSlider) selectedSlider).getVideoEditInfo();
        if (videoEditInfo == null) return;

        // The index is read before the split changes the clip list; after the split the player is
        // moved to index + 1.
        int index = VideoEditDataManager.getInstance().getClips().indexOf(videoEditInfo);
        // timelinePos is the playhead's offset into the clip, and maxOffset is what remains after
        // it. Both must be at least 500, so with a duration of 3000, offsets of 400 and 2700 are
        // both refused.
        long timelinePos = getEditFragmentController().getCurrentTime() - selectedSlider.getTrackStartTime();
        long maxOffset = videoEditInfo.getTrim().getDuration() - timelinePos;

        if (timelinePos < 500 || maxOffset < 500) {
            ToastUtils2.show(getContext(), R.string.split_too_short_hint);
        } else {
            if (videoEditInfo.isImage()) {
                VideoEditDataManager.getInstance().splitImageClip(videoEditInfo, timelinePos);
            } else {
                // The trim start is divided by 1000 to match timelinePos, and only the offset is
                // scaled by speed. For example, offset 1500, trim start 2000000 and speed 2.0 give
                // 1500 * 2 + 2000 = 5000.
                long mediaOffset = (long) (timelinePos * videoEditInfo.getTrim().getSpeed()) +
                        (videoEditInfo.getTrim().getStartTime() / 1000L);
                VideoEditDataManager.getInstance().splitVideoClip(videoEditInfo, mediaOffset);
            }

            // apply
            getEditFragmentController().pausePlayerAndNotify();

            // switch to the edit play position
            if (index >= 0 && getPlayerFragment() != null) {
                getPlayerFragment().setPlayerPosition(index + 1);
            }

            // reset the current time
            getEditFragmentController().refreshTime();
        }
    }

    private void resetState() {
        // Runs at the start of onCreateView, so a new view starts unlocked, with no selection and
        // index -1 until the arguments are read. The track state is reset only if a track fragment
        // exists.
        trackLocked = false;
        selectedSlider = null;
        selectedVideoIndex = -1;

        if (getTrackFragment() != null) {
            getScrollState().stopAutoScroll();
            getTrackFragment().getTrackItemState().setState(0);
        }
    }

    @Override
    public void onTrackSelectionChanged(boolean isDrag, TrackClipItem item, List<? extends TrackClipItem> list) {
        // The selection is applied in a posted runnable. When it runs, the slider is looked up
        // again by its MediaClip instead of reusing item.
        VideoTrackFragment track = getTrackFragment();
        MediaClip mediaObj = ((TrackVideoPreviewSlider) item).getVideoEditInfo();
        if (track != null) {
            binding.getRoot().post(() -> {
                TrackVideoPreviewSlider slider = track.getTrackDataManager().getVideoProxy().findSliderByEditInfo(mediaObj);
                if (slider != null) {
                    track.getTrackItemState().getTrackController().selectTrackView(slider);
                }
            });
        }
    }

    @Override
    public void onTrackStateChanged(TrackClip sender, boolean selected) {
        // Only the selection of a video preview slider is handled; a deselection leaves
        // selectedSlider unchanged.
        if (!(sender instanceof TrackVideoPreviewSlider)) return;
        if (!selected) return;

        selectedSlider = sender;
        long timelinePos = getEditFragmentController().getCurrentTime();
        MediaClip mediaObj = ((TrackVideoPreviewSlider) sender).getVideoEditInfo();
        long startTime = VideoEditDataManager.getInstance().getClipStartTime(mediaObj);
        long endTime = startTime + mediaObj.getTrim().getDuration();

        if (timelinePos < startTime) {
            // seek to left side
            skipNextSeek = true;
            getEditFragmentController().seekTo(startTime);
        } else if (timelinePos > endTime) {
            // seek to right side
            skipNextSeek = true;
            getEditFragmentController().seekTo(endTime);
        } else {
            // The flag is cleared when no seek is needed, so an earlier value cannot swallow a
            // later scroll.
            skipNextSeek = false;
        }

        updateButtonStates(mediaObj);
    }

    @Override
    public void onTrackAdjusted(TrackClip op, long offset, long total, int trend, TrackAdjustment adj) {
    }

    @Override
    public void onTouchStart() {
    }

    @Override
    public void onTrackTimeChanged(boolean state, long stamp, TrackClipItem slider) {
    }

    // The timeline's scroll view, which reports whether it is scrolling on its own.
    private EditHorizontalScrollView getScrollState() {
        // Requires a track fragment, which is dereferenced here without a null check.
        return getTrackFragment().getScrollListenerHolder().getHorizontalScroll();
    }

    @Override
    public void onScrollChanged(int x) {
        // Only scrolling that the view does on its own reselects clips here; the first such
        // callback after a selection seek is skipped.
        if (!getScrollState().isAutoScrolling()) return;

        if (skipNextSeek) {
            skipNextSeek = false;
            return;
        }

        VideoTrackFragment track = getTrackFragment();
        if (track != null && getFragmentManager() != null) {
            // The scroll position x is converted to a time, and the clip at that time, or null,
            // becomes the selection.
            long time = getEditFragmentController().getTimeConverter().pixelToTime(x);
            TrackClip slider = track.getTrackItemState().findClipAt(time);
            if (slider != null) {
                track.getTrackItemState().getTrackController().selectTrackView(slider);
            }
            selectedSlider = slider;
        }
    }

    @Override
    public void onOverScroll(int delta) {
        // The opposite of onScrollChanged: this acts only while the view is not auto scrolling.
        if (getScrollState().isAutoScrolling()) return;

        VideoTrackFragment track = getTrackFragment();
        if (track != null && getFragmentManager() != null) {
            long time = getEditFragmentController().getTimeConverter().pixelToTime(delta);
            TrackClip slider = track.getTrackItemState().findClipAt(time);
            if (!trackLocked && selectedSlider != null && selectedSlider != slider) {
                // another clip was reached while unlocked: stop listening and close the panel
                track.removeScrollListener(this);
                getEditFragmentController().closeEditPanel();
                return;
            }

            if (slider != null) {
                track.getTrackItemState().getTrackController().selectTrackView(slider);
            }
            selectedSlider = slider;
        }
    }

    @Override
    protected boolean dispatchBackPressed() {
        // A visible guide takes the back press first, so back dismisses the guide instead of
        // leaving the screen.
        if (guideManager.isGuideShown()) {
            guideManager.dismiss();
            return true;
        }

        return super.dispatchBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.btnSplit) {
            // The split guide is anchored to the first clip's view. The split itself runs only
            // when showSplitGuide returns false.
            View first = getTrackFragment().getTrackDataManager().getVideoProxy().getPreviewSlider(0).getView();
            if (!guideManager.showSplitGuide(first)) {
                splitSelectedVideo();
            }
        } else if (v == binding.btnBack) {
            getEditActivity().getSupportFragmentManager().popBackStack();
        } else if (v == binding.btnVolume) {
            openFragment(VideoVolumeAdjustFragment.class, null);
        } else if (v == binding.btnAdjust) {
            openFragment(VideoEditAdjustFragment.class, null);
        } else if (v == binding.btnSpeed) {
            openFragment(VideoEditSpeedFragment.class, null);
        } else if (v == binding.btnDelete) {
            deleteSelectedVideo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        resetState();

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_video_edit_clip, container, false);

        if (getArguments() != null) {
            // If the arguments lack the key, the result is -1, which is the same value resetState
            // set for the case with no arguments.
            selectedVideoIndex = getArguments().getInt("key_select_video_index", -1);
        }

        // register click listeners
        binding.btnSplit.setOnClickListener(this);
        binding.btnSpeed.setOnClickListener(this);
        binding.btnVolume.setOnClickListener(this);
        binding.btnAdjust.setOnClickListener(this);
        binding.btnDelete.setOnClickListener(this);
        binding.btnBack.setOnClickListener(this);

        VideoTrackFragment track = getTrackFragment();
        if (track != null) {
            // The listeners are added only when a track exists; onDestroy removes them under the
            // same check.
            track.addTrackListener(this);
            track.addScrollListener(this);
        }
        if (getFragmentManager() != null) {
            // The false flag limits the callbacks to fragments attached directly to this manager,
            // leaving out their child fragments.
            getFragmentManager().registerFragmentLifecycleCallbacks(lifecycleCallbacks, false);
        }

        // This must follow the argument read, because selectInitialVideo chooses between
        // selectedVideoIndex and the clip under the playhead.
        selectInitialVideo();

        // onClick and dispatchBackPressed use guideManager without a null check.
        guideManager = new EditGuideManager(getActivity());
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        VideoTrackFragment track = getTrackFragment();
        if (track != null) {
            track.removeTrackListener(this);
            track.removeScrollListener(this);

            // Returns the track to its normal state for other screens: the selection is cleared,
            // the state goes back to 0, trimming is re-enabled and auto scrolling stops.
            track.getTrackItemState().getTrackController().clearSelection();
            track.getTrackItemState().setState(0);

            track.getTrackItemState().setTrimEnabled(true);

            getScrollState().stopAutoScroll();
        }

        DebugLog.logClass(this, "Clip fragment destroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (getFragmentManager() != null) {
            // Pairs with the registration in onCreateView. When getFragmentManager returns null,
            // nothing is removed.
            getFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycleCallbacks);
        }
    }
}
