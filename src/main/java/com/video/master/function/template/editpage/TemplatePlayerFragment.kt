/*
 * Shows the template preview and answers PlayerControl for the edit page. stop() rebuilds the
 * preview: it shows the cover, switches the music, applies the raw video input to the GPU player
 * view, then starts generating a result asynchronously. onOutputChanged applies that result as a
 * filter and video info, or sends the status to error handling (refresh, retry view, or finishing
 * the activity). purchasePending picks the music, input and fit parameters. previewVisible,
 * previewReady and musicMuted are the flags the PlayerControl getters report. initViews must run
 * before any other method, since it sets the lateinit fields.
 */
package com.video.master.function.template.editpage

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import com.video.master.R
import com.video.master.application.ThreadUtils
import com.video.master.reward.unlock.RewardUnlockManager
import com.video.master.databinding.FragmentTemplatePlayerBinding
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.magicvideo.entity.DownloadState2
import com.video.master.function.template.editpage.base.BaseTemplateFragment
import com.video.master.function.template.editpage.base.TemplateEditCallbacks
import com.video.master.function.template.editpage.base.TemplateEditViewModel
import com.video.master.function.template.editpage.module.GpuVideoPlayerView
import com.video.master.function.template.editpage.module.PlayerControl
import com.video.master.function.template.editpage.module.TemplateModuleBase
import com.video.master.function.template.editpage.output.FilterResult
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.template.repo.entity.Status
import com.video.master.subscribe.PayManager
import com.video.master.utils.ToastUtils2
import com.video.master.utils.ViewUtils2
import com.video.master.utils.log.DebugLog

class TemplatePlayerFragment : BaseTemplateFragment<FragmentTemplatePlayerBinding>(),
    PlayerControl {
    
    /**
     * These three are set in initViews; using them earlier throws.
     */
    private lateinit var viewModel: TemplateEditViewModel
    private lateinit var resourceProvider: TemplateModuleBase
    private lateinit var playerView: GpuVideoPlayerView
    
    // 是否处于预览状态
    private var previewVisible = true
    // 是否播放过
    private var previewReady = false
    // 是否未解锁
    private var purchasePending = false
    /**
     * Set to true only when the preview hides while no purchase is pending; isPurchased returns
     * its negation.
     */
    private var musicMuted = false
    private val previewMusic = PreviewMusicWrapper()
    /**
     * Holds a stop() request made before the fragment reached RESUMED; a newer request replaces an
     * older one.
     */
    private var pendingResume: Runnable? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    
    override fun getLayoutId(): Int {
        return R.layout.fragment_template_player
    }
    
    override fun initViews() {
        viewModel = contract.getEditViewModel()
        resourceProvider = contract.getModuleHolder()
        playerView = binding.playerView
        playerView.videoCallBack = createVideoCallback()
        // True only when the template needs a request and a purchase, the user has not purchased,
        // and isPurchaseNeeded returns false.
        purchasePending = contract.templateDataModel?.templateListData?.needRequest == true
                && contract.templateDataModel?.templateListData?.needPurchase == true
                && PayManager.isNotPurchased()
                && !isPurchaseNeeded(contract.templateDataModel?.templateListData)
        // Gives the music wrapper the video player, so its onStop can check whether the video is
        // playing.
        previewMusic.setVideoPlayer(playerView.getExoPlayer())
        
        setupResources()
    }
    
    override fun play() {
        playerView.videoWrapper?.restartPlayback()
    }
    
    override fun stop() {
        setPreviewVisibility(true)
        val resourceOutput = resourceProvider.output
        val musicPath = resourceOutput.getMusicPath(purchasePending)
        // With no music path, the music player is released, so no track plays over this preview.
        if (null == musicPath) {
            previewMusic.release()
        } else {
            previewMusic.playMusic(musicPath)
        }
        val input: MediaClip = resourceOutput.getVideoInput(purchasePending)
        playerView.applyEditInfo(input)
        
        val param: FitSizeCalculator = buildOutputParams(input)
        // The observer is tied to activityHost, not to the view lifecycle.
        resourceOutput.generateResultAsync(param).observe(activityHost) {
            onOutputChanged(it)
        }
    }
    
    override fun pause() {
        playerView.videoWrapper?.pausePlayback()
    }
    
    override fun seekTo(position: Int) {
        playerView.videoWrapper?.mediaPlayer?.seekToPosition(position)
    }
    
    override fun setSeeking(isSeeking: Boolean) {
        // Does nothing while the player view has no media player.
        val player = playerView.videoWrapper?.mediaPlayer ?: return
        if (isSeeking) {
            player.beginTouchSeek()
        } else {
            player.endTouchSeek()
        }
    }
    
    override fun setUnlocked(isUnlocked: Boolean) {
        // The flag goes straight into purchasePending; the rebuild runs now if the fragment is
        // resumed, otherwise it runs from onResume.
        purchasePending = isUnlocked
        if (lifecycle.currentState >= Lifecycle.State.RESUMED) {
            contract.playerControl?.stop()
        } else {
            pendingResume = Runnable { contract.playerControl?.stop() }
        }
    }
    
    override fun isPlayingNow(): Boolean {
        return previewVisible
    }
    
    override fun isPurchased(): Boolean {
        return !musicMuted
    }
    
    override fun isPlaying(): Boolean {
        return previewReady
    }
    
    /**
     * 执行未恢复时缓存的操作
     */
    override fun onResume() {
        super.onResume()
        val runnable = pendingResume
        if (runnable != null) {
            // Cleared before running, so the runnable runs once even if it queues a new one.
            pendingResume = null
            runnable.run()
        }
    }
    
    override fun onDestroy() {
        previewMusic.release()
        super.onDestroy()
    }
    
    fun startVideo() {
        val videoWrapper = playerView.videoWrapper ?: return
        videoWrapper.restartPlayback()
    }
    
    @SuppressLint("SetTextI18n")
    private fun setupResources() {
        // Shows the first source photo as the mask; any exception while decoding is swallowed.
        try {
            val helper = contract.templateDataModel
            val srcPath = helper?.srcPhotos?.firstOrNull()
            binding.ivPhotoMask.setImageBitmap(BitmapFactory.decodeFile(srcPath))
        } catch (ignored: Exception) {
        }
        
        // Only state 0 triggers a rebuild; stop() runs through runOnLayout, and buildOutputParams
        // inside it reads parentWidth and parentHeight.
        resourceProvider.getPlayStateLiveData().observe(activityHost) {
            onCoverStatus(it)
        }
        
        // Progress is forwarded to the contract, observed with viewLifecycleOwner.
        contract.templateDataModel?.requestProgress?.observe(viewLifecycleOwner) {
            onProgressChanged(it)
        }
    }
    
    
    /**
     * The fit size comes from the clip, the parent size, a fixed true flag and purchasePending.
     */
    private fun buildOutputParams(mediaClip: MediaClip): FitSizeCalculator {
        return FitSizeCalculator.Factory.create(
            mediaClip,
            playerView.parentWidth,
            playerView.parentHeight,
            true,
            purchasePending,
        )
    }
    
    private fun onProgressChanged(progress: Float) {
        contract.setProgress(progress)
    }
    
    private fun onCoverStatus(downloadStatus: DownloadState2?) {
        if (downloadStatus?.state == 0) {
            playerView.runOnLayout {
                stop()
            }
        }
    }
    
    private fun onOutputChanged(result: FilterResult?) {
        if (null == result) {
            return
        }
        // Any status other than CODE_STAGE_ALL_FINISH is a failure. On a finished result without
        // changeVideoInfo only the filter is swapped, and filter must then be non-null.
        if (result.status != Status.CODE_STAGE_ALL_FINISH) {
            onGenerateFailed(result.status)
        } else if (null == result.changeVideoInfo) {
            playerView.setImageFilter(result.filter!!)
        } else {
            playerView.applyEditInfo(result.changeVideoInfo, result.filter)
        }
    }
    
    private fun onGenerateFailed(status: Status?) {
        // isPlayingNow reports false at once; the error is handled 100 ms later on the main
        // thread.
        previewVisible = false
        
        ThreadUtils.runOnMainDelayed({
            handleGenerateError(status)
        }, 100L)
    }
    
    private fun handleGenerateError(status: Status?) {
        DebugLog.debug("TemplateGenerateError", "error:$status")
        // A null status shows a toast and closes the page.
        if (null == status) {
            ToastUtils2.showToast(activityHost, "Please retry")
            activityHost.finish()
            return
        }
        
        // Face-detection errors reload the template; only the server variant also shows a toast.
        if (status.isFaceDetectError) {
            if (status == Status.CODE_FACE_DETECT_FAILED_SERVER) {
                ToastUtils2.showToast(activityHost, R.string.template_face_more_than_one)
            }
            contract.refresh()
        } else if (status.isNetworkError) {
            // 展示重试，点击重试后隐藏并重新加载
            contract.downloadFragment?.apply {
                pendingAction = Runnable {
                    setRootVisible(false)
                    this@TemplatePlayerFragment.stop()
                }
                showRetry()
                setRootVisible(true)
            }
            // Progress goes back to 0, and the page is marked as not playing until the retry runs
            // stop() again.
            contract.setProgress(0f)
            setPlayerVisible(false)
            contract.setPlaying(false)
        } else {
            // 其它失败的情况，直接结束页面
            ToastUtils2.showToast(activityHost, "Please retry")
            activityHost.finish()
        }
    }
    
    private fun createVideoCallback(): TemplateEditCallbacks {
        // The callback is built on viewModel.videoState, and the music follows the video's pause,
        // resume and seek start.
        return object : TemplateEditCallbacks(viewModel.videoState) {
            override fun onReady() {
                // 延迟隐藏预览
                mainHandler.postDelayed({
                    setPreviewVisibility(false)
                }, 500L)
            }
            
            override fun onPause() {
                super.onPause()
                previewMusic.pause()
            }
            
            override fun onResume() {
                super.onResume()
                // The music resumes at the video's global position, or at 0 when there is no Exo
                // player.
                previewMusic.resume(playerView.getExoPlayer()?.globalPosition ?: 0)
            }
            
            override fun onSeekStart() {
                super.onSeekStart()
                previewMusic.pause()
            }
        }
    }
    
    private fun setPreviewVisibility(visible: Boolean) {
        this.previewVisible = visible
        // Showing the preview pauses any playing video, hides the download view and reports not
        // playing. Hiding it starts the video, removes the photo mask, shows the premium view or
        // sets musicMuted, and sets previewReady, which is never cleared.
        if (visible) {
            if (playerView.isPlaying()) {
                pause()
            }
            contract.downloadFragment?.setRootVisible(false)
            setPlayerVisible(true)
            contract.setPlaying(false)
        } else {
            startVideo()
            ViewUtils2.setVisible(binding.ivPhotoMask, false)
            if (purchasePending) {
                contract.premiumLayer?.showPremiumView()
            } else {
                musicMuted = true
            }
            setPlayerVisible(false)
            contract.setPlaying(true)
            previewReady = true
        }
    }
    
    private fun setPlayerVisible(isVisible: Boolean) {
        // Templates that need a request toggle the activity's progress layout; all others toggle
        // the player's frame mask.
        if (contract.templateDataModel?.templateListData?.needRequest == true) {
            contract.activityBinding.flRequestProgress.visibility = if (isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            playerView.setFrameMask(isVisible)
        }
    }
    
    private fun isPurchaseNeeded(data: TemplateListData?): Boolean {
        // True only for non-null data that RewardUnlockManager reports as unlocked.
        return null != data && RewardUnlockManager.isUnlocked(data)
    }
}
