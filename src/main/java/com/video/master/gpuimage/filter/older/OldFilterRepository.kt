/*
 * Builds the fixed list of four age filter rows from string and drawable resources. Each call
 * makes a new list and reads the purchase state once, so a later purchase shows only in a newly
 * built list. Row 0 is always unlocked; rows 1 to 3 take whether the state is Purchased.
 */
package com.video.master.gpuimage.filter.older

import androidx.annotation.DrawableRes
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.application.WowApplication

internal object OldFilterRepository {

  /**
   * The order is fixed, so each row's index equals the AgeFilter.getLevel() value that marks it chosen.
   * A level outside 0 to 3 leaves no row chosen.
   */
  fun createFilters(): MutableList<OldFilterBean> {
    val filters = mutableListOf<OldFilterBean>()
    val resources = WowApplication.getApplication().resources
    val payStrategy = PayFacade.getPurchaseQuery().purchaseState
    val isPurchased = payStrategy == PurchaseState.Purchased

    val originalTitle = resources.getString(R.string.filter_original)
    // A row is chosen when its index equals the level; for example, level 2 marks only the 40 row
    // chosen.
    filters.add(OldFilterBean(R.drawable.old_choose_origin, originalTitle, AgeFilter.getLevel() == 0, true))

    val age20Title = resources.getString(R.string.old_filter_20)
    filters.add(OldFilterBean(R.drawable.old_choose_20, age20Title, AgeFilter.getLevel() == 1, isPurchased))

    val age40Title = resources.getString(R.string.old_filter_40)
    filters.add(OldFilterBean(R.drawable.old_choose_40, age40Title, AgeFilter.getLevel() == 2, isPurchased))

    val age60Title = resources.getString(R.string.old_filter_60)
    filters.add(OldFilterBean(R.drawable.old_choose_60, age60Title, AgeFilter.getLevel() == 3, isPurchased))
    return filters
  }

  /**
   * isChosen is a var because the adapter moves the selection in place; it takes part in equals
   * and hashCode, so a row compares differently once its flag changes.
   */
  data class OldFilterBean(@DrawableRes val bgResId: Int, val label: String, var isChosen: Boolean, val isVip: Boolean) {
    override fun toString(): String =
      "OldFilterAdapterBean(filterBgId=$bgResId, filterTvStr=$label, filterIfChoose=$isChosen, filterVip=$isVip)"
  }
}
