/*
 * Screen for turning a theme's intro and outro on or off and editing the intro title. onCreateView
 * inflates the views, tints both switch tracks, restores the two flags and the title, then
 * attaches listeners. The fields enableIntro, enableOutro and themeTitle mirror the switches and
 * the title so onSaveInstanceState can store them. An intro toggle or a changed title alters the
 * root filter group while holding its lock, then updates the video editor or the EditEngine. An
 * outro toggle shows a loading view and blocks touches until the player has sought near the end.
 */
package com.video.master.function.edit.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.application.ThreadUtils;
import com.video.master.av.edit.EditEngine;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.keytheme.apply.KeyThemeEditState;
import com.video.master.function.edit.keytheme.data.OneKeyThemeData;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.player.PlayerListener;
import com.video.master.function.edit.text.view.LoadingView;
import com.video.master.function.edit.text.view.VideoTextInputDialog;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.ui.VideoEditBottomBar;
import com.video.master.ui.DelayedToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主题首尾
 */
public class VideoEditThemeBothEndsFragment extends VideoEditBaseFragment implements View.OnClickListener, VideoTextInputDialog.TextInputListener {
    /**
     * Each key is used both for the creation arguments and for the saved-state bundle, so
     * restoreState can read either source the same way.
     */
    private static final String ARG_ENABLE_INTRO = "enable_intro";
    private static final String ARG_ENABLE_OUTRO = "enable_outro";
    private static final String ARG_THEME_TTILE = "theme_title";

    private View rootView;

    /**
     * These values mirror the switches and the title text. The listeners and onTextConfirmed write
     * them, and onSaveInstanceState persists them.
     */
    private boolean enableIntro;
    private boolean enableOutro;
    private String  themeTitle;

    private SwitchCompat headSwitch;
    private SwitchCompat endSwitch;

    private TextView          headTitle;
    private ImageView         editImage;
    private View              toolEditLayout;
    private VideoEditBottomBar bottomBar;
    private VideoTextInputDialog textInputDialog;
    private DelayedToast      tipDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_theme_head, container, false);
        headSwitch   = rootView.findViewById(R.id.key_theme_edit_head_switch);
        headTitle  = rootView.findViewById(R.id.key_theme_edit_head_title);
        editImage  = rootView.findViewById(R.id.key_theme_edit_head_edit_img);
        toolEditLayout = rootView.findViewById(R.id.key_theme_tool_edit_layout);

        // 底部bar
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        endSwitch   = rootView.findViewById(R.id.key_theme_edit_end_switch);

        // The checked entry must come before the empty state array, because a ColorStateList uses
        // the first entry that matches and the empty array matches every state. Checked tracks get
        // duration_switch_on and all other states get duration_switch_off.
        DrawableCompat.setTintList(headSwitch.getTrackDrawable(),
                new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                        new int[]{
                                WowApplication.getApplication().getResources().getColor(R.color.duration_switch_on),
                                WowApplication.getApplication().getResources().getColor(R.color.duration_switch_off),
                        }));


        DrawableCompat.setTintList(endSwitch.getTrackDrawable(),
                new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                        new int[]{
                                WowApplication.getApplication().getResources().getColor(R.color.duration_switch_on),
                                WowApplication.getApplication().getResources().getColor(R.color.duration_switch_off),
                        }));

        // restoreState must run before setupListeners. Its setChecked calls then happen while no
        // listener is attached, so restoring does not show toasts, rebuild filters or upload
        // statistics.
        restoreState(savedInstanceState);
        setupListeners();
        return rootView;
    }

    /**
     * Turns every newline into a space so a multi-line title shows on one line, for example
     * "My\nTrip" becomes "My Trip". A null title gives "".
     */
    private String formatTitle(String text){
        String res = "";
        if(text != null){
            Pattern pattern = Pattern.compile("\n");
            Matcher matcher = pattern.matcher(text);
            res = matcher.replaceAll(" ");
        }
        return res;
    }

    /**
     * Saved state takes priority over the creation arguments. If both are absent it throws
     * IllegalArgumentException. Missing keys read as false or null. When the intro is off, the
     * edit controls are made unclickable and dimmed to 0.4 alpha.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            enableIntro = savedInstanceState.getBoolean(ARG_ENABLE_INTRO);
            enableOutro = savedInstanceState.getBoolean(ARG_ENABLE_OUTRO);
            themeTitle = savedInstanceState.getString(ARG_THEME_TTILE);
        } else {
            if (getArguments() == null) {
                throw new IllegalArgumentException("You must be set bundle of enableIntro and title to create VideoEditThemeHeadFragment");
            }

            enableIntro = getArguments().getBoolean(ARG_ENABLE_INTRO);
            enableOutro = getArguments().getBoolean(ARG_ENABLE_OUTRO);
            themeTitle = getArguments().getString(ARG_THEME_TTILE);
        }


        headTitle.setText(formatTitle(themeTitle));
        headSwitch.setChecked(enableIntro);
        endSwitch.setChecked(enableOutro);
        if(enableIntro){
            editImage.setClickable(true);
            toolEditLayout.setClickable(true);
        }else {
            editImage.setClickable(false);
            toolEditLayout.setClickable(false);
            headTitle.setAlpha(0.4f);
            editImage.setAlpha(0.4f);
        }

        // Turns the player's V flag off while this panel exists. onDestroy turns it back on.
        if (getPlayerFragment() != null) {
            getPlayerFragment().setPlayerFlagV(false);
        }
    }

    private void setupListeners() {
        if (headSwitch == null) {
            headSwitch = rootView.findViewById(R.id.key_theme_edit_head_switch);
        }
        // The whole intro handler runs inside the filter group's lock, so the filter rebuild and
        // the player calls cannot interleave with other code holding that lock.
        headSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            enableIntro = isChecked;
            FilterGroup filterGroup = getPlayerFragment().getEditorParams().getRootGroup();
            synchronized (filterGroup.getLock()) {
                if (tipDialog == null) {
                    tipDialog = new DelayedToast(getContext());
                }

                KeyThemeEditState state = KeyThemeManager.getInstance().getEditState();

                // 开关提示
                if (isChecked) {
                    tipDialog.show(getResources().getString(R.string.one_key_theme_intro_on));
                    editImage.setClickable(true);
                    toolEditLayout.setClickable(true);
                    headTitle.setAlpha(1.0f);
                    editImage.setAlpha(1.0f);
                } else {
                    tipDialog.show(getResources().getString(R.string.one_key_theme_intro_off));
                    editImage.setClickable(false);
                    toolEditLayout.setClickable(false);
                    headTitle.setAlpha(0.4f);
                    editImage.setAlpha(0.4f);
                }

                // A music value of 0 selects the local path. The state rebuilds the intro in the
                // filter group, then the editor gets the music and clips again and the player
                // starts. Any other value is cast to int and passed to EditEngine. The player is
                // then rewound to 0, reloaded and muted, progress is reset, and the state is
                // marked modified.
                if (state.getMusicInfo().getMusicUrl() == 0) {
                    state.updateStartIntro(isChecked, filterGroup, getPlayerFragment().getVideoEditor());

                    getPlayerFragment().getVideoEditor().setMusic(state.getMusicInfo().getMusicName());
                    getPlayerFragment().getVideoEditor().setClips(getPlayerFragment().getEditorParams().getClips());
                    getPlayerFragment().startPlayer();
                } else {
                    EditEngine.getInstance().setThemeIntroEnabled((int)state.getMusicInfo().getMusicUrl(), isChecked);
                    getPlayerFragment().setPlayerPosition(0);
                    getPlayerFragment().reloadPreview();
                    getPlayerFragment().setPlayerMuted(true);
                    getProgressFragment().resetProgress();
                    state.setStartIntroEnabled(isChecked);
                    state.setModified(true);
                    state.setAppliedTitle(state.getThemeName());
                }

                // The status is "1" when the intro is switched on and "2" when it is switched off,
                // and extra carries the theme id.
                StatisticsEvent event = new StatisticsEvent("c000_edit_theme_intro_onoff");
                event.extra = "" + state.getThemeId();
                event.status = isChecked ? "1" : "2";
                StatisticsTools.upload(event);

                // This runs after both branches, so the player restarts whatever path was taken.
                getPlayerFragment().restartPlayer();
            }
        });


        // Unlike the intro handler, only updateEndIntro runs under the filter group lock. The
        // music and clip reload and the seek happen outside it.
        endSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableOutro = isChecked;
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


                // Touches are blocked and the loading view is shown before the reload. Both are
                // undone only by the one-shot onSeekComplete listener below.
                getActivityOrNull().getParentLayout().setNeedInterceptTouch(true);
                LoadingView.getInstance(getContext()).show(getPlayerFragment().getContainerView(), null);


                synchronized (filterGroup.getLock()) {
                    state.updateEndIntro(filterGroup, videoEditor,  isChecked, getPlayerFragment().getClipCount());
                }

                videoEditor.setMusic(state.getMusicInfo().getMusicName());
                // The clips are prepared asynchronously. Muting, seeking and listener setup all
                // wait for onPrepared, and refresh below is called without waiting.
                videoEditor.setClipsAsync(getPlayerFragment().getEditorParams().getClips(), new GPUImage.OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        getPlayerFragment().setPlayerAudioMuted(true);
                        // Seeks to 3000 below the trimmed duration, converted by toScreenUnits, e.g.
                        // 10000 gives toScreenUnits(7000).
                        ThreadUtils.runOnMain(()-> getPlayerFragment().seekTo(toScreenUnits((int) getPlayerFragment().getTrimmedDuration() - 3000)));

                        // 滑动完成，隐藏loading
                        if (getPlayerFragment() != null) {
                            // The listener removes itself on its first onSeekComplete, so it hides
                            // the loading view and releases touches only once per toggle.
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
                videoEditor.refresh();
            }
        });

        // The root view has no case in onClick. Its listener only makes the panel clickable, so
        // taps on empty areas are not passed to views behind it.
        editImage.setOnClickListener(this);
        toolEditLayout.setOnClickListener(this);
        rootView.setOnClickListener(this);

        // Close discards nothing and keeps the state as it is. It pops this fragment and shows the
        // top fragment again if there is one.
        bottomBar.setOnBottomBarClickListener(new VideoEditBottomBar.OnBottomBarClickListener() {
            @Override
            public void onCloseClick(View view) {
                // 取消，直接退出，状态不变
                getFragmentManager().popBackStack();
                if (getTopFragment() != null) {
                    getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
                }
            }

            @Override
            public void onConfirmClick(View view) {

            }
        });
    }

    @Override
    public void cancel() {

    }

    /**
     * The title field and the label always update. The filter rebuild happens only when the text
     * differs from the state's theme name. Inside the lock, applyMusic runs before
     * updateStartIntro so the intro is rebuilt with the new title, using the head switch's current
     * state. Both player checks return early if the player or its editor is gone.
     */
    @Override
    public void onTextConfirmed(String text, int index) {
        themeTitle = text;
        headTitle.setText(formatTitle(text));

        // TextUtils.equals treats two nulls as equal, so a null title with a null theme name
        // causes no rebuild.
        if (!TextUtils.equals(KeyThemeManager.getInstance().getEditState().getThemeName(), text)) {
            if (getPlayerFragment() == null) {
                return;
            }
            FilterGroup filterGroup = getPlayerFragment().getEditorParams().getRootGroup();
            synchronized (filterGroup.getLock()) {
                KeyThemeEditState state = KeyThemeManager.getInstance().getEditState();
                if (getPlayerFragment() == null || getPlayerFragment().getVideoEditor() == null) {
                    return;
                }

                getPlayerFragment().getVideoEditor().setMusic(state.getMusicInfo().getMusicName());

                state.applyMusic(text, filterGroup, getPlayerFragment().getVideoEditor());
                state.updateStartIntro(headSwitch.isChecked(), filterGroup, getPlayerFragment().getVideoEditor());

                getPlayerFragment().getVideoEditor().setClips(getPlayerFragment().getEditorParams().getClips());
                getPlayerFragment().getVideoEditor().refresh();
            }
        }
    }

    @Override
    protected boolean dispatchBackPressed() {
        // While visible, back only pops this fragment and reports the event as handled.
        if (isVisible()) {
            getFragmentManager().popBackStack();
            return true;
        } else {
            return super.dispatchBackPressed();
        }
    }

    /**
     * Cancels any pending toast and gives back the player flag that restoreState turned off.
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

    /**
     * The same keys are used as for the arguments, so restoreState reads both sources identically.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(ARG_ENABLE_INTRO, enableIntro);
        outState.putBoolean(ARG_ENABLE_OUTRO, enableOutro);
        outState.putString(ARG_THEME_TTILE, themeTitle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.key_theme_tool_edit_layout:
            case R.id.key_theme_edit_head_edit_img: {
                // The dialog is built once, with the title current at the first open and the value
                // 4. Later opens reuse that same instance.
                if (textInputDialog == null) {
                    textInputDialog = new VideoTextInputDialog(VideoEditThemeBothEndsFragment.this, themeTitle, 4);
                }
                textInputDialog.show(getFragmentManager(), "TextInputDialog");

                // The dialog is already shown. The statistics report is only skipped when no
                // current theme data exists.
                OneKeyThemeData data = KeyThemeManager.getInstance().getCurrentThemeData();
                if(data == null) {
                    return;
                }
                EditStatistics.reportThemeIntroTitle(data.getThemeName(),
                        ShortThemeManager.getInstance().getThemeType(data.getThemeId()));
            }
        }
    }

}
