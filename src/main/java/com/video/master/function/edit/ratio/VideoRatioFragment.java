/*
 * Hosts the ratio and background sub-fragments as two tabs in one container: each is added on
 * first show, shown afterwards, and the other is hidden if already added. Confirm reports the
 * current state and keeps it. Cancel, and the back path that reuses it, either finishes directly
 * or opens a dialog whose confirm rolls both sub-fragments back with restoreRatio and
 * restoreOriginal before finishing. Finishing saves the background state, leaves compare mode,
 * pops this page, shows the top fragment again and removes both sub-fragments.
 */
package com.video.master.function.edit.ratio;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.video.master.R;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.function.edit.bgcolor.VideoEditBgFragment;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.statistics.StatisticsTools;

/**
 * Edit page for ratio and background features (contains ratio/background fragments).
 */
public class VideoRatioFragment extends VideoEditBaseFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Both sub-fragments are created with the host and reused across tab switches; each is tagged
     * with its class name.
     */
    private VideoEditRatioFragment ratioFragment = new VideoEditRatioFragment();
    private VideoEditBgFragment bgFragment = new VideoEditBgFragment();

    /**
     * 1 selects the ratio tab and 2 the background tab; onResume reapplies it so the last tab
     * shows again.
     */
    private int currentTab = 1;
    private View ratioTab;
    private View confirmButton;
    private View backgroundTab;
    private View cancelButton;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_ratio, container, false);
        bindViews();
        return rootView;
    }

    @Override
    protected boolean popChildBackStack() {
        // Back reports the current state with "2", then runs the same branch as the cancel button.
        EditStatistics.reportRatioLeave(new Pair<>(getPlayerFragment().getScaleController().getScaleType(),
                getPlayerFragment().getScaleController().getCropRatio()), "2");
        cancelButton.performClick();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        switchTab(currentTab);
    }

    private void updateTabs(int selectedTab) {
        int tabSelectedBg = Color.parseColor("#232428");
        int tabDefaultBg  = Color.parseColor("#2A2B2F");
        // Tab values other than 1 and 2 leave both tabs unchanged.
        if (selectedTab == 1) {
            ratioTab.setSelected(true);
            backgroundTab.setSelected(false);
            ratioTab.setBackgroundColor(tabSelectedBg);
            backgroundTab.setBackgroundColor(tabDefaultBg);
        } else if (selectedTab == 2) {
            ratioTab.setBackgroundColor(tabDefaultBg);
            backgroundTab.setBackgroundColor(tabSelectedBg);
            backgroundTab.setSelected(true);
            ratioTab.setSelected(false);
        }
    }

    private void finishEditing() {
        // Saving comes first, so after a give-up the background fragment saves the state it was
        // just restored to.
        bgFragment.saveOriginalState();
        getPlayerFragment().setCompareMode(false);
        getFragmentManager().popBackStack();
        getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
        // After removal the tag lookups in switchTab miss, so the next switchTab adds the
        // fragments again.
        removeFragments();
    }

    private void bindViews() {
        ratioTab = rootView.findViewById(R.id.iv_ratio);
        backgroundTab = rootView.findViewById(R.id.iv_background);
        confirmButton = rootView.findViewById(R.id.frag_ratio_panel_confirm);
        cancelButton = rootView.findViewById(R.id.ratio_cancel);
        ratioTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backgroundTab.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void removeFragments() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(ratioFragment);
        transaction.remove(bgFragment);
        transaction.commitAllowingStateLoss();
    }

    private void showGiveUpDialog() {
        final Confirm1Dialog dialog = new Confirm1Dialog(getActivityOrNull(), false);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setMessageText(R.string.give_up_canvas);
        dialog.setConfirmText(getString(R.string.yes));
        dialog.setCancelText(getString(R.string.no));
        dialog.setConfirmListener(new CommonConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                StatisticsTools.uploadEventField("c000_edit_canvas_pop", "1");
                dialog.dismiss();
                // Ratio and background are both rolled back before finishEditing saves the
                // background state.
                ratioFragment.restoreRatio();
                bgFragment.restoreOriginal();
                finishEditing();
            }

            @Override
            public void onCancel() {
                // Cancel only dismisses, leaving the edits in place; back on the dialog does
                // nothing.
                StatisticsTools.uploadEventField("c000_edit_canvas_pop", "2");
                dialog.dismiss();
            }

            @Override
            public void onBack() {
            }
        });
        dialog.show();
    }

    private void switchTab(int tab) {
        // Without a fragment manager nothing happens, and currentTab keeps its old value.
        if (getFragmentManager() == null) {
            return;
        }
        currentTab = tab;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (tab == 1) {
            updateTabs(1);
            String tag = ratioFragment.getClass().getName();
            // The class-name tag decides between adding and showing, and adding with that tag is
            // what lets later lookups find the fragment.
            if (getFragmentManager().findFragmentByTag(tag) != null) {
                transaction.show(ratioFragment);
            } else {
                transaction.add(R.id.fragment_content, ratioFragment, tag);
            }
            // The other fragment is hidden only if it was already added.
            if (getFragmentManager().findFragmentByTag(bgFragment.getClass().getName()) != null) {
                transaction.hide(bgFragment);
            }
        } else if (tab == 2) {
            updateTabs(2);
            String tag = bgFragment.getClass().getName();
            if (getFragmentManager().findFragmentByTag(tag) != null) {
                transaction.show(bgFragment);
            } else {
                transaction.add(R.id.fragment_content, bgFragment, tag);
            }
            if (getFragmentManager().findFragmentByTag(ratioFragment.getClass().getName()) != null) {
                transaction.hide(ratioFragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_background:
                StatisticsTools.uploadEvent("c000_edit_bgcolor_ent");
                switchTab(2);
                break;
            case R.id.iv_ratio:
                StatisticsTools.uploadEvent("c000_edit_ratio_ent");
                switchTab(1);
                break;
            case R.id.frag_ratio_panel_confirm:
                // Confirm reports the ratio with "1" and the background selection, then finishes
                // without rolling anything back.
                EditStatistics.reportRatioLeave(new Pair<>(getPlayerFragment().getScaleController().getScaleType(),
                        getPlayerFragment().getScaleController().getCropRatio()), "1");
                bgFragment.reportBgSelection();
                finishEditing();
                break;
            case R.id.ratio_cancel:
                // Finishes directly only when isRatioUnchanged and bgFragment.isModified both
                // return true; every other combination opens the give-up dialog.
                if (ratioFragment.isRatioUnchanged() && bgFragment.isModified()) {
                    finishEditing();
                } else {
                    showGiveUpDialog();
                }
                break;
        }
    }
}
