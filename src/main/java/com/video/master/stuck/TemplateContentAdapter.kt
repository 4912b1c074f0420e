/*
 * Shows a list of templates, each with a video view, a title and a VIP badge. The host hands it
 * data with setData and the selected index with setCurrentPosition. Binding fills the views, and
 * attaching or detaching a holder plays, stops or pauses its player. Every holder bound once is
 * kept in a list until releaseAll, so playAll, pauseAll and releaseAll can reach players that are
 * off screen.
 */
package com.video.master.stuck

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.video.master.R
import com.video.master.function.template.entity.TemplateListData
import com.video.master.stuck.galleryrecyclerview.GalleryLayoutHelper
import com.video.master.subscribe.PayManager

class TemplateContentAdapter(selectedPosition: Int, showCover: Boolean,
                             autoPlay: Boolean) : androidx.recyclerview.widget.RecyclerView.Adapter<TemplateContentAdapter.ViewHolder>() {
    private var listener: OnItemClickListener? = null
    var selectedPosition = 0
    private var autoPlay = true
    /**
     * Holds the most recently created holder. PreDrawListener reads this field's video view, not
     * the holder it was given.
     */
    internal lateinit var viewHolder: ViewHolder
    private var templateListData = ArrayList<TemplateListData>()
    /**
     * Holds the holders registered at bind time for the bulk play, pause and release calls;
     * releaseAll empties it.
     */
    private val viewHolders = ArrayList<ViewHolder>()
    private val galleryHelper = GalleryLayoutHelper()
    private val showCover: Boolean
    fun setPlayback(playback: Boolean) {
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same
     * position and creates one holder per position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    init {
        this.selectedPosition = selectedPosition
        this.showCover = showCover
        this.autoPlay = autoPlay
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_template_content, parent, false)
        galleryHelper.onCreateViewHolder(parent, view)
        viewHolder = ViewHolder(view)
        return viewHolder
    }

    // item点击事件的接口
    interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }

    /**
     * Keeps the caller's list itself; every video view bound afterwards shares it through
     * dataList.
     */
    fun setData(list: ArrayList<TemplateListData>) {
        templateListData = list
    }

    fun setCurrentPosition(position: Int) {
        selectedPosition = position
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        galleryHelper.onBindViewHolder(holder.itemView, position, itemCount)
        // A new listener is added on every bind; it runs once and then removes itself.
        holder.vipIcon?.viewTreeObserver?.addOnPreDrawListener(PreDrawListener(holder,this))
        val data = templateListData[position]
        holder.musicName?.text = data.resourceName
        holder.videoView?.bindData(data, false, true, showCover)
        holder.videoView?.mIsMute = false
        holder.videoView?.dataList = templateListData
        holder.videoView?.needLoadingView = true
        // The check stops a rebound holder from being added twice, so bulk calls reach each player
        // once.
        if (!viewHolders.contains(holder)) {
            viewHolders.add(holder)
        }
        // The badge shows only when nothing has been bought and the item needs buying; otherwise
        // it is hidden.
        if (PayManager.isNotPurchased()) {
            if (data.needPurchase) {
                holder.vipIcon?.visibility = View.VISIBLE
            } else {
                holder.vipIcon?.visibility = View.GONE
            }
        } else {
            holder.vipIcon?.visibility = View.GONE
        }

        if (autoPlay) {
            holder.videoView?.clearCompoundDrawables()
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Only the holder at selectedPosition plays when it attaches, so changing the selection
        // takes effect when holders attach again.
        if (selectedPosition == holder.adapterPosition) {
            holder.videoView?.play()
        } else {
            holder.videoView?.stop()
        }
    }

    override fun getItemCount(): Int {
        return templateListData.size
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.videoView?.pause()
    }

    /**
     * This releases the tracked holders' players and then forgets them. Later binds register holders again.
     */
    fun releaseAll() {
        for (holder in viewHolders) {
            holder.videoView?.release()
        }
        viewHolders.clear()
    }

    /**
     * Calls updatePosition on each tracked player that is not playing; players that are playing
     * are left alone.
     */
    fun playAll() {
        for (holder in viewHolders)
            holder.videoView?.let {
                if (!it.isPlaying()) {
                    holder.videoView?.updatePosition()
                }
            }
    }

    /**
     * Releases each tracked player that is playing; idle players are skipped, and the holders stay
     * in the tracked list.
     */
    fun pauseAll() {
        for (holder in viewHolders)
            holder.videoView?.let {
                if (it.isPlaying()) {
                    holder.videoView?.release()
                }
            }
    }

    /**
     * The holder is inner so its clicks reach the adapter's listener; only taps on the video view
     * report the position.
     */
    inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val videoView: StuckVideoView?
        val vipIcon: ImageView?
        val musicName: TextView?
        override fun onClick(v: View) {
            listener?.onItemClick(adapterPosition)
        }

        init {
            videoView = itemView.findViewById(R.id.stuck_video_view)
            vipIcon = itemView.findViewById(R.id.iv_vip)
            musicName = itemView.findViewById(R.id.tv_music)
            videoView?.setOnClickListener(this)
        }
    }
}
