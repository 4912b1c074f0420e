/*
 * Shows one photo rendered with a cartoon template and lets the user switch among three fixed
 * templates, toggle between a video preview and a still image, retry with another photo, or go on
 * to edit or save. Template data comes from the intent into a TemplateDataModel, which is wrapped
 * in a TemplateDownloadModule that the player fragment uses as its provider. Each template switch
 * rebuilds both and hands the new provider to the player. Unlocked options live in a companion
 * set, and locked ones are unlocked through a rewarded ad. As TemplateFragmentHost, the activity
 * receives callbacks that set the resultReady and interactable flags, and these flags gate the
 * edit and save buttons.
 */
package com.video.master.ad.rewards.result

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.config.AdPosition
import com.video.master.R
import com.video.master.ad.rewards.guide.FrontCartoonFragment
import com.video.master.application.AppCore
import com.video.master.application.WowApplication
import com.video.master.base.activity.BaseActivity
import com.video.master.databinding.ActivityFrontCartoonResultBinding
import com.video.master.function.edit.EditAdManager
import com.video.master.function.home.HomePageManager
import com.video.master.function.joke.helper.FragmentHelper
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.base.TemplateEditEvent
import com.video.master.function.template.editpage.base.TemplateEditViewModel
import com.video.master.function.template.editpage.module.TemplateFragmentHost
import com.video.master.function.template.editpage.module.TemplateModuleBase
import com.video.master.function.template.editpage.module.TemplateOuterController
import com.video.master.function.template.editpage.module.VideoProgressController
import com.video.master.function.template.editpage.module.download.TemplateDownloadModule
import com.video.master.function.template.entity.TemplateConst
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.preference.ABTestManager
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.utils.JsonUtils
import com.video.master.utils.ToastUtils2
import com.video.master.utils.ViewUtils2
import com.video.master.utils.obtainViewModel

class FrontCartoonResultActivity : BaseActivity(), TemplateFragmentHost, View.OnClickListener {

    private lateinit var binding: ActivityFrontCartoonResultBinding
    /**
     * Replaced on every template switch, so getTemplateId and refresh always read the current
     * template.
     */
    override lateinit var templateDataModel: TemplateDataModel
    /**
     * Rebuilt together with templateDataModel in selectTemplate; getModuleHolder returns whichever
     * instance is current.
     */
    private lateinit var resourceProvider: TemplateModuleBase
    private lateinit var viewModel: TemplateEditViewModel
    private lateinit var playerFragment: SimplePlayerFragment

    private val preferences: ABTestManager = AppCore.getInstance().getPrefs()

    /**
     * Created in initView and null until then, hence the safe call in onDestroy.
     */
    private var outerController: TemplateOuterController? = null

    /**
     * Index 0..2 into TemplateConst.frontTemplateArr; openVideoList builds its intent from this
     * value.
     */
    private var currentIndex = 0
    /**
     * Set by setPlaying; while false, taps on edit and save are dropped, but option and change
     * taps still go through.
     */
    private var interactable = true

    /**
     * Holds the swap view's last value: true means video mode, false means still image.
     * isPreviewing returns it.
     */
    private var adReady = true
    /**
     * Set by setEditing. While false, edit shows an error toast, save is blocked in video mode,
     * and tapping the current option reloads its template.
     */
    private var resultReady = true

    private var showFrontResult = true

    companion object {
        /**
         * Lives in the companion object, so it is shared by all instances; initView clears it on
         * each creation.
         */
        private val selectedIndices = mutableSetOf<Int>()
    }


    /**
     * viewModel must exist before initView runs, because initView hands viewModel.videoState to
     * VideoProgressController and observes it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFrontCartoonResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The flag defaults to true and is saved as false right away, so only the first display
        // reports "1"; every later display reports "2".
        showFrontResult = preferences.getBoolean("key_show_front_result", true)
        if (showFrontResult) {
            preferences.saveBooleanNow("key_show_front_result", false)
            StatisticsTools.uploadEventFields("adflow_result", "1", "1")
        } else {
            StatisticsTools.uploadEventFields("adflow_result", "2", "1")
        }

        templateDataModel = TemplateDataModel.fromIntent(intent)
        resourceProvider = TemplateDownloadModule(templateDataModel)
        viewModel = obtainViewModel(TemplateEditViewModel::class.java)

        initView()
        loadBannerAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        outerController?.registerBus()
        EditAdManager.reset()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        binding.option1View.setImageResource(TemplateConst.frontImageArr[0])
        binding.option2View.setImageResource(TemplateConst.frontImageArr[1])
        binding.option3View.setImageResource(TemplateConst.frontImageArr[2])

        outerController = TemplateOuterController(binding.root, binding.closeView, this)

        // Reuses a fragment already in the container, if one exists, instead of adding a second
        // one.
        playerFragment = FragmentHelper.getOrAddFragment(this, SimplePlayerFragment::class.java, R.id.video_container)
        VideoProgressController(this,
            binding.layerVideoProgress,
            binding.ivVideoPlayOrPause,
            binding.flVideoPlayOrPause,
            playerFragment,
            viewModel.videoState)

        binding.swapView.setCallback { value ->
            adReady = value
            setVideoMode(value)
        }

        binding.option1Layout.setOnClickListener(this)
        binding.option2Layout.setOnClickListener(this)
        binding.option3Layout.setOnClickListener(this)

        binding.changeLayout.setOnClickListener(this)

        binding.editText.setOnClickListener(this)
        binding.saveText.setOnClickListener(this)

        // Only the option chosen on the previous page starts unlocked. refreshAdVisibility then
        // hides that option's ad badge.
        selectedIndices.clear()
        currentIndex = FrontCartoonFragment.getSelectedPosition()
        selectedIndices.add(FrontCartoonFragment.getSelectedPosition())

        refreshAdVisibility()

        // performClick goes through onClick to selectItem. For example, if index 1 is preselected,
        // option2 gets highlighted, but currentIndex is already 1 and resultReady starts true, so
        // the template from the intent is kept. Values outside 0..2 leave every option
        // unhighlighted.
        when (currentIndex) {
            0 -> {
                binding.option1Layout.performClick()
            }

            1 -> {
                binding.option2Layout.performClick()
            }

            2 -> {
                binding.option3Layout.performClick()
            }
        }

        // A null switch is treated like false.
        if (AdConfigManager.interstitialSwitch == null || AdConfigManager.interstitialSwitch == false) {
            ViewUtils2.setVisible(binding.videoAdView, false)
        }

        // When loading ends while still-image mode is on, playback is paused and the photo is
        // shown instead.
        viewModel.videoState.getLoadingState().observe(this) { state ->
            if (!state && !adReady) {
                playerControl.pause()
                loadPreviewImage()
            }
        }

        // Consumes every touch, so touches never reach the views beneath the image.
        binding.imageView.setOnTouchListener { _, _ -> true }
    }

    private fun loadBannerAd() {
        // The previous registration is cleared before the banner for this screen is attached.
        EditAdManager.unregister()
        EditAdManager.showAdWithActivity(this, AdPosition.FRONT_BANNER, binding.bannerAdView)
    }

    /**
     * When the change reward can't be shown, all three options count as unlocked and no ad is
     * needed. The early return leaves the badge views as they are.
     */
    private fun refreshAdVisibility() {
        if (!AdConfigManager.canShow(AdPosition.FRONT_CHANGE_REWARD)) {
            selectedIndices.add(0)
            selectedIndices.add(1)
            selectedIndices.add(2)
            return
        }
        for (index in selectedIndices) {
            when (index) {
                0 -> {
                    ViewUtils2.setVisible(binding.ad1View, false)
                }

                1 -> {
                    ViewUtils2.setVisible(binding.ad2View, false)
                }

                2 -> {
                    ViewUtils2.setVisible(binding.ad3View, false)
                }
            }
        }
    }

    /**
     * The guard is only for edit and save; the when below still handles every other view.
     */
    override fun onClick(v: View) {
        if (!interactable) {
            if (v == binding.editText) {
                return
            }
            if (v == binding.saveText) {
                return
            }
        }
        when (v) {
            binding.option1Layout -> {
                selectItem(v, 0)
            }

            binding.option2Layout -> {
                selectItem(v, 1)
            }

            binding.option3Layout -> {
                selectItem(v, 2)
            }

            binding.changeLayout -> {
                onChangePhotoClick()
            }

            binding.editText -> {
                if (resultReady) {
                    viewModel.emitEvent(TemplateEditEvent.CloseEvent)
                } else {
                    ToastUtils2.showToast(WowApplication.getApplication(),
                        R.string.something_went_wrong_please_try_again)
                }
            }

            binding.saveText -> {
                // Saving is refused only when the result isn't ready and video mode is on; in
                // still-image mode it proceeds anyway.
                if (!resultReady && isPreviewing()) {
                    ToastUtils2.showToast(WowApplication.getApplication(),
                        R.string.something_went_wrong_please_try_again)
                } else {
                    viewModel.emitEvent(TemplateEditEvent.ConfirmEvent)
                }
            }
        }
    }

    /**
     * enable is also passed to setPreviewDisabled, so preview is disabled exactly while video mode
     * is on.
     */
    private fun setVideoMode(enable: Boolean) {
        playerFragment.setPreviewDisabled(enable)
        if (enable) {
            ViewUtils2.setVisible(binding.imageView, false)
            ViewUtils2.setVisible(binding.videoContainer, true)
            ViewUtils2.setVisible(binding.layerVideoProgress, true)
            ViewUtils2.setVisible(binding.videoProgressLayer, true)
            viewModel.videoState.getPlayingState().postValue(0)
            StatisticsTools.uploadEventFields("adflow_result_switch", "2", "1")
        } else {
            // INVISIBLE keeps the container's layout space, unlike the setVisible calls used
            // elsewhere.
            binding.videoContainer.setVisibility(View.INVISIBLE)

            ViewUtils2.setVisible(binding.layerVideoProgress, false)
            ViewUtils2.setVisible(binding.videoProgressLayer, false)
            ViewUtils2.setVisible(binding.imageView, true)
            if (playerFragment.isPlaying()) {
                playerFragment.pause()
            }
            // The playing state is posted as 0 in video mode and 1 in still-image mode.
            viewModel.videoState.getPlayingState().postValue(1)
            loadPreviewImage()

            StatisticsTools.uploadEventFields("adflow_result_switch", "1", "1")
        }
    }

    private fun loadPreviewImage() {
        val imagePath: String = templateDataModel.getPrimaryPhotoPath()
        // With an empty path, nothing is loaded and imageView keeps whatever it showed before.
        if (imagePath.isNotEmpty()) {
            Glide.with(this)
                .load(imagePath)
                .placeholder(R.drawable.ic_art_filter_loading)
                .into(binding.imageView)
        }
    }

    private fun selectItem(layout: View, index: Int) {
        if (!selectedIndices.contains(index)) {
            // Locked item: unlock it through a rewarded ad, then select it once the ad is done.
            playerFragment.pause()
            // The first lambda marks the option unlocked. The second checks that mark and then
            // calls selectItem again, which now takes the unlocked path, hides the badge and
            // applies the template. If the ad is closed without the first lambda running, nothing
            // changes.
            EditAdManager.showAdWithActivity(this,
                AdPosition.FRONT_CHANGE_REWARD,
                binding.fullScreenAdView,
                {
                    selectedIndices.add(index)
                },
                {
                    if (selectedIndices.contains(index)) {
                        selectItem(layout, index)
                        refreshAdVisibility()
                        selectTemplate(index)
                    }
                })
            return
        }
        val layouts = arrayOf(binding.option1Layout, binding.option2Layout, binding.option3Layout)
        for (i in layouts.indices) {
            if (layout == layouts[i]) {
                layouts[i].setBackgroundResource(R.drawable.shape_front_select_item)
                // If the user taps the option already shown while resultReady is true, only the
                // highlight is set; if resultReady is false, the same template is loaded again.
                if (currentIndex != index || !resultReady) {
                    selectTemplate(index)
                }
            } else {
                layouts[i].background = null
            }
        }
    }

    /**
     * The index must be valid for frontTemplateArr. The new model keeps the user's photos, face
     * data and flags and changes only the template, so the player renders the same photo with
     * another style.
     */
    private fun selectTemplate(index: Int) {
        currentIndex = index
        FrontCartoonFragment.setSelectedPosition(index)
        val templateListData = JsonUtils.fromJson(TemplateConst.frontTemplateArr[index], TemplateListData::class.java)
        val newData = TemplateDataModel().apply {
            this.templateListData = templateListData
            userPhotos = templateDataModel.userPhotos
            srcPhotos = templateDataModel.srcPhotos
            faceRect = templateDataModel.faceRect
            faceSwapSelection = templateDataModel.faceSwapSelection
            isCartoonWholePhoto = templateDataModel.isCartoonWholePhoto
            isFromHomeTab = templateDataModel.isFromHomeTab
        }
        templateDataModel = newData
        resourceProvider = TemplateDownloadModule(newData)
        playerFragment.replaceProvider(resourceProvider)
        StatisticsTools.uploadEventExtra("adflow_result_cartoon_switch", templateListData.moduleName)
    }

    /**
     * If the switch is null, the list opens at once. If it is true, a rewarded ad runs and the
     * list opens on close only if the reward fired. If it is false, an interstitial runs and the
     * list opens on close either way. The statistic is sent immediately in every case.
     */
    private fun onChangePhotoClick() {
        var jumpState = false
        if (AdConfigManager.interstitialSwitch != null) {
            val interstitialSwitch = AdConfigManager.interstitialSwitch!!
            if (interstitialSwitch) {
                EditAdManager.showAdWithActivity(this,
                    AdPosition.FRONT_RETRY_REWARD,
                    binding.fullScreenAdView,
                    { jumpState = true },
                    {
                        if (jumpState) {
                            openVideoList()
                        }
                    })
            } else {
                EditAdManager.showAdWithActivity(this,
                    AdPosition.FRONT_RETRY_INTERSTITIAL,
                    binding.fullScreenAdView,
                    onClose = { openVideoList() })
            }
        } else {
            openVideoList()
        }
        StatisticsTools.uploadEventDetail("adflow_result_again", "1")
    }

    private fun openVideoList() {
        // Uses currentIndex, so the list opens for the template currently shown.
        val templateListData = JsonUtils.fromJson(TemplateConst.frontTemplateArr[currentIndex], TemplateListData::class.java)
        val intent = VideoListFragmentActivity.buildTemplateIntent(this,
            18,
            false,
            FrontCartoonResultActivity::class.java.name)
        intent.putExtra("key_is_resource_from_home_tab", false)
        intent.putExtra("key_video_edit_resource_name", templateListData.moduleName)
        intent.putExtra("key_is_front_result", true)
        intent.putExtra("key_front_entrance", 2)
        TemplateDataModel.putIntentExtras(intent, templateListData)
        startActivity(intent)
        // This activity finishes, so returning from the list doesn't come back here.
        finish()
    }

    override fun resetEdit() {
        StatisticsTools.uploadEventDetail("adflow_result_quit", "1")
        // If the subscribe page is shown, it takes over and this activity finishes; otherwise the
        // home page opens and this activity stays.
        if (SubscribeActivity.showFrontSubscribeIfNeeded(this)) {
            finish()
            return
        }
        val intent = HomePageManager.createIntent(this)
        intent.putExtra("entrance", SubscribeEntrance.LAUNCHER)
        startActivity(intent)
    }

    override fun getModuleHolder(): TemplateModuleBase {
        return resourceProvider
    }

    override fun setEditing(value: Boolean) {
        resultReady = value
        // The save interstitial is preloaded as soon as the result is ready, so setLoading can
        // show it without waiting.
        if (value) {
            EditAdManager.preloadAd(AdPosition.FRONT_SAVE_INTERSTITIAL)
        }
    }

    override fun setLoading(state: Boolean) {
        if (state) {
            EditAdManager.showAdView(AdPosition.FRONT_SAVE_INTERSTITIAL, binding.fullScreenAdView)
        }
    }

    override fun isEditing(): Boolean {
        return true
    }

    override fun isPreviewing(): Boolean {
        return adReady
    }

    override fun getEditViewModel(): TemplateEditViewModel {
        return viewModel
    }

    override val playerControl: SimplePlayerFragment get() {
        return playerFragment
    }

    override fun getHost(): FragmentActivity {
        return currentActivity()
    }

    fun currentActivity(): FrontCartoonResultActivity {
        return this
    }

    override fun getTemplateId(): String? {
        return templateDataModel.templateListData?.moduleName
    }

    override fun refresh() {
        val templateListData = templateDataModel.templateListData
        // A missing template or supportPhotoCount allows one photo.
        val maxImageCount: Int = templateListData?.supportPhotoCount ?: 1
        // The select page preselects one path: the first source photo. Null stays null.
        val srcPhotos = templateDataModel.srcPhotos?.firstOrNull()
        val intent = VideoListFragmentActivity.buildSelectIntent(this,
            18,
            maxImageCount,
            srcPhotos,
            FrontCartoonResultActivity::class.java.name)
        intent.putExtra("key_video_edit_resource_name", templateListData?.moduleName)
        // Throws if the model has no template data.
        TemplateDataModel.putIntentExtras(intent, templateListData!!)
        startActivity(intent)
        finish()
    }

    override fun isVip(): Boolean {
        return false
    }

    /**
     * super isn't called, so the back key does nothing on this screen.
     */
    override fun onBackPressed() {

    }

    override fun setPlaying(playing: Boolean) {
        // The same flag that gates the edit and save taps also locks or unlocks touch on the swap
        // view.
        interactable = playing
        binding.swapView.setTouchAble(playing)
    }
}
