/*
 * Pager adapter whose pages come from an internal list of fragments. refreshFragments replaces the
 * whole list with new StickerCommonFragment instances built from the typeface list and category of
 * each fragment passed in. Page count and getItem read that list directly. saveState hands nothing
 * to the pager for later restore.
 */
package com.video.master.function.edit.text.adapter;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.sticker.fragment.StickerCommonFragment;

import java.util.ArrayList;
import java.util.List;

public class TextChooseFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final List<BaseFragment> fragments = new ArrayList<>();

    public TextChooseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public List<BaseFragment> getFragments() {
        return fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Makes a new fragment for each input that has a category and drops any input without one. A
     * null or empty argument leaves the adapter with no pages.
     */
    public void refreshFragments(List<BaseFragment> fragments) {
        List<BaseFragment> newFragments = new ArrayList<>();
        if (fragments != null && fragments.size() != 0) {
            for (int index = 0; index < fragments.size(); index++) {
                // Each element must actually be a StickerCommonFragment, or this cast throws
                // ClassCastException.
                StickerCommonFragment fragment = (StickerCommonFragment) fragments.get(index);
                if (fragment.getCategory() != null) {
                    StickerCommonFragment newFragment = StickerCommonFragment.newInstance(fragment.getTypefaceList(), fragment.getCategory());
                    newFragments.add(newFragment);
                }
            }
        }
        // The list is swapped only after all new instances are built, so getFragments returns the
        // replacement list.
        this.fragments.clear();
        this.fragments.addAll(newFragments);
    }


    @Override
    public @NonNull
    Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }
}
