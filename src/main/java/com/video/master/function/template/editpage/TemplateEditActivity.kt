/*
 * Hosts the template editing page, where the template video plays, materials download and
 * generation progress is shown. The companion launcher sends a collected template to a result
 * screen, and every other template to this page with the same extras. onCreate sets the binding
 * first, then the data model, then the swap view and modules, since each later step reads what the
 * earlier one built. The activity implements TemplateEditModule, so the player, download, premium
 * and outer modules read state through it. They call back into it through setProgress, setPlaying,
 * refresh and the editing flag.
 */
package com.video.master.function.template.editpage

import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.video.master.R
import com.video.master.ad.rewards.result.FrontAnimalResultActivity
import com.video.master.ad.rewards.result.FrontCartoonResultActivity
import com.video.master.application.WowApplication
import com.video.master.base.activity.BaseActivity
import com.video.master.reward.unlock.RewardGate
import com.video.master.reward.unlock.RewardUnlockManager
import com.video.master.databinding.ActivityTemplateEditBinding
import com.video.master.function.edit.GlobalRewardInnerAdManager
import com.video.master.function.edit.fragment.TemplateFragmentHelper
import com.video.master.function.joke.helper.FragmentHelper
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.base.TemplateEditViewModel
import com.video.master.function.template.editpage.module.PlayerControl
import com.video.master.function.template.editpage.module.TemplateDownloadFragment
import com.video.master.function.template.editpage.module.TemplateEditModule
import com.video.master.function.template.editpage.module.TemplateModuleBase
import com.video.master.function.template.editpage.module.TemplateOuterController
import com.video.master.function.template.editpage.module.TemplatePremiumLayer
import com.video.master.function.template.editpage.module.VideoProgressController
import com.video.master.function.template.editpage.module.download.TemplateDownloadModule
import com.video.master.function.template.entity.FaceSwapUserSelection
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.template.repo.TemplateFetcherRegistry
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.ui.CircularProgressDrawable
import com.video.master.ui.FeatureSwitches
import com.video.master.utils.ToastUtils2
import com.video.master.utils.ViewUtils2
import com.video.master.utils.LogUtils2
import com.video.master.utils.obtainViewModel

/**
 * 模板编辑页：处理模板视频播放、素材下载与生成进度展示。
 */
class TemplateEditActivity : BaseActivity(), TemplateEditModule {

    companion object {
        /** 便捷启动入口。*/
        @JvmStatic
        fun start(
            context: Context, listData: TemplateListData, compressPhotoList: ArrayList<String>,
            sourcePhotoList: ArrayList<String>, videoRatioRect: RectF?,
            faceSwapSelection: FaceSwapUserSelection?, isAi: Boolean, isVip: Boolean, isCollect: Boolean,
            fromRecommend: Int
        ) {
            // A collected template skips the edit page and opens a result screen: fromRecommend 2
            // gives the cartoon screen, 3 the animal screen, and any other value falls back to the
            // cartoon screen.
            if (isCollect) {
                val intent = when (fromRecommend) {
                    2 -> Intent(context, FrontCartoonResultActivity::class.java)
                    3 -> Intent(context, FrontAnimalResultActivity::class.java)
                    else -> Intent(context, FrontCartoonResultActivity::class.java)
                }
                // Both branches write the same extras, so whichever screen opens receives
                // identical template data.
                TemplateDataModel.putIntentExtras(intent, listData, compressPhotoList, sourcePhotoList,
                    videoRatioRect, faceSwapSelection, isAi, isVip)
                context.startActivity(intent)
                // Return here so the edit page is not launched as well.
                return
            }
            val intent = Intent(context, TemplateEditActivity::class.java)
            TemplateDataModel.putIntentExtras(intent, listData, compressPhotoList, sourcePhotoList,
                videoRatioRect, faceSwapSelection, isAi, isVip)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityTemplateEditBinding // 视图绑定
    private lateinit var viewModel: TemplateEditViewModel
    /**
     * Download module built over the data model; it is handed out through getModuleHolder.
     */
    private lateinit var resourceProvider: TemplateModuleBase
    /**
     * Assigned in initData; reading it before onCreate reaches initData throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var templateDataModel: TemplateDataModel
    /**
     * Stays null until initModules runs.
     */
    override var premiumLayer: TemplatePremiumLayer? = null
    private var outerController: TemplateOuterController? = null
    private var playerFragment: TemplatePlayerFragment? = null
    override var downloadFragment: TemplateDownloadFragment? = null
    /**
     * Set as the progress text background in onCreate and advanced by setProgress.
     */
    private val gradientBackground: CircularProgressDrawable = CircularProgressDrawable()
    /**
     * Switches between the template picture fragment and the content fragment for art-class
     * templates.
     */
    private val artClassController = TemplateFragmentHelper(this)
    /**
     * Only written by setEditing and resetEdit and read by isEditing; nothing in this activity
     * acts on it.
     */
    private var editing = false

    override fun getHost(): TemplateEditActivity = getActivity()

    private fun initData() {
        // Reward unlock state is cleared each time the page is set up, before any data is built.
        RewardUnlockManager.clearUnlocks()
        // 初始化ViewModel
        viewModel = obtainViewModel(TemplateEditViewModel::class.java)
        templateDataModel = TemplateDataModel.fromModule(this)
        // Must follow the data model assignment, because the download module takes it as input.
        resourceProvider = TemplateDownloadModule(templateDataModel)
        GlobalRewardInnerAdManager.setPendingRewardPreset(templateDataModel.templateListData)
        LogUtils2.debug("TemplateEditInput", "是否从主页换脸入口进入:${templateDataModel.isFromHomeTab}")
    }

    /**
     * Needs initData to have run, since it reads viewModel and templateDataModel.
     */
    private fun initModules() {
        // 初始化各模块
        outerController = TemplateOuterController(binding.root, binding.ivBack, this)
        premiumLayer = TemplatePremiumLayer(this)
        // 初始化重要的碎片
        playerFragment = FragmentHelper.getOrAddFragment(this, TemplatePlayerFragment::class.java, R.id.video_container)
        downloadFragment = FragmentHelper.getOrAddFragment(this, TemplateDownloadFragment::class.java, R.id.download_container)
        // Must come after the player fragment is assigned; playerControl returns that fragment,
        // and it would be null earlier. The controller is not stored in a field.
        VideoProgressController(this, binding.layerVideoProgress, binding.ivVideoPlayOrPause, binding.flVideoPlayOrPause, playerControl, viewModel.videoState)
        // The art class type is null when the template data is null.
        artClassController.addContentFragment(templateDataModel.templateListData?.artClassType)
    }

    private fun initSwapView() {
        // 默认不可拖动
        binding.swapView.setTouchAble(false)
        // The swap view is shown only for templates where isArtClass2Or23 holds.
        ViewUtils2.setVisible(binding.swapView, templateDataModel.isArtClass2Or23())
        // 切换选中视频/图片时回调
        binding.swapView.setCallback { applyPlayState(it) }
    }

    // 选中视频时显示视频相关控件并播放，否则隐藏并暂停
    private fun applyPlayState(isPlay: Boolean) {
        // When the video is selected, the picture fragment is removed and playback resumes;
        // otherwise the picture fragment is shown and the player paused.
        if (isPlay) {
            artClassController.removeTemplatePicFragment()
            ViewUtils2.setVisible(binding.videoRelatedElementConstraints, true)
            playerFragment?.play()
        } else {
            ViewUtils2.setVisible(binding.videoRelatedElementConstraints, false)
            artClassController.showTemplatePicFragment()
            playerFragment?.pause()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置布局
        binding = DataBindingUtil.setContentView(this, R.layout.activity_template_edit)
        // 初始化请求视图
        binding.tvRequestProgress.background = gradientBackground
        // 1. 初始化 ViewModel 和数据
        initData()
        // 2. 初始化 UI 相关交换
        initSwapView()
        // 3. 初始化各模块控制器
        initModules()
        val itemData = templateDataModel.templateListData
        StatisticsTools.uploadEventFields4(
            "f000_funny_detail_show", itemData?.moduleName, "3", "1", ""
        )
    }

    /**
     * After super, the outer controller's registerBus is called, the shared file downloader's
     * current download is cancelled, and the banner switch is turned back on.
     */
    override fun onDestroy() {
        super.onDestroy()
        outerController?.registerBus()
        TemplateFetcherRegistry.fileDownloader.cancelDownloading()
        FeatureSwitches.isBannerEnabled = true
    }

    override fun onBackPressed() {
        // The outer controller gets the first chance to consume back; only if it returns false
        // does the default finish happen.
        if (outerController?.handleBack() == true) return
        super.onBackPressed()
    }

    // ====== 状态读取（Module 实现）======
    override fun getTemplateId(): String? = templateDataModel.templateListData?.moduleName
    fun getActivity(): TemplateEditActivity = this
    /**
     * Example: an art-class template with artClassType 20 maps to FACE_SWAP, any other art class
     * to DYNAMIC_PHOTO, and a non-art template to TEMPLATE.
     */
    override val subscribeEntrance: SubscribeEntrance get() =
        if (templateDataModel.isArtClass()) {
            if (templateDataModel.templateListData?.artClassType == 20) SubscribeEntrance.FACE_SWAP
            else SubscribeEntrance.DYNAMIC_PHOTO
        } else {
            SubscribeEntrance.TEMPLATE
        }
    override fun resetEdit() {
        editing = false
    }
    override val activityBinding: ActivityTemplateEditBinding get() = binding
    override fun getModuleHolder(): TemplateModuleBase = resourceProvider
    override fun isEditing(): Boolean = editing
    override fun setEditing(editing: Boolean) {
        this.editing = editing
    }
    override val playerControl: PlayerControl? get() = playerFragment
    /**
     * Returns true only when the template needs purchase and RewardGate.openUnlockFlow returns
     * true. Null template data or needPurchase false gives false. Every call on a purchasable
     * template runs openUnlockFlow.
     */
    override fun isVip(): Boolean {
        val templateListData = templateDataModel.templateListData
        if (templateListData?.needPurchase == true) {
            val entrance = subscribeEntrance
            if (RewardGate.openUnlockFlow(this, entrance, templateDataModel.templateListData, true, 1)) {
                return true
            }
        }
        return false
    }

    /**
     * Only true shows the save_success toast; false does nothing.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {
            ToastUtils2.showToast(WowApplication.getApplication(), getString(R.string.save_success))
        }
    }

    /**
     * True while the swap view has the video, not the picture, selected.
     */
    override fun isPreviewing(): Boolean = binding.swapView.selectVideo

    override fun getEditViewModel(): TemplateEditViewModel = viewModel

    // 跳转到选图页重新选择素材，并关闭当前页
    override fun refresh() {
        // 获取当前项数据
        val entity = templateDataModel.templateListData
        // 获取支持的图片数量（如果没有则默认为1）
        val photoCount = entity?.supportPhotoCount ?: 1
        // Only the first source photo, or null if there is none, is passed to the selection page.
        val path = templateDataModel.srcPhotos
        val intent = VideoListFragmentActivity.buildSelectIntent(
            this, 18, photoCount, path?.firstOrNull(), TemplateEditActivity::class.java.name
        )
        intent.putExtra("key_video_edit_resource_name", entity?.moduleName)
        TemplateDataModel.putIntentExtras(intent, entity!!)
        startActivity(intent)
        // The edit page closes once the selection page is started, so picking again opens a fresh
        // edit page.
        finish()
    }

    /**
     * Expects progress in 0..1. For example, 0.45 shows "45%" with hint 2, 0.9 shows hint 3, and
     * exactly 0.8 still shows hint 2 because the test is strictly greater. Values at or below 0.3
     * show hint 1.
     */
    override fun setProgress(progress: Float) {
        // 更新进度 UI
        val hint = "${(progress * 100).toInt()}%"
        gradientBackground.setProgress(progress)
        binding.tvRequestProgress.text = hint
        if (progress > 0.8) binding.tvProgressHint.setText(R.string.template_request_progress_3)
        else if (progress > 0.3F) binding.tvProgressHint.setText(R.string.template_request_progress_2)
        else binding.tvProgressHint.setText(R.string.template_request_progress_1)
    }

    override fun setPlaying(isPlaying: Boolean) {
        // While not playing, the intercept layer is visible to block clicks and the swap view
        // cannot be dragged; playing reverses both.
        ViewUtils2.setVisible(binding.interceptClickLayer, !isPlaying)
        // 控制swapView的可滑动效果
        binding.swapView.setTouchAble(isPlaying)
    }
}
