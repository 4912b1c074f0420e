/*
 * Lets the user switch a key theme's intro on or off and edit the intro title. The enabled flag
 * and title come from saved instance state, else from the fragment arguments; with neither,
 * creation throws. Flipping the switch takes the edit context lock. If the intro has no clip id
 * yet, the switch re-applies the intro through the theme renderer; otherwise it toggles the
 * existing clip in AvEditEngine and restarts playback. Either way it logs the change and updates
 * the theme state. Tapping the title opens ThemeTitleDialog, whose onThemeTitleChanged callback
 * re-applies title and intro under the same lock. Preview clicks stay disabled from restoreState
 * until onDestroy.
 */
package com.video.master.function.edit.fragment;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.av.edit.AvEditEngine;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.keytheme.EditThemeToolFragment;
import com.video.master.function.edit.keytheme.state.KeyThemeState;
import com.video.master.function.edit.keytheme.info.KeyThemeInfo;
import com.video.master.function.edit.keytheme.manager.KeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.text.view.ThemeTitleDialog;
import com.video.master.gpuimage.edit.EditContext;
import com.video.master.statistics.StatisticsLogger;
import com.video.master.statistics.event.StatisticsEvent;
import com.video.master.common.ui.dialog.LoadingDialog;

import java.util.regex.Pattern;

/**
 * 主题片头
 */
public class VideoEditThemeHeadFragment extends VideoEditBaseFragment implements View.OnClickListener
        , ThemeTitleDialog.OnThemeTitleChangeListener {

    private SwitchCompat enableSwitch;
    private View backButton;
    private TextView titleText;
    private ImageView editIcon;

    /**
     * Created lazily on the first switch change and released in onDestroy.
     */
    private LoadingDialog loadingDialog;

    private View rootView;
    /**
     * title 编辑 dialog
     */
    private ThemeTitleDialog titleDialog;
    private View editTitleView;
    /**
     * 是否开启主题片头
     */
    private boolean introEnabled;
    /**
     * 当前片头标题
     */
    private String themeTitle;

    /**
     * Turns a multi-line title into one line for the label, for example "Summer\nTrip" becomes
     * "Summer Trip"; null gives "".
     */
    private String flattenTitle(String strTitle) {
        return strTitle != null ? Pattern.compile("\n").matcher(strTitle).replaceAll(" ") : "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f2, container, false);
        enableSwitch = rootView.findViewById(R.id.a2s);
        backButton = rootView.findViewById(R.id.a2q);
        titleText = rootView.findViewById(R.id.a2t);
        editIcon = rootView.findViewById(R.id.a2r);
        editTitleView = rootView.findViewById(R.id.a31);
        // The checked state takes the first color; the empty state set matches every other state,
        // so it must come last.
        Drawable drawable = enableSwitch.getTrackDrawable();
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{WowApplication.getInstance().getResources().getColor(2131099811), WowApplication.getInstance().getResources().getColor(R.color.dn)});

        DrawableCompat.setTintList(drawable, colorStateList);

        // restoreState writes to the views, so it has to run after they are found.
        restoreState(savedInstanceState);
        setupListeners();
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read from the arguments, so a restored fragment and a new one
        // follow the same path.
        outState.putBoolean("enable_intro", introEnabled);
        outState.putString("theme_title", themeTitle);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments. Missing both is treated as a
        // programming error and throws IllegalArgumentException.
        if (savedInstanceState != null) {
            introEnabled = savedInstanceState.getBoolean("enable_intro");
            themeTitle = savedInstanceState.getString("theme_title");
        } else if (getArguments() != null) {
            introEnabled = getArguments().getBoolean("enable_intro");
            themeTitle = getArguments().getString("theme_title");
        } else {
            throw new IllegalArgumentException("You must be set bundle of enableIntro and title to create VideoEditThemeHeadFragment");
        }

        titleText.setText(flattenTitle(themeTitle));
        enableSwitch.setChecked(introEnabled);
        editIcon.setClickable(introEnabled);
        editTitleView.setClickable(introEnabled);

        // A disabled intro dims the title and icon to 40% and makes them unclickable, matching
        // what the switch listener does.
        if (!introEnabled) {
            titleText.setAlpha(0.4f);
            editIcon.setAlpha(0.4f);
        }

        if (getEditPresenter() != null) {
            getEditPresenter().setPreviewClickable(false);
        }
    }

    private void setupListeners() {
        // Looks the switch up again if the field is null.
        if (null == enableSwitch) {
            enableSwitch = rootView.findViewById(R.id.a2s);
        }

        enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            introEnabled = isChecked;
            EditContext editContext = getEditPresenter().getRenderer().getEditContext();
            // The whole toggle, including UI updates and logging, runs while holding the render
            // context lock, so it cannot interleave with rendering that uses the same lock.
            synchronized (editContext.getLock()) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getContext());
                }

                KeyThemeState mKeyThemeState = KeyThemeManager.getInstance().getState();
                if (isChecked) {
                    loadingDialog.showMessage(getResources().getString(R.string.one_key_theme_intro_on));
                    editIcon.setClickable(true);
                    editTitleView.setClickable(true);

                    titleText.setAlpha(1.0f);
                    editIcon.setAlpha(1.0f);
                } else {
                    loadingDialog.showMessage(getResources().getString(R.string.one_key_theme_intro_off));
                    editIcon.setClickable(false);
                    editTitleView.setClickable(false);
                    titleText.setAlpha(0.4f);
                    editIcon.setAlpha(0.4f);
                }
                // A clip id of 0 means the intro has no engine clip yet, so it is built through
                // applyIntro and the theme renderer. Otherwise the existing clip is enabled or
                // disabled, playback restarts from 0, and the state is marked changed.
                if (mKeyThemeState.getIntroData().getClipId() == 0) {
                    mKeyThemeState.applyIntro(isChecked, editContext, getEditPresenter().getThemeRenderer());
                    getEditPresenter().getThemeRenderer().setThemeConfig(mKeyThemeState.getIntroData().getThemeConfig());
                    getEditPresenter().getThemeRenderer().setRenderConfig(getEditPresenter().getRenderer().getConfig());
                    getEditPresenter().applyTheme();
                } else {
                    AvEditEngine.getInstance().setClipEnabled((int) mKeyThemeState.getIntroData().getClipId(), isChecked);
                    getEditPresenter().setProgress(0);
                    getEditPresenter().restartPlay();
                    getEditPresenter().setAutoPlay(true);
                    getPlayerPresenter().refresh();
                    mKeyThemeState.setIntroEnabled(isChecked);
                    mKeyThemeState.setChanged(true);
                    mKeyThemeState.setLastTitle(mKeyThemeState.getTitle());
                }

                StatisticsEvent event = new StatisticsEvent("c000_edit_theme_intro_onoff");
                event.extra = mKeyThemeState.getThemeId() + "";
                // The type is "1" for on and "2" for off, with the theme id as extra.
                event.type = isChecked ? "1" : "2";
                StatisticsLogger.log(event);

                getEditPresenter().updateThemeState();
            }
        });
        backButton.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        editTitleView.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    @Override
    protected boolean handleBack() {
        if (isVisible()) {
            // Does the same as the back button: pops this panel and returns to the theme tool
            // fragment.
            getFragmentManager().popBackStack();
            getEditActivity().showFragment(EditThemeToolFragment.class, null);
            return true;
        } else {
            return super.handleBack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a2q:
                getFragmentManager().popBackStack();
                getEditActivity().showFragment(EditThemeToolFragment.class, null);
                break;
            case R.id.a2r:
            case R.id.a31:
                // Each tap builds a new dialog seeded with the current title. The edit is reported
                // only when a current theme exists, and the early return leaves the dialog open
                // either way.
                titleDialog = new ThemeTitleDialog(getActivity(), R.style.k1, this, themeTitle, 4);
                titleDialog.show();

                KeyThemeInfo mKeyTheme = KeyThemeManager.getInstance().getCurrentTheme();
                if (mKeyTheme == null) {
                    return;
                }
                EditEventReporter.reportThemeTitleEdit(mKeyTheme.getName(), ShortThemeManager.getInstance().getThemeType(mKeyTheme.getId()));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.release();
        }
        if (getEditPresenter() != null) {
            // Undoes the setPreviewClickable(false) from restoreState.
            getEditPresenter().setPreviewClickable(true);
        }
    }

    @Override
    public void onThemeTitleChanged(String themeTitle, int length) {
        // The field and label update first. When the state already holds this title, rendering is
        // skipped. Otherwise the intro theme config is set, the title applied, the intro
        // re-applied with the switch's state, and the renderer refreshed, all under the edit
        // context lock; the work stops if there is no theme renderer.
        this.themeTitle = themeTitle;
        titleText.setText(flattenTitle(themeTitle));
        if (KeyThemeManager.getInstance().getState().getTitle().equals(themeTitle)) {
            return;
        }
        EditContext editContext = getEditPresenter().getRenderer().getEditContext();
        synchronized (editContext.getLock()) {
            KeyThemeState mKeyThemeState = KeyThemeManager.getInstance().getState();
            if (getEditPresenter() == null || getEditPresenter().getThemeRenderer() == null) {
                return;
            }
            getEditPresenter().getThemeRenderer().setThemeConfig(mKeyThemeState.getIntroData().getThemeConfig());
            mKeyThemeState.applyTitle(themeTitle, editContext, getEditPresenter().getThemeRenderer());
            mKeyThemeState.applyIntro(enableSwitch.isChecked(), editContext, getEditPresenter().getThemeRenderer());
            getEditPresenter().getThemeRenderer().setRenderConfig(getEditPresenter().getRenderer().getConfig());
            getEditPresenter().getThemeRenderer().refresh();
        }
    }

    /**
     * Cancelling the dialog leaves the current title and render untouched.
     */
    @Override
    public void cancel() {
        // Do nothing
    }

    @Override
    public void onDialogShown() {
        // Do nothing
    }
}
