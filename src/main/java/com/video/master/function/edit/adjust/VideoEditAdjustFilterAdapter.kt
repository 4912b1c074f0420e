/*
 * Lists every AdjustType as a tappable row with icon and name, in enum order, and marks one row as
 * selected using the selected icon and blue text. setSelectedPosition redraws only the old and new
 * rows. Clicks are forwarded to itemClickListener with position and type, and the listener is
 * dropped when the adapter is detached from its RecyclerView.
 */
package com.video.master.function.edit.adjust

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.video.master.R
import com.video.master.function.edit.data.AdjustType

class VideoEditAdjustFilterAdapter :
    RecyclerView.Adapter<VideoEditAdjustFilterAdapter.ViewHolder>() {

    private val adjustTypes = AdjustType.values()

    /**
     * Starts at 0, so the first type shows as selected before any call.
     */
    private var selectedPosition = 0

    var itemClickListener: ((pos: Int, adjustType: AdjustType) -> Unit)? = null

    fun getAdjustType(index: Int): AdjustType {
        return adjustTypes[index]
    }

    fun setSelectedPosition(pos: Int) {
        val oldPosition = selectedPosition
        // Re-selecting the current row returns early and redraws nothing.
        if (oldPosition == pos) {
            return
        }
        selectedPosition = pos

        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with a null parent, so layout params on the XML root are not applied.
        val view = View.inflate(parent.context, R.layout.video_edit_adjust_filter_item, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val adjustType: AdjustType = adjustTypes[position]
        holder.nameView.text = context.getString(adjustType.nameRes)

        holder.itemView.setOnClickListener {
            // Capturing the bound position holds because the item list is fixed and rows are never
            // inserted or moved.
            itemClickListener?.invoke(position, adjustType)
        }

        if (position == selectedPosition) {
            holder.nameView.setTextColor(Color.parseColor("#FF238BFF"))
            holder.logoView.setImageResource(adjustType.logoSelectedRes)
        } else {
            holder.nameView.setTextColor(Color.parseColor("#66FFFFFF"))
            holder.logoView.setImageResource(adjustType.logoRes)
        }
    }

    override fun getItemCount(): Int {
        return adjustTypes.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoView: ImageView = itemView.findViewById(R.id.iv_filter_logo)
        val nameView: TextView = itemView.findViewById(R.id.tv_filter_name)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        itemClickListener = null
    }
}
