/*
 * Shows the age filter rows in a RecyclerView and moves the chosen flag between them. The rows
 * come once from OldFilterRepository into a mutable list, and flags are changed in place on that
 * list. A tap clears the old row, sets the new one, redraws only those two rows and posts
 * FilterSelectEvent with the new index. updateSelection instead copies AgeFilter's level into the
 * flags and posts nothing.
 */
package com.video.master.gpuimage.filter.older

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.video.master.R
import com.video.master.application.EventBusHelper

internal class OldFilterChooseAdapter(private val context: Context) : RecyclerView.Adapter<OldFilterChooseAdapter.OldFilterViewHolder>() {
  private val filters = OldFilterRepository.createFilters()

  /**
   * If no row is chosen, old is 0, so tapping row 2 clears row 0 (already false) and sets row 2.
   */
  private fun handleItemClick(position: Int, view: View) {
    val old = findChosenPosition()
    // Tapping the already chosen row changes nothing and posts no event.
    if (old == position) {
      return
    }
    filters[old].isChosen = false
    filters[position].isChosen = true
    notifyItemChanged(old)
    notifyItemChanged(position)
    EventBusHelper.postEvent(FilterSelectEvent(position))
  }

  // Falls back to the first item when nothing is chosen.
  private fun findChosenPosition(): Int = filters.indexOfFirst { it.isChosen }.takeIf { it >= 0 } ?: 0

  override fun getItemCount(): Int = filters.size

  override fun onBindViewHolder(holder: OldFilterViewHolder, position: Int) {
    val bean = filters[position]
    holder.imageView.setImageResource(bean.bgResId)
    holder.bgView.visibility = if (bean.isChosen) View.VISIBLE else View.GONE
    holder.titleView.text = bean.label
    // isVip is true for row 0 and for the rest only when purchased, so rows 1 to 3 show this view
    // to users whose state is not Purchased.
    holder.progressView.visibility = if (bean.isVip) View.GONE else View.VISIBLE
    // The listener captures the bound position, so it is set again on every bind to keep it
    // matching the row.
    holder.imageView.setOnClickListener { handleItemClick(position, it) }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OldFilterViewHolder {
    val view = LayoutInflater.from(context).inflate(R.layout.item_old_filter_choose, parent, false)
    return OldFilterViewHolder(view)
  }

  /**
   * Syncs with AgeFilter.getLevel() without posting FilterSelectEvent. Row indexes match level values,
   * 0 to 3.
   */
  fun updateSelection() {
    // Stays 0 when no row was chosen before.
    var old = 0
    val newPosition = AgeFilter.getLevel()
    filters.forEachIndexed { index, bean ->
      if (bean.isChosen) old = index
      bean.isChosen = (index == newPosition)
    }
    notifyItemChanged(old)
    // When the old and new rows are the same, that row is notified twice.
    notifyItemChanged(newPosition)
  }

  /**
   * Looks up the four views once per inflated row, so binding doesn't search the layout again.
   */
  inner class OldFilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.item_old_img)
    val bgView: View = itemView.findViewById(R.id.item_old_img_bg)
    val progressView: ImageView = itemView.findViewById(R.id.item_old_pro)
    val titleView: TextView = itemView.findViewById(R.id.item_old_tv)
  }
}
