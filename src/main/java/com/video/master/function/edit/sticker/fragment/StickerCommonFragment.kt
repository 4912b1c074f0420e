/*
 * Shows one sticker category in the video editor's sticker panel as a grid of stickers, a download
 * card or a pay card. The category bean and its sticker list come from saved state or the fragment
 * arguments. refreshViews runs once the view exists and picks which layout to show, using the
 * subscription state, the reward-unlock state and whether the category is built in or already
 * downloaded. Download progress reaches a DownloadListener both as a direct callback and as
 * MaterialDownloadEvent posts on the event bus, filtered by category id. The bus receivers
 * registered in onCreate, onViewCreated and the download path are unregistered in onDestroy.
 */
package com.video.master.function.edit.sticker.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.application.ThreadUtils
import com.video.master.base.adapter.BaseGridLayoutManager
import com.video.master.reward.unlock.RewardGate
import com.video.master.reward.unlock.RewardUnlockManager
import com.video.master.function.edit.EditStatistics
import com.video.master.function.edit.GlobalRewardInnerAdManager
import com.video.master.function.edit.data2.StickerCategoryManager
import com.video.master.function.edit.events.text.FragmentHolder
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.text.adapter.TextEmojiAdapter
import com.video.master.function.edit.text.bean.TextBean
import com.video.master.function.edit.text.bean.TextStickerCategoryBean
import com.video.master.function.edit.view.StickerProgressRoundButton
import com.video.master.function.materialstore.MaterialStoreDetailActivity
import com.video.master.function.materialstore.event.MaterialDownloadEvent
import com.video.master.function.materialstore.manager.StickerMaterialManager
import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.data.SubscribeProductIds
import com.video.master.subscribe.model.RewardHolder
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.subscribe.opp.SubscribeOppManager
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.utils.ToastUtils2
import com.video.master.utils.LogUtils2
import com.video.master.wowhttp.MaterialDownloadState
import com.video.master.wowhttp.ProgressCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.max
import kotlin.math.min

class StickerCommonFragment : VideoEditBaseFragment() {
    /**
     * Assigned in onCreateView; the subscribe receiver, registered earlier in onCreate, reads it,
     * so its events must only be handled once the view has been inflated.
     */
    private lateinit var rootView: View

    /**
     * Set by initEmojiRecyclerView and hidden by refreshViews while a download or pay card is
     * shown; DownloadListener.onDownloadFinished later reads its adapter to fill the grid.
     */
    private var recyclerView: RecyclerView? = null

    private var subscribeRequested = false

    /**
     * Holds the receiver created by a download card so onDestroy can unregister it; only the
     * latest one is kept.
     */
    private var downloadEventReceiver: Any? = null


    /**
     * 背包对应的数据
     */
    private var typefaceList: List<TextBean> = listOf()

    /**
     * getCategory reloads this from the arguments each time while its state is 0.
     */
    private var category: TextStickerCategoryBean = TextStickerCategoryBean()

    // 订阅状态变化与激励解锁事件的接收者
    private val subscribeEventReceiver = object {
        // A subscription change rebuilds the whole view, so a newly subscribed user is taken past
        // the lock check.
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onProgressEvent(event: SubscribeRequest) {
            refreshViews(rootView)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onResourceUnlockEvent(event: RewardHolder) {
            // Reward unlocks for other categories are ignored; a match refreshes with
            // onlyCheckReward, which skips the lock test and takes the unlocked branch.
            if (event.reward != getCategory()) {
                return
            }
            refreshViews(rootView, true)
        }
    }

    /**
     * 从Bundle恢复参数
     */
    private fun restoreFromBundle(bundle: Bundle?) {
        // Called from onCreate with savedInstanceState or, failing that, the arguments; missing
        // keys give an empty list and a blank bean, which the getters then retry from the
        // arguments.
        this.typefaceList =
            bundle?.getParcelableArrayList<TextBean>("typeface_list") ?: ArrayList()
        this.category =
            bundle?.getParcelable<TextStickerCategoryBean>("resoucre") ?: TextStickerCategoryBean()
    }



    /**
     * Inflating a ViewStub replaces it in the hierarchy, so a second call no longer finds a
     * ViewStub under this id, the cast returns early, and the card is built at most once.
     */
    private fun showDownloadControl(rootView: View, isPayItem: Boolean) {
        LogUtils2.debug("StickerCommonFragment", "还没下载过，显示下载控件")
        //将下载控件显示出来
        val download = rootView.findViewById<View>(R.id.text_download_view) as? ViewStub ?: return
        val textDownloadLayout = download.inflate()
        val container =
            rootView.findViewById<StickerProgressRoundButton>(R.id.sticker_choose_download_button)
        val image = textDownloadLayout.findViewById<ImageView>(R.id.sticker_choose_download_img)
        // Marks the button as a paid item when isPayItem holds, even though this card is reached
        // only on the unlocked path.
        container.setVip(isPayItem)

        val requestOptions = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.ic_sticker_holder_bg)
            .dontTransform()
            .error(R.drawable.ic_sticker_holder_bg)
        // Loads the category's preview image; the same holder drawable serves as both placeholder
        // and error image.
        Glide.with(this).load(getCategory().downloadUrl.also {
            LogUtils2.debug("StickerCommonFragment", "下载图片链接地址：$it")
        }).apply(requestOptions).into(image)

        // One listener per card, used both as the direct callback of downloadCategory and as the
        // target of the bus receiver below.
        val downloadCallback = DownloadListener(textDownloadLayout, container)

        container.setOnClickListener {
            StickerCategoryManager.getInstance().downloadCategory(getCategory(), downloadCallback)
        }
        //再监听一次event
        val receiver = object {
            @Subscribe(threadMode = ThreadMode.MAIN)
            fun onProgressEvent(event: MaterialDownloadEvent) {
                if (event.materialId != getCategory().id) {
                    return
                }
                when (event.state) {
                    MaterialDownloadState.DOWNLOAD_FINISH -> {
                        downloadCallback.onDownloadFinished()
                    }
                    MaterialDownloadState.DOWNLOAD_FAILED -> {
                        downloadCallback.onDownloadFailed()
                    }
                    MaterialDownloadState.DOWNLOADING -> {
                        downloadCallback.updateProgress(event.progress)
                    }
                    else -> {}
                }
            }
        }
        downloadEventReceiver = receiver
        EventBusHelper.register(receiver)
    }

    /**
     * Same card as showDownloadControl, but from the subscription-style stub and without the VIP
     * mark; refreshViews uses it only for locked items when the subscribe style is enabled.
     */
    private fun showDownloadSubOppControl(rootView: View) {
        LogUtils2.debug("StickerCommonFragment", "还没下载过，显示下载控件，统一订阅功能ab已打开")
        //将下载控件显示出来
        val download = rootView.findViewById<View>(R.id.text_download_sub_opp_view) as? ViewStub ?: return
        val textDownloadLayout = download.inflate()
        val container =
            rootView.findViewById<StickerProgressRoundButton>(R.id.sticker_choose_download_button)
        val image = textDownloadLayout.findViewById<ImageView>(R.id.sticker_choose_download_img)

        val requestOptions = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.ic_sticker_holder_bg)
            .dontTransform()
            .error(R.drawable.ic_sticker_holder_bg)
        Glide.with(this).load(getCategory().downloadUrl.also {
            LogUtils2.debug("StickerCommonFragment", "下载图片链接地址：$it")
        }).apply(requestOptions).into(image)

        val downloadCallback = DownloadListener(textDownloadLayout, container)

        container.setOnClickListener {
            StickerCategoryManager.getInstance().downloadCategory(getCategory(), downloadCallback)
        }
        //再监听一次event
        val receiver = object {
            @Subscribe(threadMode = ThreadMode.MAIN)
            fun onProgressEvent(event: MaterialDownloadEvent) {
                if (event.materialId != getCategory().id) {
                    return
                }
                when (event.state) {
                    MaterialDownloadState.DOWNLOAD_FINISH -> {
                        downloadCallback.onDownloadFinished()
                    }
                    MaterialDownloadState.DOWNLOAD_FAILED -> {
                        downloadCallback.onDownloadFailed()
                    }
                    MaterialDownloadState.DOWNLOADING -> {
                        downloadCallback.updateProgress(event.progress)
                    }
                    else -> {}
                }
            }
        }
        downloadEventReceiver = receiver
        EventBusHelper.register(receiver)
    }

    /**
     * Pay card for a locked item when the subscribe style is off; its click goes through the
     * reward gate before opening the material store or the subscription screen.
     */
    private fun showPayControl(rootView: View) {
        LogUtils2.debug("StickerCommonFragment", "贴图为收费项目，但用户是非订阅用户，显示付费控件")

        //将付费控件显示出来
        val pay = rootView.findViewById<View>(R.id.text_pay_view) as? ViewStub ?: return
        val textPayLayout = pay.inflate()
        val container =
            textPayLayout.findViewById<RelativeLayout>(R.id.sticker_choose_pay_button)
        val image = textPayLayout.findViewById<ImageView>(R.id.sticker_choose_pay_img)
        val requestOptions = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.ic_sticker_holder_bg)
            .dontTransform()
            .error(R.drawable.ic_sticker_holder_bg)
        Glide.with(this).load(getCategory().downloadUrl.also {
            LogUtils2.debug("StickerCommonFragment", "下载图片链接地址：$it")
        }).apply(requestOptions).into(image)

        container.setOnClickListener {

            if (lifecycleActivity == null) {
                return@setOnClickListener
            }
            // Looked up before the gate, so it decides the destination only when the gate lets the
            // click through.
            val bean: StickerMaterialBean? =
                StickerMaterialManager.getInstance().findById(getCategory().id)
            // 设置待解锁资源
            GlobalRewardInnerAdManager.setPendingRewardPreset(getCategory())

            // 基于 RewardGate 的弹窗门控
            val status: Int = RewardGate.getRewardStatus(getCategory())
            // Status 0 or 2 falls through to the navigation below, 1 shows the reward guide and
            // stops, and any other value does nothing.
            when (status) {
                0, 2 -> {
                    // 继续原有下载/进入详情逻辑
                }
                1 -> {
                    RewardGate.showRewardGuide(activityOrNull!!, getCategory(), SubscribeEntrance.VIDEO_EDIT_STICKER)
                    return@setOnClickListener
                }
                else -> return@setOnClickListener
            }
            // With a store entry the material detail page opens; without one the subscription
            // screen opens and subscribeRequested is set.
            if (bean != null) {
                MaterialStoreDetailActivity.start(lifecycleActivity, bean, false)
            } else {
                subscribeRequested = true
                SubscribeActivity.start(lifecycleActivity!!, SubscribeEntrance.VIDEO_EDIT_STICKER)
            }
        }
    }

    /**
     * Builds the sticker grid with the category's span count, which refreshViews has already
     * clamped; an item click forwards its position to openEmojiEditor. If the layout has no such
     * view, recyclerView stays null.
     */
    private fun initEmojiRecyclerView(rootView: View) {
        val emojiRecycler = rootView.findViewById<RecyclerView>(R.id.text_emoji_recyclerview)
        this.recyclerView = emojiRecycler
        if (emojiRecycler != null) {
            emojiRecycler.layoutManager = BaseGridLayoutManager(
                emojiRecycler.context,
                getCategory().spanCount
            )
            emojiRecycler.itemAnimator = DefaultItemAnimator()
            emojiRecycler.setHasFixedSize(true)
            val adapter =
                TextEmojiAdapter(emojiRecycler.context, getTypefaceList())
            adapter.setOnItemClickListener { position ->
                openEmojiEditor(position)
            }
            emojiRecycler.adapter = adapter
        }
    }

    /**
     * Decides what the tab shows. Locked with the subscribe style off shows the pay card. Locked
     * with the style on, or unlocked, builds the grid, but an empty list for a category that is
     * neither built in (state not 0) nor downloaded shows a download card instead and hides the
     * grid. Example: locked, style on, empty list, state 0, not downloaded gives the
     * subscription-style download card.
     */
    private fun refreshViews(rootView: View, onlyCheckReward: Boolean = false) {
        var createRecyclerView = true
        //如果是收费的,且是非会员，那么就显示付费控件
        if (!onlyCheckReward && isLockedPayItem()) {
            // In this style a locked item is handled like an unlocked one, except that the
            // download card comes from the subscription-style stub.
            if (SubscribeOppManager.isSubscribeStyleEnabled()) {//如果使用另外一种款式
                rootView.findViewById<View>(R.id.sticker_choose_pay_root)?.visibility = View.GONE
                if (getTypefaceList().isEmpty()) {//为空的情况，是需要显示的
                    LogUtils2.debug("StickerCommonFragment", "不是内置图片，尝试从sdk卡获取")
                    // A nonzero state or an earlier download means the files can be read locally;
                    // the list is loaded only when textBeans is empty, since a null list makes the
                    // size check false and skips loading.
                    if (getCategory().state != 0 || StickerCategoryManager.getInstance()
                            .isDownloaded(getCategory())
                    ) {//有些贴图是内置的，不需要显示下载
                        val beanList = getCategory().textBeans
                        if (beanList?.size == 0) {
                            StickerCategoryManager.getInstance().loadCategoryFiles(getCategory())
                        }
                        typefaceList = getCategory().textBeans as ArrayList<TextBean>
                    } else {
                        showDownloadSubOppControl(rootView)
                        createRecyclerView = false
                    }
                }
                // Clamps the column count to 3..7: 10 becomes 7, 1 becomes 3, and 5 stays 5.
                getCategory().spanCount = max(3, min(getCategory().spanCount, 7))
                // The grid is built even when a download card is shown, so onDownloadFinished can
                // later find its adapter; the visibility set at the end keeps it hidden until
                // then.
                initEmojiRecyclerView(rootView)
            } else {
                showPayControl(rootView)
                createRecyclerView = false
            }

        } else {
            rootView.findViewById<View>(R.id.sticker_choose_pay_root)?.visibility = View.GONE
            if (getTypefaceList().isEmpty()) {//为空的情况，是需要显示的
                LogUtils2.debug("StickerCommonFragment", "不是内置图片，尝试从sdk卡获取")
                if (getCategory().state != 0 || StickerCategoryManager.getInstance()
                        .isDownloaded(getCategory())
                ) {//有些贴图是内置的，不需要显示下载
                    val beanList = getCategory().textBeans
                    if (beanList?.size == 0) {
                        StickerCategoryManager.getInstance().loadCategoryFiles(getCategory())
                    }
                    typefaceList = getCategory().textBeans as ArrayList<TextBean>
                } else {
                    showDownloadControl(rootView, isPayItem())
                    createRecyclerView = false
                }
            }
            getCategory().spanCount = max(3, min(getCategory().spanCount, 7))
            initEmojiRecyclerView(rootView)
        }
        recyclerView?.visibility = if (createRecyclerView) View.VISIBLE else View.GONE
    }

    /**
     * Locked only when the item is paid, the purchase state is exactly NotPurchase, and no reward
     * unlock exists for this category.
     */
    private fun isLockedPayItem(): Boolean {
        // 没有订阅后，检查激励视频解锁
        if (isPayItem()) {
            if (PayFacade.getPurchaseQuery().purchaseState == PurchaseState.NotPurchase
                && !RewardUnlockManager.isUnlocked(getCategory())
            ) {
                return true
            }
        }
        return false
    }

    private fun isPayItem(): Boolean {
        // Ids are compared as Ints. A category outside festivalProductIds is never paid; inside
        // it, any purchase state other than Free counts as paid, so a state that is neither Free
        // nor NotPurchase is paid but not locked.
        if (SubscribeProductIds.festivalProductIds.any { it.toInt() == getCategory().id.toInt() }) {
            //如果是贴图为订阅用户才能使用
            return PayFacade.getPurchaseQuery().purchaseState != PurchaseState.Free
        }
        return false
    }

    /**
     * Opens the single-sticker editor for the tapped item; position indexes getTypefaceList, which
     * must be the same list the adapter shows.
     */
    private fun openEmojiEditor(position: Int) {
        if (lifecycleActivity == null || lifecycleActivity?.isDestroyed == true) {
            return
        }
        val xControl = editControlHub
        // Clears any selection in the emoji and text-edit fragments before the new sticker is
        // opened.
        if (xControl != null) {//防止两个存在多个的情况
            xControl.emojiFragment.clearSelection()
            xControl.textEditFragment.clearSelection()
        }
        //选中后，把位置选定一下
        val bundle = Bundle()
        bundle.putParcelable(
            "EXTRA_TEXT_BEAN",
            getTypefaceList()[position]
        )
        // Reports the chosen sticker's id, type and resource after the editor has been opened.
        openFragment(VideoEmojiEditFragment::class.java, bundle)
        EditStatistics.reportStickerChoose(
            getTypefaceList()[position].id.toString(),
            getTypefaceList()[position].type,
            getTypefaceList()[position].resource
        )
    }

    /**
     * 获取贴图分类信息
     */
    fun getCategory(): TextStickerCategoryBean {
        // While the bean's state is 0, every call re-reads the category from the arguments, so a
        // bean from saved state with state 0 is replaced by the argument copy.
        if (category.state == 0) {
            category = arguments?.getParcelable<TextStickerCategoryBean>("resoucre") ?: TextStickerCategoryBean()
        }
        return category
    }

    /**
     * 获取贴图/文本风格列表
     */
    fun getTypefaceList(): List<TextBean> {
        // An empty list is re-read from the arguments on each call; onDownloadFinished and
        // refreshViews assign it once the files are loaded.
        if (typefaceList.isEmpty()) {
            typefaceList = arguments?.getParcelableArrayList<TextBean>("typeface_list") ?: emptyList()
        }
        return typefaceList
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreFromBundle(savedInstanceState ?: arguments)
        // Registered before the view exists, so its handlers depend on rootView being set by the
        // time an event arrives.
        EventBusHelper.register(subscribeEventReceiver)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_text_emoji, container, false)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the download receiver, the subscribe receiver and, at the end, the fragment
        // itself, and pauses animations for animated categories.
        if (EventBusHelper.isRegistered(downloadEventReceiver)) {
            EventBusHelper.unregisterIfRegistered(downloadEventReceiver)
        }
        if (EventBusHelper.isRegistered(subscribeEventReceiver)) {
            EventBusHelper.unregisterIfRegistered(subscribeEventReceiver)
        }
        if (getCategory().isAnimated) {
            val adapter = recyclerView?.adapter as TextEmojiAdapter?
            adapter?.pauseAnimations()
        }
        EventBusHelper.unregisterIfRegistered(this)
    }


    /**
     * Sticky, so registering in onViewCreated delivers the last tab change at once and a new tab
     * learns whether it is the visible one; only animated categories react.
     */
    @Subscribe(sticky = true)
    fun onStickerTabChange(event: FragmentHolder) {
        //不是动图的情况下， 不需要这份处理
        if (!getCategory().isAnimated) {
            return
        }
        // Animations run only in the tab named by the event and pause in every other tab.
        val show = event.fragment == this
        val adapter = recyclerView?.adapter as TextEmojiAdapter?
        if (!show) {
            adapter?.pauseAnimations()
        } else {
            adapter?.resumeAnimations()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is refreshed before registering, so recyclerView and its adapter exist when the
        // sticky tab event arrives.
        refreshViews(view)
        EventBusHelper.register(this)
    }



    companion object {
        /**
         * 创建实例
         */
        @JvmStatic
        fun newInstance(
            typefaceList: List<TextBean>,
            resource: TextStickerCategoryBean
        ): StickerCommonFragment {
            // The keys must match those read by restoreFromBundle and the getters; the list has to
            // be an ArrayList at runtime because of the cast.
            val fragment = StickerCommonFragment()
            val args = Bundle().apply {
                // 传递贴图背包列表
                putParcelableArrayList("typeface_list", typefaceList as ArrayList<TextBean>)
                // 传递贴图分类
                putParcelable("resoucre", resource)
            }
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Drives the download card's button from download callbacks and, on success, swaps the card
     * for the sticker grid.
     */
    inner class DownloadListener(
        private val downloadView: View,
        private val downloadButton: StickerProgressRoundButton
    ) : ProgressCallback {

        /**
         * Last progress shown, as a fraction from 0 to 1, used to throttle onProgress.
         */
        private var progress = 0f

        override fun onStart() {
            // Refreshes the sticker panel's tabs, then switches the button to its downloading
            // look.
            editPanelController?.stickerFragment?.refreshTabs()
            downloadButton.showDownloading()
        }

        override fun onDownloaded(length: Long) {
            LogUtils2.debug("StickerCommonFragment", "下载并解压完成")
            // Forces the bar to full before finishing, whatever the last reported progress was.
            updateProgress(1f)
            onDownloadFinished()
        }

        override fun onFailed(p: Int) {
            onDownloadFailed()
        }

        override fun onProgress(speed: Float) {
            // Posts only steps larger than 0.01 or the final 1.0: after 0.30, a value of 0.305 is
            // dropped and 0.32 is posted. The posted event also reaches this fragment's own
            // receiver, which calls updateProgress again on the main thread.
            if (speed - progress > 0.01 || speed == 1f) {
                EventBusHelper.postEvent(
                    MaterialDownloadEvent(
                        getCategory().id,
                        MaterialDownloadState.DOWNLOADING,
                        speed
                    )
                )
                updateProgress(speed)
            }
        }

        fun onDownloadFailed() {
            // Without both an activity and a context there is nothing to read the message string
            // from, so the failure is dropped.
            if (lifecycleActivity == null && context == null) {
                return
            }
            val hostContext: Context = lifecycleActivity ?: context!!
            val toast = hostContext.resources.getString(R.string.download_failed_toast)
            // The button goes back to idle on the main thread; the toast appears only while the
            // activity is alive.
            ThreadUtils.runOnMain {
                downloadButton.resetToIdle()
                LogUtils2.debug("StickerCommonFragment", "下载失败")
                if (lifecycleActivity != null && lifecycleActivity?.isDestroyed == false) {
                    ToastUtils2.showToast(context, toast)
                }
            }
        }

        fun updateProgress(progress: Float) {
            LogUtils2.debug("StickerCommonFragment", "下载进度：$progress")
            // Remembered here so onProgress can compare the next value against it, whichever path set
            // it.
            this.progress = progress
            //改变UI的问题
            ThreadUtils.runOnMain { downloadButton.setProgress(progress) }
        }

        /**
         * Loads the downloaded files into the category, takes its textBeans as the new list, then
         * on the main thread hides the card, shows the grid and gives the new data to the adapter
         * built earlier by refreshViews.
         */
        fun onDownloadFinished() {
            StickerCategoryManager.getInstance().loadCategoryFiles(getCategory())
            this@StickerCommonFragment.typefaceList = getCategory().textBeans as ArrayList<TextBean>
            val fileUrls = getTypefaceList().map { it.toString() }
            LogUtils2.debug("StickerCommonFragment", "下载到的数据如下：$fileUrls")
            ThreadUtils.runOnMain {
                downloadView.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
                //更改全部
                val adapter =
                    recyclerView?.adapter as TextEmojiAdapter
                adapter.resumeAnimations()
                adapter.setData(getTypefaceList())
            }
        }

        override fun onFinish() {}

    }
}
