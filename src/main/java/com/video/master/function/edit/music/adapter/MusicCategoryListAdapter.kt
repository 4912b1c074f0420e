/*
 * Shows the music category names and highlights the row at selectedPosition in blue, with the
 * other rows in white. A tap on a name reports that category's typeId to CategoryClickListener and
 * moves the highlight through setSelectedPosition. setSelectedPosition redraws only the old and
 * new rows. A category whose typeId is null ignores taps.
 */
package com.video.master.function.edit.music.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.video.master.R
import com.video.master.common.ui.AutofitTextView.AutofitTextView
import com.video.master.function.edit.music.bean.MusicCategoryBean

class MusicCategoryListAdapter : RecyclerView.Adapter<MusicCategoryListAdapter.ViewHolder>() {
    var categories: ArrayList<MusicCategoryBean> = ArrayList()
    var listener: CategoryClickListener? = null
    /**
     * Starts at 0, so the first category is highlighted before any tap.
     */
    private var selectedPosition = 0
    lateinit var context: Context
    fun setData(data: List<MusicCategoryBean>) {
        categories = data as ArrayList<MusicCategoryBean>
        notifyDataSetChanged()
    }

    /**
     * Only the two affected rows are redrawn: moving from 0 to 3 notifies rows 0 and 3. If both
     * positions are the same, the row is notified twice.
     */
    fun setSelectedPosition(position: Int) {
        val oldPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }

    interface CategoryClickListener {
        fun onCategorySelected(typeId: String?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_music_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both branches set a colour, so a recycled holder never keeps the highlight.
        if (selectedPosition == position) {
            holder.nameView.setTextColor(Color.parseColor("#238BFF"))
        } else {
            holder.nameView.setTextColor(context.resources.getColor(R.color.white))
        }
        holder.nameView.text = categories[position].categoryName
        holder.nameView.setOnClickListener { view ->
            val typeId = categories[position].typeId
            // A null typeId leaves both the listener and the highlight unchanged.
            if (typeId != null) {
                listener?.onCategorySelected(typeId)
                setSelectedPosition(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: AutofitTextView = itemView.findViewById(R.id.tv_category_name)
    }
}
