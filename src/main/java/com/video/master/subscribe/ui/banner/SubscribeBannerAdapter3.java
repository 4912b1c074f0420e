/*
 * Fragment pager for the subscription banner. It builds one video fragment for each banner id that
 * has a resource and keeps a map from resource id to page index. When a fragment reports that its
 * video finished, the adapter forwards that resource and its page index to the listener. The
 * duration and delay lookups read from the fragment at a position and use fixed fallbacks.
 */
package com.video.master.subscribe.ui.banner;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.ui.home.fragment.VideoFragment2;
import com.video.master.subscribe.ui.videotext.SubBannerRes;

import java.util.ArrayList;

public class SubscribeBannerAdapter3 extends FragmentPagerAdapter implements VideoFragment2.PlayCallback {

    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Maps resource id to page index. A duplicate resource id keeps the later index, while both
     * fragments stay in the list.
     */
    private ArrayMap<Integer, Integer> pageIndexMap = new ArrayMap<>();
    private OnPageChangeListener pageListener;
    private int[] orderIds;

    public SubscribeBannerAdapter3(FragmentManager fm, int[] orderIds) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.orderIds = orderIds;
        buildFragments(orderIds);
    }

    /**
     * Ids whose SubBannerRes resource is 0 are skipped, so the page count can be smaller than
     * orderIds.length. For example, ids {1, 3, 7} with 3 unmapped give two pages, with indices 0
     * and 1.
     */
    private void buildFragments(int[] orderIds) {
        fragments.clear();
        pageIndexMap.clear();

        for (int order : orderIds) {
            int resId = SubBannerRes.getBannerRes(order);
            if (resId != 0) {
                pageIndexMap.put(resId, fragments.size());
                VideoFragment2 fragment = VideoFragment2.newInstance(resId, 0, 0, SubscribeEntrance.DEBUG_TOOLS);
                fragment.setCallback(this);
                fragments.add(fragment);
            }
        }
    }

    @Override
    public void onFinished(int itemResId) {
        if (pageListener != null) {
            // Finish reports for resources that are not in this adapter are dropped.
            int index = pageIndexMap.getOrDefault(itemResId, -1);
            if (index != -1) {
                pageListener.onPageChanged(itemResId, index);
            }
        }
    }

    /**
     * Falls back to 6000 when the lookup, cast or duration call throws, including for an
     * out-of-range position.
     */
    public long getPageDuration(int position) {
        long duration = 6000;
        try {
            duration = ((VideoFragment2)fragments.get(position)).getVideoDuration();
        } catch (Exception e) {
            e.printStackTrace();
            duration = 6000;
        }
        return duration;
    }

    /**
     * Reads the player position from the fragment at this position; any exception yields 0.
     */
    public long getPageDelay(int position) {
        long delay = 0;
        try {
            delay = ((VideoFragment2)fragments.get(position)).exoPlayer.getGlobalPosition();
        } catch (Exception e) {
            delay = 0;
            e.printStackTrace();
        }
        return delay;
    }

    public void setPageListener(SubscribeBannerAdapter3.OnPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    interface OnPageChangeListener {
        void onPageChanged(int resId, int pageIndex);
    }

    @Override
    public Fragment getItem(int position) {
        String message = "getItem: position ==" + position;

        // Wraps the position by orderIds.length; for example, with 7 ids, position 9 maps to
        // fragment 2.
        int realPosition = position % orderIds.length;

        return fragments.get(realPosition);
    }
}
