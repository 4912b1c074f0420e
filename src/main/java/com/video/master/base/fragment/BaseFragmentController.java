/*
 * Keeps a list of attached fragments for one FragmentActivity and gives fragments overridable
 * hooks for their lifecycle, open, close and back requests; only attach, detach, back and intent
 * delivery do anything here. Fragments enter the list on attach and leave it on detach, so intents
 * and back presses reach only attached ones. The activity's back press walks that list from the
 * newest entry and stops at the first visible top-level BaseFragment that consumes it.
 */
package com.video.master.base.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment控制类：BaseFragment把生命周期、打开/关闭请求和back键交给它，由子类决定页面切换
 */
public class BaseFragmentController {

    /**
     * May be null, as the default controller passes null, and getFragmentManager then cannot be
     * used.
     */
    public final FragmentActivity activity;
    /**
     * Kept in registration order, because back presses are offered from the end.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    public BaseFragmentController(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public void registerFragment(Fragment fragment) {
        // The check keeps a fragment that attaches again from being listed twice.
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    public void unregisterFragment(Fragment fragment) {
        fragments.remove(fragment);
    }

    /**
     * 打开Fragment，current为null表示由Activity发起
     */
    protected void openFragment(BaseFragment current, Class<? extends BaseFragment> fragmentClass, Bundle bundle) {
    }

    public void onFragmentClose(BaseFragment fragment) {
    }

    /**
     * Fragment的back键交给控制类，返回true表示已消费
     */
    public boolean handleBackPressed(BaseFragment fragment) {
        return false;
    }

    /**
     * Activity的back键：从最后注册的可见Fragment起分发，返回true表示已消费
     */
    public boolean handleBackPressed() {
        // Iterating a copy lets a fragment unregister during its own back handling without
        // breaking the loop.
        List<Fragment> copy = new ArrayList<>(fragments);
        for (int i = copy.size() - 1; i >= 0; i--) {
            Fragment fragment = copy.get(i);
            // Example: with A then B listed and both visible, B is asked first and A only if B
            // does not consume it; child fragments are skipped.
            if (fragment instanceof BaseFragment && fragment.isVisible() && fragment.getParentFragment() == null) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                if (baseFragment.dispatchBackPressed() || baseFragment.isBackHandled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean onBackPressed() {
        return handleBackPressed();
    }

    public void onIntentReceived(Intent intent) {
        // A copy again, so a receiver may change the list while the intent is delivered.
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onIntentReceived(intent);
            }
        }
    }

    public void onFragmentInflate(Fragment fragment) {
    }

    public void onFragmentAttach(Fragment fragment) {
        registerFragment(fragment);
    }

    public void onFragmentCreate(Fragment fragment) {
    }

    public void onFragmentActivityCreated(Fragment fragment) {
    }

    public void onFragmentViewCreated(Fragment fragment) {
    }

    public void onFragmentStart(Fragment fragment) {
    }

    public void onFragmentResume(Fragment fragment) {
    }

    public void onFragmentPause(Fragment fragment) {
    }

    public void onFragmentStop(Fragment fragment) {
    }

    public void onFragmentDestroy(Fragment fragment) {
    }

    public void onFragmentDetach(Fragment fragment) {
        unregisterFragment(fragment);
    }

    public void onFragmentHiddenChanged(Fragment fragment) {
    }
}
