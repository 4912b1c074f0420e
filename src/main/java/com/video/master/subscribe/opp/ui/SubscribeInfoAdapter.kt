/*
 * Shows a list of function beans in a RecyclerView, one row per bean, with the bean's name and,
 * when it has sub-functions, a comma-joined list of their names. onCreateViewHolder builds an
 * ItemViewHolder that looks up both text views once, and onBindViewHolder fills them by position.
 */
package com.video.master.subscribe.opp.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.video.master.R
import com.video.master.function.WowFunctionManager

class SubscribeInfoAdapter(
  private var mFunctionInfoList: List<WowFunctionManager.WowFunctionBean>,
  private val mContext: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private val mInflater: LayoutInflater

  init {
    this.mInflater = LayoutInflater.from(mContext)
  }

  override fun getItemCount(): Int {
    return mFunctionInfoList.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The cast holds because onCreateViewHolder only ever returns ItemViewHolder.
    val vh = holder as ItemViewHolder
    val wowFunctionBean = mFunctionInfoList.get(position)
    vh.getNameView().setText(wowFunctionBean.nameStr)
    val subFunctions = wowFunctionBean.subFunctions
    // Visibility is set on both branches so a recycled row never keeps the state of an earlier
    // bean.
    if (subFunctions != null && !subFunctions.isEmpty()) {
      vh.getDetailView().setVisibility(View.VISIBLE)
      // Names are joined in the map's value order, so sub-functions named A and B give "A, B".
      vh.getDetailView().setText(
        subFunctions.values.joinToString(", ") { it.nameStr }
      )
    } else {
      vh.getDetailView().setVisibility(View.GONE)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // Passing false lets RecyclerView attach the row itself while parent still supplies layout
    // params.
    val view = mInflater.inflate(R.layout.item_subscribe_opp, parent, false)
    return ItemViewHolder(view)
  }

  private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val detailView: TextView
    private val nameView: TextView

    init {
      nameView = itemView.findViewById<TextView>(R.id.opp_function_name)
      detailView = itemView.findViewById<TextView>(R.id.opp_function_detail_list)
    }

    fun getDetailView(): TextView {
      return detailView
    }

    fun getNameView(): TextView {
      return nameView
    }
  }
}
