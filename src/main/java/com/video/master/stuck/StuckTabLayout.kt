/*
 * Custom ConstraintLayout that inflates a horizontal RecyclerView of category tabs and adds it as
 * a child. TabAdapter binds each TitleItem's icon and title and gives the selected position a
 * different background. A tap reports the position to the OnCategoryClickListener first and then
 * moves the selection. Callers supply tabs through setTabData, the listener through
 * setOnStuckCategoryClickListener, and a selection through selectTab, which also scrolls that tab
 * into view.
 */
package com.video.master.stuck

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.video.master.R
import com.video.master.utils.DensityUtils2

class StuckTabLayout : ConstraintLayout {
    private var tabData: ArrayList<TitleItem> = ArrayList()
    private lateinit var viewHolder: ViewHolder
    private lateinit var mAdapter: TabAdapter
    private var rootView: View? = null

    /**
     * A null context throws at the non-null assertion.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!, attrs, defStyleAttr
    ) {
        initViews()
    }

    /**
     * The layout is inflated without attaching it and then added by addView. The holder is stored
     * in its tag so the else branch can recover it from an existing rootView.
     */
    private fun initViews() {
        viewHolder = ViewHolder()
        mAdapter = TabAdapter()
        // The adapter starts out sharing the same list instance as tabData.
        mAdapter.items = tabData
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.stuck_tab_layout, this, false)
            viewHolder.recyclerView =
                rootView?.findViewById(R.id.stuck_recycler_view)
            rootView?.tag = viewHolder
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            viewHolder.recyclerView?.apply {
                setLayoutManager(layoutManager)
                adapter = mAdapter
                addItemDecoration(StuckDecoration())
            }
        } else {
            viewHolder = rootView?.tag as ViewHolder
        }
        addView(rootView)
    }

    /**
     * The position is not range-checked before it is passed to the adapter and the scroll.
     */
    fun selectTab(position: Int) {
        mAdapter.setSelected(position)
        viewHolder.recyclerView?.scrollToPosition(position)
    }

    fun setOnStuckCategoryClickListener(listener: OnCategoryClickListener) {
        mAdapter.listener = listener
    }

    /**
     * Replaces the whole list and rebinds every tab.
     */
    fun setTabData(data: ArrayList<TitleItem>) {
        tabData = data
        mAdapter.items = data
        mAdapter.notifyDataSetChanged()
    }

    private class ViewHolder {
        var recyclerView: RecyclerView? = null
    }

    /**
     * 分类 Adapter
     */
    inner class TabAdapter : RecyclerView.Adapter<TabAdapter.TabHolder>() {
        var items: ArrayList<TitleItem> = ArrayList()
        /**
         * Starts at 0, so the first tab shows as selected before any call.
         */
        private var selectedPosition = 0
        var listener: OnCategoryClickListener? = null
        override fun onBindViewHolder(holder: TabHolder, position: Int) {
            // iconRes is a drawable resource id, and 0 means no icon. In that case the icon
            // background is cleared, the title is moved to the start and the item gets 20dp side
            // padding.
            if (items[position].iconRes == 0) {
                holder.iconView?.setBackgroundResource(0)
                // The title view must be non-null and use RelativeLayout params, or this cast
                // throws.
                val layoutParams =
                    holder.titleView?.getLayoutParams() as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.END_OF)
                layoutParams.setMarginStart(0)
                holder.itemView.setPadding(
                    DensityUtils2.dpToPx(20f),
                    0,
                    DensityUtils2.dpToPx(20f),
                    0
                )
                holder.titleView?.requestLayout()
            } else {
                holder.iconView?.setBackgroundResource(items[position].iconRes)
                // A row recycled from an item without icon gets the layout's placement and padding back.
                val layoutParams =
                    holder.titleView?.getLayoutParams() as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.END_OF, R.id.iv_icon)
                layoutParams.setMarginStart(DensityUtils2.dpToPx(6f))
                holder.itemView.setPadding(0, 0, 0, 0)
                holder.titleView?.requestLayout()
            }
            holder.titleView?.text = items[position].title
            if (selectedPosition == position) {
                holder.contentLayout?.setBackgroundResource(R.drawable.tab_selected)
            } else {
                holder.contentLayout?.setBackgroundResource(R.drawable.tab_unselected)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder {
            return TabHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.item_stuck_tab, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Only the old and the new row are rebound; moving from 0 to 3 refreshes rows 0 and 3, and
         * selecting the current row notifies it twice.
         */
        fun setSelected(position: Int) {
            val oldSelectPosition = selectedPosition
            selectedPosition = position
            notifyItemChanged(oldSelectPosition)
            notifyItemChanged(selectedPosition)
        }

        inner class TabHolder(itemView: View) : RecyclerView.ViewHolder(
            itemView
        ), View.OnClickListener {
            var titleView: TextView?
            var iconView: ImageView?
            var contentLayout: RelativeLayout? = null

            init {
                titleView = itemView.findViewById(R.id.tv_category)
                iconView = itemView.findViewById(R.id.iv_icon)
                contentLayout = itemView.findViewById(R.id.content_layout)
                // Only the content layout takes taps, not the whole item view.
                contentLayout?.setOnClickListener(this)
            }

            /**
             * adapterPosition is -1 when the row has no current position, and that value goes
             * unchanged to the listener and to setSelected.
             */
            override fun onClick(v: View?) {
                if (listener != null) {
                    listener?.onCategoryClick(adapterPosition)
                }
                setSelected(adapterPosition)
            }
        }
    }

    interface OnCategoryClickListener {
        fun onCategoryClick(position: Int)
    }
}
