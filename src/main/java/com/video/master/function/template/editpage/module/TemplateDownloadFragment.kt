/*
 * Shows a download progress button over a template and downloads its resources through the module
 * holder supplied by the contract. initViews starts the flow. If the resources are already ready,
 * nothing is shown. Otherwise playback is paused, the download-state LiveData is observed with the
 * host as lifecycle owner, and bind starts the download. State updates move the button through
 * progress, completion or retry, and a retry binds again and runs any pendingAction once.
 */
package com.video.master.function.template.editpage.module

import android.view.View
import android.widget.Toast
import com.video.master.R
import com.video.master.databinding.FragmentTemplateDownloadBinding
import com.video.master.function.magicvideo.entity.DownloadState2
import com.video.master.function.template.editpage.base.BaseTemplateFragment
import com.video.master.utils.ContextUtils
import com.video.master.utils.ViewUtils2

class TemplateDownloadFragment : BaseTemplateFragment<FragmentTemplateDownloadBinding>() {
    private var downloadComplete = false
    private lateinit var resourceProvider: TemplateModuleBase
    var pendingAction: Runnable? = null

    private fun onRetryClicked(v: View) {
        // Clearing the listener first stops repeated taps from binding again while the retry runs;
        // showRetry sets the listener again if the download fails again.
        binding.progressButton.setOnClickListener(null)
        binding.progressButton.showDownloading()
        if (!downloadComplete) {
            resourceProvider.bind(contract.host)
        }
        pendingAction?.run()
        pendingAction = null
    }

    private fun updateProgress(progress: Int) {
        // Progress arrives as a percentage and the button takes a fraction, so 45 becomes 0.45.
        binding.progressButton.setProgress(progress / 100f)
    }

    private fun startDownload() {
        downloadComplete = resourceProvider.isReady
        if(downloadComplete){
            return
        }
        setLoadingState(true)
        resourceProvider.getPlayStateLiveData().observe(contract.host) { state ->
            onDownloadStateChanged(state)
        }
        resourceProvider.bind(contract.host)
    }

    // status: 1 / 3 in progress, 0 finished, -1 failed
    private fun onDownloadStateChanged(state: DownloadState2?) {
        val status = state?.status
        // A null state, or any status not handled below, is ignored.
        if (state != null && (status == 1 || status == 3)) {
            updateProgress(state.progress)
        } else if (status == 0) {
            downloadComplete = true
            // Only playback is resumed here; the root stays visible until setRootVisible hides it.
            setLoadingState(false)
        } else if (status == -1) {
            showRetry()
        }
    }

    private fun setLoadingState(loading: Boolean) {
        contract.setPlaying(!loading)
        if (loading) {
            ViewUtils2.setVisible(binding.root, true)
            binding.progressButton.showDownloading()
        }
    }

    fun showRetry() {
        binding.progressButton.showIdleText(R.string.template_video_download_retry)
        Toast.makeText(contract.host, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
        binding.progressButton.setOnClickListener { v -> onRetryClicked(v) }
    }

    override fun initViews() {
        resourceProvider = contract.getModuleHolder()
        startDownload()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_template_download
    }

    fun setRootVisible(visible: Boolean) {
        ContextUtils.setVisibility(binding.root, if (visible) View.VISIBLE else View.GONE)
    }

}
