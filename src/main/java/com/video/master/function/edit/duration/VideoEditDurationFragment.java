/*
 * Bottom panel for choosing how long the current clip lasts. A discrete seek bar gives seconds,
 * converted to microseconds in durationMicros, and a checkbox toggles switchOn. Each time the
 * panel is shown, on view creation or unhide, loadDuration reads the clip just past the default
 * clips from VideoEditDataManager and puts its duration on the bar. Confirm or back hides the
 * panel and calls applyDuration, which reports the chosen value to statistics and records or
 * removes the duration function's usage. Panel enter, leave and return events switch player
 * playback and reporting.
 */
package com.video.master.function.edit.duration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.video.master.R;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.ui.DiscreteSeekBar;
import com.video.master.ui.DiscreteSeekBarSurround;

import java.util.List;

public class VideoEditDurationFragment extends VideoEditBaseFragment {

    private DiscreteSeekBarSurround durationSeekBar;

    /**
     * Sum of the first getDefaultCount trim durations, set by loadDuration and passed to the
     * player when leaving the panel.
     */
    private int totalSeconds;
    private long durationMicros; // 当前Clip的持续时间
    private boolean seekBarChanged = false;
    private boolean switchOn = false;
    /**
     * Set only when the current clip is at index 0, to the manager's time offset times 1000.
     */
    private int startOffsetMs;
    private MediaClip currentClip;
    private View confirmPanel;

    private View rootView;
    private AppCompatCheckBox switchCheckBox;

    /**
     * Needs rootView inflated, so onCreateView calls it right after inflating.
     */
    private void initViews() {
        ConfirmClickListener listener = new ConfirmClickListener();
        confirmPanel = rootView.findViewById(R.id.frag_duration_panel_confirm);
        switchCheckBox = rootView.findViewById(R.id.switch_thumb);
        durationSeekBar = rootView.findViewById(R.id.discrete_seekbar_surround);

        confirmPanel.setOnClickListener(listener);
        // consume other touch events
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The bar reports seconds; for example, 2.5 becomes durationMicros 2,500,000.
        durationSeekBar.getDiscreteSeekBar().setCallBack(new DiscreteSeekBar.OnValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // value是秒，获取offset需要将其再乘以1000*1000
                durationMicros = (long) (value * 1000 * 1000);
                seekBarChanged = true;
            }
        });
        switchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Re-reads the bar when switched on, so durationMicros matches the shown value
                    // even if the bar has not moved since loading.
                    durationMicros = (long) (durationSeekBar.getDiscreteSeekBar().getCurrentValue() * 1000 * 1000);

                    switchOn = true;
                    TextView text = (TextView) rootView.findViewById(R.id.switch_text);
                    text.setTextColor(getResources().getColor(R.color.white));
                } else {
                    switchOn = false;
                    TextView text = (TextView) rootView.findViewById(R.id.switch_text);
                    text.setTextColor(getResources().getColor(R.color.duration_text));
                }
            }
        });
    }

    private void applyDuration() {
        // Converts back to seconds: durationMicros 3,000,000 gives 3.0.
        float curDurSeconds = durationMicros / 1000.f / 1000.f;

        // Reports the checkbox state directly rather than switchOn.
        EditStatistics.reportDurSave(String.valueOf(curDurSeconds), switchCheckBox.isChecked());

        // Exactly 3 seconds removes the duration function record, and any other value records
        // usage. The float comparison is exact, so 2,999,999 microseconds counts as changed.
        if (curDurSeconds != 3) {
            WowFunctionManager.recordUsage(WowFunction.Dura, true);
        } else {
            WowFunctionManager.removeFunction(WowFunction.Dura);
        }
    }

    @Override
    public void onSubpageChanged(int subpage) {
        super.onSubpageChanged(subpage);
    }

    @Override
    public void onEnterPanel() {
        super.onEnterPanel();
        // Enter, leave and return only act while the panel is visible.
        if (isVisible()) {
            getPlayerFragment().setPlaybackEnabled(true);
            EditStatistics.reportDurPause();
        }
    }

    @Override
    protected boolean dispatchBackPressed() {
        if (isVisible()) {
            // commitAllowingStateLoss lets the hide go through even after the activity has saved
            // its state. Back hides first and then applies, the reverse of the confirm button's
            // order.
            getFragmentManager().beginTransaction().hide(VideoEditDurationFragment.this).commitAllowingStateLoss();
            this.applyDuration();
            return true;
        }
        return super.dispatchBackPressed();
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering keeps the default animation; leaving slides out towards the bottom.
        if (enter) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_pop_to_exit);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_duration, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads on every unhide, so the bar shows the manager's data at that moment.
        if (!hidden) {
            loadDuration();
        } else {
            onFragmentHidden();
        }
    }

    private void onFragmentHidden() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startUsing in onResume.
        FunctionUsingManager.getInstance().endUsing(FunctionUsingManager.FunctionType.DURATION);
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance().startUsing(FunctionUsingManager.FunctionType.DURATION);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onHiddenChanged does not fire for the first show, so the initial load happens here.
        loadDuration();
    }

    private void loadDuration() {
        int defaultClipCount = VideoEditDataManager.getInstance().getDefaultCount();

        List<TrimInfo> clipInfoList = VideoEditDataManager.getInstance().getClipTimes();
        int curClipDurSeconds = 0;
        // clipTimes must hold at least getDefaultCount entries, or get throws.
        for (int i = 0; i < defaultClipCount; i++) {
            curClipDurSeconds += clipInfoList.get(i).getDuration();
        }
        this.totalSeconds = curClipDurSeconds;

        getPlayerFragment().prepareDurationEdit();

        // The clip read is the one right after the default clips, so getClips needs more than
        // getDefaultCount entries; with 2 default clips it reads index 2.
        int currentLoopIndex = VideoEditDataManager.getInstance().getDefaultCount();
        currentClip = (MediaClip) VideoEditDataManager.getInstance().getClips().get(currentLoopIndex);
        // Takes the end time, not end minus start, as the duration.
        durationMicros = currentClip.getTrim().getEndTime();
        // With no default clips, the manager's time offset times 1000 is subtracted: end 5,000,000
        // and offset 1000 leave 4,000,000.
        if (currentLoopIndex == 0) {
            startOffsetMs = 1000 * VideoEditDataManager.getInstance().getTimeOffset();
            durationMicros -= startOffsetMs;
        }

        durationSeekBar.getDiscreteSeekBar().setCurrentValue(durationMicros);

        getPlayerFragment().setTimelineEnabled(true);
    }

    @Override
    public void onLeavePanel() {
        super.onLeavePanel();
        if (isVisible()) {
            // Sets the player from the default clips' total before disabling playback.
            getPlayerFragment().applyPlayerState(totalSeconds, true);
            getPlayerFragment().setPlaybackEnabled(false);
            // 离开panel通过此处进行一次统计打点
            EditStatistics.reportDurPlay();
        }
    }

    @Override
    public void onReturnToPanel() {
        super.onReturnToPanel();
        if (isVisible()) {
            getPlayerFragment().setPlaybackEnabled(true);
        }
    }

    /**
     * Only the confirm panel is registered with this listener; it applies the duration, then hides
     * the panel, and the id check ignores any other view.
     */
    class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.frag_duration_panel_confirm) {
                VideoEditDurationFragment.this.applyDuration();
                getFragmentManager().beginTransaction().hide(VideoEditDurationFragment.this).commitAllowingStateLoss();
            }
        }
    }

}
