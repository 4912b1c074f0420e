/*
 * Screen with one switch that turns a theme's outro on or off and rebuilds the preview to show it.
 * The switch state is held in enableIntro under the key "enable_intro". It is restored from saved
 * state or arguments before listeners are attached and written back in onSaveInstanceState.
 * Toggling updates the edit state's outro under the filter group lock and reloads the clips
 * asynchronously. It then seeks near the end while a loading view blocks touches until the seek
 * completes. Confirm and back both pop this fragment and open EditThemeToolFragment.
 */
package com.video.master.function.edit.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.application.ThreadUtils;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.keytheme.EditThemeToolFragment;
import com.video.master.function.edit.keytheme.apply.KeyThemeEditState;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.player.PlayerListener;
import com.video.master.function.edit.text.view.LoadingView;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.ui.DelayedToast;

public class VideoEditThemeEndFragment extends VideoEditBaseFragment implements View.OnClickListener{

    private static final String ARG_ENABLE_INTRO = "enable_intro";

    private View              rootView;

    /**
     * Holds the outro switch state despite its name. It is saved and restored under
     * ARG_ENABLE_INTRO.
     */
    private boolean enableIntro;

    private SwitchCompat endSwitch;
    private View         confirmButton;

    private DelayedToast      tipDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_theme_end, container, false);
        endSwitch   = rootView.findViewById(R.id.key_theme_edit_end_switch);
        confirmButton = rootView.findViewById(R.id.key_theme_edit_end_confirm);

        DrawableCompat.setTintList(endSwitch.getTrackDrawable(),
                new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                        new int[]{
                                WowApplication.getApplication().getResources().getColor(R.color.duration_switch_on),
                                WowApplication.getApplication().getResources().getColor(R.color.duration_switch_off),
                        }));

        // restoreState calls setChecked before setupListeners attaches the listener. Restoring
        // therefore triggers no toast, statistics report or rebuild.
        restoreState(savedInstanceState);
        setupListeners();
        return rootView;
    }

    /**
     * Saved state takes priority over the arguments. If both are missing it throws
     * IllegalArgumentException, and a missing key reads as false.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            enableIntro = savedInstanceState.getBoolean(ARG_ENABLE_INTRO);
        } else {
            if (getArguments() == null) {
                throw new IllegalArgumentException("You must be set bundle of enableIntro to create VideoEditThemeEndFragment");
            }

            enableIntro = getArguments().getBoolean(ARG_ENABLE_INTRO);
        }

        endSwitch.setChecked(enableIntro);

        // Turns the player's V flag off while this panel is open. onDestroy restores it.
        if (getPlayerFragment() != null) {
            getPlayerFragment().setPlayerFlagV(false);
        }
    }

    private void setupListeners() {
        endSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableIntro = isChecked;
                if (tipDialog == null) {
                    tipDialog = new DelayedToast(getContext());
                }
                if (isChecked) {
                    tipDialog.show(getResources().getString(R.string.one_key_theme_outro_on));
                    EditStatistics.reportThemeOutroOnOff(true);
                } else {
                    tipDialog.show(getResources().getString(R.string.one_key_theme_outro_off));
                    EditStatistics.reportThemeOutroOnOff(false);
                }

                KeyThemeEditState state = KeyThemeManager.getInstance().getEditState();
                FilterGroup filterGroup = getPlayerFragment().getEditorParams().getRootGroup();
                GPUImage videoEditor = getPlayerFragment().getVideoEditor();


                // Touches are blocked and the loading view is shown before the rebuild. Only the
                // onSeekComplete listener below undoes both.
                getActivityOrNull().getParentLayout().setNeedInterceptTouch(true);
                LoadingView.getInstance(getContext()).show(getPlayerFragment().getContainerView(), null);


                // Only the outro update holds the filter group lock. The music and clip reload
                // after it runs outside the lock.
                synchronized (filterGroup.getLock()) {
                    state.updateEndIntro(filterGroup, videoEditor,  isChecked, getPlayerFragment().getClipCount());
                }

                videoEditor.setMusic(state.getMusicInfo().getMusicName());
                // Muting, the seek and the listener setup all wait until the asynchronous clip
                // preparation reports onPrepared.
                videoEditor.setClipsAsync(getPlayerFragment().getEditorParams().getClips(), new GPUImage.OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        getPlayerFragment().setPlayerAudioMuted(true);
                        // Seeks to 3000 below the trimmed duration, converted by toScreenUnits, e.g.
                        // 10000 gives toScreenUnits(7000).
                        ThreadUtils.runOnMain(()-> getPlayerFragment().seekTo(toScreenUnits((int) getPlayerFragment().getTrimmedDuration() - 3000)));

                        // 滑动完成，隐藏loading
                        if (getPlayerFragment() != null) {
                            // The listener removes itself after its first seek completion, so it
                            // releases touches and hides the loading view exactly once per toggle.
                            getPlayerFragment().addListener(new PlayerListener() {
                                @Override
                                public void onSeekComplete() {
                                    ThreadUtils.runOnMain(() -> {
                                        LoadingView.getInstance(getContext()).reset();
                                        getActivityOrNull().getParentLayout().setNeedInterceptTouch(false);
                                    });

                                    if (getPlayerFragment() != null) {
                                        getPlayerFragment().removeListener(this);
                                    }
                                }
                            });
                        }
                    }
                });
                // refresh is called right after setClipsAsync returns, without waiting for
                // onPrepared.
                videoEditor.refresh();
            }
        });

        confirmButton.setOnClickListener(this);
        // The root view has no case in onClick. The listener only keeps taps on empty parts of the
        // panel from reaching views behind it.
        rootView.setOnClickListener(this);
    }


    /**
     * While visible, back does the same as confirm: it pops this fragment and opens
     * EditThemeToolFragment.
     */
    @Override
    protected boolean dispatchBackPressed() {
        if (isVisible()) {
            getFragmentManager().popBackStack();
            openFragment(EditThemeToolFragment.class, null);
            return true;
        } else {
            return super.dispatchBackPressed();
        }
    }

    /**
     * Cancels any pending toast and re-enables the player flag turned off in restoreState.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tipDialog != null) {
            tipDialog.cancel();
        }


        if (getPlayerFragment() != null) {
            getPlayerFragment().setPlayerFlagV(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(ARG_ENABLE_INTRO, enableIntro);
    }


    /**
     * Only the confirm button has a case. It replaces this panel with EditThemeToolFragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.key_theme_edit_end_confirm: {
                // 返回
                getFragmentManager().popBackStack();
                openFragment(EditThemeToolFragment.class, null);
            } break;
        }
    }
}
