/*
 * A ViewPager adapter over a fixed list of fragments given by the caller, with page i being
 * fragments.get(i). getItemPosition always returns POSITION_NONE, so each notifyDataSetChanged
 * makes the pager treat every page as removed and rebuild it. The constructor is protected, so
 * only subclasses or classes in this package can create one.
 */
package com.video.master.function.joke.entry;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FunnyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    protected FunnyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
}
