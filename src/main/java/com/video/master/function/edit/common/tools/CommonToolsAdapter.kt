/*
 * Binds a list of tool entries to icon-and-text buttons in a RecyclerView and reports taps to a
 * single click listener. setItems replaces the adapter's own list wholesale. updateDeleteEnabled
 * changes the enabled flag of the delete entry in place and refreshes only that row.
 */
package com.video.master.function.edit.common.tools

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.video.master.R
import com.video.master.ui.IconTextButton

class CommonToolsAdapter : RecyclerView.Adapter<CommonToolsAdapter.CommonToolsViewHolder>() {

    interface ToolClickListener {
        fun onItemClick(data: CommonToolsData, position: Int)
    }

    private var listener: ToolClickListener? = null

    private val items = mutableListOf<CommonToolsData>()

    class CommonToolsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val button: IconTextButton = itemView.findViewById(R.id.icon_text_button)
    }

    override fun onBindViewHolder(holder: CommonToolsViewHolder, position: Int) {
        items[position].let { item ->
            holder.button.setIcon(item.iconRes)
            holder.button.setText(item.titleRes)
            // Disabled tools are only dimmed and stay tappable, so the click handler must check
            // enable itself.
            holder.button.alpha = if (item.enable) 1.0F else 0.3F
            // Reports the position captured when this row was bound.
            holder.itemView.setOnClickListener {
                listener?.onItemClick(items[position], position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonToolsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_edit_common_tools, parent, false)
        return CommonToolsViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    fun setClickListener(listener: ToolClickListener) {
        this.listener = listener
    }

    fun setItems(data: List<CommonToolsData>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Scans from the end and changes only the last entry tagged tag_delete whose flag differs.
     * Returns true when a row was refreshed, and false when no entry needed the change or none is
     * tagged for delete.
     */
    fun updateDeleteEnabled(enabled: Boolean): Boolean {
        for (i in items.indices.reversed()) {
            items[i].let {
                if (it.tag == "tag_delete" && it.enable != enabled) {
                    it.enable = enabled
                    notifyItemChanged(i)
                    return true
                }
            }
        }
        return false
    }
}
