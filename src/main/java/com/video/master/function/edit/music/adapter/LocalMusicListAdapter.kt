/*
 * Shows the local audio entries as rows with cover, title and duration, and tracks which entry is
 * playing through the isPlaying flag stored on each AudioEntry. A tap on a row or its state icon
 * reaches ViewHolder.onClick, which reports to PlaybackListener and then changes the flags.
 * setPlaying lets outside code set the same flag. onBindViewHolder redraws each row from the flag
 * alone, so the flags are the state to change. The context is captured in onCreateViewHolder, so
 * it exists before any bind uses it.
 */
package com.video.master.function.edit.music.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.video.master.R
import com.video.master.audio.AudioEntry
import com.video.master.common.ui.AutofitTextView.AutofitTextView
import com.video.master.utils.ViewUtils2

class LocalMusicListAdapter : RecyclerView.Adapter<LocalMusicListAdapter.ViewHolder>() {
    /**
     * Set in onCreateViewHolder and used by Glide during binding.
     */
    private lateinit var context: Context
    var entries: List<AudioEntry> = ArrayList()
    /**
     * The given list itself becomes entries, not a copy, and every row is redrawn.
     */
    fun setData(data: ArrayList<AudioEntry>) {
        entries = data
        notifyDataSetChanged()
    }

    /**
     * A negative position returns with no flag changed; otherwise every flag is cleared and only
     * the entry at position gets the new value, so setPlaying(false, 2) leaves no entry playing.
     */
    fun setPlaying(playing: Boolean, position: Int) {
        if (position < 0) {
            return
        }
        for (entry in entries) {
            entry.isPlaying = false
        }
        // position must be below entries.size, or the list index throws.
        entries[position].isPlaying = playing
        notifyDataSetChanged()
    }

    var listener: PlaybackListener? = null

    /**
     * Both callbacks run before onClick changes any flag, so the entry still shows its old
     * isPlaying value inside them.
     */
    interface PlaybackListener {
        fun onPlay(entry: AudioEntry, currentPosition: Int)
        fun onStop(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_local_music, parent, false)
        return ViewHolder(view)
    }

    /**
     * Each branch sets both colours, the playing layout and the state icon, so a recycled holder
     * keeps nothing from the row it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = entries[position]
        val options = RequestOptions()
            .placeholder(R.drawable.edit_music_default_cover)
            .error(R.drawable.edit_music_default_cover)
        Glide.with(context)
            .load(entry.album)
            .apply(options)
            .into(holder.coverView)
        holder.nameView.text = entry.title
        holder.durationView.text = entry.durationInTimeFormat
        if (entry.isPlaying) {
            holder.nameView.setTextColor(Color.parseColor("#238BFF"))
            holder.durationView.setTextColor(Color.parseColor("#238BFF"))
            ViewUtils2.setVisible(holder.playingLayout, true)
            Glide.with(context).load(R.drawable.playing).into(holder.playingGif)
            holder.stateView.setBackgroundResource(R.drawable.ic_pause)
        } else {
            // These are #AARRGGBB values, so the title and duration are white at partial opacity.
            holder.nameView.setTextColor(Color.parseColor("#B3FFFFFF"))
            holder.durationView.setTextColor(Color.parseColor("#33FFFFFF"))
            ViewUtils2.setVisible(holder.playingLayout, false)
            holder.stateView.setBackgroundResource(R.drawable.ic_play_music)
        }
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val coverView: ImageView = itemView.findViewById(R.id.iv_cover)
        val nameView: AutofitTextView = itemView.findViewById(R.id.tv_music_name)
        val durationView: AutofitTextView = itemView.findViewById(R.id.tv_music_duration)
        val stateView: ImageView = itemView.findViewById(R.id.iv_play_state)
        val itemLayout: RelativeLayout = itemView.findViewById(R.id.item_layout)
        val playingGif: ImageView = itemView.findViewById(R.id.playing_gif)
        val playingLayout: FrameLayout = itemView.findViewById(R.id.playing_layout)

        override fun onClick(v: View) {
            // adapterPosition is negative when the holder is no longer tied to an item, and
            // indexing with it would throw.
            if (adapterPosition < 0) {
                return
            }
            val entry = entries[adapterPosition]
            // Stopping redraws only this row. Starting must clear every other flag, and the row
            // that was playing is not known, so all rows are redrawn.
            if (entry.isPlaying) {
                listener?.onStop(adapterPosition)
                entry.isPlaying = false
                notifyItemChanged(adapterPosition)
            } else {
                listener?.onPlay(entry, adapterPosition)
                for (i in entries) {
                    i.isPlaying = false
                }
                entry.isPlaying = true
                notifyDataSetChanged()
            }
        }

        init {
            itemLayout.setOnClickListener(this)
            stateView.setOnClickListener(this)
        }
    }
}
