/*
 * Shows magic categories as single-line text items and highlights one selected item. setCategories
 * replaces the data, selectCategory moves the highlight by category name, and onBindViewHolder
 * colors each item and forwards taps to the listener. A tap does not change the selection by
 * itself, so the highlight moves only through selectCategory.
 */
package com.video.master.function.edit.magic

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.video.master.function.edit.view.SpecifiedTextView

class MagicCategoryAdapter : RecyclerView.Adapter<MagicCategoryAdapter.MagicCategoryViewHolder>() {
    private val categories = ArrayList<MagicCategoryBean>()
    /**
     * Starts at 0, so the first item is highlighted before any selection; setCategories does not
     * reset it.
     */
    private var selectedIndex = 0
    /**
     * Holds the old highlighted index so selectCategory can redraw that row.
     */
    private var previousIndex = -1
    private var listener: OnCategoryClickListener? = null

    fun setOnCategoryClickListener(listener: OnCategoryClickListener) {
        this.listener = listener
    }

    fun setCategories(list: List<MagicCategoryBean>) {
        categories.clear()
        categories.addAll(list)
        notifyDataSetChanged()
    }

    fun selectCategory(category: String) {
        // The loop does not stop at a match, so with duplicate names the last one wins; an unknown
        // name, or the one already selected, changes nothing.
        var findIndex = -1
        for ((index, bean) in categories.withIndex()) {
            if (bean.category == category) {
                findIndex = index
            }
        }
        if (findIndex >= 0 && findIndex != selectedIndex) {
            previousIndex = selectedIndex
            selectedIndex = findIndex
            // Both rows are redrawn: the old one loses the highlight and the new one gains it.
            notifyItemChanged(previousIndex)
            notifyItemChanged(selectedIndex)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MagicCategoryViewHolder {
        // Items are built in code: a FrameLayout that fills the parent's height and holds one
        // vertically centered text view.
        val itemView = FrameLayout(parent.context)
        itemView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val textView = SpecifiedTextView(parent.context)
        textView.textSize = 12f
        textView.maxLines = 1
        textView.gravity = Gravity.CENTER
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER_VERTICAL
        itemView.addView(textView, params)
        return MagicCategoryViewHolder(itemView, textView)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: MagicCategoryViewHolder, position: Int) {
        val bean = categories[position]
        val category = bean.category
        holder.textView.text = category
        // The listener receives the position as it was at this bind.
        holder.itemView.setOnClickListener { view-> listener?.onCategoryClick(bean, position) }
        // Only the row at selectedIndex gets the highlight color; every other row gets the second
        // color.
        if (position == selectedIndex) {
            holder.textView.setTextColor(Color.parseColor("#238BFF"))
        } else {
            holder.textView.setTextColor(Color.parseColor("#63ffffff"))
        }
    }

    class MagicCategoryViewHolder(itemView: View, val textView: TextView) : RecyclerView.ViewHolder(itemView) {

    }

    interface OnCategoryClickListener {
        fun onCategoryClick(bean: MagicCategoryBean, position: Int)
    }
}
