/*
 * Binds TemplateListData to StuckVideoView items and remembers each holder it binds, so the bulk
 * pause, stop, play and release calls can reach them. The suspended flag, which stays true until
 * setSuspended(false), decides what a holder does when it is attached, and autoPlay decides
 * whether binding loads media. Item ids and view types both equal the position, so a holder is
 * never reused for another position.
 */
package com.video.master.stuck

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.video.master.R
import com.video.master.function.template.entity.TemplateListData

class StuckListAdapter(private val autoPlay: Boolean = false) : RecyclerView.Adapter<StuckListAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
    private lateinit var viewHolder: ViewHolder
    /**
     * Filled on bind rather than on attach, kept free of duplicates by the contains check, and
     * emptied only by releaseAll, so it can hold holders that are off screen.
     */
    private val attachedHolders = ArrayList<ViewHolder>()
    private var itemClickListener: OnItemClickListener? = null
    private lateinit var context: Context
    private var templateList = ArrayList<TemplateListData>()
    /**
     * Starts true, so holders attached before setSuspended(false) are paused.
     */
    private var suspended = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_stuck, parent, false)
        viewHolder = ViewHolder(view)
        return viewHolder
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // While suspended, an attached player is paused; otherwise, a player that is not playing
        // has stop called on it.
        if (suspended) {
            holder.videoView.pause()
        } else {
            if (!holder.videoView.isPlaying()) {
                holder.videoView.stop()
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.videoView.pause()
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val templateData = templateList[position]
        // skipLoad is the inverse of autoPlay; when autoPlay is on, the compound drawables are
        // also cleared.
        viewHolder.videoView.bindData(templateData, isShortVideo = true, skipLoad = !autoPlay)
        if (!attachedHolders.contains(viewHolder)) {
            attachedHolders.add(viewHolder)
        }
        if (autoPlay) {
            viewHolder.videoView.clearCompoundDrawables()
        }
        viewHolder.templateData = templateData
    }

    override fun getItemCount(): Int {
        return templateList.size
    }

    fun pauseAll() {
        for (i in attachedHolders.indices) {
            if (attachedHolders[i].videoView.isPlaying()) {
                attachedHolders[i].videoView.pause()
            }
        }
    }

    fun releaseAll() {
        for (i in attachedHolders.indices) {
            attachedHolders[i].videoView.release()
        }
        attachedHolders.clear()
    }

    fun resumeAll() {
        for (i in attachedHolders.indices) {
            if (!attachedHolders[i].videoView.isPlaying()) {
                attachedHolders[i].videoView.stop()
            }
        }
    }

    /**
     * Replaces the list reference without notifying the adapter.
     */
    fun setTemplateList(templateList: ArrayList<TemplateListData>) {
        this.templateList = templateList
    }

    fun setItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun setSuspended(suspended: Boolean) {
        this.suspended = suspended
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Using the position as the view type gives each position its own recycled-view pool, so a
     * holder is only rebound to the position it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val videoView:StuckVideoView = itemView.findViewById(R.id.stuck_video_view)
        var templateData: TemplateListData? = null
        init {
            videoView.setOnClickListener(this)
        }
        override fun onClick(v: View?) {
            // adapterPosition is NO_POSITION (-1) once the holder is no longer bound to an item,
            // and that value is passed on unchanged.
            itemClickListener?.onItemClick(adapterPosition)
        }
    }

    /**
     * Calls updatePosition on each tracked player that is not playing, whereas resumeAll calls
     * stop on those same players.
     */
    fun playAll() {
        for (i in attachedHolders.indices) {
            if (!attachedHolders[i].videoView.isPlaying()) {
                attachedHolders[i].videoView.updatePosition()
            }
        }
    }

    fun stopAll() {
        for (i in attachedHolders.indices) {
            if (attachedHolders[i].videoView.isPlaying()) {
                attachedHolders[i].videoView.stop()
            }
        }
    }


}
