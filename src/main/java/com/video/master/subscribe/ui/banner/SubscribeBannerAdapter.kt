/*
 * Int.MAX_VALUE pages reuse a short list of layouts, so the pager never reaches an end.
 */
package com.video.master.subscribe.ui.banner

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Endless banner pages: position p shows the layout bannerResIds[p % size] in a BannerFragment.
 */
class SubscribeBannerAdapter(fm: FragmentManager, private val bannerResIds: List<Int>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * An empty list gives 0 pages, so getItem never takes a modulo by zero. For example, with 3
     * layouts, position 7 maps to 7 % 3 = 1, the second layout.
     */
    override fun getCount(): Int = if (bannerResIds.isEmpty()) 0 else Int.MAX_VALUE

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        bundle.putInt("bannerResId", bannerResIds[position % bannerResIds.size])
        return BannerFragment.newInstance(bundle)
    }
}
