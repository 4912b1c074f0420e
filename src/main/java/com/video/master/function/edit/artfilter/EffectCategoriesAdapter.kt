/*
 * Feeds a ViewPager2 with one EffectCategoriesFragment per EffectCategory, built from that
 * category's effects. setCategories replaces the list and bumps a generation counter packed into
 * every item id, so pages from an earlier list stop matching and are rebuilt.
 */
package com.video.master.function.edit.artfilter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.video.master.function.edit.artfilter.effect.EffectCategory

class EffectCategoriesAdapter(manager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(manager, lifecycle) {

    private val categories = ArrayList<EffectCategory>()
    /**
     * Upper 32 bits of each item id; it changes on every setCategories call.
     */
    private var generation = 0L
    var listener: EffectCategoriesFragment.EffectSelectListener? = null

    @JvmName("setSelectListener")
    fun setListener(l: EffectCategoriesFragment.EffectSelectListener) {
        listener = l
    }

    override fun createFragment(position: Int): Fragment {
        val fragment: EffectCategoriesFragment = EffectCategoriesFragment.newInstance()
        // The listener is handed over only here, so fragments built before setListener keep none.
        fragment.setData(categories[position].effects)
        listener?.let {
            fragment.setListener(it)
        }
        return fragment
    }

    fun setCategories(list: List<EffectCategory>) {
        categories.clear()
        categories.addAll(list)
        generation++
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    /**
     * Generation 2, position 3 gives (2 shl 32) + 3 = 8589934595.
     */
    override fun getItemId(position: Int): Long {
        return (generation shl 32) + position
    }

    override fun containsItem(itemId: Long): Boolean {
        // Ids from an older generation, or positions past the new size, return false, so their
        // fragments are dropped.
        return (itemId ushr 32) == generation && (itemId and 0xFFFFFFFFL) < categories.size
    }

}
