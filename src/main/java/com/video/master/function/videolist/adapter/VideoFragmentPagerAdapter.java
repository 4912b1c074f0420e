/*
 * Serves a fixed list of VideoListFragment pages with matching titles, wires them to a ViewPager
 * and TabLayout, and fans selection, folder and refresh events out to every page. setupWithPager
 * must run once: it attaches the adapter, records the selected page in currentPosition and
 * restyles the tab text. The dispatch methods with a jump flag use currentPosition to skip the
 * page whose type equals it.
 */
package com.video.master.function.videolist.adapter;

import android.graphics.Typeface;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.VideoEditStats;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;
import com.video.master.function.videolist.fragment.VideoListFragment;
import com.video.master.utils.log.DebugLog;

import java.lang.reflect.Field;
import java.util.List;

public class VideoFragmentPagerAdapter extends FragmentPagerAdapter {

   /**
    * fragments and titles are read by the same index, so both lists need the same length.
    */
   private List<VideoListFragment> fragments;
   private List<String> titles;
   private int pageSource;
   /**
    * Only the page listener in setupWithPager changes this, so it stays 0 until a page is
    * selected.
    */
   private int currentPosition = 0;

   public VideoFragmentPagerAdapter(FragmentManager fm, List<VideoListFragment> fragments,
       List<String> titles, int pageSource) {
      super(fm);
      this.fragments = fragments;
      this.titles = titles;
      this.pageSource = pageSource;
   }

   public int getCurrentPosition() {
      return currentPosition;
   }

   @Override public int getCount() {
      return fragments.size();
   }

   @Override public Fragment getItem(int position) {
      return fragments.get(position);
   }

   @Override public CharSequence getPageTitle(int position) {
      return titles.get(position);
   }

   public void setupWithPager(ViewPager pager, TabLayout tabLayout) {
      pager.setAdapter(VideoFragmentPagerAdapter.this);
      // A limit of two keeps up to two pages on each side alive, so with three pages none is
      // destroyed while swiping.
      pager.setOffscreenPageLimit(2);
      pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            DebugLog.debug("VideoLIst", "onPageScrolled =" + position);
         }

         @Override public void onPageSelected(int position) {
            currentPosition = position;
            DebugLog.debug("VideoLIst", "onPageSelected =" + position);

            // Page indexes 0, 1 and 2 report the all, video and photo select events; any other
            // index reports nothing.
            if (position == 1) {
               VideoEditStats.reportEvent("c000_edit_select_video", pageSource);
            } else if (position == 2) {
               VideoEditStats.reportEvent("c000_edit_select_photo", pageSource);
            } else if (position == 0) {
               VideoEditStats.reportEvent("c000_edit_select_all", pageSource);
            }
         }

         @Override public void onPageScrollStateChanged(int state) {}
      });
      // styleTabs runs after setupWithViewPager because that call creates the tab views it
      // restyles.
      tabLayout.setupWithViewPager(pager);

      // 强制修改Tab字体
      styleTabs(tabLayout);
   }

   /**
    * Uses reflection to reach TabLayout's private tab strip and each tab's private text view. It
    * clears each tab's padding and applies the asset font named by the font_current_style string.
    * A failed field lookup prints its stack trace.
    */
   private void styleTabs(TabLayout tabLayout) {
      Class<?> tabLayoutClass = tabLayout.getClass();
      Field tabStrip = null;
      try {
         tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
      } catch (NoSuchFieldException e) {
         e.printStackTrace();
      }

      if (tabStrip != null) {
         tabStrip.setAccessible(true);
      }

      LinearLayout layout = null;
      try {
         layout = (LinearLayout) tabStrip.get(tabLayout);
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (layout != null) {
         for (int i = 0; i < layout.getChildCount(); i++) {
            LinearLayout tabView = (LinearLayout) layout.getChildAt(i);
            tabView.setPadding(0, 0, 0, 0);
            tabView.invalidate();

            Class<?> resourceClass = tabView.getClass();
            Field text = null;
            try {
               text = resourceClass.getDeclaredField("mTextView");
            } catch (NoSuchFieldException e) {
               e.printStackTrace();
            }

            if (text != null) {
               text.setAccessible(true);
            }
            TextView mTextView = null;
            try {
               mTextView = (TextView) text.get(tabView);
            } catch (IllegalAccessException e) {
               e.printStackTrace();
            }
            if (mTextView != null) {
               // The typeface is loaded from assets once per tab inside the loop.
               Typeface customFontFamily = Typeface.createFromAsset(
                   WowApplication.getApplication().getAssets(),
                   WowApplication.getApplication().getResources().getString(R.string.font_current_style));
               mTextView.setTypeface(customFontFamily);
            }
         }
      }
   }

   public void dispatchRefresh() {
      for (VideoListFragment fragment : fragments) {
         fragment.refreshAdapter();
      }
   }

   public void dispatchEditMode(boolean editMode) {
      for (VideoListFragment fragment : fragments) {
         fragment.showFooterHolder(editMode);
      }
   }

   public void dispatchUri(Uri uri, boolean isEdit) {
      for (VideoListFragment fragment : fragments) {
         fragment.updateSelection(uri, isEdit);
      }
   }

   public void dispatchUriWithThumbnails(Uri uri, boolean isEdit, boolean jumpFragment,
       List<ThumbnailBean> thumbnailBeans) {
      for (VideoListFragment fragment : fragments) {
         if (jumpFragment) {
            // With the jump flag set, the fragment whose type equals the current page index is
            // left out, so fragment types are compared as page indexes. Without the flag, every
            // fragment collects the selection.
            if (fragment.getType() != currentPosition) {
               fragment.collectSelection(uri, isEdit, thumbnailBeans);
            }
         } else {
            fragment.collectSelection(uri, isEdit, thumbnailBeans);
         }
      }
   }

   public void dispatchUriToPage(Uri uri, boolean reduce, boolean shouldJumpFragment) {
      for (VideoListFragment fragment : fragments) {
         if (shouldJumpFragment) {
            // Same skip rule as dispatchUriWithThumbnails, applied to a single-uri selection
            // update.
            if (fragment.getType() != currentPosition) {
               fragment.updateSelection(uri, reduce);
            }
         } else {
            fragment.updateSelection(uri, reduce);
         }
      }
   }

   public void dispatchReset() {
      for (VideoListFragment fragment : fragments) {
         fragment.clearSelection();
      }
   }

   public void dispatchReload() {
      for (VideoListFragment fragment : fragments) {
         fragment.refreshAdapter();
      }
   }

   /**
    * Every page gets the same folder object.
    */
   public void dispatchFolder(VideoPhotoFolderBean folder) {
      if (!fragments.isEmpty()) {
         for (VideoListFragment fragment : fragments) {
            fragment.setFolderBean(folder);
         }
      }
   }

   public void dispatchQueryChange(String oldQuery) {
      for (VideoListFragment fragment : fragments) {
         fragment.refreshAdapter();
      }
   }
}
