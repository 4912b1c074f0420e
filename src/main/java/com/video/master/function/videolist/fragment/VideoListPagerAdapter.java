/*
 * Builds the VideoListFragment pages and their tab titles for the list screen. Pages the
 * FragmentManager already holds are reused; otherwise new pages are created for the requested
 * type. Type 2 gives a single photo page, type 1 a single video page, and any other value the all,
 * video and photo pages in that order. A media scan through VideoListManager starts the first time
 * a page's activity is created. When fragments already existed, the searched flag starts as true,
 * so no scan is started here.
 */
package com.video.master.function.videolist.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.video.master.R;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.base.fragment.BaseFragmentController;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.function.videolist.VideoListManager;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class VideoListPagerAdapter extends BaseFragmentController {
    private List<VideoListFragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Becomes true once a scan has started or existing fragments were found, which limits
     * startScan to one call.
     */
    private boolean searched = false;
    private VideoListManager.ScanCallback searchParams;
    private VideoListFragment allFragment;
    private VideoListFragment videoFragment;
    private VideoListFragment photoFragment;

    public VideoListPagerAdapter(VideoListFragmentActivity activity, VideoListFragment.OnItemSelectListener listener,
                                 VideoListManager.ScanCallback callback, int type) {
        super(activity);
        this.searchParams = callback;
        // A non-empty fragment list is treated as a restored screen. Existing pages are matched by
        // getType and get the listener again, since it is not kept with the fragment.
        List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();

        if (fragmentList != null && !fragmentList.isEmpty()) {
            searched = true;
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof VideoListFragment) {
                    VideoListFragment tmp = (VideoListFragment) fragment;
                    DebugLog.debug("VideoLIst", "getFragmentType=" + tmp.getType());
                    switch (tmp.getType()) {
                        case 0:
                            allFragment = tmp;
                            tmp.setListener(listener);
                            break;
                        case 1:
                            videoFragment = tmp;
                            tmp.setListener(listener);
                            break;
                        case 2:
                            photoFragment = tmp;
                            tmp.setListener(listener);
                            break;
                        default:
                    }
                }
            }
        } else {
            // Only the pages that this type will list are created.
            if (type == 2) {
                photoFragment = VideoListFragment.newInstance(2, activity.getString(R.string.video_list_tab_photo), listener);
            } else if (type == 1) {
                videoFragment = VideoListFragment.newInstance(1, activity.getString(R.string.video_list_tab_video), listener);
            } else {
                allFragment = VideoListFragment.newInstance(0, activity.getString(R.string.video_list_tab_all), listener);
                videoFragment = VideoListFragment.newInstance(1, activity.getString(R.string.video_list_tab_video), listener);
                photoFragment = VideoListFragment.newInstance(2, activity.getString(R.string.video_list_tab_photo), listener);
            }
        }

        // Titles are added in the same order as fragments, so index i of both lists describes the
        // same tab.
        if (type == 2) {
            fragments.add(photoFragment);
            titles.add(activity.getString(R.string.video_list_tab_photo));
        } else if (type == 1) {
            fragments.add(videoFragment);
            titles.add(activity.getString(R.string.video_list_tab_video));
        } else {
            fragments.add(allFragment);
            fragments.add(videoFragment);
            fragments.add(photoFragment);
            titles.add(activity.getString(R.string.video_list_tab_all));
            titles.add(activity.getString(R.string.video_list_tab_video));
            titles.add(activity.getString(R.string.video_list_tab_photo));
        }
    }

    @Override
    public void onFragmentActivityCreated(Fragment f) {
        super.onFragmentActivityCreated(f);
        DebugLog.debug("VideoLIst", "onFragmentActivityCreated isSearch=" + searched + " f=" + f);
        // The first page whose activity is created starts the scan with that activity; pages
        // created after it find searched already true.
        if (!searched) {
            VideoListManager.getInstance().startScan(searchParams, false, f.getActivity());
            searched = true;
        }
    }

    public List<VideoListFragment> getFragments2() {
        // Returns the adapter's own list, so changes made by the caller change the pages this
        // adapter holds.
        return fragments;
    }

    public List<String> getTitles() {
        return titles;
    }

    @Override
    protected void openFragment(BaseFragment f, Class<? extends BaseFragment> fragmentClass, Bundle args) {
    }
}
