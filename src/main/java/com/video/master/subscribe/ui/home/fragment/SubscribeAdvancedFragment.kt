/*
 * Shows an advanced subscription page: a pager of built-in raw videos, a row of dots that tracks
 * the current page, and a continue button that replaces this fragment with a style fragment chosen
 * by the plan argument. The nested VideoFragment companion holds two shared pieces of state: the
 * video id list, built once and reordered by campaign, and a lock-guarded map of first-frame
 * thumbnails that a background task fills, starting from onAttach. Each page plays its video on a
 * TextureView and keeps the thumbnail over it until rendering starts. When a page's video
 * completes, the page posts an event and the host moves to the next page, wrapping at the end. The
 * host clears the thumbnail map when it is destroyed.
 */
package com.video.master.subscribe.ui.home.fragment

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RawRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.databinding.FragmentSubscribeOverlayBinding
import com.video.master.statistics.Statistics59BeanFactory
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.SubscribeReporter
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.banner.BaseIndicator
import com.video.master.subscribe.ui.banner.Indicator2
import com.video.master.utils.DensityUtils
import com.video.master.utils.LogUtils2
import org.greenrobot.eventbus.Subscribe

class SubscribeAdvancedFragment : BaseSubscribeFragment() {

    companion object {
        /**
         * Stores the plan number in the arguments Bundle, so onCreateView can read it back after
         * the fragment is recreated.
         */
        fun newInstance(postPagePlan: Int): SubscribeAdvancedFragment {
            val fragment = SubscribeAdvancedFragment()
            val args = Bundle()
            args.putInt("key_post_page_plan", postPagePlan)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Plan number read from the arguments in onCreateView; it picks the style fragment, and any
     * unlisted value falls back to the same choice as 27.
     */
    private var postPagePlan = 0
    private lateinit var binding: FragmentSubscribeOverlayBinding
    /**
     * Set on the first switch so that repeated clicks cannot queue several replacement
     * transactions.
     */
    private var switched = false

    private fun switchToStyleFragment() {
        if (switched) {
            return
        }
        switched = true
        // Plans 27 and 29 both use SubscribeStyle26Fragment, and 28 and 30 both use
        // SubscribeStyle28Fragment; the first flag is false for 27/28 and true for 29/30. For
        // example, plan 30 gives SubscribeStyle28Fragment.newInstance(true, true).
        val fragment = when (postPagePlan) {
            27 -> {
                SubscribeStyle26Fragment.newInstance(false, true)
            }
            28 -> {
                SubscribeStyle28Fragment.newInstance(false, true)
            }

            29 -> {
                SubscribeStyle26Fragment.newInstance(true, true)
            }
            30 -> {
                SubscribeStyle28Fragment.newInstance(true, true)
            }
            else -> SubscribeStyle26Fragment.newInstance(false, true)
        }

        val activity = requireActivity()
        // One transaction adds the chosen fragment to subFragmentContainer, tagged with its class
        // simple name, and removes this fragment with the fade exit animation;
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved.
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(0, R.anim.base_fragment_fade_exit)
            .add(R.id.subFragmentContainer, fragment, fragment.javaClass.simpleName)
            .remove(this@SubscribeAdvancedFragment)
            .commitAllowingStateLoss()
    }

    private fun onSwitchClick(v: View) {
        switchToStyleFragment()
    }

    /**
     * Builds one 6dp dot per video, with 5dp margins on each side, and keeps the dots in step with
     * the pager.
     */
    private fun setupIndicators(indicatorCount: Int) {
        val context = context

        // Clearing first keeps the dot count equal to indicatorCount if this runs again on the
        // same binding.
        binding.bannerIndicators.removeAllViews()

        for (i in 0 until indicatorCount) {
            val indicator = Indicator2(context)
            val params = LinearLayout.LayoutParams(
                DensityUtils.dp2px(context, 6f), DensityUtils.dp2px(context, 6f)
            )
            params.setMargins(
                DensityUtils.dp2px(context, 5f), 0, DensityUtils.dp2px(context, 5f), 0
            )
            indicator.layoutParams = params
            binding.bannerIndicators.addView(indicator)
        }

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val count = binding.bannerIndicators.childCount
                for (i in 0 until count) {
                    val indicator = binding.bannerIndicators.getChildAt(i) as BaseIndicator
                    // Exactly one dot is lit, the one at the selected index. The modulo is only a
                    // guard, since the pager holds as many pages as there are dots.
                    indicator.setState(i == (position % count))
                }
            }
        })
        // Lights the first dot before any page change; indicatorCount must be at least 1.
        val indicator = binding.bannerIndicators.getChildAt(0)
        (indicator as BaseIndicator).setState(true)
    }

    /**
     * Starts extracting thumbnails before any page view exists, so pages that observe the cache
     * later receive the bitmap as soon as it is posted.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        VideoFragment.startPreload()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Falls back to 0 when no arguments are set, which leads switchToStyleFragment to the else
        // branch.
        postPagePlan = arguments?.getInt("key_post_page_plan") ?: 0
        binding = FragmentSubscribeOverlayBinding.inflate(inflater, container, false)
        binding.viewPager.adapter = VideoPagerAdapter(this)

        binding.btnContinue.setOnClickListener { v ->
            onSwitchClick(v)
        }
        // The dot count comes from the same shared list that VideoPagerAdapter uses for its item
        // count, so dots and pages match.
        setupIndicators(VideoFragment.getVideoIds().size)

        StatisticsTools.upload59Info(Statistics59BeanFactory.createF000Bean(viewModel.getStyleConfig().advanceProduct, SubscribeEntrance.ADVANCE))
        SubscribeReporter.markAdvancePageShown()
        // Registers here so that VideoCompleteEvent from the pages reaches onVideoCompleteEvent;
        // the matching unregister is in onDestroy.
        EventBusHelper.register(this)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
        // Bitmaps are shared through the companion map; clearing it under the same lock that
        // getThumbnail and preloadThumbnails use means the next showing extracts them again.
        val cache = VideoFragment.getThumbnailCache()
        synchronized(cache) {
            cache.clear()
        }
    }

    /**
     * Advances only when the completed page is the one on screen; completions from pages the pager
     * keeps off screen leave the pager alone. With 5 videos, completion on page 4 gives (4 + 1) %
     * 5 = 0 and wraps back to the first page. The play-end report is sent for every event,
     * matching or not.
     */
    @Subscribe
    fun onVideoCompleteEvent(event: VideoCompleteEvent) {

        var currentItem = binding.viewPager.currentItem
        if (currentItem == event.position) {
            currentItem++
            binding.viewPager.setCurrentItem(currentItem % VideoFragment.getVideoIds().size)
        }

        SubscribeReporter.reportPlayEnd(viewModel.getStyleConfig().plan, SubscribeEntrance.ADVANCE.type)
    }

    override fun isAdvancedStyle(): Boolean {
        return true
    }

    /**
     * Carries the pager index of the page whose video finished, so the host can compare it with
     * the current item.
     */
    class VideoCompleteEvent(val position: Int)

    class VideoFragment : Fragment() {
        companion object {

            /**
             * Shared by all pages and the background preload; every read and write synchronizes on
             * this map.
             */
            private val thumbnailCache = ArrayMap<Int, MutableLiveData<Bitmap?>>()
            /**
             * Built once by fillVideoList in the companion init; both the pager and the dot row
             * size themselves from it.
             */
            private val videoIds: MutableList<Int> = ArrayList()

            fun getVideoIds() = videoIds
            fun getThumbnailCache() = thumbnailCache

            /**
             * Returns the same LiveData for a given id on every call and creates it if absent, so
             * a page can observe the entry before the preload has filled it.
             */
            fun getThumbnail(resId: Int): MutableLiveData<Bitmap?> {
                synchronized(thumbnailCache) {
                    var v = thumbnailCache[resId]
                    if (v == null) {
                        v = MutableLiveData<Bitmap?>()
                        thumbnailCache[resId] = v
                    }
                    return v
                }
            }

            fun newInstance(
                @RawRes video: Int,
                position: Int
            ): VideoFragment {
                val fragment = VideoFragment()
                val args = Bundle()
                args.putInt("key_input_raw_video", video)
                args.putInt("key_fragment_position", position)
                fragment.arguments = args
                return fragment
            }

            /**
             * Runs on the AsyncTask thread pool because frame extraction decodes video and must
             * stay off the main thread.
             */
            fun startPreload() {
                AsyncTask.THREAD_POOL_EXECUTOR.execute {
                    preloadThumbnails()
                }
            }

            /**
             * For each id: creates the entry if it is missing, skips ids that already hold a
             * bitmap, and otherwise decodes the frame at time 0 and posts it. The lock is held
             * only while the map is read and written, not during decoding.
             */
            private fun preloadThumbnails() {
                for (id in getVideoIds()) {
                    var value: MutableLiveData<Bitmap?>?
                    val cache = getThumbnailCache()
                    synchronized(cache) {
                        val v = cache[id]
                        value = when {
                            v == null -> {
                                MutableLiveData<Bitmap?>().also {
                                    cache[id] = it
                                }
                            }
                            v.value != null -> {
                                null
                            }
                            else -> {
                                v
                            }
                        }
                    }
                    if (value == null) {
                        continue
                    }
                    val mediaMetadataRetriever = MediaMetadataRetriever()
                    var afd: AssetFileDescriptor? = null
                    try {
                        afd = WowApplication.getApplication().resources.openRawResourceFd(id)
                        mediaMetadataRetriever.setDataSource(
                            afd.fileDescriptor, afd.startOffset, afd.length
                        )
                        val bitmap = mediaMetadataRetriever.getFrameAtTime(0)
                        // postValue is used because this runs on a background thread; observers
                        // receive the bitmap on the main thread.
                        value!!.postValue(bitmap)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Releases the retriever and closes the descriptor even if extraction
                        // failed; errors here are only printed.
                        try {
                            mediaMetadataRetriever.release()
                            afd?.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            /**
             * Lays out the five built-in videos in fixed order, then moves at most one of them to
             * the front according to the buy-channel text. Checks run in order, so a channel
             * containing both "magic" and "cart" puts advance_magic first. An empty or null
             * channel keeps the default order.
             */
            private fun fillVideoList() {
                val ids = getVideoIds()
                ids.clear()

                val builtInVideos = arrayOf(
                    R.raw.advance_template,
                    R.raw.advance_cartoon,
                    R.raw.advance_swap_face,
                    R.raw.advance_magic,
                    R.raw.advance_editor,
                )
                ids.addAll(builtInVideos.toList())

                val campaign = BuyChannelInfo.getInstance().channel
                if (campaign.isNullOrEmpty()) {
                    return
                }

                var movetoFirstId = 0
                when {
                    campaign.contains("magic") -> {
                        movetoFirstId = R.raw.advance_magic
                    }
                    campaign.contains("cart") -> {
                        movetoFirstId = R.raw.advance_cartoon
                    }
                    campaign.contains("mayiyahei") || campaign.contains("faceswap") -> {
                        movetoFirstId = R.raw.advance_swap_face
                    }
                }

                if (movetoFirstId != 0) {
                    // Removing before inserting at index 0 keeps each id in the list only once.
                    ids.remove(movetoFirstId)
                    ids.add(0, movetoFirstId)
                }
            }
            /**
             * Companion init runs once per process, on first access to the companion, so the list
             * is ready before any call to getVideoIds.
             */
            init {
                fillVideoList()
            }
        }

        private var position = 0
        private lateinit var textureView: TextureView
        private lateinit var videoThumbnail: ImageView
        private lateinit var tvVideoSubtitle: TextView
        private lateinit var mediaPlayer: MediaPlayer
        private var rawResId = 0
        /**
         * Opened in onCreateView and given to the player each time a surface becomes available;
         * closed in onDestroy.
         */
        private var afd: AssetFileDescriptor? = null
        /**
         * True only between onPrepared and the next surface-driven reset; onResume, onPause and
         * hideThumbnailIfReady all check it before touching playback.
         */
        private var prepared = false
        /**
         * Kept so that the previous Surface can be released when a new texture arrives, and again
         * in onDestroy.
         */
        private var playerSurface: Surface? = null

        private fun hideThumbnail() {
            videoThumbnail.visibility = View.INVISIBLE
        }
        /**
         * Maps each built-in video to its caption; an unknown id leaves the layout's default text
         * in place.
         */
        private fun setSubtitle() {

            val subtitleId = when(rawResId) {
                R.raw.advance_template -> R.string.templates_for_multi_scens
                R.raw.advance_cartoon -> R.string.amazing_cartoon_effects
                R.raw.advance_swap_face -> R.string.faceswap_yourself
                R.raw.advance_magic -> R.string.cinematic_magic_effects
                R.raw.advance_editor -> R.string.easy_to_use_trendy_aesthetics
                else -> 0
            }

            if (subtitleId != 0) {
                tvVideoSubtitle.setText(subtitleId)
            }
        }

        /**
         * Gives the restarted video 500 ms to draw before the thumbnail is removed.
         */
        private fun scheduleThumbnailHide(){
            videoThumbnail.postDelayed({
                hideThumbnailIfReady()
            }, 500)
        }

        private fun hideThumbnailIfReady() {
            // The delayed runnable may run after the page has paused or the player has been reset,
            // so both conditions are checked again when it fires.
            if (isResumed && prepared) {
                if (videoThumbnail.visibility == View.VISIBLE) {
                    videoThumbnail.visibility = View.INVISIBLE
                }
            }
        }

        private fun onThumbnailChanged(bitmap: Bitmap?) {
            videoThumbnail.setImageBitmap(bitmap)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val itemView = inflater.inflate(R.layout.item_subscirbe_overlay, container, false)
            rawResId = arguments?.getInt("key_input_raw_video") ?: 0
            position = arguments?.getInt("key_fragment_position") ?: 0
            textureView = itemView.findViewById(R.id.texture_view)
            videoThumbnail = itemView.findViewById(R.id.iv_thumbnail)
            tvVideoSubtitle = itemView.findViewById(R.id.tv_video_subtitle)

            // Observes with the fragment as lifecycle owner; a bitmap posted by the preload
            // replaces the image whenever it arrives.
            getThumbnail(rawResId).observe(this) { bitmap ->
                onThumbnailChanged(bitmap)
            }

            initMediaPlayer()
            setSubtitle()

            val afd = requireContext().resources.openRawResourceFd(rawResId)
            this.afd = afd
            val textureView = textureView
            // Sizes the view once, on its first pre-draw, when the measured size is known. For a
            // 1080x1920 view the ratio is 0.5625, which is above the constant, so the height
            // becomes (int)(1080 / 0.46182266) = 2338 and the width stays 1080.
            textureView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    textureView.viewTreeObserver.removeOnPreDrawListener(this)

                    var width = textureView.width
                    var height = textureView.height

                    // Enlarge one side so the view covers its area at the video's fixed aspect ratio
                    if (0.46182266f > width / height.toFloat()) {
                        width = (height * 0.46182266f).toInt()
                    } else {
                        height = (width / 0.46182266f).toInt()
                    }
                    val params = textureView.layoutParams
                    params.width = width
                    params.height = height
                    textureView.requestLayout()
                    return true
                }
            })

            textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                    // Cleared first, so that onResume does not call start on a player that is
                    // being reset and prepared again.
                    prepared = false
                    try {
                        mediaPlayer.reset()
                        mediaPlayer.setDataSource(
                            afd.fileDescriptor,
                            afd.startOffset,
                            afd.length,
                        )
                        // Releases the Surface from an earlier texture before wrapping the new
                        // one, so each player has one live Surface.
                        playerSurface?.release()
                        val newSurface = Surface(surface)
                        playerSurface = newSurface
                        mediaPlayer.setSurface(newSurface)
                        // Preparation finishes in onPrepared, which starts playback only if the
                        // page is resumed.
                        mediaPlayer.prepareAsync()
                    } catch (e: Exception) {
                        logError(e)
                    }
                }

                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) { }

                // Returning true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    return true
                }
                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) { }
            }
            return itemView
        }

        private fun initMediaPlayer() {
            val player = MediaPlayer()
            mediaPlayer = player
            player.setOnPreparedListener { mp ->
                onPrepared(mp)
            }
            player.setOnCompletionListener { onCompletion(it) }
            player.setOnInfoListener { mp, what, extra ->
                onVideoInfo(mp, what, extra)
            }
        }
        /**
         * Pages that finish preparing while off screen stay paused, and onResume starts them
         * later.
         */
        private fun onPrepared(mp: MediaPlayer) {
            prepared = true
            if (isResumed) {
                try {
                    mp.start()
                } catch (e: Exception) {
                    logError(e)
                }
            }
        }
        private var lastCompletionTime: Long = 0L
        /**
         * Completions within 300 ms of the previous one are dropped, so that one playback end
         * cannot advance the pager twice.
         */
        private fun onCompletion(player: MediaPlayer) {
            if (System.currentTimeMillis() - lastCompletionTime < 300) {
                return
            }
            lastCompletionTime = System.currentTimeMillis()

            EventBusHelper.postEvent(VideoCompleteEvent(position))
        }


        private fun onVideoInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            // Hides the thumbnail 50 ms after the first video frame is rendered; returning false
            // reports the info as not handled.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                LogUtils2.debug("SubVideoFragment", "render start:" + position)
                videoThumbnail.postDelayed({
                    hideThumbnail()
                }, 50)
            }
            return false
        }
        override fun onDestroy() {
            super.onDestroy()
            LogUtils2.debug("SubVideoFragment", "destroy:" + this)
            try {
                // The player is released before its Surface, and the descriptor it reads from is
                // closed last.
                mediaPlayer.release()
                playerSurface?.release()
                playerSurface = null
                afd?.close()
            } catch (e: Exception) {
                logError(e)
            }
        }

        private fun logError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onPause() {
            super.onPause()
            if (prepared) {
                try {
                    mediaPlayer.pause()
                } catch (e: Exception) {
                    logError(e)
                }
            }
            // The thumbnail is shown again on pause so that it covers the texture until playback
            // restarts.
            videoThumbnail.visibility = View.VISIBLE
        }

        override fun onResume() {
            super.onResume()
            if (prepared) {
                try {
                    // Every return to this page restarts the video from the beginning and then
                    // hides the thumbnail after a delay.
                    mediaPlayer.seekTo(0)
                    mediaPlayer.start()
                    scheduleThumbnailHide()
                } catch (e: Exception) {
                    logError(e)
                }
            }
        }
    }

    /**
     * Creates one VideoFragment per entry in the shared list and passes both the raw id and the
     * pager index that completion events report back.
     */
    private class VideoPagerAdapter(
        fragment: Fragment
    ) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            return VideoFragment.getVideoIds().size
        }

        override fun createFragment(position: Int): Fragment {
            return VideoFragment.newInstance(VideoFragment.getVideoIds()[position], position)
        }

    }
}
