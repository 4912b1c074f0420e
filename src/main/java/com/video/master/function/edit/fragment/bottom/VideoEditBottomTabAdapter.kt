/*
 * Binds VideoEditBottomTab items into bottom tab views and keeps track of the one selected tab. A
 * tab is drawn as selected, in both icon state and text colour, only when it is selected and
 * enabled. Taps go to the listener's onTabClick. selectTab moves the selection flag, refreshes the
 * affected rows and then calls onTabSelected. The listener is optional, and each call to it is
 * skipped while none is set.
 */
package com.video.master.function.edit.fragment.bottom

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.video.master.R
import com.video.master.base.adapter.BaseAdapter
import com.video.master.base.adapter.BaseViewHolder
import com.video.master.common.ui.zoom.ZoomLinearLayout
import com.video.master.function.edit.view.SpecifiedTextView

class VideoEditBottomTabAdapter(context: Context) : BaseAdapter<VideoEditBottomTab, BaseViewHolder?>(context, R.layout.item_video_edit_bottom, null) {
    private val context: Context
    /**
     * -1 means no tab is selected yet, so selectTab has no earlier item to clear.
     */
    private var selectedPosition = -1
    private var listener: OnTabActionListener? = null
    private fun handleItemClick(position: Int, v: View) {
        if (listener != null) {
            listener!!.onTabClick(position)
        }
    }

    override fun convert(holder: BaseViewHolder?, item: VideoEditBottomTab?, position: Int) {
        if (holder != null && item != null) {
            val ivIcon = holder.getView<View>(R.id.iv_tab) as ImageView?
            if (ivIcon != null) {
                ivIcon.setImageResource(item.iconRes)
                ivIcon.isSelected = item.isSelected && item.isEnabled
            }
            val tabLayout = holder.getView<View>(R.id.fragment_video_edit_bottom_tab_theme_zoom_layout) as ZoomLinearLayout?
            if (tabLayout != null) {
                tabLayout.setMaxDepth(100)
                // The position is captured at bind time and passed to onTabClick; the clicked view
                // itself is not used.
                tabLayout.setOnClickListener { v -> handleItemClick(position, v) }
            }
            val title = holder.getView<View>(R.id.tv_tab) as SpecifiedTextView?
            if (title != null) {
                title.isAllCaps = true
                title.setText(item.titleRes)
                title.setTextColor(ResourcesCompat.getColor(title.resources,
                        if (item.isSelected && item.isEnabled) R.color.video_edit_tool_text_select_color else R.color.video_edit_tool_text_unselect_color,
                        null))
            }
        }
    }

    fun selectTab(position: Int) {
        // Only an enabled tab that is already selected returns early; reselecting a disabled tab
        // runs again and fires onTabSelected again.
        if (position == selectedPosition && getItem(position).isEnabled) {
            return
        }
        // The old item is cleared before the new one is flagged, so one item holds the flag. For
        // example, with 2 selected, selectTab(0) clears item 2, flags item 0, stores 0 and reports
        // 0.
        if (selectedPosition != -1) {
            getItem(selectedPosition).isSelected = false
            notifyItemChanged(selectedPosition)
        }
        getItem(position).isSelected = true
        notifyItemChanged(position)
        selectedPosition = position
        if (listener != null) {
            listener!!.onTabSelected(position)
        }
    }

    fun setOnTabActionListener(listener: OnTabActionListener) {
        this.listener = listener
    }

    interface OnTabActionListener {
        fun onTabClick(position: Int)
        fun onTabSelected(position: Int)
    }

    init {
        this.context = context
    }
}
