/*
 * Drives the ratio panel: each ratio button or Fit/Full toggle updates local selection state,
 * recolors the buttons and sends a (scale type, crop ratio) pair to the player fragment's scale
 * controller through applyRatio. onCreate snapshots the controller's state once into the create*
 * fields, before any view exists. onStart re-reads the controller into the start* fields and
 * ratioIndex, then redraws the panel with refreshRatioUi, returning early until onCreateView has
 * bound the views. The hosting page compares the live state with the snapshot through
 * isRatioUnchanged and rolls back to it through restoreRatio.
 */
package com.video.master.function.edit.ratio;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.base.adapter.animation.AnimationHelper;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.statistics.StatisticsTools;

import java.util.Arrays;
import java.util.List;

/**
 * Ratio sub-fragment: ratio buttons and the Fit/Full toggle.
 * Holds no reference to VideoRatioFragment; ratio changes go to the player fragment via applyRatio().
 */
public class VideoEditRatioFragment extends VideoEditBaseFragment implements View.OnClickListener {

    private View rootView;
    private View confirmButton;
    private View originButton;
    private View ins1Button;
    private View ins2Button;
    private View youtubeButton;
    private View tiktokButton;
    private View bottomPanel;
    private View topPanel;
    /**
     * Order is ins1, ins2, youtube, tiktok, origin; a button's position doubles as the
     * VideoCropRatio ordinal, because ratioIndex indexes both this list and
     * VideoCropRatio.values().
     */
    private List<View> ratioViews;
    private ImageView fullImage;
    private ImageView fitImage;

    /**
     * Position in ratioViews of the highlighted ratio button; an origin click leaves it unchanged.
     */
    private int ratioIndex = 0;
    private boolean fitEnabled = true;
    private boolean originSelected = true;

    /**
     * Controller scale type and previous scale type as read at the last onStart or restoreRatio;
     * clicks do not update them.
     */
    private GPUImageScaleType startScaleType = GPUImageScaleType.NONE;
    private GPUImageScaleType startFillType = GPUImageScaleType.NONE;
    /**
     * Creation-time snapshot, written in onCreate and only read afterwards, by isRatioUnchanged
     * and restoreRatio.
     */
    private int createRatioIndex = 0;
    private GPUImageScaleType createScaleType = GPUImageScaleType.NONE;
    private GPUImageScaleType createFillType = GPUImageScaleType.NONE;
    private boolean createFitEnabled = true;
    private boolean createOriginSelected = true;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_ratio, container, false);
        initViews();
        return rootView;
    }

    @Override
    protected boolean popChildBackStack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a player fragment the snapshot keeps its defaults: index 0, both types NONE,
        // which the next lines turn into fit enabled and origin selected.
        if (getPlayerFragment() != null) {
            createScaleType = getPlayerFragment().getScaleController().getScaleType();
            createFillType = getPlayerFragment().getScaleController().getPreviousScaleType();
            createRatioIndex = getPlayerFragment().getScaleController().getCropRatio().ordinal();
        }
        // A set scale type decides directly; otherwise the previous type decides, with NONE
        // counting as fit. Example: scale NONE and previous FULL gives false; scale NONE and
        // previous NONE gives true.
        createFitEnabled = createScaleType != GPUImageScaleType.NONE
                ? createScaleType == GPUImageScaleType.FIT
                : (createFillType == GPUImageScaleType.NONE || createFillType == GPUImageScaleType.FIT);
        // Origin counts as selected exactly when the scale type is NONE.
        createOriginSelected = false;
        if (createScaleType == GPUImageScaleType.NONE) {
            createOriginSelected = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance().startUsing(FunctionUsingManager.FunctionType.RATIO);
        // Under an applied key theme the Fit/Full panel stays hidden, even if onStart's refresh
        // showed it.
        if (KeyThemeManager.getInstance().getCurrentTheme().isApplied()) {
            bottomPanel.setVisibility(View.INVISIBLE);
            setTopPanelOffset(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(confirmButton)) {
            // Confirm leaves compare mode, pops this page, shows the top fragment again and
            // reports the final scale type and crop ratio with "1".
            getPlayerFragment().setCompareMode(false);
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
            EditStatistics.reportRatioLeave(new Pair<>(getPlayerFragment().getScaleController().getScaleType(),
                    getPlayerFragment().getScaleController().getCropRatio()), "1");
        } else if (v.equals(originButton)) {
            // Origin hides the Fit/Full panel, unhighlights the current ratio button and sends
            // NONE with INS_RECT, leaving ratioIndex unchanged.
            bottomPanel.setVisibility(View.INVISIBLE);
            setTopPanelOffset(false);
            // Runs before the origin highlight, so if ratioIndex is 4 (the origin slot) the origin
            // button still ends up highlighted.
            ratioViews.get(ratioIndex).setBackgroundColor(0xFF32363E);
            originButton.setBackgroundColor(0xFF238BFF);
            applyRatio(new Pair<>(GPUImageScaleType.NONE, VideoCropRatio.INS_RECT));
            EditStatistics.reportRatioSelect(5);
            WowFunctionManager.removeFunction(WowFunction.Ratio);
            originSelected = true;
        } else if (v.equals(ins1Button)) {
            // indexOf returns the button's fixed position, 0 to 3 for these four buttons.
            selectRatio(ratioViews.indexOf(ins1Button));
        } else if (v.equals(ins2Button)) {
            selectRatio(ratioViews.indexOf(ins2Button));
        } else if (v.equals(youtubeButton)) {
            selectRatio(ratioViews.indexOf(youtubeButton));
        } else if (v.equals(tiktokButton)) {
            selectRatio(ratioViews.indexOf(tiktokButton));
        } else if (v.equals(fullImage)) {
            // The Fit/Full toggles keep the current ratio and change only the scale type. Example:
            // ratioIndex 2 sends FULL with VideoCropRatio.values()[2]. The count reports 2 for
            // Full and 1 for Fit.
            fitImage.setImageResource(R.drawable.ratio_fit);
            fullImage.setImageResource(R.drawable.ratio_full_press);
            fitEnabled = false;
            applyRatio(new Pair<>(GPUImageScaleType.FULL, VideoCropRatio.values()[ratioIndex]));
            StatisticsTools.uploadCount("c000_edit_ratio_fit", 2);
        } else if (v.equals(fitImage)) {
            fitImage.setImageResource(R.drawable.ratio_fit_press);
            fullImage.setImageResource(R.drawable.ratio_full);
            fitEnabled = true;
            applyRatio(new Pair<>(GPUImageScaleType.FIT, VideoCropRatio.values()[ratioIndex]));
            StatisticsTools.uploadCount("c000_edit_ratio_fit", 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the usage that onResume started.
        FunctionUsingManager.getInstance().endUsing(FunctionUsingManager.FunctionType.RATIO);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run before the views are bound; the state is then left alone and
        // refreshRatioUi, which touches the views, is skipped.
        if (bottomPanel == null || ratioViews == null || fitImage == null || fullImage == null) {
            return;
        }
        // Default before the refresh; refreshRatioUi sets it to false when the scale type, or
        // failing that the previous type, is not FIT.
        fitEnabled = true;
        if (getPlayerFragment() != null) {
            startScaleType = getPlayerFragment().getScaleController().getScaleType();
            startFillType = getPlayerFragment().getScaleController().getPreviousScaleType();
            // The crop ratio's ordinal becomes the ratioViews position, relying on the list order
            // matching the enum.
            ratioIndex = getPlayerFragment().getScaleController().getCropRatio().ordinal();
        }
        refreshRatioUi();
    }

    /** True when ratio is at its creation-time state (ratio, scale types, fit flag and origin flag all match). */
    public boolean isRatioUnchanged() {
        // The scale types are compared as of the last onStart or restoreRatio. Clicks made after that only affect
        // ratioIndex, fitEnabled and originSelected.
        return (createRatioIndex == ratioIndex)
                && (createScaleType == startScaleType)
                && (createFillType == startFillType)
                && (createFitEnabled == fitEnabled)
                && (originSelected == createOriginSelected);
    }

    /** Restores the ratio index captured in onCreate and refreshes the panel. */
    public void restoreRatio() {
        // The second call runs last, so the player ends up on the created ratio with the created
        // scale type. The panel state is reset to the creation-time values.
        applyRatio(new Pair<>(createFitEnabled ? GPUImageScaleType.FIT : GPUImageScaleType.FULL,
                VideoCropRatio.values()[createRatioIndex]));
        applyRatio(new Pair<>(createScaleType,
                VideoCropRatio.values()[createRatioIndex]));
        // Clears the highlight at the old index before ratioIndex is overwritten; otherwise the
        // old button would stay highlighted.
        ratioViews.get(ratioIndex).setBackgroundColor(0xFF32363E);
        ratioIndex = createRatioIndex;
        startScaleType = createScaleType;
        startFillType = createFillType;
        fitEnabled = createFitEnabled;
        originSelected = createOriginSelected;
        // refreshRatioUi only sets the origin flag when both types are NONE, so the origin
        // highlight and the hidden panel are set here.
        if (createOriginSelected) {
            originButton.setBackgroundColor(0xFF238BFF);
            bottomPanel.setVisibility(View.INVISIBLE);
            setTopPanelOffset(false);
        }
        // refreshRatioUi redraws from the start* values, which now hold the creation-time state.
        refreshRatioUi();
    }

    /** Applies a ratio to the player fragment. No-op if player fragment is not yet attached. */
    public void applyRatio(Pair<GPUImageScaleType, VideoCropRatio> ratio) {
        if (getPlayerFragment() != null) {
            getPlayerFragment().getScaleController().onScaleSelected(ratio);
        }
    }

    /**
     * Redraws from the start* values in three cases. With a scale type set, origin is unselected,
     * the current button is highlighted and the Fit/Full images follow that type. With only a
     * previous type set, just the Fit/Full images and fitEnabled follow it. With both NONE, only
     * originSelected is set. Example: FULL with ratioIndex 1 highlights ins2, shows the panel,
     * presses Full and sets fitEnabled false.
     */
    private void refreshRatioUi() {
        if (startScaleType != GPUImageScaleType.NONE) {
            originSelected = false;
            originButton.setBackgroundColor(0xFF32363E);
            ratioViews.get(ratioIndex).setBackgroundColor(0xFF238BFF);
            // Position 4 is the origin button, so the panel is not shown for it; it is also not
            // hidden here.
            if (ratioIndex != 4) {
                bottomPanel.setVisibility(View.VISIBLE);
                setTopPanelOffset(true);
            }
            if (startScaleType == GPUImageScaleType.FIT) {
                fitEnabled = true;
                fitImage.setImageResource(R.drawable.ratio_fit_press);
                fullImage.setImageResource(R.drawable.ratio_full);
            } else {
                fitEnabled = false;
                fitImage.setImageResource(R.drawable.ratio_fit);
                fullImage.setImageResource(R.drawable.ratio_full_press);
            }
        } else if (startFillType != GPUImageScaleType.NONE) {
            if (startFillType == GPUImageScaleType.FIT) {
                fitEnabled = true;
                fitImage.setImageResource(R.drawable.ratio_fit_press);
                fullImage.setImageResource(R.drawable.ratio_full);
            } else {
                fitEnabled = false;
                fitImage.setImageResource(R.drawable.ratio_fit);
                fullImage.setImageResource(R.drawable.ratio_full_press);
            }
        } else {
            originSelected = true;
        }
    }

    private void initViews() {
        confirmButton = rootView.findViewById(R.id.frag_ratio_panel_confirm);
        originButton = rootView.findViewById(R.id.frag_ratio_origin);
        ins1Button = rootView.findViewById(R.id.frag_ratio_ins1);
        ins2Button = rootView.findViewById(R.id.frag_ratio_ins2);
        youtubeButton = rootView.findViewById(R.id.frag_ratio_youtube);
        tiktokButton = rootView.findViewById(R.id.frag_ratio_tiktop);
        // This order fixes the mapping from button to VideoCropRatio ordinal; origin is last, at
        // position 4.
        ratioViews = Arrays.asList(ins1Button, ins2Button, youtubeButton, tiktokButton, originButton);
        bottomPanel = rootView.findViewById(R.id.frag_ratio_panel_bottom);
        topPanel = rootView.findViewById(R.id.frag_ratio_panel_top);
        fullImage = (ImageView) rootView.findViewById(R.id.frag_ratio_full_img);
        fitImage = (ImageView) rootView.findViewById(R.id.frag_ratio_fit_img);
        rootView.setOnClickListener(this);
        originButton.setOnClickListener(this);
        ins1Button.setOnClickListener(this);
        ins2Button.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        tiktokButton.setOnClickListener(this);
        fullImage.setOnClickListener(this);
        fitImage.setOnClickListener(this);
        rootView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Selecting a ratio leaves origin mode, moves the highlight, applies the ratio with the
     * current Fit/Full choice and reports the selection.
     */
    private void selectRatio(int index) {
        originSelected = false;
        // An applied key theme keeps the Fit/Full panel hidden; otherwise the panel is shown and
        // the top panel is lifted.
        if (KeyThemeManager.getInstance().getCurrentTheme().isApplied()) {
            bottomPanel.setVisibility(View.INVISIBLE);
            setTopPanelOffset(false);
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
            setTopPanelOffset(true);
        }
        originButton.setBackgroundColor(0xFF32363E);
        // Unhighlights the previous button before ratioIndex moves to the new one.
        ratioViews.get(ratioIndex).setBackgroundColor(0xFF32363E);
        ratioIndex = index;
        ratioViews.get(index).setBackgroundColor(0xFF238BFF);
        // Keeps the current Fit/Full choice, so switching ratios does not reset the scale mode.
        applyRatio(new Pair<>(
                fitEnabled ? GPUImageScaleType.FIT : GPUImageScaleType.FULL,
                VideoCropRatio.values()[ratioIndex]));
        // Reports 1 to 4 for the ratio buttons, while an origin click reports 5.
        EditStatistics.reportRatioSelect(index + 1);
        WowFunctionManager.recordUsage(WowFunction.Ratio, true);
    }

    /**
     * true lifts the top panel by 20dp, false puts it back at 0; the code passes true whenever the
     * bottom panel is shown.
     */
    private void setTopPanelOffset(boolean isKeyFrameEdit) {
        if (isKeyFrameEdit) {
            topPanel.setTranslationY(AnimationHelper.dpToPx(-20));
        } else {
            topPanel.setTranslationY(AnimationHelper.dpToPx(0));
        }
    }
}
