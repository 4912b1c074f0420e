/*
 * Shows a video preview driven by a template resource provider. Once the provider reports its
 * resources ready, the fragment feeds the provider's video input and music into a GPU player and a
 * separate music wrapper, then observes an asynchronous filter result and applies it to the
 * player. A photo mask and a loading state cover the player until the player's ready callback
 * hides them. Failures from the provider or the result are deferred onto the main thread and
 * turned into toasts, a host refresh, or a retry dialog that rebinds the provider. Providers must
 * be swapped through replaceProvider so the old provider and result stop delivering.
 */
package com.video.master.ad.rewards.result

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.video.master.R
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.common.ui.dialog.CommonConfirmDialog
import com.video.master.common.ui.dialog.Confirm1Dialog
import com.video.master.databinding.FragmentTemplatePlayerBinding
import com.video.master.function.base.BaseModuleFragment
import com.video.master.function.base.VideoState
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.magicvideo.entity.DownloadState2
import com.video.master.function.template.editpage.base.TemplateEditCallbacks
import com.video.master.function.template.editpage.base.TemplateEditViewModel
import com.video.master.function.template.editpage.module.GpuVideoPlayerView
import com.video.master.function.template.editpage.module.PlayerControl
import com.video.master.function.template.editpage.module.TemplateFragmentHost
import com.video.master.function.template.editpage.module.TemplateModuleBase
import com.video.master.function.template.editpage.output.FilterResult
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.function.template.editpage.PreviewMusicWrapper
import com.video.master.function.template.repo.entity.Status
import com.video.master.utils.ToastUtils2
import com.video.master.utils.ViewUtils2
import com.video.master.utils.log.DebugLog

class SimplePlayerFragment : BaseModuleFragment<TemplateFragmentHost>(), PlayerControl {
    private lateinit var binding: FragmentTemplatePlayerBinding
    private lateinit var playerView: GpuVideoPlayerView
    private lateinit var viewModel: TemplateEditViewModel
    private lateinit var resourceProvider: TemplateModuleBase

    /**
     * Set true when the preview mask is hidden and reset to false on a null error status;
     * isPurchased returns its negation.
     */
    private var previewDisabled = false
    /**
     * Becomes true the first time the preview mask is hidden and is never reset in this class;
     * isPlaying returns it.
     */
    private var originalShown = false
    /**
     * Holds the last value passed to setPlaying2, and scheduleError clears it; isPlayingNow
     * returns it.
     */
    private var playing = true
    /**
     * Never changed in this class, so getMusicPath, getVideoInput and FitSizeCalculator.create
     * always receive false.
     */
    private var autoPlay = false
    /**
     * The pending result from the last stop call, kept so its observer can be removed before a
     * newer result replaces it.
     */
    private var resultData: LiveData<out FilterResult?>? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Plays the provider's music alongside the video; PlayerVideoCallback pauses and resumes it,
     * and onDestroy releases it.
     */
    private val playbackController = PreviewMusicWrapper()

    private val generateObserver = Observer<DownloadState2> {
        handleGenerateState(it)
    }

    private val resultObserver = Observer<FilterResult?> {
        handleResult(it)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTemplatePlayerBinding.inflate(inflater, container, false)
        initViews()
        return binding.root
    }

    /**
     * The order matters: playerView must be assigned before the callback and music player are
     * wired to it, and bindResources runs last because its observers call into playerView and
     * resourceProvider.
     */
    private fun initViews() {
        viewModel = contract.getEditViewModel()
        resourceProvider = contract.getModuleHolder()
        playerView = binding.playerView
        playerView.videoCallBack = createVideoCallback()
        playbackController.setVideoPlayer(playerView.getExoPlayer())
        bindResources()
    }

    private fun createVideoCallback(): PlayerVideoCallback {
        return PlayerVideoCallback(viewModel.videoState)
    }

    private fun bindResources() {
        loadCoverImage()
        // Observed with the view's lifecycle; replaceProvider also removes this observer
        // explicitly.
        resourceProvider.getPlayStateLiveData().observe(viewLifecycleOwner, generateObserver)
        // An unready provider is bound to the activity, and the loading cover stays up until its
        // play state reports status 0.
        if (!resourceProvider.isReady) {
            setPreviewVisible(true)
            resourceProvider.bind(activityHost)
        }
    }

    private fun loadCoverImage() {
        // Any exception from decoding or setting the first user photo is caught and printed, so a
        // bad photo path does not fail view creation.
        try {
            val bitmap = BitmapFactory.decodeFile(contract.templateDataModel?.userPhotos?.firstOrNull())
            binding.ivPhotoMask.setImageBitmap(bitmap)
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    private fun handleGenerateState(state: DownloadState2) {
        // 0: resources ready, -1: generation failed
        when (state.status) {
            // Runs after layout so that buildPlayerParams reads the player's real parent width and
            // height; other status values are ignored.
            0 -> playerView.runOnLayout {
                reloadPreview()
            }

            -1 -> {
                scheduleError(Status.CODE_FAILED_OTHER_REASON)
            }

            else -> {
            }
        }
    }

    /**
     * true covers the player: it pauses playback, sets the frame mask, tells the host nothing is
     * playing and posts loading. false uncovers it: it hides the photo mask, restarts playback,
     * marks the preview as shown and clears loading.
     */
    private fun setPreviewVisible(visible: Boolean) {
        if (visible) {
            if (playerView.isPlaying()) {
                pause()
            }
            setPlaying2(true)
            contract.setPlaying(false)
            viewModel.videoState.getLoadingState().postValue(true)
            return
        }

        ViewUtils2.setVisible(binding.ivPhotoMask, false)
        stopPlayback()
        previewDisabled = true
        setPlaying2(false)
        contract.setPlaying(true)
        originalShown = true
        viewModel.videoState.getLoadingState().postValue(false)
    }

    private fun setPlaying2(value: Boolean) {
        playerView.setFrameMask(value)
        playing = value
    }

    /**
     * Rebuilding the preview is the same as stop, which covers the player again and starts a new
     * generation.
     */
    private fun reloadPreview() {
        stop()
    }

    override fun play() {
        playerView.videoWrapper?.restartPlayback()
    }

    override fun pause() {
        playerView.videoWrapper?.pausePlayback()
    }

    /**
     * Each call starts a fresh generation. The music source is swapped or released, the player
     * receives the raw video input, and the previous result observer is detached so a stale result
     * cannot overwrite the new one.
     */
    override fun stop() {
        setPreviewVisible(true)
        val output = resourceProvider.output
        val musicPath = output.getMusicPath(autoPlay)
        // A null music path releases the wrapper, so audio from an earlier input does not keep
        // playing.
        if (musicPath == null) {
            playbackController.release()
        } else {
            playbackController.playMusic(musicPath)
        }
        val videoInput = output.getVideoInput(autoPlay)
        playerView.applyEditInfo(videoInput)
        resultData?.removeObserver(resultObserver)
        resultData = output.generateResultAsync(buildPlayerParams(videoInput))
        // Observed with the view's lifecycle, so the observer is dropped once the view is
        // destroyed.
        resultData!!.observe(viewLifecycleOwner, resultObserver)
    }

    override fun seekTo(position: Int) {
        playerView.videoWrapper?.mediaPlayer?.seekToPosition(position)
    }

    override fun setSeeking(seeking: Boolean) {
        playerView.videoWrapper?.let { videoInfo ->
            videoInfo.mediaPlayer?.let {
                if (seeking) {
                    it.beginTouchSeek()
                } else {
                    it.endTouchSeek()
                }
            }
        }
    }

    /**
     * Null results are skipped. Any status other than CODE_STAGE_ALL_FINISH counts as a failure
     * and goes through scheduleError.
     */
    private fun handleResult(result: FilterResult?) {
        result ?: return

        if (result.status != Status.CODE_STAGE_ALL_FINISH) {
            scheduleError(result.status)
            return
        }

        contract.setEditing(true)
        // Without changed video info, only the filter is applied to the current video; otherwise
        // the player gets the new video info together with the filter. The first branch needs a
        // non-null filter, because !! throws on null.
        if (result.changeVideoInfo == null) {
            playerView.setImageFilter(result.filter!!)
        } else {
            playerView.applyEditInfo(result.changeVideoInfo, result.filter)
        }
    }

    private fun buildPlayerParams(videoInput: MediaClip?): FitSizeCalculator {
        return FitSizeCalculator.create(
            videoInput,
            playerView.parentWidth,
            playerView.parentHeight,
            true,
            autoPlay
        )
    }

    /**
     * Clears playing immediately but defers the error handling by 100 ms on the main thread, so it
     * runs after the current observer callback returns.
     */
    private fun scheduleError(status: Status?) {
        playing = false
        ThreadUtils.runOnMainDelayed({ handleGenerateError(status) }, 100L)
    }

    /**
     * Example: a null status restores the cover photo and shows a generic toast with no retry
     * dialog. A face-detect status refreshes the host and shows a toast only for
     * CODE_FACE_DETECT_FAILED_SERVER. Any other status shows a network or generic toast, then the
     * retry dialog.
     */
    private fun handleGenerateError(status: Status?) {
        contract.setEditing(false)
        DebugLog.debug("TemplateGenerateError", "error:$status")

        if (status == null) {
            previewDisabled = false
            viewModel.videoState.getLoadingState().postValue(false)
            loadCoverImage()
            ToastUtils2.show(activityHost, R.string.something_went_wrong_please_try_again)
            setPlaying2(false)
            contract.setPlaying(true)
            return
        }

        if (status.isFaceDetectError) {
            if (status == Status.CODE_FACE_DETECT_FAILED_SERVER) {
                ToastUtils2.show(activityHost, R.string.template_face_more_than_one)
            }
            contract.refresh()
            return
        }

        if (status.isNetworkError) {
            ToastUtils2.show(WowApplication.getAppContext(), R.string.network_unavailable)
        } else {
            ToastUtils2.show(activityHost, R.string.something_went_wrong_please_try_again)
        }
        showRetryDialog()
        setPlaying2(false)
        contract.setPlaying(true)
    }

    private fun showRetryDialog() {
        val dialog = Confirm1Dialog(contract.host, false)
        dialog.setMessageGravity(Gravity.CENTER)
        dialog.setMessageText(R.string.something_went_wrong_please_try_again)
        dialog.setConfirmText(R.string.loading_fail_try_again)
        dialog.setCancelText(R.string.cancel)
        dialog.setConfirmListener(object : CommonConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                // Retrying rebinds the same provider, which detaches and reattaches the observers
                // and binds the provider again if it is still not ready.
                replaceProvider(resourceProvider)
            }

            override fun onBack() {
            }

            override fun onCancel() {
            }
        })
        dialog.show()
    }

    /**
     * True until the preview mask is first hidden, then false unless a null error status or
     * setPreviewDisabled resets it.
     */
    override fun isPurchased(): Boolean = !previewDisabled

    override fun setUnlocked(unlocked: Boolean) = Unit

    override fun isPlaying(): Boolean = originalShown

    override fun isPlayingNow(): Boolean = playing

    fun setPreviewDisabled(disabled: Boolean) {
        previewDisabled = disabled
    }

    fun stopPlayback() {
        playerView.videoWrapper?.restartPlayback()
    }

    override fun onDestroy() {
        playbackController.release()
        super.onDestroy()
    }

    /**
     * Both observers are removed from the old provider and the old result before the field
     * changes; otherwise the old provider's events would still reach generateObserver and trigger
     * a reload.
     */
    fun replaceProvider(provider: TemplateModuleBase) {
        resourceProvider.getPlayStateLiveData().removeObserver(generateObserver)
        resultData?.removeObserver(resultObserver)
        resourceProvider = provider
        bindResources()
    }

    /**
     * Turns player events into preview and music actions, tied to viewModel.videoState through the
     * base class.
     */
    private inner class PlayerVideoCallback(
        videoInfo: VideoState
    ) : TemplateEditCallbacks(videoInfo) {
        override fun onReady() {
            // Uncovers the preview 500 ms after the player reports ready.
            mainHandler.postDelayed({ setPreviewVisible(false) }, 500L)
        }

        override fun onPause() {
            super.onPause()
            playbackController.pause()
        }

        override fun onResume() {
            super.onResume()
            // Resumes the music at the player's global position so the audio lines up with the
            // video, or at 0 when there is no player.
            playbackController.resume(playerView.getExoPlayer()?.globalPosition ?: 0)
        }

        override fun onSeekStart() {
            super.onSeekStart()
            playbackController.pause()
        }
    }
}
