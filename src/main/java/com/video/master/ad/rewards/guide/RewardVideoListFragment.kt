/*
 * Plays a pager of bundled raw-resource video clips, one `VideoFragment` page per clip, and offers
 * a button that opens the home screen. Each page plays its clip on a `TextureView` and shows a
 * thumbnail bitmap until frames render. When a clip completes, the page posts a
 * `VideoCompleteEvent`, and the outer fragment advances the pager, wrapping back to the first
 * page. The clip order in `videoIds` and the thumbnail cache in `liveDataCache` live in the nested
 * companion and are shared by every page and the outer fragment. Thumbnails are decoded on a
 * background pool thread and delivered through `MutableLiveData`.
 */
package com.video.master.ad.rewards.guide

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
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.base.fragment.BaseFragment
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.databinding.FragmentSubscribeOverlayBinding
import com.video.master.function.home.HomePageManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.banner.BaseIndicator
import com.video.master.subscribe.ui.banner.Indicator2
import com.video.master.utils.DensityUtils
import com.video.master.utils.log.DebugLog
import org.greenrobot.eventbus.Subscribe

/**
 * Hosts the pager and its dot indicators; it registers with `EventBusHelper` in `onCreateView` and
 * unregisters in `onDestroy` so it can receive completion events from its pages.
 */
class RewardVideoListFragment : BaseFragment() {

    /**
     * One page of the pager. `onCreateView` opens the clip's descriptor; when the surface becomes
     * available the player is reset, given the data source and prepared asynchronously. `onResume`
     * and `onPause` then start and pause playback, but only once `prepared` is true.
     */
    class VideoFragment : Fragment() {

        private var rawVideoRes = 0
        private var fragmentPosition = 0
        /**
         * Time of the last accepted completion callback, used to debounce repeated callbacks.
         */
        private var lastCompletionTime = 0L
        private lateinit var mediaPlayer: MediaPlayer
        private lateinit var textureView: TextureView
        private lateinit var videoThumbnail: ImageView
        private lateinit var subtitleView: TextView
        /**
         * Kept so `onDestroy` can close it; the same descriptor is reused each time the surface
         * becomes available.
         */
        private var descriptor: AssetFileDescriptor? = null
        /**
         * Wraps the current `SurfaceTexture` and is released before a new one replaces it.
         */
        private var playerSurface: Surface? = null

        /**
         * False between `reset` and the prepared callback; it guards `pause`, `seekTo` and
         * `start`, which `MediaPlayer` rejects before preparation.
         */
        private var prepared = false

        private fun logError(e: Throwable) {
            e.printStackTrace()
        }

        /**
         * Must run before the surface listener is installed in `onCreateView`, because that
         * listener uses `mediaPlayer`.
         */
        private fun initMediaPlayer() {
            mediaPlayer = MediaPlayer().apply {
                setOnPreparedListener { mp ->
                    prepared = true
                    // A page that is not resumed when preparation ends stays idle but prepared,
                    // and `onResume` starts it later.
                    if (isResumed) {
                        try {
                            mp.start()
                        } catch (e: Exception) {
                            logError(e)
                        }
                    }
                }
                // Posts this page's position so the host can tell whether the visible clip
                // finished. For example, two callbacks 120 ms apart yield a single event.
                setOnCompletionListener(fun(mp: MediaPlayer) {
                    // Ignore repeated completion callbacks within 300 ms
                    if (System.currentTimeMillis() - lastCompletionTime < 300) return
                    lastCompletionTime = System.currentTimeMillis()
                    EventBusHelper.postEvent(VideoCompleteEvent(fragmentPosition))
                })
                // Returning false reports the info as not handled.
                setOnInfoListener(fun(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        DebugLog.debug("SubVideoFragment", "render start:$fragmentPosition")
                        // Hides the thumbnail 50 ms after the first video frame is rendered, so
                        // the picture does not flash blank.
                        videoThumbnail.postDelayed({
                            videoThumbnail.visibility = View.INVISIBLE
                        }, 50)
                    }
                    return false
                })
            }
        }

        private fun updateSubtitle() {
            // Clips outside these five map to 0, which leaves the subtitle text from the layout
            // unchanged.
            val text = when (rawVideoRes) {
                R.raw.advance_template -> R.string.templates_for_multi_scens
                R.raw.advance_cartoon -> R.string.amazing_cartoon_effects
                R.raw.advance_swap_face -> R.string.faceswap_yourself
                R.raw.advance_magic -> R.string.cinematic_magic_effects
                R.raw.advance_editor -> R.string.easy_to_use_trendy_aesthetics
                else -> 0
            }
            if (text != 0) {
                subtitleView.setText(text)
            }
        }

        /**
         * Fallback for a restart: if the thumbnail is still visible after 500 ms, it is hidden,
         * but only while the page is still resumed and prepared.
         */
        private fun scheduleThumbnailHide() {
            videoThumbnail.postDelayed({
                if (isResumed && prepared && videoThumbnail.visibility == View.VISIBLE) {
                    videoThumbnail.visibility = View.INVISIBLE
                }
            }, 500)
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val root = inflater.inflate(R.layout.item_subscirbe_overlay, container, false)
            // Missing arguments fall back to 0 for both the resource and the position.
            rawVideoRes = arguments?.getInt(ARG_VIDEO_RAW) ?: 0
            fragmentPosition = arguments?.getInt(ARG_VIDEO_POSITION) ?: 0
            textureView = root.findViewById(R.id.texture_view)
            videoThumbnail = root.findViewById(R.id.iv_thumbnail)
            subtitleView = root.findViewById(R.id.tv_video_subtitle)
            // Uses the shared cache entry, so a bitmap already posted by the preloader arrives at
            // once. An entry created here while still empty is the one the preloader later fills.
            getThumbnailLiveData(rawVideoRes).observe(
                viewLifecycleOwner,
                Observer { bit -> setThumbnailBitmap(bit) }
            )
            initMediaPlayer()
            updateSubtitle()

            // Opened once per view and closed in `onDestroy`; its offset and length are passed
            // unchanged to every `setDataSource` call.
            val afd = requireContext().resources.openRawResourceFd(rawVideoRes)
            descriptor = afd
            // Runs once, at the first pre-draw when the view's laid-out size is known, then
            // removes itself; returning true lets that draw go ahead.
            textureView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    textureView.viewTreeObserver.removeOnPreDrawListener(this)
                    val videoWidth = textureView.width
                    val videoHeight = textureView.height
                    val targetRatio = VIDEO_CONFIG_RATIO
                    val curRatio = videoWidth.toFloat() / videoHeight.toFloat()
                    val realWidth: Int
                    val realHeight: Int
                    // Enlarge one side so the view keeps the clip's aspect ratio
                    if (targetRatio > curRatio) {
                        realHeight = videoHeight
                        realWidth = (realHeight * targetRatio).toInt()
                    } else {
                        realWidth = videoWidth
                        realHeight = (realWidth / targetRatio).toInt()
                    }
                    val params = textureView.layoutParams
                    params.width = realWidth
                    params.height = realHeight
                    // Applies the new size.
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
                    // Cleared first so lifecycle calls skip the player until this new preparation
                    // completes.
                    prepared = false
                    try {
                        // Returns the player to the idle state so `setDataSource` is accepted
                        // again when the surface comes back after being destroyed.
                        mediaPlayer.reset()
                        mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                        playerSurface?.release()
                        playerSurface = Surface(surface)
                        mediaPlayer.setSurface(playerSurface)
                        mediaPlayer.prepareAsync()
                    } catch (e: Exception) {
                        logError(e)
                    }
                }

                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture, width: Int, height: Int
                ) {
                }

                // Returning true lets the `TextureView` release the `SurfaceTexture`;
                // `playerSurface` is released at the next availability or in `onDestroy`.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                }
            }
            return root
        }

        /**
         * Releases the player, the surface wrapper and the descriptor. A failure in any step is
         * only logged, and the steps after it are skipped.
         */
        override fun onDestroy() {
            super.onDestroy()
            DebugLog.debug("SubVideoFragment", "destroy:$this")
            try {
                mediaPlayer.release()
                playerSurface?.release()
                playerSurface = null
                descriptor?.close()
            } catch (e: Exception) {
                logError(e)
            }
        }

        private fun setThumbnailBitmap(bitmap: Bitmap?) {
            videoThumbnail.setImageBitmap(bitmap)
        }

        /**
         * Shows the thumbnail again so the page displays a frame until rendering restarts on the
         * next resume.
         */
        override fun onPause() {
            super.onPause()
            try {
                if (prepared) mediaPlayer.pause()
            } catch (e: Exception) {
                logError(e)
            }
            videoThumbnail.visibility = View.VISIBLE
        }

        /**
         * Every resume restarts the clip from the beginning and schedules the fallback thumbnail
         * hide.
         */
        override fun onResume() {
            super.onResume()
            try {
                if (!prepared) return
                mediaPlayer.seekTo(0)
                mediaPlayer.start()
                scheduleThumbnailHide()
            } catch (e: Exception) {
                logError(e)
            }
        }

        /**
         * State here is shared by all pages and by the outer fragment's adapter, indicators and
         * event handler.
         */
        companion object {
            /**
             * Page arguments carry the raw resource id and the pager position, which
             * `onCreateView` reads back.
             */
            fun newInstance(videoRaw: Int, position: Int): VideoFragment {
                val fragment = VideoFragment()
                val args = Bundle()
                args.putInt(ARG_VIDEO_RAW, videoRaw)
                args.putInt(ARG_VIDEO_POSITION, position)
                fragment.arguments = args
                return fragment
            }

            /**
             * Thumbnail holders keyed by raw resource id; they are read from the main thread and a
             * pool thread, so every access locks on the map.
             */
            val liveDataCache = ArrayMap<Int, MutableLiveData<Bitmap>>()
            /**
             * Page order: index i of this list is the clip shown at pager position i.
             */
            val videoIds: MutableList<Int> = ArrayList()

            init {
                loadVideoList()
            }

            /**
             * Called once, when the companion is first initialized. Worked example: a group
             * containing "magic" reorders the list to magic, template, cartoon, swap_face, editor.
             * A null or empty group, or one matching no branch, keeps the default order.
             */
            private fun loadVideoList() {
                videoIds.clear()
                val list = listOf(
                    R.raw.advance_template, R.raw.advance_cartoon, R.raw.advance_swap_face,
                    R.raw.advance_magic, R.raw.advance_editor
                )
                videoIds.addAll(list)
                // Every path that reaches the check below overwrites this value.
                var res = R.raw.advance_cartoon
                val group = BuyChannelInfo.getInstance().channelGroup ?: return
                if (group.isEmpty()) return
                // Move the clip matching the install campaign to the front
                if (group.contains("magic")) {
                    res = R.raw.advance_magic
                } else if (group.contains("cart")) {
                    res = R.raw.advance_cartoon
                } else if (group.contains("mayiyahei")) {
                    res = R.raw.advance_swap_face
                } else if (group.contains("faceswap")) {
                    res = R.raw.advance_swap_face
                } else {
                    res = 0
                }
                if (res != 0) {
                    videoIds.remove(res)
                    videoIds.add(0, res)
                }
            }

            /**
             * Get-or-create under the lock, so the page observer and the preloader always share
             * one holder per clip.
             */
            fun getThumbnailLiveData(resId: Int): MutableLiveData<Bitmap> {
                synchronized(liveDataCache) {
                    var data = liveDataCache[resId]
                    if (data == null) {
                        data = MutableLiveData()
                        liveDataCache[resId] = data
                    }
                    return data
                }
            }

            /**
             * Walks `videoIds` on `AsyncTask.THREAD_POOL_EXECUTOR`. The lock is held only while
             * picking the holder, so slow frame decoding never blocks main-thread lookups.
             */
            fun preloadThumbnailsAsync() {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(fun() {
                    for (videoId in videoIds) {
                        // null when a thumbnail is already loaded for this video
                        val liveData: MutableLiveData<Bitmap> = synchronized(liveDataCache) {
                            val exist = liveDataCache[videoId]
                            if (exist == null) {
                                val created = MutableLiveData<Bitmap>()
                                liveDataCache[videoId] = created
                                created
                            } else {
                                // An entry with no value, for example one created by a page
                                // observer, still gets filled.
                                if (exist.value != null) null else exist
                            }
                        } ?: continue
                        var afd: AssetFileDescriptor? = null
                        val media = MediaMetadataRetriever()
                        try {
                            afd =
                                WowApplication.getApplication().resources.openRawResourceFd(videoId)
                            media.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                            // Decodes a frame at time 0 of the clip.
                            val bitmap = media.getFrameAtTime(0)
                            // Uses `postValue` because this runs off the main thread; observers
                            // receive the value on the main thread.
                            liveData.postValue(bitmap)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            try {
                                media.release()
                                afd?.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
            }
        }
    }

    private lateinit var binding: FragmentSubscribeOverlayBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Starts decoding before any page is created, so thumbnails are often ready before the
        // pages first draw.
        VideoFragment.preloadThumbnailsAsync()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSubscribeOverlayBinding.inflate(inflater, container, false)
        binding.tvTry.setText(R.string.reward_try)
        binding.viewPager.adapter = VideoPagerAdapter(this)
        binding.btnContinue.setOnClickListener { view: View ->
            onTryClick(
                view
            )
        }
        // One dot per clip, matching the adapter's item count.
        setupIndicators(VideoFragment.videoIds.size)
        EventBusHelper.register(this)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfRegistered(this)
        // Drops every cached bitmap holder; a later `preloadThumbnailsAsync` call rebuilds them,
        // while `videoIds` keeps its order.
        synchronized(VideoFragment.liveDataCache) {
            VideoFragment.liveDataCache.clear()
        }
    }

    /**
     * Builds each page from `videoIds`, passing the position that the page later reports in
     * `VideoCompleteEvent`.
     */
    private class VideoPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun createFragment(position: Int): Fragment {
            return VideoFragment.newInstance(VideoFragment.videoIds[position], position)
        }

        override fun getItemCount(): Int {
            return VideoFragment.videoIds.size
        }
    }

    /**
     * Set on the first launch so repeated clicks start the home screen only once.
     */
    private var navigated = false
    private fun launchHomeAndFinish() {
        if (navigated) {
            return
        }
        navigated = true
        val intent = HomePageManager.createIntent(requireContext())
        intent.putExtra("entrance", SubscribeEntrance.LAUNCHER)
        startActivity(intent)
        activity?.finish()
    }

    private fun onTryClick(view: View) {
        launchHomeAndFinish()
    }

    @Subscribe
    fun onVideoCompleteEvent(event: VideoCompleteEvent) {
        // Advances only when the finished clip is the one on screen; the modulo wraps around, so
        // with 5 clips, position 4 moves to 0.
        val current = binding.viewPager.currentItem
        if (current == event.position) {
            binding.viewPager.setCurrentItem(
                (current + 1) % VideoFragment.videoIds.size
            )
        }
    }

    protected override fun popChildBackStack(): Boolean {
        return true
    }

    /**
     * Adds `count` 6dp dots with 5dp side margins, then keeps the dot for the selected page
     * highlighted.
     */
    private fun setupIndicators(count: Int) {
        binding.bannerIndicators.removeAllViews()
        if (count > 0) {
            for (i in 0 until count) {
                val indicator = Indicator2(context)
                val params = LinearLayout.LayoutParams(
                    DensityUtils.dpToPx(context, 6f), DensityUtils.dpToPx(
                        context, 6f
                    )
                )
                params.setMargins(DensityUtils.dpToPx(context, 5f), 0, DensityUtils.dpToPx(context, 5f), 0)
                indicator.setLayoutParams(params)
                binding.bannerIndicators.addView(indicator)
            }
        }
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val count = binding.bannerIndicators.childCount
                if (count > 0) {
                    for (i in 0 until count) {
                        // Example: with 5 dots and position 7, dot 2 is highlighted and the other
                        // four are cleared.
                        if (i == position % count) {
                            (binding.bannerIndicators.getChildAt(i) as BaseIndicator).setState(true)
                        } else {
                            (binding.bannerIndicators.getChildAt(i) as BaseIndicator).setState(false)
                        }
                    }
                }
            }
        })
        (binding.bannerIndicators.getChildAt(0) as BaseIndicator).setState(true)
    }

    /**
     * Carries the pager position of the page whose clip completed.
     */
    class VideoCompleteEvent(val position: Int)

    companion object {
        private const val ARG_VIDEO_RAW = "key_input_raw_video"
        private const val ARG_VIDEO_POSITION = "key_fragment_position"
        /**
         * Target width-to-height ratio used when the `TextureView` is resized in the pre-draw
         * listener.
         */
        private const val VIDEO_CONFIG_RATIO = 0.46182266f

        /**
         * Attaches an empty arguments bundle; this fragment reads no arguments of its own.
         */
        fun newInstance(): RewardVideoListFragment {
            val fragment = RewardVideoListFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
