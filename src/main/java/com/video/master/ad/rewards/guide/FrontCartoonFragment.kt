/*
 * Shows a screen where the user picks one of three cartoon templates and sees a looping, muted
 * preview clip for it. The start button may show an ad first, then opens the template video list
 * and closes the host activity. ExoVideoPlayer decodes into a SurfaceTexture that GPUImage creates
 * and renders through a single pass-through filter onto the GL surface view. initGpuImage must run
 * before the first option click, because loadVideoResource uses both gpuImage and exoPlayer. The
 * selected index is kept in the companion object, so every instance shares it.
 */
package com.video.master.ad.rewards.guide

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.config.AdPosition
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.application.WowApplication
import com.video.master.base.fragment.BaseFragment
import com.video.master.databinding.FragmentFrontCartoonBinding
import com.video.master.function.edit.EditAdManager
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.player.ExoVideoPlayer
import com.video.master.function.edit.player.SurfaceTextureSource
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.entity.TemplateConst
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.GPUImageListener
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.PassThroughFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.gpuimage.util.Rotation
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.JsonUtils
import com.video.master.utils.ViewUtils2
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FrontCartoonFragment : BaseFragment(), View.OnClickListener {
	private lateinit var mContext: Context
	private lateinit var binding: FragmentFrontCartoonBinding

	private lateinit var gpuImage: GPUImage
	private lateinit var exoPlayer: ExoVideoPlayer

	private lateinit var gpuImageFilterGroup: FilterGroup

	private var adCompleted = false
	private var isFirstLoad = true

	private val preferences = AppCore.getInstance().prefs
	private var isFirstShow = true

	/**
	 * Reads the saved first-show flag and clears it on the first call, so later view creations
	 * read false; the "1"/"2" field separates a first visit from a repeat, and
	 * handleStartButtonClicked reuses the same flag.
	 */
	private fun calculateFirstShow() {
		isFirstShow = preferences.getBoolean("key_first_show_front_introduce", true)
		if (isFirstShow) {
			preferences.saveBooleanNow("key_first_show_front_introduce", false)
			StatisticsTools.uploadEventFields("adflow_intro", "1", "1")
		} else {
			StatisticsTools.uploadEventFields("adflow_intro", "2", "1")
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mContext = requireContext()
		// Paired with EditAdManager.reset() in onDestroy, so the ad manager calls bracket the
		// fragment's whole lifetime.
		EditAdManager.unregister()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		binding = FragmentFrontCartoonBinding.inflate(inflater, container, false)
		initViews()
		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// exoPlayer is always assigned by now, because onCreateView builds it through initViews
		// before any view exists to destroy.
		exoPlayer.resetToStart()
	}

	override fun onDestroy() {
		super.onDestroy()
		EditAdManager.reset()
	}

	private fun initGpuImage() {
		// create exoplayer
		exoPlayer = ExoVideoPlayer(requireContext())

		gpuImage = GPUImage(WowApplication.getApplication())
		gpuImage.setGpuImageListener(object : GPUImageListener {
			override fun onSizeChanged(width: Int, height: Int) {}

			// The player gets its output surface only once GPUImage has created the texture, so
			// playback setup waits until here; schedulePrepare then prepares the playlist that
			// loadVideoResource may already have set.
			override fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture) {
				exoPlayer.setConfig(SurfaceTextureSource(surfaceTexture))
				exoPlayer.setLooping(true)
				exoPlayer.setPlayWhenReady(true)
				exoPlayer.setMuted(true)
				exoPlayer.schedulePrepare(true)
			}

			// Each decoded frame asks for one render pass, so the GL view redraws at the video's
			// frame rate.
			override fun onFrameAvailable(surfaceTimestamp: Long) {
				gpuImage.requestRender()
			}
		})
		gpuImageFilterGroup = FilterGroup()
		gpuImageFilterGroup.addFilter(PassThroughFilter())
		gpuImage.setFilter(gpuImageFilterGroup)
		gpuImage.setGLSurfaceView(binding.glSurfaceView)
	}

	private fun initViews() {
		binding.startLayout.setOnClickListener(this)
		binding.option1FrameLayout.setOnClickListener(this)
		binding.option2FrameLayout.setOnClickListener(this)
		binding.option3FrameLayout.setOnClickListener(this)
		initGpuImage()

		// Must come after initGpuImage: this click goes through onClick, selects index 0 and loads
		// the first clip, so each new view starts on option 1.
		binding.option1FrameLayout.performClick()

		// A null switch counts as off, so the video-ad view stays visible only when videoSwitch is
		// explicitly true.
		if (AdConfigManager.videoSwitch == null || !AdConfigManager.videoSwitch!!) {
			ViewUtils2.setVisible(binding.videoAdView, false)
		}
		// frontImageArr, frontVideoArr and frontTemplateArr are all indexed 0..2 in the same
		// option order, so each needs at least three entries.
		binding.option1Image.setImageResource(TemplateConst.frontImageArr[0])
		binding.option2Image.setImageResource(TemplateConst.frontImageArr[1])
		binding.option3Image.setImageResource(TemplateConst.frontImageArr[2])

		calculateFirstShow()
	}

	/**
	 * Parses the template JSON at the shared selectedPosition, so the opened list matches the
	 * option last previewed.
	 */
	private fun openVideoListFragmentActivity() {
		val templateListData = JsonUtils.fromJson(
			TemplateConst.frontTemplateArr[selectedPosition],
			TemplateListData::class.java
		)
		val intent = VideoListFragmentActivity.buildTemplateIntent(
			mContext,
			18,
			false,
			FrontCartoonFragment::class.java.getName()
		)
		intent.putExtra(
			"key_is_resource_from_home_tab",
			false
		)
		intent.putExtra(
			"key_video_edit_resource_name",
			templateListData.moduleName
		)
		intent.putExtra(
			"key_is_front_result",
			true
		)
		intent.putExtra(
			"key_front_entrance",
			2
		)
		TemplateDataModel.putIntentExtras(
			intent,
			templateListData
		)
		startActivity(intent)
		// The host activity is finished one second after the next one starts; since this runs in
		// lifecycleScope, destroying the fragment first cancels it and the activity stays open.
		lifecycleScope.launch {
			delay(1000)
			requireActivity().finish()
		}
	}

	override fun onPause() {
		super.onPause()
		// Paired with resumePlayback in onResume, so the preview stops while the screen is hidden.
		exoPlayer.pausePlayer()
	}

	override fun onResume() {
		super.onResume()
		exoPlayer.resumePlayback()
	}

	private fun loadVideoResource(videoResId: Int) {
		val clips = ArrayList<MediaClip>()
		val mediaClip = MediaClip(requireContext(), videoResId)
		clips.add(mediaClip)
		// Sizes the GL image to the clip, fills the view with FULL scaling and applies the clip's
		// stored rotation, so portrait or rotated clips draw upright.
		gpuImage.setImageSize(mediaClip.videoInfo.width, mediaClip.videoInfo.height)
		gpuImage.setScaleType(GPUImageScaleType.FULL, false)
		gpuImage.setRotation(Rotation.fromInt((mediaClip.videoInfo as VideoInfo).rotation))

		// The first clip is set on the player, which starts it once the surface arrives. Later
		// selections replace the clip and restart playback, so the preview switches at once.
		if (isFirstLoad) {
			exoPlayer.setPlaylist(clips)
			isFirstLoad = false
		} else {
			// restartPlayback releases the current player and prepares the new clip once.
			exoPlayer.setPlaylist(clips)
			exoPlayer.restartPlayback()
		}
	}

	/**
	 * Only the tapped frame gets the highlight drawable and the other two are cleared, so exactly
	 * one option looks selected.
	 */
	private fun setSelectedBackground(view: View) {
		val frameLayouts = arrayOf(
			binding.option1FrameLayout,
			binding.option2FrameLayout,
			binding.option3FrameLayout
		)
		for (frameLayout in frameLayouts) {
			if (view === frameLayout) {
				frameLayout.setBackgroundResource(R.drawable.shape_front_select_item)
			} else {
				frameLayout.background = null
			}
		}
	}

	private fun handleStartButtonClicked() {
		// With a null switch the list opens at once. With true, a reward ad is shown, its reward
		// callback sets adCompleted, and the close callback opens the list only if that flag is
		// set. With false, an interstitial opens the list from its callback unconditionally.
		// adCompleted is never cleared, so once rewarded, later closes open the list too.
		if (AdConfigManager.videoSwitch != null) {
			if (AdConfigManager.videoSwitch!!) {
				EditAdManager.showAdWithActivity(
					requireActivity(),
					AdPosition.FRONT_UNLOCK_REWARD,
					binding.adDelegateView,
					{
						adCompleted = true
					}
				) {
					if (adCompleted) {
						openVideoListFragmentActivity()
					}
				}
			} else {
				EditAdManager.showAdWithActivity(
					requireActivity(),
					AdPosition.FRONT_UNLOCK_INTERSTITIAL,
					binding.adDelegateView
				) {
					openVideoListFragmentActivity()
				}
			}
		} else {
			openVideoListFragmentActivity()
		}

		// Click statistics go out right after the ad is requested, before its outcome is known,
		// tagged with the selected template's moduleName.
		val templateListData = JsonUtils.fromJson(
			TemplateConst.frontTemplateArr[selectedPosition],
			TemplateListData::class.java
		)
		if (isFirstShow) {
			StatisticsTools.uploadEventFields("adflow_intro_click", "1", "1")
			StatisticsTools.uploadEventPair(
				"adflow_result_cartoon_click",
				"1",
				templateListData.moduleName
			)
		} else {
			StatisticsTools.uploadEventFields("adflow_intro_click", "2", "1")
			StatisticsTools.uploadEventPair(
				"adflow_result_cartoon_click",
				"2",
				templateListData.moduleName
			)
		}
	}

	/**
	 * Each option sets the shared position before loading its clip, so the preview and the
	 * template opened on start always agree.
	 */
	override fun onClick(v: View) {
		if (v === binding.startLayout) {
			handleStartButtonClicked()
		} else if (v === binding.option1FrameLayout) {
			selectedPosition = 0
			setSelectedBackground(v)
			loadVideoResource(TemplateConst.frontVideoArr[0])
		} else if (v === binding.option2FrameLayout) {
			selectedPosition = 1
			setSelectedBackground(v)
			loadVideoResource(TemplateConst.frontVideoArr[1])
		} else if (v === binding.option3FrameLayout) {
			selectedPosition = 2
			setSelectedBackground(v)
			loadVideoResource(TemplateConst.frontVideoArr[2])
		}
	}

	companion object {
		fun newInstance(): FrontCartoonFragment {
			val fragment = FrontCartoonFragment()
			val args = Bundle()
			// The argument bundle is empty; the fragment reads nothing from it.
			fragment.arguments = args
			return fragment
		}

		/**
		 * 用户选择的具体卡通模板位置
		 */
		private var selectedPosition = 0

		/**
		 * The position lives in the companion, so it outlives any one instance, but each new view
		 * resets it to 0 through the simulated option-1 click.
		 */
		fun getSelectedPosition(): Int {
			return selectedPosition
		}

		fun setSelectedPosition(selectedPosition: Int) {
			FrontCartoonFragment.selectedPosition = selectedPosition
		}
	}
}
