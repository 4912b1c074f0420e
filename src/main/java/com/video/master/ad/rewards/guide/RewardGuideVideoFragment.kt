/*
 * Plays a looping preview clip with a cover image over it, and on tap runs a rewarded ad, an
 * interstitial ad or no ad before opening the video list activity. The view model chooses the raw
 * video and thumbnail from the fragment arguments. The player is created in onCreateView, but it
 * only gets its data source and surface when the TextureView's surface texture becomes available.
 * Playback starts once preparation finishes, and only if the fragment is resumed at that moment.
 * The videoPrepared flag guards every later pause, seek and start call, and onDestroy releases the
 * player, the surface and the descriptor.
 */
package com.video.master.ad.rewards.guide

import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.config.AdPosition
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.base.fragment.BaseFragment
import com.video.master.databinding.FragmentRewardGuideVideoBinding
import com.video.master.function.edit.EditAdManager
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.preference.ABTestManager
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.log.DebugLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RewardGuideVideoFragment : BaseFragment() {
    private var binding: FragmentRewardGuideVideoBinding? = null
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Used only by the completion listener, which ignores completions arriving within 300 ms of
     * the previous one.
     */
    private var lastCompletionTime: Long = 0
    /**
     * Reset to false on each new surface and set true in onPrepared, because MediaPlayer pause,
     * seekTo and start fail before preparation.
     */
    private var videoPrepared = false
    /**
     * Kept open for the fragment's lifetime because setDataSource reads it again each time a new
     * surface texture arrives, and it is closed in onDestroy.
     */
    private var videoFileDescriptor: AssetFileDescriptor? = null
    private var playerSurface: Surface? = null

    /**
     * Set by the ad's reward callback and never cleared, so a later ad run still opens the list
     * once any reward has been earned.
     */
    private var rewardEarned = false
    private val viewModel: RewardGuideVideoViewModel by viewModels()
    private val settings: ABTestManager = AppCore.getInstance().prefs
    /**
     * Read once in initVideoPlayback, then used to pick field "1" or "2" for both the intro and
     * the click events.
     */
    private var firstShowFrontIntro: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentRewardGuideVideoBinding.inflate(layoutInflater, container, false)
        EditAdManager.unregister()
        // A tap anywhere on the video frame starts the ad flow.
        binding!!.videoFrame.setOnClickListener { view: View -> onAdButtonClick(view) }
        hideUnavailableAdIcon()
        initVideoPlayback()
        return binding!!.root
    }

    /**
     * Must run before the surface listener is attached, since that listener resets and configures
     * this player.
     */
    private fun setupMediaPlayer() {
        mediaPlayer = MediaPlayer()
        // Setup media player callbacks
        mediaPlayer.setOnPreparedListener { player ->
            videoPrepared = true
            // If preparation finishes while the fragment is not resumed, playback waits for
            // onResume, which sees videoPrepared and starts from the beginning.
            if (isResumed) {
                try {
                    player.start()
                    mediaPlayer.isLooping = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        mediaPlayer.setOnCompletionListener {
            // Example: completions at 1000 ms and then 1200 ms mean the second returns early, and
            // lastCompletionTime stays 1000.
            if (System.currentTimeMillis() - lastCompletionTime < 300) return@setOnCompletionListener
            lastCompletionTime = System.currentTimeMillis()
        }
        mediaPlayer.setOnInfoListener { mp, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                DebugLog.debug("RewardGuideVideoFragment", "render start")
                // Keeps the cover visible until 50 ms after the first video frame renders.
                // Returning false marks the info as not handled.
                binding!!.coverImage.postDelayed({ this.hideRenderCover() }, 50)
            }
            false
        }
    }

    private fun hideRenderCover() {
        binding!!.coverImage.visibility = View.INVISIBLE
    }

    private fun updateTitle() {
        // Used for any preview resource that none of the cases below matches.
        var subtitleResId: Int = R.string.faceswap_yourself
        when (viewModel.previewResId) {
            R.raw.advance_cartoon -> subtitleResId = R.string.amazing_cartoon_effects
            R.raw.advance_editor -> subtitleResId = R.string.easy_to_use_trendy_aesthetics
            R.raw.advance_magic -> subtitleResId = R.string.cinematic_magic_effects
            R.raw.advance_template -> subtitleResId = R.string.templates_for_multi_scens
            R.raw.front_animal -> subtitleResId = R.string.animal_module_name
        }

        if (subtitleResId != 0) {
            binding!!.subtitleText.setText(subtitleResId)
        }
    }

    /**
     * Playback resumed in onResume needs no new prepare, so this delayed check hides the cover
     * that onPause showed.
     */
    private fun scheduleHideCover() {
        binding!!.coverImage.postDelayed({ this.hideCoverIfReady() }, 500)
    }

    private fun hideCoverIfReady() {
        if (isResumed && videoPrepared && binding!!.coverImage.visibility == View.VISIBLE) {
            binding!!.coverImage.visibility = View.INVISIBLE
        }
    }

    /**
     * Only the view references are dropped here. The player and its descriptor live until
     * onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        EditAdManager.reset()
        DebugLog.debug("RewardGuideVideoFragment", "destroy:$this")
        try {
            // The player is released before the Surface it renders into.
            mediaPlayer.release()
            playerSurface?.release()
            playerSurface = null
            if (videoFileDescriptor != null) {
                videoFileDescriptor!!.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        if (videoPrepared) {
            try {
                mediaPlayer.pause()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The cover goes up on every pause, so the paused frame stays hidden behind the thumbnail
        // until playback resumes.
        binding!!.coverImage.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        if (videoPrepared) {
            try {
                // Resuming restarts the clip from the beginning instead of continuing from where
                // it paused.
                mediaPlayer.seekTo(0)
                mediaPlayer.start()
                mediaPlayer.isLooping = true
                scheduleHideCover()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initVideoPlayback() {
        // The keys match newInstance. getInt gives 0 when the key is missing, and the whole call
        // yields null only when there are no arguments.
        viewModel.setupTemplate(
            arguments?.getString("input_campaign", ""),
            arguments?.getInt("key_front_entrance")
        )
        viewModel.preloadThumbnail()
        // The thumbnail is observed with the view lifecycle and becomes the cover image.
        viewModel.thumbnail.observe(viewLifecycleOwner) { bitmap: Bitmap? ->
            this.setPreviewBitmap(
                bitmap
            )
        }
        setupMediaPlayer()
        updateTitle()


        // openRawResourceFd gives a descriptor plus an offset and length into the packaged raw
        // resource. All three are passed to setDataSource.
        val fd: AssetFileDescriptor =
            requireContext().resources.openRawResourceFd(viewModel.previewResId)
        videoFileDescriptor = fd
        binding!!.videoTexture.viewTreeObserver
            .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself first, so the transform is computed once, on the
                    // first draw with a measured size.
                    binding!!.videoTexture.viewTreeObserver.removeOnPreDrawListener(this)
                    // Rescale the 1080x1920 video relative to the view size
                    val screenWidth = binding!!.videoTexture.width
                    val screenHeight = binding!!.videoTexture.height
                    var scaleX = 1.0f
                    var scaleY = 1.0f
                    // Example: a 540x960 view takes the first branch and gets scale 2 on both
                    // axes. A 1440x2560 view takes the second, with scaleY=1440/1080 and
                    // scaleX=2560/1920, both 1.333. A 1440x1920 view falls through to the last
                    // branch, where scaleY=(1440/1080)/(1920/1920)=1.333 and scaleX stays 1.
                    if (1080 > screenWidth && 1920 > screenHeight) {
                        scaleX = 1080f / screenWidth
                        scaleY = 1920f / screenHeight
                    } else if (1080 < screenWidth && 1920 < screenHeight) {
                        scaleY = screenWidth / 1080f
                        scaleX = screenHeight / 1920f
                    } else {
                        if (screenWidth > 1080) {
                            scaleY =
                                (screenWidth.toFloat() / 1080) / (screenHeight.toFloat() / 1920)
                        } else if (screenHeight > 1920) {
                            scaleX =
                                (screenHeight.toFloat() / 1920) / (screenWidth.toFloat() / 1080)
                        }
                    }
                    // Scaling around the view's centre keeps the clip centred while its edges are
                    // cropped or stretched.
                    val pivotPointX = binding!!.videoTexture.width / 2.0f
                    val pivotPointY = binding!!.videoTexture.height / 2.0f
                    val matrix = Matrix()
                    matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY)
                    binding!!.videoTexture.setTransform(matrix)
                    // Returning true lets this first draw go ahead.
                    return true
                }
            })
        binding!!.videoTexture.surfaceTextureListener =
            object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(
                    surfaceTexture: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                    // Set up media player when surface is available
                    videoPrepared = false
                    try {
                        // reset returns the player to idle, so setDataSource can run again
                        // whenever a new surface texture appears.
                        mediaPlayer.reset()
                        mediaPlayer.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                        // The previous Surface wrapper is released before a new one is made for
                        // this texture.
                        playerSurface?.release()
                        val newSurface = Surface(surfaceTexture)
                        playerSurface = newSurface
                        mediaPlayer.setSurface(newSurface)
                        // Preparation is asynchronous. The prepared listener starts playback and
                        // sets videoPrepared.
                        mediaPlayer.prepareAsync()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onSurfaceTextureSizeChanged(
                    surfaceTexture: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                }

                override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true
                }

                override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
                }
            }
        // The flag is written false at once, so only the first entry ever reports "1".
        firstShowFrontIntro = settings.getBoolean("key_first_show_front_introduce", true)
        if (firstShowFrontIntro) {
            settings.saveBooleanNow("key_first_show_front_introduce", false)
            StatisticsTools.uploadEventFields("adflow_intro", "1", "2")
        } else {
            StatisticsTools.uploadEventFields("adflow_intro", "2", "2")
        }
    }

    private fun setPreviewBitmap(bitmap: Bitmap?) {
        binding!!.coverImage.setImageBitmap(bitmap)
    }

    private fun hideUnavailableAdIcon() {
        // A null or false switch removes the title's drawable. The same tri-state value chooses
        // the ad type on click.
        if (AdConfigManager.videoSwitch == null || AdConfigManager.videoSwitch == false) {
            binding!!.titleText.setCompoundDrawables(null, null, null, null)
        }
    }

    private fun onAdButtonClick(view: View) {
        // null opens the list directly, true runs a rewarded ad, and false runs an interstitial.
        if (AdConfigManager.videoSwitch != null) {
            if (AdConfigManager.videoSwitch!!) {//激励视频
                EditAdManager.showAdWithActivity(
                    requireActivity(),
                    AdPosition.FRONT_UNLOCK_REWARD,
                    binding!!.adDelegateView,
                    { rewardEarned = true }
                ) {
                    // The list opens from the last callback only if the reward callback fired
                    // first. Otherwise the user stays on this screen.
                    if (rewardEarned) {
                        openVideoList()
                    }
                }
            } else {//插屏
                EditAdManager.showAdWithActivity(
                    requireActivity(),
                    AdPosition.FRONT_UNLOCK_INTERSTITIAL,
                    binding!!.adDelegateView
                ) { openVideoList() }
            }
        } else {
            openVideoList()
        }
        // The click event is sent on every tap, whatever the ad outcome.
        if (firstShowFrontIntro) {
            StatisticsTools.uploadEventFields("adflow_intro_click", "1", "2")
        } else {
            StatisticsTools.uploadEventFields("adflow_intro_click", "2", "2")
        }
    }

    private fun openVideoList() {
        val intent = VideoListFragmentActivity.buildSelectIntent(
            requireContext(), 18,
            1, null, RewardGuideVideoFragment::class.java.name
        )
        intent.putExtra("key_is_resource_from_home_tab", false)
        intent.putExtra(
            "key_video_edit_resource_name",
            viewModel.templateListData.moduleName
        )
        intent.putExtra("key_is_front_result", true)
        intent.putExtra(
            "key_front_entrance",
            viewModel.templateId
        )
        // The template data is copied into the intent along with the extras above.
        TemplateDataModel.putIntentExtras(intent, viewModel.templateListData)
        startActivity(intent)
        // The host activity finishes 1 s after the next activity starts. Because it runs in
        // lifecycleScope, the step is cancelled if the fragment is destroyed first.
        lifecycleScope.launch {
            delay(1000)
            requireActivity().finish()
        }
    }

    companion object {
        /**
         * These argument keys are the ones initVideoPlayback reads.
         */
        fun newInstance(campaign: String, frontEntrance: Int): RewardGuideVideoFragment {
            val args = Bundle()
            args.putString("input_campaign", campaign)
            args.putInt("key_front_entrance", frontEntrance)
            val fragment = RewardGuideVideoFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
