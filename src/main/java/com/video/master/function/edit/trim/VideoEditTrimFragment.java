/*
 * Trim panel for the clip at the manager's default count: it loads that clip's trim range as whole
 * seconds and sums the durations of earlier clips as an offset into the full timeline. Range bar
 * callbacks update a working start and end, seek the player and scroll the text and timeline
 * strips, while the playback seek bar seeks directly. Confirm writes the working range back to the
 * clip only when it differs from the loaded one; cancel, back and a confirmed discard dialog leave
 * the clip as it was. Every exit restores the player, shows the top fragment and pops this one.
 */
package com.video.master.function.edit.trim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.magic.MagicEffectManager;
import com.video.master.function.edit.view.NoClickSeekBar;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.time.TimeFormat;

import java.util.List;

@Deprecated
public class VideoEditTrimFragment extends VideoEditBaseFragment implements View.OnClickListener, TrimRangeSeekBar.TrimRangeListener, NoClickSeekBar.SeekBarSelectListener, SeekBar.OnSeekBarChangeListener {
    private View rootView;
    private View titleView;
    private View confirmView;
    private View cancelView;

    private TrimController trimPanel;

    private MediaClip currentSegment;
    private long originalStartMs;
    private long originalEndMs;
    /**
     * Working range in whole seconds, updated by onRangeChanged and written back as milliseconds
     * on confirm.
     */
    private long tempStartSec;
    private long tempEndSec;
    /**
     * Sum of getDuration over the clips before the current one, added to clip-local values to get
     * full-timeline positions.
     */
    private int previousDurationSec;
    /**
     * Total duration minus previousDurationSec, the span from this clip's start to the end;
     * exitTrim uses it as the seek target on cancel.
     */
    private int trimDurationSec;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_trim, container, false);
        // initViews must run before loadTrimData because it sets currentSegment, which
        // loadTrimData reads.
        initViews();
        bindClicks();
        loadTrimData();
        seekToTrimStart();
        return rootView;
    }

    private void loadTrimData() {
        TimeFormat.now();
        // The /1000f*1000 round trip goes through float and truncates to a long, so 12345 stays
        // 12345.
        originalStartMs = (long) (currentSegment.getTrim().getStartTime() / 1000f * 1000);
        originalEndMs = (long) (currentSegment.getTrim().getEndTime() / 1000f * 1000);
        // Truncated to whole seconds: 12345 becomes 12.
        tempStartSec = (int) (originalStartMs / 1000f);
        tempEndSec = (int) (originalEndMs / 1000f);

        // Clips with index below the default count are summed; durations 5 and 7 before clip 2
        // give 12.
        int currentIndex = VideoEditDataManager.getInstance().getDefaultCount();
        List<TrimInfo> times = VideoEditDataManager.getInstance().getClipTimes();
        previousDurationSec = 0;
        for (int i = 0; i < currentIndex; i++) {
            TrimInfo clip = times.get(i);
            previousDurationSec += clip.getDuration();
        }
        trimDurationSec = getPlayerFragment().getDuration2() - previousDurationSec;
    }

    private void seekToTrimStart() {
        if(getPlayerFragment() == null) return;
        getPlayerFragment().setTrimMode(true);
        // Adds one past the trim start on the full timeline; start 3 after 12 seconds of earlier
        // clips scrolls to 16.
        final int startTrimPos = (int) (tempStartSec + previousDurationSec + 1);
        final int startPx = toScreenPixels(startTrimPos);
        getEditControlHub().getTextEditFragment().scrollToPx(startPx);
        getEditControlHub().getTimelineFragment().scrollToPx(startPx);
    }

    private void initViews() {
        titleView = rootView.findViewById(R.id.frag_trim_panel_title);
        cancelView = rootView.findViewById(R.id.frag_trim_panel_cancel);
        confirmView = rootView.findViewById(R.id.frag_trim_panel_confirm);

        currentSegment = VideoEditDataManager.getInstance().getClips().get(VideoEditDataManager.getInstance().getDefaultCount());
        trimPanel = new TrimController(this, rootView, this, this, this, currentSegment);
    }

    private void bindClicks() {
        rootView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    private void exitTrim(boolean hasChanges) {
        if (hasChanges) {
            // Compares whole seconds to the original times truncated to whole seconds, so an
            // untouched range is not written back.
            if(tempStartSec != (int) (originalStartMs / 1000f) || tempEndSec != (int) (originalEndMs / 1000f)) {
                // Seconds go back as milliseconds, so the sub-second part of the original times is
                // dropped once the range changes.
                currentSegment.getTrim().setStartTime(tempStartSec * 1000);
                currentSegment.getTrim().setEndTime(tempEndSec * 1000);
                getProgressFragment().updateRange(0, VideoEditDataManager.getInstance().sumTrimmedLength());
                getProgressFragment().refresh();
                MagicEffectManager.getInstance().setOpacity(VideoEditDataManager.getInstance().sumTrimmedLength());
                WowFunctionManager.recordUsage(WowFunction.Trim, true);
            } else {
                // An unchanged range on confirm removes the Trim usage record instead of recording
                // it.
                WowFunctionManager.removeFunction(WowFunction.Trim);
            }
            // Reports the removed amount as the video's duration minus the kept span, along with
            // the full duration.
            EditStatistics.reportTrimSave((int) (currentSegment.getVideoInfo().getDuration() - (tempEndSec - tempStartSec)), (int) currentSegment.getVideoInfo().getDuration());
        } else if(hasUnsavedTrim) {
            // Cancel only clears the unsaved flag; the working range was never written to the
            // clip.
            hasUnsavedTrim = false;
        }
        getPlayerFragment().setTrimMode(false);
        getPlayerFragment().setLoadingVisible(true);
        getPlayerFragment().reloadPreview();

        // Confirm seeks to the clip's start on the full timeline; cancel adds trimDurationSec,
        // landing on the total duration, e.g. 12 + (40 - 12) = 40.
        final int seekSeconds = previousDurationSec + (hasChanges ? 0 : trimDurationSec);
        getPlayerFragment().applyPlayerState(seekSeconds, false);

        getProgressFragment().scrollTo(previousDurationSec + 1);
        getProgressFragment().setSeekEnabled(true);
        // Shows the top fragment before popping this one; commitAllowingStateLoss lets this run
        // even after the state has been saved.
        getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
        getFragmentManager().popBackStack();
    }

    /**
     * Set by onRangeChanged when a whole-second value moves and cleared on release.
     */
    private boolean rangeDragging;
    /**
     * Set on release after a real range change; back press checks it to decide whether to ask
     * before leaving.
     */
    private boolean hasUnsavedTrim;

    @Override
    public void onThumbReleased(boolean isLeft, Double ratio) {
        getPlayerFragment().setLoadingVisible(true);
        if (rangeDragging) {
            rangeDragging = false;
            hasUnsavedTrim = true;
            DebugLog.warn("QXZ ", " mTempStartPoint = " + tempStartSec + "，" + " mTempEndPoint = " + tempEndSec);
            // If both handle flags are set, the end-handle call runs last, so autoplay ends up
            // enabled.
            if (startHandleMoved) {
                EditStatistics.reportTrimLeftMove();
                getPlayerFragment().setPlayerAutoPlay(false);
            }
            if (endHandleMoved) {
                EditStatistics.reportTrimRight();
                getPlayerFragment().setPlayerAutoPlay(true);
            }
        }
    }

    /**
     * True until a thumb is first pressed; it only selects the statistics code in
     * applyTrimChanges.
     */
    private boolean randomEnteredTrim = true;

    @Override
    public void onPositionChanged(int newPosition) {
        super.onPositionChanged(newPosition);
        // Turns a full-timeline position into a clip-local one for the panel; 20 with 12 seconds
        // of earlier clips gives 8.
        newPosition -= previousDurationSec;
        trimPanel.seekToPosition(newPosition);
    }

    private boolean startHandleMoved;
    private boolean endHandleMoved;

    @Override
    public void onThumbPressed(boolean isLeft, Double value, Double ratio) {
        randomEnteredTrim = false;
        // The handle flags are reset on each press, so they describe only the drag that follows.
        startHandleMoved = false;
        endHandleMoved = false;
        getPlayerFragment().setLoadingVisible(false);
        // The player seeks with the clip-local value, while the strips scroll to the pixel of the
        // full-timeline position.
        getPlayerFragment().seekTo((int) (value * 1.0));
        final int touchPx = toScreenPixels((int) (value + previousDurationSec));
        MagicEffectManager.getInstance().applyProgress(touchPx);
        getEditControlHub().getTextEditFragment().scrollToPx(touchPx);
        getEditControlHub().getTimelineFragment().scrollToPx(touchPx);
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance().startUsing(FunctionUsingManager.FunctionType.TRIM);
    }

    @Override
    public void onPause() {
        super.onPause();
        FunctionUsingManager.getInstance().endUsing(FunctionUsingManager.FunctionType.TRIM);
    }

    @Override
    public void onTrimStarted() {
        super.onTrimStarted();
        getPlayerFragment().setLoadingVisible(true);
        EditStatistics.reportTrimPause();
    }

    @Override
    public void onRangeChanged(boolean isLeft, TrimRangeSeekBar seekBar, Double leftThumbValue, Double rightThumbValue, Double ratio) {
        if (getPlayerFragment().isPlayerBusy()) {
            getPlayerFragment().pausePlayer();
        }
        long leftSec = leftThumbValue.longValue();
        long rightSec = rightThumbValue.longValue();
        final int leftPx = toScreenPixels((int) (leftSec + previousDurationSec));
        final int rightPx = toScreenPixels((int) (rightSec + previousDurationSec));
        // Both values are truncated to whole seconds first, so moves within the same second cause
        // no seek and no state change.
        if (Math.abs(tempStartSec - leftSec) != 0 || Math.abs(tempEndSec - rightSec) != 0) {
            // Only when exactly one side moved does it seek and scroll to that side; if both
            // changed in one event, neither branch runs but the new values are still stored below.
            if (Math.abs(tempStartSec - leftSec) != 0 && tempEndSec == rightSec) {
                getPlayerFragment().seekTo((int) leftSec);
                MagicEffectManager.getInstance().applyProgress(leftPx);
                // The start side scrolls one pixel past the computed start; the end side uses its
                // pixel as is.
                getEditControlHub().getTextEditFragment().scrollToPx(leftPx + 1);
                getEditControlHub().getTimelineFragment().scrollToPx(leftPx + 1);
                startHandleMoved = true;
            } else if (Math.abs(tempEndSec - rightSec) != 0 && tempStartSec == leftSec) {
                getPlayerFragment().seekTo((int) rightSec);
                MagicEffectManager.getInstance().applyProgress(rightPx);
                getEditControlHub().getTextEditFragment().scrollToPx(rightPx);
                getEditControlHub().getTimelineFragment().scrollToPx(rightPx);
                endHandleMoved = true;
            }
            tempStartSec = leftSec;
            tempEndSec = rightSec;
            rangeDragging = true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The busy state is read before startPlayer and pausePlayer change it, and it is then
        // passed to setPlayerAudioMuted.
        boolean autoPlay = getPlayerFragment().isPlayerBusy();
        getPlayerFragment().startPlayer();
        getPlayerFragment().pausePlayer();
        getPlayerFragment().setPlayerAudioMuted(autoPlay);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks on every change, including programmatic ones, because fromUser is not checked.
        getPlayerFragment().seekTo(progress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        getPlayerFragment().releasePlayerAudio();
    }

    @Override
    protected boolean dispatchBackPressed() {
        if (isVisible()) {
            EditStatistics.reportTrimCancel(2);
            // Leaves at once unless a finished drag left hasUnsavedTrim set, in which case a
            // dialog asks first.
            if(!hasUnsavedTrim) {
                exitTrim(false);
            } else {
                final Confirm1Dialog discardPrompt = new Confirm1Dialog(getActivityOrNull(),false);
                discardPrompt.setTitleText(getContext().getString(R.string.leave_trim_ask));
                discardPrompt.setConfirmText(getContext().getString(R.string.yes));
                discardPrompt.setCancelText(getString(R.string.cancel));
                discardPrompt.setMessageVisibility(View.GONE);
                discardPrompt.setConfirmListener(new CommonConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        exitTrim(false);
                        EditStatistics.reportTrimCancelPopup(1);
                    }

                    @Override
                    public void onBack() {
                        EditStatistics.reportTrimCancelPopup(2);
                    }

                    @Override
                    public void onCancel() {
                        EditStatistics.reportTrimCancelPopup(2);
                    }
                });
                discardPrompt.show();
            }
            // The back press is consumed while the panel is visible, whether or not the dialog is
            // shown.
            return true;
        } else {
            return super.dispatchBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on the root and title views match neither branch and do nothing.
        if (view.equals(cancelView)) {
            EditStatistics.reportTrimCancel(1);
            exitTrim(false);
        } else if (view.equals(confirmView)) {
            exitTrim(true);
        }
    }

    @Override
    public void onProgressSelected(int pos) {
        getPlayerFragment().setPlayerAutoPlay(false);
    }

    @Override
    public void applyTrimChanges() {
        super.applyTrimChanges();
        // Whole seconds from the trim start, counted on the whole timeline (after the earlier
        // clips), to the end of the total duration.
        int durationRemain = (int) (getPlayerFragment().getDuration2() - previousDurationSec - tempStartSec);

        getPlayerFragment().applyPlayerState(durationRemain, true);
        getPlayerFragment().setLoadingVisible(false);
        // The code reports the start handle over the end handle, then randomEnteredTrim, then 4 as
        // the fallback.
        if (startHandleMoved) {
            EditStatistics.reportTrimPlay("1");
        } else if (endHandleMoved) {
            EditStatistics.reportTrimPlay("2");
        } else if (randomEnteredTrim) {
            EditStatistics.reportTrimPlay("3");
        } else {
            EditStatistics.reportTrimPlay("4");
        }
        // Clearing these makes the next play without a new press report code 4.
        randomEnteredTrim = false;
        endHandleMoved = false;
        startHandleMoved = false;

    }

    @Override
    public void onEditResumed() {
        super.onEditResumed();
        getPlayerFragment().setLoadingVisible(true);
        trimPanel.resetSeeker();
    }
}
