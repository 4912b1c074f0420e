/*
 * A toolbar panel for editing the theme applied to the video, showing one of two tool sets chosen
 * by tabType. With tab 1 it shows the text button and opens the short-theme text layer; with any
 * other tab it shows the start and end buttons and removes that layer. Clicks either open a
 * sub-fragment (intro, outro, text entry), or close this panel and post a BottomSpacer event for
 * the music or photo panel, uploading statistics along the way. tabType is read from the arguments
 * in onCreate and may be replaced by the bundle passed to onShow. The views must be found in
 * initViews before refreshToolVisibility runs, since it changes the buttons directly.
 */
package com.video.master.function.edit.keytheme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditThemeBothEndsFragment;
import com.video.master.function.edit.fragment.VideoEditThemeEndFragment;
import com.video.master.function.edit.fragment.bottom.BottomSpacer;
import com.video.master.function.edit.keytheme.apply.KeyThemeEditState;
import com.video.master.function.edit.keytheme.data.OneKeyThemeData;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.font.ShortThemeTextLayerFragment;
import com.video.master.function.edit.keytheme.theme.text.VideoEditThemeTextEntryFragment;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * 视频模板视图
 */
public class EditThemeToolFragment extends VideoEditBaseFragment implements View.OnClickListener {
    private View rootView;
    private View confirmButton;
    private View startButton;
    private View endButton;
    private View musicButton;
    private View photoButton;
    private View textButton;

    /**
     * Tool set selector: 1 selects the text-tool layout, any other value (0 when there are no
     * arguments) selects the start/end layout; it is also reported in the music and duration
     * statistics.
     */
    private int tabType;

    /**
     * Runs at view creation and on every onShow, so it must not run before initViews has found the
     * buttons. Showing the layer uses the current theme id from the shared KeyThemeManager edit
     * state; removing it needs a fragment manager, which is null while the fragment is detached.
     */
    private void refreshToolVisibility() {
        if (tabType == 1) {
            textButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            endButton.setVisibility(View.GONE);

            // 开启
            ShortThemeTextLayerFragment.showLayer(KeyThemeManager.getInstance().getEditState().getThemeId(), getEditControlHub());
        } else {
            textButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            endButton.setVisibility(View.VISIBLE);

            if (getFragmentManager() != null) {
                ShortThemeTextLayerFragment.removeLayer(getFragmentManager());
            }
        }
    }

    public void initViews() {
        confirmButton = rootView.findViewById(R.id.key_theme_title_confirm);
        startButton = rootView.findViewById(R.id.key_theme_tool_start);
        endButton = rootView.findViewById(R.id.key_theme_tool_end);
        musicButton = rootView.findViewById(R.id.key_theme_tool_music);
        photoButton = rootView.findViewById(R.id.key_theme_tool_photo);
        textButton = rootView.findViewById(R.id.key_theme_text);

        // The photo button depends on whether the edited video has an image clip; this is decided
        // once when the view is built, and onShow does not re-check it.
        if (VideoEditDataManager.getInstance().hasImageClip()) {
            photoButton.setVisibility(View.VISIBLE);
        } else {
            photoButton.setVisibility(View.GONE);
        }

        refreshToolVisibility();

        confirmButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
    }

    /**
     * When visible, leaves edit mode, pops this panel off the back stack and shows the top
     * fragment again; commitAllowingStateLoss keeps the show from throwing if state was already
     * saved. Returns true to consume the back press; when hidden, the base class decides.
     */
    @Override
    protected boolean dispatchBackPressed() {
        if (isVisible()) {
            getPlayerFragment().setEditMode(false);
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
            if (tabType == 1) {
                ShortThemeTextLayerFragment.removeLayer(getFragmentManager());

                // With tab 1 the text layer is removed and the selected short-theme layer is
                // cleared, so no layer stays selected once the panel closes.
                ShortThemeManager.getInstance().getSelectedLayer().setValue(null);
            }
            return true;
        }

        return super.dispatchBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Confirm closes the panel exactly like the back key.
        if (v.equals(confirmButton)) {
            dispatchBackPressed();
        } else if (v.equals(startButton)) {
            // 进入片头选择界面
            Bundle bundle = new Bundle();
            // The intro screen receives the current title under "theme_title" and the start-intro
            // flag under "enable_intro".
            bundle.putString("theme_title", KeyThemeManager.getInstance().getEditState().getThemeName());
            bundle.putBoolean("enable_intro", KeyThemeManager.getInstance().getEditState().isStartIntroEnabled());
            getActivityOrNull().openFragment(VideoEditThemeBothEndsFragment.class, bundle);

            // Statistics are sent only when a theme item is selected; the value is its id as a
            // string, for example 42 becomes "42".
            OneKeyThemeData themeData = KeyThemeManager.getInstance().getSelectedItem();
            if (themeData != null) {
                StatisticsEvent event = new StatisticsEvent("c000_edit_theme_intro");
                event.label = themeData.getThemeName();
                event.value = themeData.getThemeId() + "";
                StatisticsTools.upload(event);
            }
        } else if (v.equals(endButton)) {
            KeyThemeEditState edit = KeyThemeManager.getInstance().getEditState();

            Bundle bundle = new Bundle();
            // The outro screen reuses the "enable_intro" key, but here it carries the end-intro
            // flag.
            bundle.putBoolean("enable_intro", edit.isEndIntroEnabled());

            getActivityOrNull().openFragment(VideoEditThemeEndFragment.class, bundle);

            EditStatistics.reportThemeOutro();
        } else if (v.equals(musicButton)) {
            // The panel is closed first, then BottomSpacer(1) is posted on the event bus; the
            // statistics value is "1" for tab 1 and "2" for every other tab.
            dispatchBackPressed();

            EventBusHelper.postEvent(new BottomSpacer(1));

            OneKeyThemeData themeData = KeyThemeManager.getInstance().getSelectedItem();
            if (themeData != null) {
                StatisticsEvent event = new StatisticsEvent("c000_edit_theme_music");
                event.label = themeData.getThemeName();
                event.value = tabType == 1 ? "1" : "2";
                StatisticsTools.upload(event);
            }
        } else if (v.equals(photoButton)) {
            // Same order as for music, but posting BottomSpacer(3) and reporting whether the text
            // tab was active.
            dispatchBackPressed();

            EventBusHelper.postEvent(new BottomSpacer(3));

            EditStatistics.reportThemeDur(tabType == 1);
        } else if (v.equals(textButton)) {
            // The text entry screen opens with no arguments.
            getActivityOrNull().openFragment(VideoEditThemeTextEntryFragment.class, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
            // getInt returns 0 when "TAB_TYPE" is absent, giving the start/end layout.
            tabType = getArguments().getInt("TAB_TYPE");
        } else {
            tabType = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adjusts the global density before inflating, so the layout's sizes are computed with the
        // adapted density.
        AutoSizeCompat.autoConvertDensityOfGlobal(getResources());

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_edit_key_theme_tool, container, false);
        initViews();
        return rootView;
    }

    @Override
    protected void onShow(Bundle bundle) {
        super.onShow(bundle);

        if (bundle != null) {
            // A bundle replaces the tab type; a null bundle keeps the previous one, and visibility
            // is refreshed in both cases.
            tabType = bundle.getInt("TAB_TYPE");
        }

        refreshToolVisibility();
    }
}
