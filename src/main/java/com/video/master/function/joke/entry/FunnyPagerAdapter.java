/*
 * Supplies the four fixed pages of a ViewPager2, in this order: the "type_hot" list, the
 * "type_common" list, the face-joke grid and the magic list. Any position from 3 upward falls into
 * the last branch, but getItemCount limits positions to 0..3. The page titles come from
 * application resources, so they do not depend on the host activity.
 */
package com.video.master.function.joke.entry;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.stuck.StuckListFragment;

public class FunnyPagerAdapter extends FragmentStateAdapter {


    public FunnyPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return StuckListFragment.createFragmentByType("type_hot");
        } else if (position == 1) {
            return StuckListFragment.createFragmentByType("type_common");
        } else if (position == 2) {
            return FunnyFaceFragment.newInstance(
                    WowApplication.getApplication().getString(R.string.face_joke_title));
        } else {
            return MagicFragment.newInstance(
                    WowApplication.getApplication().getString(R.string.vanish_magic));
        }
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
