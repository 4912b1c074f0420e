/*
 * Hosts the magic paint screen: a horizontal strip of paint effects plus a category strip, both
 * tied to the editor's shared player, progress and track fragments. Once the view exists, both
 * lists are built and the presenter's LiveData is observed. Paints passed to submitPaints flow
 * through the presenter back into paintList, refresh the adapter and put the editor into selection
 * mode. Showing the fragment re-enters that mode, while hiding it or backing out restores the
 * normal editor. EventBus is registered from onCreate to onDestroy, and its events drive download
 * progress, reward unlocks, effect changes and player pausing.
 */
package com.video.master.function.edit.magic

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import com.video.adsdk.util.AdKit
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.databinding.FragmentEditMagicBinding
import com.video.master.function.edit.EditStatistics
import com.video.master.function.edit.FunctionUsingManager
import com.video.master.function.edit.VideoEditActivity
import com.video.master.function.edit.event.EditOperationMarker
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.materialstore.event.MaterialDownloadEvent
import com.video.master.statistics.StatisticsTools
import com.video.master.subscribe.model.RewardHolder
import com.video.master.ui.FirstSmoothScroller
import com.video.master.ui.VideoEditBottomBar
import com.video.master.utils.DensityUtils
import com.video.master.utils.log.DebugLog
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Relies on playerFragment and progressFragment being set whenever selection or restore runs,
 * because both are dereferenced with !!.
 */
class MagicEditFragment : VideoEditBaseFragment() {
    private lateinit var binding: FragmentEditMagicBinding
    private var paintListAdapter: MagicPaintListAdapter? = null
    private var isTemplateMode: Boolean = false
    private var layoutHelper: MagicEffectGuideManager? = null
    /**
     * Refilled in place by the items observer and passed to the adapter and the scroll listener,
     * which index into it by adapter position.
     */
    private val paintList = ArrayList<MagicGifBean>()
    private val categoryAdapter = MagicCategoryAdapter()
    /**
     * Bound to the fragment lifecycle, not the view lifecycle, so it outlives view recreation.
     */
    private val presenter = MagicEditPresenter(lifecycle)


    /**
     * MagicEditFragment的方法
     */
    private fun findSelectedPaint(): MagicGifBean {
        // Returns the first selected paint, or falls back to element 0 when none is selected; an
        // empty list makes that fallback throw IndexOutOfBoundsException.
        for (paint in this.paintList) {
            if (paint.isSelected) {
                return paint
            }
        }
        return this.paintList[0]
    }

    private fun exitMagicPage(animated: Boolean) {
        val guideResult = layoutHelper?.removeGuideViews()
        // Exit only proceeds when removeGuideViews returns -1; any other value, including null
        // when layoutHelper was never created, returns without popping.
        if (guideResult != -1) return

        // The back stack is popped before restoreEditor so the editor state is rebuilt after this
        // page leaves.
        this.fragmentManager?.popBackStack()
        this.restoreEditor()
        if (MagicEffectManager.getInstance().isReady) {
            this.playerFragment!!.clearPlayerSurface()
        }
    }

    private fun restoreEditor() {
        val playerFrg = this.playerFragment
        // The loading indicator is shown only when a player exists and reports it is not busy; a
        // null player skips it.
        if (playerFrg?.isPlayerBusy == false) {
            this.playerFragment!!.setLoadingVisible(true)
        }
        val adapter = this.paintListAdapter
        // Undoes the locks that applyPaintSelection set: the adapter becomes selectable again and
        // the effect manager is disabled.
        adapter?.setSelectable(true)
        MagicEffectManager.getInstance().setEnabled(false)
        MagicEffectManager.getInstance().collectNames(this.isTemplateMode)
        MagicEffectManager.getInstance().clearScales()
        this.progressFragment!!.onTrackSelected()
        this.progressFragment!!.setTrackVisible(true)
        val fragmentManager = this.activityOrNull?.supportFragmentManager
        val editControlFrg = fragmentManager?.findFragmentById(R.id.activity_edit_top_fragment)
        if (editControlFrg != null) {
            val editFragmentTransaction =
                this.activityOrNull?.supportFragmentManager?.beginTransaction()
            // commitAllowingStateLoss lets the top control fragment be re-shown even when this
            // runs after the activity saved its state, such as from onHiddenChanged.
            editFragmentTransaction?.show(editControlFrg)?.commitAllowingStateLoss()
        }
        this.resetPaintStates()
    }

    private fun setupCategoryList() {
        val scroller = FirstSmoothScroller(this.requireContext())
        val categoryList = this.binding.titleList

        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so categories scroll sideways.
        categoryList.layoutManager = LinearLayoutManager(this.requireContext(), 0, false)
        categoryList.adapter = this.categoryAdapter
        categoryList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                // The first category gets a 16dp left inset and every other one 26dp, so the gaps
                // between items are wider than the leading margin.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtils.dp2px(this@MagicEditFragment.requireContext(), 16f)
                } else {
                    outRect.left = DensityUtils.dp2px(this@MagicEditFragment.requireContext(), 26f)
                }
            }
        })

        this.categoryAdapter.setOnCategoryClickListener(object : MagicCategoryAdapter.OnCategoryClickListener {
            override fun onCategoryClick(category: MagicCategoryBean, position: Int) {
                // Tapping a category smooth-scrolls the paint list to that category's startPos and
                // reports the category name.
                scroller.targetPosition = category.startPos
                this@MagicEditFragment.binding.rvMagicList.layoutManager?.startSmoothScroll(scroller)
                StatisticsTools.uploadEventField("c000_newedit_magic_class", category.category)
            }
        })
    }

    private fun observeData() {
        // Observers use viewLifecycleOwner, so they stop with the view while the presenter keeps
        // its data.
        presenter.getCategories().observe(viewLifecycleOwner) { categories ->
            categoryAdapter.setCategories(categories)
        }
        presenter.getItems().observe(viewLifecycleOwner) { materials ->
            paintList.clear()
            paintList.addAll(materials)
            paintListAdapter?.refreshMaterials(paintList)
            // Every new item list re-enters selection mode, which pauses the player and locks
            // selection.
            applyPaintSelection()
        }
    }

    private fun setupPaintList() {
        val activity = this.lifecycleActivity as VideoEditActivity
        // The adapter receives only a weak reference to the activity.
        val weakActivity: WeakReference<VideoEditActivity?> = WeakReference(activity)
        val parentLayout = (this.lifecycleActivity as VideoEditActivity).parentLayout

        paintListAdapter = MagicPaintListAdapter(weakActivity, paintList, parentLayout)

        // 创建LayoutManager
        val layoutManager = LinearLayoutManager(this.requireContext(), 0, false)

        this.binding.rvMagicList.layoutManager = layoutManager
        this.binding.rvMagicList.adapter = paintListAdapter
        val itemAnimator = DefaultItemAnimator()
        // Turning off change animations makes item-change updates redraw in place instead of
        // cross-fading.
        itemAnimator.supportsChangeAnimations = false
        binding.rvMagicList.itemAnimator = itemAnimator
        this.binding.rvMagicList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only the first paint gets a 16dp left inset; the others keep the offsets from
                // the superclass call.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtils.dp2px(this@MagicEditFragment.requireContext(), 16f)
                }
            }
        })

        binding.rvMagicList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // On each scroll, the category of the first visible paint (its extra) is selected
                // in the category strip. Scrolling the paints therefore keeps the category
                // highlight in sync, the reverse of the click handler.
                val firstView = layoutManager.findFirstVisibleItemPosition()
                val pageItem = paintList.getOrNull(firstView)
                if (pageItem != null) {
                    "onScrolled: ${pageItem.extra}"
                    categoryAdapter.selectCategory(pageItem.extra)
                }
            }
        })
    }

    private fun setupViews() {
        setupPaintList()
        setupCategoryList()
        this.binding.bottomBar.setTitle(R.string.edit_magic)
        this.binding.bottomBar.setOnBottomBarClickListener(object : VideoEditBottomBar.OnBottomBarClickListener {
            override fun onCloseClick(view: View) {
                this@MagicEditFragment.dispatchBackPressed()
                // The magic effect is logged only when the seek view reports a pending add; a null
                // progress fragment yields null and nothing is logged.
                val hasNewPaint = progressFragment?.createMagicPaintSeekView()?.hasPendingAdd()
                if (hasNewPaint == true) {
                    AppsFlyerLib.getInstance().logEvent(
                        WowApplication.getApplication(),
                        "add and save magic effect",
                        null
                    )
                    DebugLog.debug("devloveuac", "添加魔术笔")
                }
                // The player surface is cleared only when the effect manager reports ready,
                // matching the same check in exitMagicPage.
                if (MagicEffectManager.getInstance().isReady) {
                    playerFragment!!.clearPlayerSurface()
                }
            }

            override fun onConfirmClick(view: View) {
                // Confirm and close both leave through dispatchBackPressed; only close adds the
                // pending-add logging and surface clearing.
                this@MagicEditFragment.dispatchBackPressed()
            }
        })
    }

    private fun resetPaintStates() {
        for (paint in this.paintList) {
            paint.isSelected = false
            // Besides being deselected, the paint keyed 6004 has its paths re-initialised and its
            // download rechecked.
            if (paint.paintKey == "6004") {
                paint.initPaths()
                paint.checkDownload()
            }
        }
        // A full refresh is used because every item's selection flag may have changed.
        this.paintListAdapter?.notifyDataSetChanged()
    }

    private fun applyPaintSelection() {
        this.playerFragment!!.pausePlayer()
        this.playerFragment!!.setLoadingVisible(false)
        this.paintListAdapter?.setSelectable(false)
        MagicEffectManager.getInstance().setEnabled(true)
        // A missing activity or entrance counts as "1". Some entrances are renumbered: for example
        // "12" reports "5" and "11" reports "9". Unlisted entrances such as "5" report nothing.
        when (this.activityOrNull?.entrance ?: "1") {
            "1" -> EditStatistics.reportMagicEnter("1")
            "2" -> EditStatistics.reportMagicEnter("2")
            "3" -> EditStatistics.reportMagicEnter("3")
            "4" -> EditStatistics.reportMagicEnter("4")
            "12" -> EditStatistics.reportMagicEnter("5")
            "8" -> EditStatistics.reportMagicEnter("6")
            "9" -> EditStatistics.reportMagicEnter("7")
            "10" -> EditStatistics.reportMagicEnter("8")
            "11" -> EditStatistics.reportMagicEnter("9")
            else -> {}
        }

        refreshMenuLayout()
    }

    private fun refreshMenuLayout() {
        this.layoutHelper?.onMagicListReady(this.binding.rvMagicList, this.binding.bottomBar)
    }

    /**
     * The list is not applied here; it comes back through the items observer in observeData.
     */
    fun submitPaints(list: List<MagicGifBean>) {
        presenter.loadItems(list)
    }

    /**
     * Pauses playback and unbinds the track operator from the player; nothing happens when there
     * is no player fragment.
     */
    fun onPaintEffectChanged() {
        if (this.playerFragment != null) {
            this.playerFragment!!.pausePlayer()
            val trackFragment = this.trackFragment
            if (trackFragment != null) {
                trackFragment.trackOperator?.unbindPlayer()
            }
        }
    }

    fun applyPaintEffect(gifId: Long) {
        // Template mode skips the add statistic; the wrapper is still added.
        if (!this.isTemplateMode) {
            EditStatistics.reportMagicAdd(
                this.findSelectedPaint().paintName,
                this.findSelectedPaint().paintKey,
                "5" == this.activityOrNull?.entrance
            )
        }
        try {
            // Any exception is printed and swallowed, so a failed addWrapper also skips resuming
            // progress and restarting the player.
            this.trackFragment?.trackOperator?.addWrapper(this.findSelectedPaint(), gifId)
            this.progressFragment!!.onLegacyPlaybackResume()
            this.playerFragment!!.restartPlayer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * VideoEditBaseFragment的方法
     */
    override fun dispatchBackPressed(): Boolean {
        // The back press is consumed only while this page is visible; otherwise the base class
        // handles it.
        if (this.isVisible) {
            this.exitMagicPage(true)
            return true
        } else {
            return super.dispatchBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_edit_magic, container, false)
        if (this.playerFragment != null) {
            // The player flag is cleared only when a player fragment already exists at view
            // creation.
            this.playerFragment!!.setPlayerFlagV(false)
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfRegistered(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (hidden) {
            restoreEditor()
        } else {
            // markCount runs before applyPaintSelection each time the page is shown again.
            MagicEffectManager.getInstance().markCount()
            applyPaintSelection()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: EditOperationMarker?) {
        // Any edit operation event pauses playback and detaches the track operator, whatever the
        // payload, including null.
        onPaintEffectChanged()
    }

    override fun onPause() {
        super.onPause()
        FunctionUsingManager.getInstance().endUsing(FunctionUsingManager.FunctionType.MAGIC)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressEvent(materialDownloadEvent: MaterialDownloadEvent?) {
        if (materialDownloadEvent == null) return
        // Progress is dropped while hidden and applied to adapter rows only while the page is
        // shown.
        if (isHidden) return
        val paintAdapter = paintListAdapter
        if (paintAdapter != null) {
            paintAdapter.onDownloadProgress(
                materialDownloadEvent.materialId,
                materialDownloadEvent.state,
                materialDownloadEvent.progress
            )
        }
    }

    override fun onResume() {
        super.onResume()
        FunctionUsingManager.getInstance().startUsing(FunctionUsingManager.FunctionType.MAGIC)
    }

    /**
     * With no threadMode, EventBus delivers this on the posting thread. Only rewards of type
     * edit_magic_pen are handled, and the reward is cast to MagicGifBean to retry its pending
     * download.
     */
    @Subscribe
    fun onRewardAdUnlockEvent(holder: RewardHolder) {
        if (holder.reward.getRewardType() != "edit_magic_pen") return
        AdKit.logDebug("魔术笔页面接收到解锁事件:" + holder.reward)
        val gifBean = holder.reward as MagicGifBean
        paintListAdapter?.retryPendingDownload(gifBean)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppCore.getInstance().global
        if (this.activityOrNull != null) {
            // layoutHelper is created before setupViews, so later selection and guide calls can
            // use it; with no activity it stays null.
            this.layoutHelper = MagicEffectGuideManager(this.activityOrNull!!)
        }
        setupViews()
        observeData() // 必须在 setupViews 初始化 RecyclerView 之后调用
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(effectEvent: MagicEffectManager.EffectChangedEvent) {
        // Disabled-effect events are ignored. For enabled ones, the statistic depends on template
        // mode, the gif fragment takes the manager's current scale and the guide is refreshed.
        if (effectEvent.isEnabled) {
            this.playerFragment!!.pausePlayer()
            if (!this.isTemplateMode) {
                EditStatistics.reportHpguiSelect(
                    effectEvent.path,
                    effectEvent.id,
                    "5" == this.activityOrNull?.entrance
                )
            }
            if (this.isTemplateMode) {
                EditStatistics.reportGuiMagicSel(effectEvent.path, effectEvent.id)
            }
            editControlHub!!.gifFragment.setScale(MagicEffectManager.getInstance().scale)
            this.layoutHelper?.refreshGuide()
        }
    }
}
