/*
 * Opens fragments in the shared container, choosing by the requested fragment class. The camera
 * filter and sticker screens get a new instance on every request. The theme and old filter screens
 * each reuse one instance made in the constructor, and are shown again if already added. A class
 * that matches none of the four branches opens nothing.
 */
package com.video.master.function.home;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.video.master.application.AppCore;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.base.fragment.BaseFragmentController;
import com.video.master.base.fragment.FragmentUtil;
import com.video.master.function.edit.filter.CameraFilterFragment;
import com.video.master.function.edit.theme.fragment.VideoThemeFragment;
import com.video.master.function.sticker.CameraStickerFragment;
import com.video.master.gpuimage.filter.older.OldFilterChooseFragment;
import com.video.master.preference.ABTestManager;

public class HomeFragmentHelper extends BaseFragmentController {
    private VideoThemeFragment videoThemeFragment;
    private OldFilterChooseFragment oldFilterFragment;
    private ABTestManager appPreferences;

    public HomeFragmentHelper(FragmentActivity host) {
        super(host);
        // Made once per helper, so repeated opens return to the same fragment object.
        videoThemeFragment = new VideoThemeFragment();
        oldFilterFragment = new OldFilterChooseFragment();
        appPreferences = AppCore.getInstance().getPrefs();
    }

    @Override
    protected void openFragment(BaseFragment current, Class<? extends BaseFragment> fragment, Bundle bundle) {
        if (CameraFilterFragment.class.equals(fragment)) {
            // A fresh instance on each call, added with true, where the two reused fragments pass
            // false.
            FragmentUtil.addToCommonContainer(this, new CameraFilterFragment(), bundle, true);
        } else if (CameraStickerFragment.class.equals(fragment)) {
            FragmentUtil.addToCommonContainer(this, new CameraStickerFragment(), bundle, true);
        } else if (VideoThemeFragment.class.equals(fragment)) {
            //关注主题进入的次数
            int count = appPreferences.getInt("enter_theme_fragment", 0);
            // The counter is written before the fragment appears: 0 becomes 1 on the first open,
            // then 2 on the next.
            appPreferences.saveIntNow("enter_theme_fragment", count + 1);
            // An instance that is already added is shown again with the new bundle instead of
            // being added a second time.
            if (videoThemeFragment.isAdded()) {
                FragmentUtil.showFragment(this, videoThemeFragment, bundle);
            } else {
                FragmentUtil.addToCommonContainer(this, videoThemeFragment, bundle, false);
            }
        } else if (OldFilterChooseFragment.class.equals(fragment)) {
            if (oldFilterFragment.isAdded()) {
                FragmentUtil.showFragment(this, oldFilterFragment, bundle);
            } else {
                FragmentUtil.addToCommonContainer(this, oldFilterFragment, bundle, false);
            }
        }
    }

}
