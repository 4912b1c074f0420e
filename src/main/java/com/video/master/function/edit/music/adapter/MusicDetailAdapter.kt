/*
 * Lists downloadable music items and moves each row through the download and playback states kept
 * on its MusicItemBean: not downloaded, downloading with progress, failed, downloaded, and
 * playing. ViewHolder.onClick starts or cancels downloads through MusicManager, or toggles
 * playback and reports it to MusicActionListener. Progress comes back through updateDownloadState,
 * which posts either a full rebind or an Int payload. The payload overload of onBindViewHolder
 * then redraws only the download views. The bean flags are the real state, and each full bind
 * rebuilds the row from them.
 */
package com.video.master.function.edit.music.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.video.master.R
import com.video.master.common.ui.AutofitTextView.AutofitTextView
import com.video.master.function.edit.EditStatistics
import com.video.master.function.edit.music.MusicManager
import com.video.master.function.edit.music.bean.MusicItemBean
import com.video.master.utils.ToastUtils2
import com.video.master.utils.ViewUtils2
import com.video.master.utils.clientinfo.NetworkUtils2
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.DownloadState

class MusicDetailAdapter : RecyclerView.Adapter<MusicDetailAdapter.ViewHolder>() {
    /**
     * Set in onCreateViewHolder. Glide, colour lookups, the network check and toasts all read it.
     */
    private lateinit var context: Context
    var dataList: ArrayList<MusicItemBean> = ArrayList()
    var listener: MusicActionListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_music_detail, parent, false)
        return ViewHolder(view)
    }

    /**
     * isDownloaded is tested first, so it wins over isDownloading when both are true.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = dataList[position]
        val options = RequestOptions()
            .placeholder(R.drawable.edit_music_default_cover)
            .error(R.drawable.edit_music_default_cover)
        Glide.with(context)
            .load(bean.coverUrl)
            .apply(options)
            .into(holder.coverView)
        holder.nameView.text = bean.musicName
        holder.durationView.text = bean.duration
        if (bean.isPlaying) {
            holder.nameView.setTextColor(Color.parseColor("#238BFF"))
            holder.durationView.setTextColor(Color.parseColor("#238BFF"))
        } else {
            holder.nameView.setTextColor(context.resources.getColor(R.color.white))
            holder.durationView.setTextColor(context.resources.getColor(R.color.white))
        }
        // The playing layout is hidden first, and only the downloaded-and-playing branch shows it
        // again. A bean not yet downloaded therefore never shows the animation, even if isPlaying
        // is set.
        ViewUtils2.setVisible(holder.playingLayout, false)
        if (bean.isDownloaded) {
            ViewUtils2.setVisible(holder.downloadingLayout, false)
            ViewUtils2.setVisible(holder.downloadStateView, true)
            if (bean.isPlaying) {
                ViewUtils2.setVisible(holder.playingLayout, true)
                Glide.with(context).load(R.drawable.playing).into(holder.playingGif)
                holder.downloadStateView.setBackgroundResource(R.drawable.ic_pause)
            } else {
                ViewUtils2.setVisible(holder.playingLayout, false)
                holder.downloadStateView.setBackgroundResource(R.drawable.ic_play_music)
            }
        } else if (bean.isDownloading) {
            // Failure is tested before progress, so a failed item shows the download icon whatever
            // its progress value is.
            if (bean.isDownloadFailed) {
                // Logs a fixed message with tag download_optimize.
                DebugLog.info("download_optimize", "下载失败")
                ViewUtils2.setVisible(holder.downloadingLayout, false)
                ViewUtils2.setVisible(holder.downloadStateView, true)
                holder.downloadStateView.setBackgroundResource(R.drawable.ic_download_music)
            } else if (bean.downloadProgress >= 0) {
                holder.showProgress(bean.downloadProgress)
            } else {
                ViewUtils2.setVisible(holder.downloadingLayout, false)
                ViewUtils2.setVisible(holder.downloadStateView, true)
                holder.downloadStateView.setBackgroundResource(R.drawable.ic_download_music)
            }
        } else {
            ViewUtils2.setVisible(holder.downloadingLayout, false)
            ViewUtils2.setVisible(holder.downloadStateView, true)
            holder.downloadStateView.setBackgroundResource(R.drawable.ic_download_music)
        }
    }

    // The payloads, when present, are the download progress of the item, oldest first: the
    // changes posted before the row was bound again come together, and the last is its state now.
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the last payload is read, and the bar uses bean.downloadProgress rather than
            // the payload. With payloads [40, 70] and a bean at 70, the bar shows 70.
            val bean = dataList[position]
            val payload = payloads.last()
            // A payload above 100 switches the row to the play icon without checking the bean.
            if (payload is Int && payload > 100) {
                holder.showIdle()
            } else {
                if (bean.isDownloading) {
                    holder.showProgress(bean.downloadProgress)
                } else if (payload is Int && payload == 100) {
                    holder.showIdle()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val coverView: ImageView = itemView.findViewById(R.id.iv_cover)
        val nameView: AutofitTextView = itemView.findViewById(R.id.tv_music_name)
        val durationView: AutofitTextView = itemView.findViewById(R.id.tv_music_duration)
        val downloadingLayout: FrameLayout = itemView.findViewById(R.id.downloading_layout)
        val progressBar: ProgressBar = itemView.findViewById(R.id.music_progress)
        val downloadStateView: ImageView = itemView.findViewById(R.id.iv_download_state)
        val itemLayout: RelativeLayout = itemView.findViewById(R.id.item_layout)
        val playingGif: ImageView = itemView.findViewById(R.id.playing_gif)
        val playingLayout: FrameLayout = itemView.findViewById(R.id.playing_layout)

        /**
         * At 100 the bar is hidden at once and the play icon is shown, which is the same view
         * showIdle gives. A value of 55 leaves the bar visible at 55.
         */
        fun showProgress(progress: Int) {
            ViewUtils2.setVisible(downloadingLayout, true)
            ViewUtils2.setVisible(downloadStateView, false)
            progressBar.progress = progress
            if (progress == 100) {
                ViewUtils2.setVisible(downloadingLayout, false)
                ViewUtils2.setVisible(downloadStateView, true)
                downloadStateView.setBackgroundResource(R.drawable.ic_play_music)
            }
        }

        fun showIdle() {
            ViewUtils2.setVisible(downloadingLayout, false)
            ViewUtils2.setVisible(downloadStateView, true)
            downloadStateView.setBackgroundResource(R.drawable.ic_play_music)
        }

        override fun onClick(v: View) {
            // A negative adapterPosition means the holder has no current item, and indexing with
            // it would throw.
            if (adapterPosition < 0) {
                return
            }
            val bean = dataList[adapterPosition]
            when (v.id) {
                R.id.downloading_layout -> {
                    // All four flags are reset, so the next full bind takes the not-downloaded
                    // branch and shows the download icon.
                    MusicManager.getInstance().cancelDownload(bean.downloadUrl)
                    bean.isDownloading = false
                    bean.isDownloadFailed = false
                    bean.downloadProgress = 0
                    bean.isDownloaded = false
                    notifyItemChanged(adapterPosition)
                }
                // isLocalFileReady, not isDownloaded, decides between playback and download.
                R.id.item_layout, R.id.iv_download_state -> if (bean.isLocalFileReady) {
                    if (bean.isPlaying) {
                        // The views are changed here directly, and the notify below redraws the
                        // same state from the bean.
                        bean.isPlaying = false
                        listener?.onPause()
                        ViewUtils2.setVisible(playingLayout, false)
                        downloadStateView.setBackgroundResource(R.drawable.ic_play_music)
                    } else {
                        // This row and any row that was playing are notified, so the old row
                        // drops its playing state.
                        for ((index, musicItem) in dataList.withIndex()) {
                            if (musicItem.isPlaying) {
                                notifyItemChanged(index)
                            }
                            musicItem.isPlaying = false
                        }
                        bean.isPlaying = true
                        ViewUtils2.setVisible(playingLayout, true)
                        Glide.with(context).load(R.drawable.playing).into(playingGif)
                        downloadStateView.setBackgroundResource(R.drawable.ic_pause)
                        // The listener receives the local path to play along with the ids and the
                        // name.
                        listener?.onPlay(bean.categoryTypeId, bean.musicId, bean.localPath, bean.musicName)
                    }
                    // Runs after both play and pause, so the full bind agrees with the views set
                    // directly above.
                    notifyItemChanged(adapterPosition)
                } else {
                    // Without a network, a toast is shown and the bean stays untouched, so the row
                    // keeps its download icon.
                    if (!NetworkUtils2.isNetworkAvailable(context)) {
                        ToastUtils2.show(context, R.string.network_unavailable)
                        return
                    }
                    // The bar is shown directly with no notify. It stays at its current value
                    // until updateDownloadState reports progress.
                    bean.isDownloading = true
                    bean.isDownloadFailed = false
                    bean.downloadProgress = 0
                    ViewUtils2.setVisible(downloadingLayout, true)
                    ViewUtils2.setVisible(downloadStateView, false)
                    MusicManager.getInstance().downloadMusic(bean, true, false)
                    // The download statistic is reported only when the item's category can be
                    // found.
                    val bean1 = MusicManager.getInstance().getCategoryByTypeId(bean.categoryTypeId)
                    if (bean1 != null) {
                        EditStatistics.reportMusicDown(bean.musicName, bean1.categoryName, bean1.typeId)
                    }
                }
            }
        }

        init {
            itemLayout.setOnClickListener(this)
            downloadStateView.setOnClickListener(this)
            downloadingLayout.setOnClickListener(this)
        }
    }

    interface MusicActionListener {
        fun onPlay(typeId: String, musicId: String, path: String, musicName: String)
        fun onPause()
    }

    /**
     * Finds the first item whose musicId matches, counting skipped rows to get its position. If no
     * item matches, nothing happens. STATE_FAIL sets isDownloadFailed but leaves isDownloading
     * true, so the full bind shows the failed branch. A progress of -1 or 0 forces a full rebind.
     * Any other value goes as a payload: progress 60 on row 2 posts notifyItemChanged(2, 60).
     */
    fun updateDownloadState(musicId: String, downloadState: DownloadState, progress: Int) {
        var position = 0
        for (item in dataList) {
            if (item.musicId != musicId) {
                position++
                continue
            } else {
                item.downloadProgress = progress
                if (downloadState == DownloadState.STATE_FAIL) {
                    item.isDownloadFailed = true
                }
                if (progress == -1 || progress == 0) {
                    notifyItemChanged(position)
                } else {
                    notifyItemChanged(position, progress)
                }
                break
            }
        }
    }

    /**
     * An out-of-range position returns with no change. Otherwise every flag is cleared, only the
     * item at position gets the new value, and all rows are redrawn.
     */
    fun setPlaying(playing: Boolean, position: Int) {
        if (position < 0 || position > dataList.size - 1) {
            return
        }
        for (item in dataList) {
            item.isPlaying = false
        }
        if (position >= 0) {
            dataList[position].isPlaying = playing
        }
        notifyDataSetChanged()
    }
}
