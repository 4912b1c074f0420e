/*
 * Shows the tool panel for the active theme, with back, intro, outro and music buttons plus an
 * optional extra entry. Intro and outro open their own fragments through the fragment navigator.
 * They pass arguments read from ThemeManager's current ThemeConfig at click time. Music and extra
 * close this panel first, then post a ThemeEvent with code 1 or 3 on the event bus for another
 * component to act on. Every action except back sends a statistic. Closing clears the host's
 * sub-panel flag, pops the back stack and shows the main tool fragment again.
 */
package com.video.master.function.edit.keytheme.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditManager;
import com.video.master.function.theme.ThemeConfig;
import com.video.master.function.edit.EditStatsReporter;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditThemeEndFragment;
import com.video.master.function.edit.fragment.VideoEditThemeHeadFragment;
import com.video.master.function.edit.keytheme.ThemeItem;
import com.video.master.function.edit.keytheme.ThemeManager;
import com.video.master.statistics.StatisticsReporter;
import com.video.master.statistics.event.StatisticEvent;

public class EditThemeToolFragment extends VideoEditBaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the fragment arguments in onCreate when arguments exist; otherwise they stay
     * null.
     */
    private String firstArgument;
    private String secondArgument;
    private View rootView;
    private View backButton;
    private View introButton;
    private View outroButton;
    private View musicButton;
    private View extraButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.d3, container, false);
        initViews();
        return this.rootView;
    }

    public void initViews() {
        backButton = this.rootView.findViewById(R.id.t0);
        introButton = this.rootView.findViewById(R.id.ta);
        outroButton = this.rootView.findViewById(R.id.t4);
        musicButton = this.rootView.findViewById(R.id.t9);
        extraButton = this.rootView.findViewById(R.id.t_);
        // Visibility is decided once, when the view is created. GONE also removes the button's
        // space from the layout.
        if (VideoEditManager.getInstance().isExtraEntryEnabled()) {
            extraButton.setVisibility(View.VISIBLE);
        } else {
            extraButton.setVisibility(View.GONE);
        }
        this.backButton.setOnClickListener(this);
        this.introButton.setOnClickListener(this);
        this.outroButton.setOnClickListener(this);
        this.musicButton.setOnClickListener(this);
        this.extraButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(this.backButton)) {
            closePanel();
        } else if (view.equals(this.introButton)) {
            Bundle args = new Bundle();
            // The title and intro flag come from the ThemeConfig current at the moment of the
            // click.
            args.putString("theme_title", ThemeManager.getInstance().getThemeConfig().getTitle());
            args.putBoolean("enable_intro", ThemeManager.getInstance().getThemeConfig().isIntroEnabled());
            this.getFragmentNavigator().showFragment(VideoEditThemeHeadFragment.class, args);
            // The statistic is sent only when a current theme exists. Its label is the theme name
            // and its value is the theme id as a string.
            ThemeItem themeItem1 = ThemeManager.getInstance().getCurrentTheme();
            if (themeItem1 != null) {
                StatisticEvent event = new StatisticEvent("c000_edit_theme_intro");
                event.label = themeItem1.getName();
                event.value = themeItem1.getId() + "";
                StatisticsReporter.upload(event);
            }
        } else if (view.equals(this.outroButton)) {
            ThemeConfig config = ThemeManager.getInstance().getThemeConfig();
            Bundle args = new Bundle();
            // The outro's enabled flag is sent under the key "enable_intro", the same key the
            // intro fragment receives.
            args.putBoolean("enable_intro", config.isOutroEnabled());
            this.getFragmentNavigator().showFragment(VideoEditThemeEndFragment.class, args);
            EditStatsReporter.reportThemeOutroClick();
        } else if (view.equals(this.musicButton)) {
            // The panel closes before ThemeEvent(1) is posted, so the back stack is popped before
            // the event goes out.
            closePanel();
            EventBusHelper.postEvent(new ThemeEvent(1));
            ThemeItem themeItem = ThemeManager.getInstance().getCurrentTheme();
            if (themeItem != null) {
                StatisticEvent event = new StatisticEvent("c000_edit_theme_music");
                event.label = themeItem.getName();
                event.value = themeItem.getId() + "";
                StatisticsReporter.upload(event);
            }
        } else if (view.equals(this.extraButton)) {
            closePanel();
            // This uses the same order as music: close first, then post ThemeEvent with code 3.
            EventBusHelper.postEvent(new ThemeEvent(3));
            EditStatsReporter.reportThemeExtraClick();
        }
    }

    @Override
    protected boolean closePanel() {
        // This matches the background panel's close: it acts only while visible, else defers to
        // the base class, and returns true once handled.
        if (this.isVisible()) {
            this.getEditHost().setSubPanelShowing(false);
            this.getFragmentManager().popBackStack();
            this
                    .getFragmentManager()
                    .beginTransaction()
                    .show(this.getMainToolFragment())
                    .commitAllowingStateLoss();
            return true;
        } else {
            return super.closePanel();
        }
    }
}
