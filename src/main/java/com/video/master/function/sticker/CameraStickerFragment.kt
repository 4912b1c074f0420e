/*
 * Runs a sticker-camera recording screen over a parent CainCameraFragment, which it finds through
 * the fragment manager along with its recorder. On view creation it sets up a horizontal picker
 * list and a segmented progress bar, then observes a template list. The first template becomes the
 * selection and its sticker is applied, after waiting for the resource download if it is not
 * ready. Adapter callbacks for the selected template start and stop recording; while recording, a
 * 50 ms timer grows the last segment. Undo, confirm, cancel and back each work on the same segment
 * bar and recorder state.
 */
package com.video.master.function.sticker

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import camera.filter.app.record.CameraRecorder
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.application.WowApplication
import com.video.master.base.fragment.BaseFragment
import com.video.master.databinding.FragmentCameraStickerBinding
import com.video.master.function.edit.text.view.LoadingView
import com.video.master.function.edit.view.PickerLayoutManager
import com.video.master.function.home.PoseHostView
import com.video.master.function.magicvideo.entity.DownloadState2
import com.video.master.function.shot.CainCameraFragment
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.template.repo.TemplateFetcherRegistry
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.ClickUtils
import com.video.master.utils.DensityUtils
import com.video.master.utils.JsonUtils
import com.video.master.utils.SystemInfo
import com.video.master.utils.ToastUtils2
import com.video.master.utils.ViewUtils2
import java.util.Timer
import java.util.TimerTask

class CameraStickerFragment : BaseFragment(), View.OnClickListener {
    private lateinit var cameraFragment: CainCameraFragment
    private lateinit var cameraWrapper: CameraRecorder
    private var homeController: PoseHostView? = null
    private lateinit var binding: FragmentCameraStickerBinding
    /**
     * Ticks every 50 ms while a segment records; it is cancelled on stop, back and destroy, and
     * before a new one is scheduled.
     */
    private var progressTimer: Timer? = null
    /**
     * Wall-clock milliseconds when the current segment began; each tick subtracts it to get the
     * segment length.
     */
    private var recordStartTime: Long = 0
    private var templates: List<TemplateListData> = emptyList()
    private var selectedTemplate: TemplateListData? = null
    /**
     * Fetcher still loading for the selected template, kept so its observers can be removed when
     * another sticker is chosen first.
     */
    private var pendingFetcher: StickerResourceManager? = null
    private val preferences = AppCore.getInstance().prefs

    /**
     * The limit is currentValue >= 5 * 60 (300), the same value formatDuration renders as 05:00.
     * The toast shows on every call that hits it, including timer ticks.
     */
    private fun isRecordLimitReached(): Boolean {
        if (binding.multiSegmentView.currentValue >= 5 * 60) {
            ToastUtils2.showToast(requireContext(), getString(R.string.you_have_reached_the_recording_limit))
            return true
        }
        return false
    }

    /**
     * Minutes are not wrapped into hours, so 125 gives "02:05" and 3600 gives "60:00".
     */
    private fun formatDuration(seconds: Int): String {
        val minutePart = seconds / 60
        val minuteText = if (minutePart < 10) "0${minutePart}" else minutePart.toString()
        val secondPart = seconds % 60
        val secondText = if (secondPart < 10) "0${secondPart}" else secondPart.toString()
        return "$minuteText:$secondText"
    }

    /**
     * Observing with the view lifecycle means each new emission reruns onTemplateListLoaded while
     * the view exists.
     */
    private fun loadTemplateList() {
        cameraFragment.setRecordTimeText(formatDuration(0))
        TemplateFetcherRegistry.listFetcherFour
            .getLiveData().observe(viewLifecycleOwner) { onTemplateListLoaded(it) }
    }

    /**
     * An empty emission is ignored and keeps the old list. A non-empty one resets the selection to
     * the first item and applies it before templates is replaced.
     */
    private fun onTemplateListLoaded(list: List<TemplateListData>) {
        if (list.isNotEmpty()) {
            selectedTemplate = list[0]
            applySelectedSticker()
            templates = list
            // The first callback scrolls the tapped position to the centre. The next two start and
            // stop recording, but only for the template that is currently selected, so other items
            // do nothing.
            binding.textureRv.adapter = StickerAdapter(
                list,
                { position -> binding.textureRv.smoothScrollToPosition(position) },
                { _, template ->
                    if (template == selectedTemplate) {
                        startRecording()
                    }
                },
                { _, template ->
                    if (template == selectedTemplate) {
                        stopRecording()
                    }
                },
            )
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        val screenWidth = SystemInfo.getScreenWidth(attachedContext)
        // Side padding lets the first and last items reach the centre. For example, a 1080 px
        // screen at 3x density gives 88 dp = 264 px, so padding = (1080 - 264) / 2 = 408 px.
        val listPadding = (screenWidth - DensityUtils.dpToPx(attachedContext, 88f)) / 2
        binding.cancelVi.setOnClickListener(this)
        binding.undoVi.setOnClickListener(this)
        binding.confirmVi.setOnClickListener(this)
        binding.textureRv.setPadding(listPadding, 0, listPadding, 0)
        val layoutManager = PickerLayoutManager(attachedContext, 0, false)
        // Picker selection drives the sticker change through onTemplateItemSelected.
        layoutManager.setOnItemSelectedListener { view, selectedIndex ->
            onTemplateItemSelected(view, selectedIndex)
        }
        binding.textureRv.layoutManager = layoutManager
        binding.multiSegmentView.setColor(Color.WHITE)
        binding.multiSegmentView.setRadius(DensityUtils.dpToPx(attachedContext, 3f).toFloat())
        // The bar's full length is 15000, the same units as the millisecond values the timer
        // writes into segments.
        binding.multiSegmentView.setSegmentTotal(15 * 1000f)
        binding.multiSegmentView.setSegmentInterval(DensityUtils.dpToPx(attachedContext, 1f).toFloat())
        binding.layerView.setOnTouchListener { v, motionEvent ->
            onTouchRecord(
                v,
                motionEvent
            )
        }
        // The flag is written false right away, so the long-press hint shows only on the first
        // visit with a fresh preference.
        if (preferences.getBoolean("key_first_show_effect_shot", true)) {
            preferences.saveBooleanNow("key_first_show_effect_shot", false)
            ToastUtils2.showToast(WowApplication.getApplication(), R.string.long_press_to_start_shooting)
        }
    }

    /**
     * selectedIndex indexes templates directly. Picking the template that is already selected does
     * not reload its sticker.
     */
    private fun onTemplateItemSelected(view: View?, selectedIndex: Int) {
        if (templates.isNotEmpty()) {
            val newTemplate = templates[selectedIndex]
            if (newTemplate != selectedTemplate) {
                selectedTemplate = newTemplate
                applySelectedSticker()
            }
        }
    }

    // Consumes every touch on the layer.
    private fun onTouchRecord(view: View, motionEvent: MotionEvent): Boolean {
        return true
    }

    private fun startRecording() {
        // Nothing changes when the limit is reached or the current effect is unsupported.
        if (isRecordLimitReached()) {
            return
        }
        if (cameraFragment.effectUnsupported) {
            return
        }
        ViewUtils2.setVisible(binding.cancelVi, false)
        ViewUtils2.setVisible(binding.textureRv, false)
        ViewUtils2.setVisible(binding.centerImageIv, true)
        ViewUtils2.setVisible(binding.multiSegmentView, true)
        binding.centerCircleView.setBackgroundResource(R.drawable.shape_camera_texture_center_pressed_btn)
        Glide.with(requireContext())
            .load(selectedTemplate?.templateIconUrl)
            .into(binding.centerImageIv)
        // When earlier segments exist, undo and confirm stay hidden while recording.
        if (binding.multiSegmentView.currentValue > 0) {
            ViewUtils2.setVisible(binding.undoVi, false)
            ViewUtils2.setVisible(binding.confirmVi, false)
        }
        cameraWrapper.startRecord()
        cameraFragment.showRecordingControls()
        progressTimer?.cancel()
        recordStartTime = System.currentTimeMillis()
        // A zero-length segment is added first, so each tick can overwrite it through
        // replaceLastSegment.
        binding.multiSegmentView.addSegment(0f)
        progressTimer = Timer()
        // No delay and a 50 ms period. Each tick moves to the UI thread and sets the last segment
        // to the elapsed time, e.g. 1234 ms after start. It then refreshes the time text and stops
        // at the limit.
        progressTimer?.schedule(object : TimerTask() {
            override fun run() {
                val activity = requireActivity()
                activity.runOnUiThread(Runnable {
                    val currentTime = System.currentTimeMillis()
                    binding.multiSegmentView.replaceLastSegment((currentTime - recordStartTime).toFloat())
                    val durationText = formatDuration(binding.multiSegmentView.currentValue.toInt())
                    cameraFragment.setRecordTimeText(durationText)
                    if (this@CameraStickerFragment.isRecordLimitReached()) {
                        stopRecording()
                    }
                })
            }
        }, 0, 50)
        // An empty name is reported when nothing is selected.
        val templateName = selectedTemplate?.moduleName ?: ""
        StatisticsTools.uploadEventField("shoot_lense_used", templateName)
    }

    private fun stopRecording() {
        ViewUtils2.setVisible(binding.cancelVi, true)
        ViewUtils2.setVisible(binding.textureRv, true)
        ViewUtils2.setVisible(binding.centerImageIv, false)
        binding.centerCircleView.setBackgroundResource(R.drawable.shape_camera_texture_center_btn)
        // Undo and confirm come back only if some recorded value exists.
        if (binding.multiSegmentView.currentValue > 0) {
            ViewUtils2.setVisible(binding.undoVi, true)
            ViewUtils2.setVisible(binding.confirmVi, true)
        }
        cameraWrapper.stopRecord()
        cameraFragment.showControls()
        // The timer stops after the recorder, so the last segment keeps the length from the final
        // tick.
        progressTimer?.cancel()
    }

    private fun applySelectedSticker() {
        // Returns silently when no template is selected.
        val template = selectedTemplate ?: return
        "setStickerFilter: ${JsonUtils.toJson(template)}"
        val fetcher = StickerResourceManager(template)
        // The earlier pending fetcher is detached and the loading view reset. This way a slow
        // earlier download cannot apply a stale sticker later.
        pendingFetcher?.let {
            it.liveData.removeObservers(requireActivity())
            LoadingView.getInstance(WowApplication.getApplication()).reset()
        }
        pendingFetcher = null
        // When the resource is not ready yet, the sticker is applied only after the fetcher's state
        // ends the wait. Otherwise it is applied immediately.
        if (!fetcher.isResourceReady()) {
            val loadingView = LoadingView.getInstance(WowApplication.getApplication())
            loadingView.showIfIdle(binding.root as ViewGroup)
            pendingFetcher = fetcher
            fetcher.liveData.observe(requireActivity()) { state ->
                onStickerProviderReady(fetcher, state)
            }
            // Called only after the observer is attached, so state changes from it reach
            // onStickerProviderReady.
            fetcher.observeResource(requireActivity())
        } else {
            cameraFragment.applySticker(fetcher)
            StatisticsTools.uploadEventField("shoot_lense_preview", template.moduleName)
        }
    }

    private fun onStickerProviderReady(fetcher: StickerResourceManager, state: DownloadState2) {
        // Status -1 or 0 ends the wait: the sticker is applied either way, and -1 also shows a
        // download-failed toast. Any other status leaves the loading view shown.
        if (state.status == -1 || state.status == 0) {
            cameraFragment.applySticker(fetcher)
            if (state.status == -1) {
                ToastUtils2.showToast(WowApplication.getApplication(), R.string.download_failed)
            }
            LoadingView.getInstance(WowApplication.getApplication()).reset()
        }
    }

    /**
     * Goes through the click handler, so outside callers share the same undo path.
     */
    fun performUndo() {
        binding.undoVi.performClick()
    }

    /**
     * When visible, the back press discards the recording, pops this fragment and resets the
     * parent's filter and sticker. It then returns true to consume the press; otherwise it defers
     * to the base class.
     */
    override fun dispatchBackPressed(): Boolean {
        if (this.isVisible) {
            progressTimer?.cancel()
            cameraWrapper.cancelRecord()
            parentFragmentManager.popBackStack()
            homeController?.onPoseReady()
            cameraFragment.setNextButtonVisible(false)
            cameraFragment.resetFilterAndSticker()
            return true
        }
        return super.dispatchBackPressed()
    }

    override fun onClick(view: View) {
        if (view == binding.cancelVi) {
            // Acts only when ClickUtils.isFastClick returns true for the root with a 500 ms
            // window.
            if (ClickUtils.isFastClick(binding.root, 500)) {
                parentFragmentManager.popBackStack()
                homeController?.onPoseReady()
                cameraWrapper.cancelRecord()
                cameraFragment.hideRedDot()
                cameraFragment.resetFilterAndSticker()
                StatisticsTools.uploadEvent("shoot_lense_close_click")
            }
            return
        }
        if (view == binding.undoVi) {
            // The bar segment and the recorder clip are removed together, so both stay at the same
            // count.
            binding.multiSegmentView.removeLastSegment()
            cameraWrapper.deleteLastClip()
            // Once the total drops to zero or below, the bar and its buttons are hidden and reset.
            // The time text is refreshed in both cases.
            if (binding.multiSegmentView.currentValue <= 0) {
                ViewUtils2.setVisible(binding.confirmVi, false)
                ViewUtils2.setVisible(binding.undoVi, false)
                ViewUtils2.setVisible(binding.multiSegmentView, false)
                binding.multiSegmentView.reset()
                cameraFragment.hideRedDot()
            }
            val durationText = formatDuration(binding.multiSegmentView.currentValue.toInt())
            cameraFragment.setRecordTimeText(durationText)
            StatisticsTools.uploadEvent("shoot_delete")
            return
        }
        if (view == binding.confirmVi) {
            // The tip blocks confirm only when the loading view is idle and currentValue is below
            // 3. For example, a value of 2 while idle shows the tip, but a busy loading view lets
            // confirm through at any length.
            if (LoadingView.getInstance(WowApplication.getApplication()).isIdle && binding.multiSegmentView.currentValue < 3) {
                ToastUtils2.showToast(WowApplication.getApplication(), R.string.confirm_click_tips)
                return
            }
            // Recording is finished before the merge starts.
            cameraWrapper.finishRecord()
            cameraWrapper.startMerge()
            // Reports the total value with an "s" suffix and the number of segments.
            val durationValue = binding.multiSegmentView.currentValue.toString() + "s"
            StatisticsTools.uploadEventFields(
                "c000_shoot_finish",
                durationValue,
                binding.multiSegmentView.segmentSize.toString()
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The lateinit camera fields must be set here, before setupViews and loadTemplateList use
        // them. The cast throws if that container holds another fragment type.
        cameraFragment = parentFragmentManager.findFragmentById(R.id.main_act_fragment) as CainCameraFragment
        cameraWrapper = cameraFragment.recorder
        homeController = getLifecycleActivity() as PoseHostView?
        binding = FragmentCameraStickerBinding.inflate(inflater, container, false)
        setupViews()
        loadTemplateList()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so it does not keep ticking after destruction.
        progressTimer?.cancel()
    }

    override fun onPause() {
        super.onPause()
        // The next button is visible only while this fragment is resumed.
        cameraFragment.setNextButtonVisible(false)
    }

    override fun onResume() {
        super.onResume()
        cameraFragment.setNextButtonVisible(true)
    }

    override fun onStart() {
        super.onStart()
        // The preview uses a 9:16 ratio while started, and onStop passes an empty ratio.
        cameraFragment.setPreviewRatio("h,9:16")
    }

    override fun onStop() {
        super.onStop()
        cameraFragment.setPreviewRatio("")
    }
}
