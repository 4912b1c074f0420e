package com.video.master.function.edit.music;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.video.master.R;
import com.video.master.function.edit.music.fragment.MusicCategoryFragment;
import com.video.master.function.edit.music.fragment.MusicItemFragment;
import com.video.master.function.edit.music.fragment.VideoEditMusicFragment;

/**
 * Switches the music panel's list between the categories and one category's items, as child
 * fragments of the panel in its list container. Each list is made once and shown again later.
 */
public class MusicNavigator {
    private final VideoEditMusicFragment host;
    private MusicCategoryFragment categoryFragment;
    private MusicItemFragment itemFragment;

    public MusicNavigator(VideoEditMusicFragment host) {
        this.host = host;
    }

    public MusicCategoryFragment getCategoryFragment() {
        if (categoryFragment == null) {
            categoryFragment = new MusicCategoryFragment();
        }
        return categoryFragment;
    }

    public MusicItemFragment getItemFragment() {
        if (itemFragment == null) {
            itemFragment = new MusicItemFragment();
        }
        return itemFragment;
    }

    /** Shows the list of that class (with the arguments, when given) and hides the other. */
    public void switchFragment(Class<? extends Fragment> target, Bundle args) {
        Fragment show = target == MusicItemFragment.class ? getItemFragment() : getCategoryFragment();
        Fragment hide = show == itemFragment ? categoryFragment : itemFragment;
        if (args != null && !show.isAdded()) {
            show.setArguments(args);
        }
        FragmentManager manager = host.getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        if (hide != null && hide.isAdded()) {
            transaction.hide(hide);
        }
        if (show.isAdded()) {
            transaction.show(show);
        } else {
            transaction.add(R.id.fl_music_list_container, show);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** Takes a list off the panel; it is made again when next shown. */
    public void remove(Fragment fragment) {
        host.getChildFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        if (fragment == itemFragment) {
            itemFragment = null;
        } else if (fragment == categoryFragment) {
            categoryFragment = null;
        }
    }
}
