/*
 * Builds and tracks the two magic video fragments of an activity. initFragments places the theme
 * selector and the video fragment into their containers, and findFragment later returns one of
 * them by exact class.
 */
package com.video.master.function.magicvideo.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.video.master.R;
import com.video.master.function.joke.helper.FragmentHelper;
import com.video.master.function.magicvideo.theme.MagicThemeSelectFragment;
import com.video.master.function.magicvideo.video.MagicVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class MagicFragmentManager {

    private AppCompatActivity activity;

    public MagicFragmentManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * 添加Fragment
     */
    private void addFragment(Class<? extends Fragment> clazz, int layoutId) {
        // The fragment comes from FragmentHelper.getOrAddFragment for the given container and is
        // recorded here for lookup.
        Fragment fragment = FragmentHelper.getOrAddFragment(activity, clazz, layoutId, null);
        fragments.add(fragment);
    }

    /**
     * 通过Class查找Fragment
     */
    public <T extends Fragment> T findFragment(Class<? extends Fragment> clazz) {
        for (Fragment fragment : fragments) {
            // Classes are compared exactly, so a subclass of clazz does not match.
            if (fragment.getClass() == clazz) {
                return (T) fragment;
            }
        }
        // Also reached before initFragments has run, while the list is still empty.
        return null;
    }

    /**
     * 初始化Fragment
     */
    public void initFragments() {
        // Clearing first keeps a second call from leaving duplicate entries.
        fragments.clear();
        addFragment(MagicThemeSelectFragment.class, R.id.theme_fragment);
        addFragment(MagicVideoFragment.class, R.id.video_container);
    }
}
