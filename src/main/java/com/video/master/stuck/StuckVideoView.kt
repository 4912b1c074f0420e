/*
 * Shows one template card: a cover image, text labels and a video preview that plays from an mp4
 * file cached on disk. bindData fills the labels and cover, then loadVideo either plays an
 * existing file from the downloader's directory or requests a download and observes its LiveData.
 * When the download reports state 0, onVideoDownloaded sets the path and starts playback if the
 * activity is in the foreground. observedUrl carries the current subscription between loads. The
 * host activity acts as the lifecycle owner for both LiveData and ON_RESUME events.
 */
package com.video.master.stuck

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.video.master.R
import com.video.master.application.WowApplication
import com.video.master.function.edit.text.view.LoadingView
import com.video.master.function.magicvideo.entity.DownloadState2
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.template.repo.TemplateFetcherRegistry
import com.video.master.statistics.StatisticsTools
import com.video.master.stuck.widget.TextureVideoView
import com.video.master.utils.ContextUtils
import com.video.master.utils.DensityUtils
import com.video.master.utils.ViewUtils2
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.getOrNull
import com.video.master.utils.log.DebugLog
import java.util.Random

@SuppressLint("CheckResult")
class StuckVideoView : ConstraintLayout, LifecycleObserver {
    /**
     * Both constructors call initView, which must run before anything else because every method
     * reads the lateinit viewHolder; a null context here throws at the !! call.
     */
    constructor(
        context: Context?,
        attrs: AttributeSet?
    ) : super(context!!, attrs) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Filled once by initView with the child views found in the inflated layout; any of its fields
     * is null if the layout lacks that id.
     */
    private lateinit var viewHolder: ViewHolder
    /**
     * Inflating with attachToRoot set to true returns the root, so this ends up holding this view
     * itself.
     */
    private var itemView: View? = null

    /**
     * 是否需要 loadingview
    */
    var needLoadingView = false

    /**
     * Kept from the last bindData so that updatePosition can reload the same video without being
     * handed the data again.
     */
    var mIsShortVideo = false
    /**
     * Refreshed on each measure pass from the video view's measured width, and 0 when there is no
     * video view.
     */
    var cardWidth = 0
    var mData = TemplateListData()
    /**
     * Read only when the player finishes preparing, so changing it afterwards does not affect a
     * video that is already playing.
     */
    var mIsMute = true
    /**
     * Used by onVideoDownloaded with the activity's current position to check that a finished long
     * video belongs to the page shown now.
     */
    var dataList = arrayListOf<TemplateListData>()
    // 记录是第几个
    var position: Int = -1
    // URL whose download LiveData this view currently observes
    private var observedUrl: String? = null
    /**
     * onResume drops the video view's alpha to 0 when nothing is playing, and onStartRender sets
     * it back to 1, so the view stays hidden until real frames are drawn.
     */
    private fun setPlayerCallback() {
        val videoView = viewHolder.videoView
        videoView?.setMediaPlayerCallback(object : TextureVideoView.MediaPlayerCallback {
            override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {}
            override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {}
            override fun onPrepared(mp: MediaPlayer) {
                if (mIsMute) {
                    videoView.mute()
                }
            }

            override fun onCompletion(mp: MediaPlayer) {
            }

            override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                return true
            }

            override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                return false
            }

            override fun onStartRender() {
                ContextUtils.setViewAlpha(viewHolder.videoView, 1f)
            }
        })
    }

    /***
     * @param skipLoad 是否跳过加载视频
     */
    fun bindData(
        bean: TemplateListData,
        isShortVideo: Boolean,
        skipLoad: Boolean = false,
        useRandomIcon: Boolean = false,
    ) {
        // These two values are stored before anything else so that updatePosition can repeat this
        // load later.
        mIsShortVideo = isShortVideo
        mData = bean

        // A corner radius of 8dp is converted to pixels and applied to every cover load in both
        // branches.
        val corner = RoundedCorners(DensityUtils.dip2px(context, 8f))
        val options = RequestOptions.bitmapTransform(corner)
        viewHolder.tvMusic?.text = bean.resourceName

        // Long cards show the metadata rows; the description row is hidden again below when the
        // description is null or empty.
        if (!isShortVideo) {
            viewHolder.messageLayout?.visibility = View.VISIBLE
            viewHolder.descLayout?.visibility = View.VISIBLE
            viewHolder.tvTimes?.text = context.getString(R.string.template_card_seconds, bean.duration)
            viewHolder.tvPic?.text = resources.getQuantityString(
                R.plurals.template_card_photos, bean.supportPhotoCount, bean.supportPhotoCount
            )
            viewHolder.tvAuthor?.text = bean.uploadUser
            if (bean.photoDescription.isNullOrEmpty()) {
                viewHolder.descLayout?.visibility = View.GONE
            }
            viewHolder.tvDesc?.text = bean.photoDescription

            // Cards that use a random icon show one of three local backgrounds instead of the
            // template icon URL.
            if (useRandomIcon) {
                viewHolder.ivCover?.run {
                    Glide.with(this@StuckVideoView.context).load(getRandomDrawable()).apply(options).into(this)
                }
            }else{
                viewHolder.ivCover?.run {
                    Glide.with(this@StuckVideoView.context).load(bean.templateIconUrl).apply(options).into(this)
                }
            }
        } else {
            // A ratio of 0 keeps the layout's own size. Otherwise, with a 1080px screen at density
            // 3, the width is (1080 - 180) / 2 = 450 and a ratio of 1.5 gives a height of 675. The
            // cast requires the card's parent to be a ConstraintLayout.
            if (bean.aspectRatio != 0f) {
                val params1 = viewHolder.cardView?.layoutParams as ConstraintLayout.LayoutParams
                params1.width = (DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 60f)) / 2
                params1.height = (params1.width * bean.aspectRatio).toInt()
                viewHolder.cardView?.layoutParams = params1
            }

            // This cast and the bgCover cast below require those views' parents to be
            // RelativeLayouts.
            var params = viewHolder.tvMusic?.layoutParams as RelativeLayout.LayoutParams
            params.bottomMargin = DensityUtils.dip2px(context, 10f)
            viewHolder.tvMusic?.layoutParams = params

            // INVISIBLE keeps the message row's space in the layout, while the description row is
            // fully removed with GONE.
            viewHolder.messageLayout?.visibility = View.INVISIBLE
            viewHolder.descLayout?.visibility = View.GONE
            params = viewHolder.bgCover?.layoutParams as RelativeLayout.LayoutParams
            params.height = DensityUtils.dip2px(context, 68f)
            viewHolder.bgCover?.layoutParams = params

            viewHolder.ivCover?.let {
                Glide.with(context)
                    .load(bean.templateIconUrl)
                    .apply(options)
                    .into(it)
            }
        }

        // With skipLoad, only the cover and labels change; updatePosition can load the video later
        // from mData.
        if (!skipLoad) {
            loadVideo(bean, isShortVideo)
        }
    }


    private fun loadVideo(data: TemplateListData, isShortVideo: Boolean) {
        val videoUrl = getVideoUrl(data, isShortVideo)

        // Detaches from the previous URL's LiveData first, so a download that started for an
        // earlier binding cannot reach this recycled view.
        observedUrl?.let {
            TemplateFetcherRegistry.mp4Downloader.getLiveData(it).removeObservers(getLifecycleOwner())
        }
        observedUrl = null

        // With no URL, the method returns after the old subscription is cleared and nothing is
        // played.
        if (videoUrl.isEmpty()) {
            return
        }

        // For short videos the last character is dropped before the name is taken, so "x/b.mp4/"
        // becomes "x/b.mp4".
        val url = if (isShortVideo) videoUrl.substring(0, videoUrl.length - 1) else videoUrl
        // The name is everything after the last "/", so "http://h/a/b.mp4" gives "b.mp4". With no
        // "/", lastIndexOf returns -1, last is 0 and the whole url becomes the name.
        val last = url.lastIndexOf("/") + 1
        val name = url.substring(last, url.length)
        // The same name is passed to requestDownload, so a finished download is found here by the
        // file check on the next bind.
        val path = TemplateFetcherRegistry.mp4Downloader.downloadDir + name

        // A cached file plays at once, but only starts while StuckContentActivity reports itself
        // in the foreground.
        if (FileUtils2.isFileExist(path)) {
            viewHolder.bgCover?.let {
                ViewUtils2.setVisible(it, true)
            }
            viewHolder.videoView?.setVideoPath(path)
            if (StuckContentActivity.isForeground) {
                viewHolder.videoView?.start()
            }
        } else {
            // The cover overlay stays hidden until the download completes and onVideoDownloaded
            // shows it.
            viewHolder.bgCover?.let {
                ViewUtils2.setVisible(it, false)
            }
            // 加载loading
            if (needLoadingView) {
                viewHolder.contentLayout?.let {
                    LoadingView.getInstance(WowApplication.getApplication()).show(it, null)
                }
            }

            // removeObservers with an owner drops every observer that owner has on this URL's
            // LiveData, not only this view's, before this view subscribes.
            TemplateFetcherRegistry.mp4Downloader.getLiveData(videoUrl).removeObservers(getLifecycleOwner())
            TemplateFetcherRegistry.mp4Downloader.requestDownload(videoUrl, name).observe(getLifecycleOwner()) { download: DownloadState2? ->
                    onVideoDownloaded(isShortVideo,videoUrl,data,path,download)
                }
            // Stored so that the next loadVideo can unsubscribe from this URL.
            observedUrl = videoUrl
        }
    }

    /**
     * 获取视频链接
    */
    private fun getVideoUrl(data: TemplateListData?, isShortVideo: Boolean): String {
        // Null data gives an empty string, which makes loadVideo stop early.
        return if (isShortVideo) {
            data?.let {
                it.shortVideoUrl
            } ?: run {
                ""
            }
        } else {
            data?.let {
                it.detailVideoUrl
            } ?: run {
                ""
            }
        }
    }

    /**
     * 下载状态更新
     */
    private fun onVideoDownloaded(
        isShortVideo:Boolean,
        videoUrl: String,
        data: TemplateListData,
        path: String,
        download: DownloadState2?
    ) {
        // Only state 0 is handled; every other state is ignored, and the loading view stays up.
        if (download?.state == 0) {
            // 关闭 loading
            if (needLoadingView) {
                LoadingView.getInstance(WowApplication.getApplication()).reset()
            }

            // A long video is ignored unless its URL equals the detail URL of the dataList entry
            // at the activity's current position, so pages that are off-screen do not start
            // playing.
            val index = StuckContentActivity.currentPosition
            if (!isShortVideo &&
                download.url != getVideoUrl(
                    dataList.getOrNull(index),
                    false
                )
            ) {
                return
            }

            // Matching against the URL this call was made with also filters out updates for other
            // videos.
            if (download.url == videoUrl) {
                viewHolder.bgCover?.let {
                    ViewUtils2.setVisible(it, true)
                }
                // 打点
                StatisticsTools.uploadEventFields("a000_funny_dlvideo_suc", data.moduleName, "3")
                viewHolder.videoView?.setVideoPath(path)

                if (StuckContentActivity.isForeground) {
                    viewHolder.videoView?.start()
                    DebugLog.debug("BBBB", "setData:${download.url}, name:${data.moduleName}")
                }
            }
        }
    }

    /**
     * cardWidth is read after super.onMeasure so that the child's measured width is already set.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        cardWidth = viewHolder.videoView?.measuredWidth ?: 0
    }

    /**
     * Registration follows attachment, and the observer is removed on detach so that the activity
     * does not keep receiving calls for views that are off-screen.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        getLifecycleOwner().lifecycle.addObserver(this)
    }

    override fun onDetachedFromWindow() {
        getLifecycleOwner().lifecycle.removeObserver(this)
        super.onDetachedFromWindow()
    }

    /**
     * A video view with no player or no playback is made transparent until onStartRender makes it
     * visible again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (viewHolder.videoView?.mediaPlayer == null || !viewHolder.videoView!!.isPlaying()) {
            ContextUtils.setViewAlpha(viewHolder.videoView, 0f)
        }
    }

    /**
     * The index is only stored; the reload uses mData and mIsShortVideo from the last bindData.
     */
    fun updatePosition(index: Int = -1) {
        this.position = index
        loadVideo(mData, mIsShortVideo)
    }

    fun release() {
        viewHolder.videoView?.release()
    }

    fun play() {
        viewHolder.videoView?.play()
    }

    fun pause() {
        viewHolder.videoView?.pause(false)
    }

    fun stop() {
        viewHolder.videoView?.stop()
    }

    fun isPlaying(): Boolean {
        return viewHolder.videoView?.isPlaying() ?: false
    }

    /**
     * Resolved on first use, which is initView during construction, so the context must lead to an
     * activity that implements LifecycleOwner, or the cast throws.
     */
    private val lifecycleOwnerLazy: LifecycleOwner by lazy {
        ContextUtils.getActivity(context) as LifecycleOwner
    }

    private fun getLifecycleOwner(): LifecycleOwner {
        return this.lifecycleOwnerLazy
    }

    /**
     * Holds the child views so that each lookup by id happens once per inflation.
     */
    private class ViewHolder {
        var cardView: CardView? = null
        var ivCover: ImageView? = null
        var tvMusic: TextView? = null
        var tvTimes: TextView? = null
        var tvPic: TextView? = null
        var tvAuthor: TextView? = null
        var tvDesc: TextView? = null
        var bgCover: ImageView? = null
        var videoView: TextureVideoView? = null
        var contentLayout: RelativeLayout? = null
        var messageLayout: RelativeLayout? = null
        var descLayout: RelativeLayout? = null
    }

    private val randomDrawableIds = arrayOf(
            R.drawable.stuck_item_bg_corner,
            R.drawable.stuck_item_bg_corner_two,
            R.drawable.stuck_item_bg_corner_three,
    )
    /**
     * A new Random picks an index from 0 to 2, so each of the three backgrounds is equally likely
     * on every call.
     */
    private fun getRandomDrawable(): Int {
        val arry = randomDrawableIds
        val size = arry.size
        val id = Random().nextInt(size)
        return arry[id]
    }

    private fun initView() {
        viewHolder = ViewHolder()
        // Always null when called from a constructor, so the layout is inflated and the holder
        // filled here.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_video_view, this, true)
            itemView!!.run {
                viewHolder.ivCover = findViewById(R.id.iv_cover)
                viewHolder.videoView = findViewById(R.id.video_view)
                viewHolder.cardView = findViewById(R.id.card_view)
                viewHolder.cardView?.setBackgroundResource(getRandomDrawable())
                viewHolder.tvMusic = findViewById(R.id.tv_music)
                viewHolder.tvTimes = findViewById(R.id.tv_times)
                viewHolder.tvPic = findViewById(R.id.tv_pic)

                viewHolder.tvAuthor = findViewById(R.id.tv_author)
                viewHolder.messageLayout = findViewById(R.id.message_layout)
                viewHolder.tvDesc = findViewById(R.id.tv_desc)

                viewHolder.descLayout = findViewById(R.id.desc_layout)
                viewHolder.contentLayout = findViewById(R.id.content_layout)
                viewHolder.bgCover = findViewById(R.id.bg_cover)
                viewHolder.bgCover?.let {
                    ViewUtils2.setVisible(it, false)
                }

                // The holder is stored as the tag of the inflated root, which the else branch
                // reads back.
                setTag(viewHolder)
                setPlayerCallback()
            }
        } else {
            viewHolder = itemView?.getTag() as ViewHolder
        }
        // Registers for lifecycle events from construction on, before the view is attached to a
        // window.
        getLifecycleOwner().lifecycle.addObserver(this)
    }

    /**
     * Removes any icons from the music label and sets their padding to 0.
     */
    fun clearCompoundDrawables() {
        viewHolder.tvMusic?.setCompoundDrawables(null, null, null, null)
        viewHolder.tvMusic?.compoundDrawablePadding = 0
    }
}
