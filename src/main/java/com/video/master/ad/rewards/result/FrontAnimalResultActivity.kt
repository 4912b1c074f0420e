/*
 * Runs the result screen of the front animal-face flow. It waits for an effect key from the
 * template data model, turns it into a title and description, and lets the user swap between a
 * video player and a still effect photo. The activity acts as the TemplateFragmentHost, is passed
 * to the outer and progress controllers, and keeps the interactive, resultReady and adVisible
 * flags that gate its click handling. onCreate must build the data model, resource provider and
 * view model before initView, because initView hands them on and observes the model.
 */
package com.video.master.ad.rewards.result

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.config.AdPosition
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.application.WowApplication
import com.video.master.base.activity.BaseActivity
import com.video.master.databinding.ActivityFrontAnimalResultBinding
import com.video.master.function.edit.EditAdManager
import com.video.master.function.home.HomePageManager
import com.video.master.function.joke.helper.FragmentHelper
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.base.TemplateEditEvent
import com.video.master.function.template.editpage.base.TemplateEditViewModel
import com.video.master.function.template.editpage.module.TemplateModuleBase
import com.video.master.function.template.editpage.module.TemplateFragmentHost
import com.video.master.function.template.editpage.module.TemplateOuterController
import com.video.master.function.template.editpage.module.VideoProgressController
import com.video.master.function.template.editpage.module.download.TemplateDownloadModule
import com.video.master.function.template.entity.TemplateConst
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.utils.JsonUtils
import com.video.master.utils.ToastUtils
import com.video.master.utils.ViewUtils2
import com.video.master.utils.obtainViewModel

class FrontAnimalResultActivity : BaseActivity(), TemplateFragmentHost, View.OnClickListener {
    private lateinit var binding: ActivityFrontAnimalResultBinding

    override lateinit var templateDataModel: TemplateDataModel

    private lateinit var resourceProvider: TemplateModuleBase

    private lateinit var viewModel: TemplateEditViewModel

    /**
     * Mirrors the swapView side, with true meaning the video side, and is returned by
     * isPreviewing. It starts true before any swap.
     */
    private var adVisible = true

    /**
     * Follows setPlaying. While it is false, clicks on the title and description are dropped in
     * onClick.
     */
    private var interactive = true

    /**
     * Is true only on the first launch, because onCreate clears the stored preference as soon as
     * it reads true.
     */
    private var showFrontResult = true

    private lateinit var playerFragment: SimplePlayerFragment

    /**
     * Set through setEditing. The title click emits CloseEvent only while it is true.
     */
    private var resultReady = true

    private val preferences = AppCore.getInstance().prefs

    /**
     * Nullable so onDestroy can run even if initView never assigned it.
     */
    private var outerController: TemplateOuterController? = null

    /**
     * Logs the quit event. If the subscription screen was shown, this activity finishes; otherwise
     * home is opened with the LAUNCHER entrance and this activity is not finished here.
     */
    override fun resetEdit() {
        StatisticsTools.uploadEventDetail("adflow_result_quit", "2")
        if (SubscribeActivity.showFrontSubscribeIfNeeded(this)) {
            finish()
        } else {
            startActivity(HomePageManager.createIntent(this).also { intent ->
                intent.putExtra("entrance", SubscribeEntrance.LAUNCHER)
            })
        }
    }

    override fun getHost(): FragmentActivity = this

    override fun onBackPressed() {
        //禁用返回键
    }

    /**
     * Always reports a non-VIP user to the modules that query the host.
     */
    override fun isVip(): Boolean {
        return false
    }

    /**
     * Always returns true, whatever value resultReady holds.
     */
    override fun isEditing(): Boolean {
        return true
    }

    /**
     * Besides storing the flag, each call preloads the save interstitial so it is ready by the
     * time setLoading(true) shows it.
     */
    override fun setEditing(isEditing: Boolean) {
        resultReady = isEditing
        EditAdManager.preloadAd(AdPosition.FRONT_SAVE_INTERSTITIAL)
    }

    /**
     * Only true shows the save interstitial in adBottom; false does nothing.
     */
    override fun setLoading(load: Boolean) {
        if (load) {
            EditAdManager.showAdView(AdPosition.FRONT_SAVE_INTERSTITIAL, binding.adBottom)
        }
    }

    override fun isPreviewing(): Boolean {
        return adVisible
    }

    override fun getEditViewModel(): TemplateEditViewModel {
        return viewModel
    }

    /**
     * Reopens photo selection for the same template, preselecting the first source photo and
     * allowing supportPhotoCount photos, or 1 when there is no template data. templateListData
     * must be non-null, since the !! throws before the intent starts.
     */
    override fun refresh() {
        val templateData = templateDataModel.templateListData
        val intent = VideoListFragmentActivity.buildSelectIntent(
            this,
            18,
            templateData?.supportPhotoCount ?: 1,
            templateDataModel.srcPhotos?.firstOrNull(),
            FrontAnimalResultActivity::class.java.name
        )
        intent.putExtra("key_video_edit_resource_name", templateData?.moduleName)
        TemplateDataModel.putIntentExtras(intent, templateData!!)
        startActivity(intent)
        finish()
    }

    override fun getTemplateId(): String? {
        val templateData = templateDataModel.templateListData
        return templateData?.moduleName
    }

    override fun getModuleHolder(): TemplateModuleBase {
        return resourceProvider
    }

    override val playerControl: SimplePlayerFragment get() {
        return playerFragment
    }

    /**
     * Also locks swapView touch, so the user cannot switch sides while playing is false.
     */
    override fun setPlaying(playing: Boolean) {
        interactive = playing
        binding.swapView.setTouchAble(playing)
    }

    /**
     * Traced case: with interactive false, title and description taps return at once, but
     * contentLayout still reaches showChangePhotoAd. Description shows the toast only when
     * resultReady is false and the video side is shown. With resultReady false on the photo side,
     * it still emits ConfirmEvent.
     */
    override fun onClick(v: View) {
        if (!interactive) {
            if (v == binding.titleText) {
                return
            } else if (v == binding.descriptionText) {
                return
            }
        }
        if (v == binding.titleText) {
            if (resultReady) {
                viewModel.emitEvent(TemplateEditEvent.CloseEvent)
            } else {
                ToastUtils.showToast(
                    WowApplication.getApplication(),
                    R.string.something_went_wrong_please_try_again
                )
            }
        } else if (v == binding.descriptionText) {
            if (!resultReady && isPreviewing()) {
                ToastUtils.showToast(
                    WowApplication.getApplication(),
                    R.string.something_went_wrong_please_try_again
                )
            } else {
                viewModel.emitEvent(TemplateEditEvent.ConfirmEvent)
            }
        } else if (v == binding.contentLayout) {
            showChangePhotoAd()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFrontAnimalResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The default of true makes a missing preference count as the first showing. The "1" or
        // "2" field in the event records first versus later showings.
        showFrontResult = preferences.getBoolean(KEY_SHOW_FRONT_RESULT, true)
        if (showFrontResult) {
            preferences.saveBooleanNow(KEY_SHOW_FRONT_RESULT, false)
            StatisticsTools.uploadEventFields(
                "adflow_result",
                "1",
                "2"
            )
        } else {
            StatisticsTools.uploadEventFields(
                "adflow_result",
                "2",
                "2"
            )
        }
        // These three must exist before initView, which passes viewModel.videoState and observes
        // templateDataModel.
        templateDataModel = TemplateDataModel.fromIntent(intent)
        resourceProvider = TemplateDownloadModule(templateDataModel)
        viewModel = obtainViewModel(TemplateEditViewModel::class.java)
        initView()
        loadBannerAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe call covers a destroy that happens before initView assigned the controller.
        outerController?.registerBus()
        EditAdManager.reset()
    }

    /**
     * There are three outcomes. A null switch opens the list with no ad. True uses the reward
     * position. False uses the interstitial and navigates from its trailing callback
     * unconditionally. The again-event is logged right away, not after the ad callbacks.
     */
    private fun showChangePhotoAd() {
        if (AdConfigManager.interstitialSwitch != null) {
            if (AdConfigManager.interstitialSwitch!!) {
                // Only leave for the photo list once the ad reports it was shown
                var jumpHome = false
                EditAdManager.showAdWithActivity(
                    this,
                    AdPosition.FRONT_RETRY_REWARD,
                    binding.adBottom, { jumpHome = true }
                ) {
                    if (jumpHome) {
                        openVideoListWithSample()
                    }
                }
            } else {
                EditAdManager.showAdWithActivity(
                    this,
                    AdPosition.FRONT_RETRY_INTERSTITIAL,
                    binding.adBottom
                ) {
                    openVideoListWithSample()
                }
            }
        } else {
            openVideoListWithSample()
        }
        StatisticsTools.uploadEventDetail("adflow_result_again", "2")
    }

    private fun loadBannerAd() {
        // Unregisters earlier ad state before showing the banner in adTop.
        EditAdManager.unregister()
        EditAdManager.showAdWithActivity(
            this,
            AdPosition.FRONT_BANNER,
            binding.adTop
        )
    }

    private fun initView() {
        outerController =
            TemplateOuterController(binding.root, binding.bottomDivider, this)
        playerFragment = FragmentHelper.getOrAddFragment(
            this,
            SimplePlayerFragment::class.java,
            R.id.video_container
        )
        // No reference is kept; it is only constructed with the player and views.
        VideoProgressController(
            this,
            binding.shadowView,
            binding.backgroundImage,
            binding.frameContainer,
            playerFragment,
            viewModel.videoState
        )
        binding.swapView.setCallback { switchImage ->
            adVisible = switchImage
            showVideoOrImage(switchImage)
        }
        binding.contentLayout.setOnClickListener(this)
        binding.titleText.setOnClickListener(this)
        binding.descriptionText.setOnClickListener(this)
        // The spacer stays only when the switch is exactly true; both null and false hide it.
        if (AdConfigManager.interstitialSwitch == null || AdConfigManager.interstitialSwitch == false) {
            ViewUtils2.setVisible(binding.spacerView, false)
        }
        // Placeholder state until a result arrives: footer shown, bold title and overlay hidden,
        // and the title text preset to the analyzing message.
        ViewUtils2.setVisible(binding.footerText, true)
        ViewUtils2.setVisible(binding.boldTitleText, false)
        ViewUtils2.setVisible(binding.overlayView, false)
        binding.boldTitleText.text =
            getString(R.string.analyzing_and_matching)
        // Each emitted effect key rebinds the texts, so a later value replaces an earlier result.
        templateDataModel.templateEffectInfo.observe(this) { name ->
            bindAnimalResult(
                name
            )
        }
    }

    private fun bindAnimalResult(key: String) {
        // The you_are_a format receives the mapped title string; the key picks both the title and
        // description resources.
        binding.boldTitleText.text = String.format(
            getString(R.string.you_are_a),
            getString(AnimalResourceMapper.getTitleRes(key))
        )
        binding.subtitleText.text = getString(AnimalResourceMapper.getDescriptionRes(key))
        ViewUtils2.setVisible(binding.footerText, false)
        ViewUtils2.setVisible(binding.boldTitleText, true)
        ViewUtils2.setVisible(binding.overlayView, true)
        // The raw key is logged, not the localized title.
        StatisticsTools.uploadEventExtra("adflow_result_animal", key)
    }

    private fun openVideoListWithSample() {
        // The built-in template JSON is parsed on every call, and the cast fails if parsing does
        // not yield a TemplateListData.
        val templateData =
            JsonUtils.fromJson(TEMPLATE_LIST_DATA_JSON, TemplateListData::class.java) as TemplateListData
        startActivity(
            VideoListFragmentActivity.buildTemplateIntent(
                this,
                18,
                false,
                FrontAnimalResultActivity::class.java.name
            ).also { intent ->
                intent.putExtra("key_is_resource_from_home_tab", false)
                intent.putExtra("key_video_edit_resource_name", templateData.moduleName)
                intent.putExtra("key_is_front_result", true)
                intent.putExtra("key_front_entrance", 3)
                TemplateDataModel.putIntentExtras(intent, templateData)
            })
        // Finishing means the retry path replaces this screen instead of stacking over it.
        finish()
    }

    private fun showVideoOrImage(video: Boolean) {
        // True shows the video side with its bottom controls; false shows the effect photo and
        // pauses playback.
        if (video) {
            ViewUtils2.setVisible(binding.iconImage, false)
            ViewUtils2.setVisible(binding.bottomContainer, true)
            ViewUtils2.setVisible(binding.shadowView, true)
            ViewUtils2.setVisible(binding.bottomSpacerView, true)
            StatisticsTools.uploadEventFields(
                "adflow_result_switch",
                "2",
                "2"
            )
        } else {
            // INVISIBLE keeps bottomContainer's layout space while it is hidden.
            binding.bottomContainer.visibility = View.INVISIBLE
            ViewUtils2.setVisible(binding.shadowView, false)
            ViewUtils2.setVisible(binding.bottomSpacerView, false)
            ViewUtils2.setVisible(binding.iconImage, true)
            // The photo URL comes from extraData under template_effect_photo; the loading drawable
            // shows until Glide finishes.
            Glide.with(this)
                .load(templateDataModel.extraData["template_effect_photo"])
                .placeholder(R.drawable.ic_art_filter_loading).centerCrop().into(binding.iconImage)
            // Pausing only when playing avoids calling pause on a stopped player.
            if (playerFragment.isPlaying()) {
                playerFragment.pause()
            }
            StatisticsTools.uploadEventFields(
                "adflow_result_switch",
                "1",
                "2"
            )
        }
    }

    companion object {
        /**
         * Preference key read and cleared in onCreate to tell the first showing from later ones.
         */
        private const val KEY_SHOW_FRONT_RESULT = "key_show_front_result"

        // Built-in template that restarts the animal face flow
        private val TEMPLATE_LIST_DATA_JSON get() = TemplateConst.FRONT_TEMPLATE_ANIMAL
    }

}
