/*
 * Runs the video editor's fragments. As each fragment registers, it is kept by its concrete type
 * and, once the player fragment is known, added as a listener on the player. Navigation asks the
 * auxManager first, then the panelManager, and only then handles the top fragment itself. Removal
 * asks only the auxManager before hiding the top fragment.
 */
package com.video.master.function.edit;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.video.master.base.fragment.BaseFragment;
import com.video.master.base.fragment.BaseFragmentController;
import com.video.master.base.fragment.FragmentUtil;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditBottomFragment;
import com.video.master.function.edit.fragment.VideoEditProgressFragment;
import com.video.master.function.edit.fragment.VideoEditTopFragment;
import com.video.master.function.edit.fragment.VideoEditViewFragment;
import com.video.master.function.edit.fragment.VideoEditPanelManager;
import com.video.master.function.edit.fragment.VideoEditCenterManager;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;

/**
 * 视频编辑的Fragment管理器
 */
public class VideoEditFragmentHelper extends BaseFragmentController {

    /**
     * Fragment references are filled by registerFragment and stay null until a fragment of that
     * type registers.
     */
    private VideoEditBottomFragment bottomFragment;
    private VideoEditPlayerFragment playerFragment;
    private VideoEditProgressFragment progressFragment;
    private VideoEditTopFragment topFragment;
    private VideoEditViewFragment viewFragment;

    /**
     * Each manager is built from the activity in the constructor, so both are non-null for the
     * helper's lifetime.
     */
    private VideoEditPanelManager auxManager;
    private VideoEditCenterManager panelManager;


    public VideoEditFragmentHelper(FragmentActivity activity) {
        super(activity);
        auxManager = new VideoEditPanelManager(activity);
        panelManager = new VideoEditCenterManager(activity);
    }

    /**
     * 注册Fragment
     *
     * @param fragment
     */
    @Override
    public void registerFragment(Fragment fragment) {
        super.registerFragment(fragment);
        // The else-if chain stores each fragment under at most one field, picked by the first type
        // that matches.
        if (fragment instanceof VideoEditPlayerFragment) {
            playerFragment = (VideoEditPlayerFragment) fragment;
        } else if (fragment instanceof VideoEditProgressFragment) {
            progressFragment = (VideoEditProgressFragment) fragment;
        } else if (fragment instanceof VideoEditBottomFragment) {
            bottomFragment = (VideoEditBottomFragment) fragment;
        } else if (fragment instanceof VideoEditTopFragment) {
            topFragment = (VideoEditTopFragment) fragment;
        } else if (fragment instanceof VideoEditViewFragment){
            viewFragment = (VideoEditViewFragment) fragment;
        }
        // Listener wiring only happens while playerFragment is set, so a VideoEditBaseFragment
        // registered before the player fragment is not added here later.
        if (playerFragment != null && fragment instanceof VideoEditBaseFragment) {
            playerFragment.addListener((VideoEditBaseFragment) fragment);
        }
    }

    /**
     * 注销Fragment
     *
     * @param fragment
     */
    @Override
    public void unregisterFragment(Fragment fragment) {
        super.unregisterFragment(fragment);
        // Mirrors the registration step so a fragment leaving the controller stops getting player
        // callbacks; if the player was never registered, nothing is removed.
        if (playerFragment != null && fragment instanceof VideoEditBaseFragment) {
            playerFragment.removeListener((VideoEditBaseFragment) fragment);
        }
    }

    /**
     * 导航方法
     *
     * @param from          已有的Fragment
     * @param toFragmentCls 目标
     * @param bundle        数据
     */
    @Override
    protected synchronized void openFragment(BaseFragment from, Class<? extends BaseFragment> toFragmentCls, Bundle bundle) {
        //调用VideoEditPanelManager的导航
        if (auxManager.routeToFragment(from, toFragmentCls, bundle)) {
            // A true result means auxManager handled the route, so later handlers must not also
            // act on it.
            return;
        }
        // panelManager is consulted only after auxManager declined, so auxManager wins when both
        // could handle the same target class.
        if (panelManager.routeToFragment(from, toFragmentCls, bundle)) {
            return;
        }
        if (VideoEditTopFragment.class.equals(toFragmentCls)) {
            // The top fragment is shown only if it is already attached; otherwise the request
            // falls through and nothing happens.
            if (topFragment.isAdded()) {
                FragmentUtil.showFragment(this, topFragment, bundle);
            }
        }
    }

    /**
     * The editor's first step on Back, as the home screen's: the visible panels get the first claim
     * (a speed or volume page reverts and closes, a guide is dismissed); true when one took it.
     */
    public boolean isBusy() {
        // Delegates wholly to the base controller's onBackPressed, so the result is exactly what
        // that returns.
        return onBackPressed();
    }

    public VideoEditBottomFragment getBottomFragment() {
        return bottomFragment;
    }

    public VideoEditPlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    public VideoEditProgressFragment getProgressFragment() {
        return progressFragment;
    }

    public VideoEditTopFragment getTopFragment() {
        return topFragment;
    }

    public VideoEditPanelManager getAuxManager() {
        return auxManager;
    }

    public VideoEditCenterManager getPanelManager() {
        return panelManager;
    }

    public synchronized void removeFragment(Class<? extends BaseFragment> fragmentCls) {
        // Only auxManager gets a chance to pop here; panelManager is not asked, unlike in
        // openFragment.
        if (auxManager.popToFragment(fragmentCls)) {
            return;
        }
        // Fallback for the top fragment, which is hidden rather than removed so it can be shown
        // again by openFragment.
        if (VideoEditTopFragment.class.equals(fragmentCls)) {
            FragmentUtil.hideFragment(this, topFragment);
        }
    }

}
