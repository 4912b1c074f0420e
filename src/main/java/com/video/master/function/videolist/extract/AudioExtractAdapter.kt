/*
 * Shows a list of thumbnails with duration text, and marks at most one row with a playing icon.
 * updateData swaps in a new list through DiffUtil. Clicks go to the registered listener with the
 * clicked position and the previous selection. selectItem and clearSelection change
 * selectedPosition, which onBindViewHolder reads to show or hide the icon, and
 * lastSelectedPosition, which records which earlier row must be redrawn.
 */
package com.video.master.function.videolist.extract

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.video.master.R
import com.video.master.function.home.ThumbnailBean

class AudioExtractAdapter : RecyclerView.Adapter<AudioExtractAdapter.AudioExtractViewHolder>() {
    private val items = ArrayList<ThumbnailBean>()
    /**
     * -1 means no row shows the playing icon.
     */
    private var selectedPosition = -1
    private var lastSelectedPosition = -1

    class AudioExtractViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage: ImageView = itemView.findViewById(R.id.iv_cover)
        val durationText: TextView = itemView.findViewById(R.id.tv_duration)
        val playingIcon: ImageView = itemView.findViewById(R.id.iv_playing)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioExtractViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_audio_extract, parent, false)
        return AudioExtractViewHolder(view)
    }

    fun updateData(list: List<ThumbnailBean>?) {
        // A null or empty list clears everything with a full refresh instead of a diff.
        if (list.isNullOrEmpty()) {
            items.clear()
            notifyDataSetChanged()
            return
        }
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getNewListSize() = list.size

            override fun getOldListSize() = items.size

            // Identity uses ThumbnailBean equality, while contents count as equal when the URIs
            // match. getOrNull keeps both callbacks safe from out-of-range positions.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return items.getOrNull(oldItemPosition) == list.getOrNull(newItemPosition)
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return items.getOrNull(oldItemPosition)?.uri?.equals(list.getOrNull(newItemPosition)?.uri) ?: false
            }

        })
        // Items are replaced only after the diff is calculated, because the callback reads the old
        // list through items.
        items.clear()
        items.addAll(list)
        diff.dispatchUpdatesTo(this)
    }

    fun selectItem(position: Int) {
        // A position equal to items.size passes this check, but getItem then returns null and the
        // selection stays the same.
        if (position !in 0..items.size) {
            return
        }
        getItem(position)?.let {
            // Selecting the selected row again deselects it. With 2 selected, selectItem(2) sets
            // -1 and redraws row 2, and lastSelectedPosition becomes -1. selectItem(5) instead
            // selects 5, redraws rows 5 and 2, and stores 5.
            selectedPosition = if (position == selectedPosition) -1 else position
            notifyItemChanged(position)
        }
        getItem(lastSelectedPosition)?.let {
            notifyItemChanged(lastSelectedPosition)
        }
        lastSelectedPosition = selectedPosition
    }

    fun getItem(position: Int): ThumbnailBean? {
        return items.getOrNull(position)
    }

    fun clearSelection() {
        // Unchecks the bean and redraws its row, then resets the selection to none.
        getItem(lastSelectedPosition)?.let {
            it.setChecked(false)
            notifyItemChanged(lastSelectedPosition)
        }
        selectedPosition = -1
        lastSelectedPosition = -1
    }

    override fun onBindViewHolder(holder: AudioExtractViewHolder, position: Int) {
        val data = getItem(position) ?: return
        Glide.with(holder.coverImage).load(data.uri).into(holder.coverImage)
        // The icon is loaded on every bind, and visibility alone decides whether it shows.
        Glide.with(holder.playingIcon).load(R.drawable.playing).into(holder.playingIcon)
        holder.durationText.text = data.getDurationText()
        if (position == selectedPosition) {
            holder.playingIcon.visibility = View.VISIBLE
        } else {
            holder.playingIcon.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            // The position is read at click time and sent with the previous selection, so the
            // listener can pass it to selectItem.
            val pos = holder.adapterPosition
            val bean = getItem(pos) ?: return@setOnClickListener
            listener?.onItemClick(bean, pos, lastSelectedPosition)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface OnItemClickListener {
        fun onItemClick(bean: ThumbnailBean, position: Int, lastSelectedPosition: Int)
    }

    /**
     * While no listener is set, row clicks do nothing.
     */
    private var listener: OnItemClickListener? = null


    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
