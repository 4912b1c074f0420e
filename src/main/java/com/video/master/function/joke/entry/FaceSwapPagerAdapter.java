/*
 * Builds one StuckListFragment per FaceSwapTab for a ViewPager2. Every setTabs call bumps a
 * generation counter that sits in the upper 32 bits of each item id, with the position in the
 * lower 32. containsItem accepts only ids of the current generation within the current count, so
 * FragmentStateAdapter throws away every fragment from an earlier list and creates fresh ones.
 */
package com.video.master.function.joke.entry;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.video.master.function.joke.entity.FaceSwapTab;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.stuck.StuckListFragment;

import java.util.ArrayList;
import java.util.List;

public class FaceSwapPagerAdapter extends FragmentStateAdapter {

    private List<FaceSwapTab> tabs;
    private long generation;


    public FaceSwapPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public void setTabs(List<FaceSwapTab> tabs) {
        this.tabs = tabs;
        // For example, after a second setTabs the generation is 2, and position 3 gets id
        // (2<<32)|3 = 8589934595; the earlier id (1<<32)|3 = 4294967299 now fails containsItem, so
        // its fragment is removed.
        generation++;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return (generation << 32) | position;
    }

    @Override
    public boolean containsItem(long itemId) {
        return (itemId >>> 32) == generation && (itemId & 0xffffffffL) < getItemCount();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The tab's template list must be an ArrayList at runtime for this cast to succeed; this
        // is only called for positions below getItemCount, so tabs is set by then.
        return StuckListFragment.createFragment("type_face_swap", tabs.get(position).name, (ArrayList<TemplateListData>) tabs.get(position).templates, true);
    }

    @Override
    public int getItemCount() {
        // Zero pages until the first setTabs.
        return tabs == null ? 0 : tabs.size();
    }
}
