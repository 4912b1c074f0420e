/*
 * Hosts the effect or filter picker of the video editor; the "key_entrance" argument chooses which
 * one and switches the title, the statistics event names, the categories and the controller key. A
 * horizontal category strip and a ViewPager2 of category pages are kept in step in both
 * directions. Picking an item hands it to the dispatcher for preview, and picking the same item
 * again opens an intensity slider as a child fragment. The bottom bar's close button commits the
 * current item, but paid items first pass through the top limit popup, the subscription screen or
 * the reward guide. Back presses first remove the slider, then ask whether to discard an
 * uncommitted item, and only then close the panel.
 */
package com.video.master.function.edit.artfilter

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.library.gppay.bean.PurchaseState
import com.video.adsdk.util.AdKit
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.reward.unlock.RewardGate
import com.video.master.common.ui.dialog.CommonConfirmDialog
import com.video.master.common.ui.dialog.Confirm1Dialog
import com.video.master.function.edit.GlobalRewardInnerAdManager
import com.video.master.function.edit.artfilter.effect.EffectItem
import com.video.master.function.edit.artfilter.presenter.EffectPresenterDispatcher
import com.video.master.function.edit.artfilter.recycler.ArtCategoryAdapter
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.joke.helper.SlowLinearLayoutManger
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.model.RewardHolder
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.ui.TopLimitPopup
import com.video.master.ui.VideoEditBottomBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

class EffectEditFragment : VideoEditBaseFragment() {
    private lateinit var editLayout: EffectEditLayout
    private var categoriesAdapter: EffectCategoriesAdapter? = null
    // 0 = effect entrance, 1 = filter entrance
    private var entrance: Int = 0
    /**
     * Points to the page whose item is selected, so that page's highlight can be cleared when
     * another page takes over or the panel closes, without keeping the page alive.
     */
    private var categoriesRef: WeakReference<EffectCategoriesFragment>? = null
    private val categoryAdapter by lazy { ArtCategoryAdapter(requireContext()) }
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ArtFilterViewModel::class.java)
    }
    /**
     * Built lazily from editLayout, so it must not be touched before onCreateView has set that
     * lateinit field, or the access throws.
     */
    private val vipWindow by lazy {
        TopLimitPopup(editLayout, requireContext(), activityOrNull)
    }
    /**
     * Holds the current item (currentData), which almost every handler below reads; a null value
     * means nothing is selected or pending.
     */
    private val controller = EffectPresenterDispatcher(this)

    /**
     * Created once and reused; it is added over editLayout in onEffectReselected and removed again
     * in dispatchBackPressed.
     */
    private val adjustFragment: EffectEditAdjustFragment by lazy {
        EffectEditAdjustFragment().apply {
            setListener(object : EffectEditAdjustFragment.OnAdjustListener {
                // Only logs the confirmed value, and only while an item is selected; the preview
                // itself is driven from onValueRestored.
                override fun onValueConfirmed(value: Int) {
                    val currentData = controller.currentData
                    currentData?.apply {
                        val event = if (entrance == 0) {
                            "c000_newedit_effect_per"
                        } else {
                            "c000_newedit_filter_per"
                        }
                        val builder = StatisticsEvent.EventBuilder(event)
                        builder.setName(currentData.name)
                        builder.setId(currentData.id)
                        builder.setValue(value.toString())
                        StatisticsTools.upload(builder.build())
                    }
                }

                override fun onValueRestored(bar: SeekBar?, value: Int) {
                    // The bar's max goes with the value and falls back to 100 when bar is null,
                    // which is the same 0..100 range used when the slider is filled from intensity
                    // * 100.
                    controller.dispatchProgress(value, bar?.max ?: 100)
                    this@EffectEditFragment.playerFragment?.refreshPreview(true)
                }
            })
        }
    }

    /**
     * Does nothing when no item is selected; otherwise it commits the item under the entrance key,
     * logs it and closes the panel, and closing also clears the current item.
     */
    private fun addCurrentEffect() {
        val effectItem = controller.currentData ?: return
        editFragmentController.addEffect(effectItem, if (entrance == 0) "entrance_effect" else "entrance_filter")
        val builder = StatisticsEvent.EventBuilder(
            if (entrance == 0) "c000_newedit_effect_add" else "c000_newedit_filter_add"
        )
        builder.setName(effectItem.name)
        builder.setId(effectItem.id)
        StatisticsTools.upload(builder.build())
        closeEditPanel()
    }

    private fun clearEffect() {
        controller.stop()
        dismissCategoryFragment()
    }

    private fun dismissCategoryFragment() {
        categoriesRef?.get()?.clearSelection()
        categoriesRef = null
    }

    /**
     * Returns whether the close was handled. The selection and current item are cleared first, so
     * a later dispatchBackPressed will not raise the give-up dialog again. A visible panel pops
     * itself, re-shows topFragment and hides the popup; an added but hidden one defers to the base
     * class; otherwise the result is false.
     */
    private fun closeEditPanel(): Boolean {
        var isConfirmed = false
        dismissCategoryFragment()
        controller.clearCurrentData()
        if (isVisible) {
            playerFragment?.setPlayerFlagV(false)
            fragmentManager?.popBackStack()
            topFragment?.let {
                fragmentManager
                    ?.beginTransaction()
                    ?.show(it)
                    ?.commitAllowingStateLoss()
            }
            vipWindow.setPopupVisible(false)
            isConfirmed = true
        } else if (isAdded) {
            isConfirmed = super.dispatchBackPressed()
        }
        return isConfirmed
    }

    private fun setupBottomBar() {
        editLayout.bottomLayout.apply {
            setTitle(if (entrance == 1) R.string.edit_filter else R.string.edit_tab_effect)
            setOnBottomBarClickListener(object : VideoEditBottomBar.OnBottomBarClickListener {
                override fun onCloseClick(view: View) {
                    val effectData = controller.currentData
                    // Order of checks: no item closes, a free item commits, and a paid item is
                    // gated by the popup first and then by the reward status.
                    if (effectData == null) {
                        closeEditPanel()
                        return
                    }
                    if (!effectData.isNeedPay) {
                        addCurrentEffect()
                        return
                    }
                    // While the limit popup shows, the tap goes straight to subscription without
                    // consulting the reward status.
                    if (vipWindow.isLimitShowing()) {
                        StatisticsTools.uploadEventField("c000_sub_art_cli", "2")
                        SubscribeActivity.start(attachedContext, SubscribeEntrance.ART_FILTER)
                        return
                    }
                    // A paid item without adData leaves the panel open and does nothing.
                    val ad = effectData.adData ?: return
                    // 0: go to subscription, 1: show the reward guide, otherwise apply the effect
                    when (RewardGate.checkRewardStatus(ad)) {
                        0 -> {
                            StatisticsTools.uploadEventField("c000_sub_art_cli", "2")
                            SubscribeActivity.start(attachedContext, SubscribeEntrance.ART_FILTER)
                        }
                        1 -> {
                            // Throws if the fragment is no longer attached to an activity.
                            RewardGate.showRewardGuide(
                                activityOrNull!!,
                                ad,
                                SubscribeEntrance.ART_FILTER,
                                0
                            )
                        }
                        2 -> {
                            addCurrentEffect()
                        }
                        else -> addCurrentEffect()
                    }
                }

                override fun onConfirmClick(view: View) {
                    // Confirm acts as a back press, so an uncommitted item raises the give-up
                    // dialog instead of being added.
                    dispatchBackPressed()
                }
            })
        }
    }

    private fun setupCategoryList() {
        editLayout.rvEffectCategory.apply {
            layoutManager = SlowLinearLayoutManger(requireContext(), RecyclerView.HORIZONTAL)
            adapter = categoryAdapter
            // Strip clicks only move the pager; the pager's onPageSelected then highlights and
            // scrolls the strip, so both directions end in one place.
            categoryAdapter.setOnCategoryClickListener { index, effectCategory ->
                editLayout.vpEffect.setCurrentItem(index, true)
                StatisticsTools.uploadEventField(
                    if (entrance == 0) "c000_newedit_effect_class" else "c000_newedit_fliter_class",
                    effectCategory.category
                )
            }
        }
    }

    /**
     * Both adapters receive the same list, so index i in the strip and page i in the pager name
     * the same category.
     */
    private fun refreshCategories() {
        val list = viewModel.repository.getCategories(entrance)
        categoryAdapter.setCategories(list)
        categoriesAdapter?.setCategories(list)
    }

    private fun setupEffectPager() {
        editLayout.vpEffect.apply {
            // The adapter and listener are set up only once; with isSaveEnabled off, the pager
            // does not save or restore its own view state.
            if (adapter == null) {
                isSaveEnabled = false
                categoriesAdapter = EffectCategoriesAdapter(childFragmentManager, lifecycle)
                adapter = categoriesAdapter
                categoriesAdapter?.listener = object : EffectCategoriesFragment.EffectSelectListener {
                    override fun onEffectSelected(
                        fragment: EffectCategoriesFragment,
                        data: EffectItem
                    ) {
                        // When the selection moves to another page, the old page's highlight is
                        // cleared first; selecting again on the same page just replaces the
                        // reference.
                        categoriesRef?.run {
                            if (fragment != categoriesRef?.get()) {
                                dismissCategoryFragment()
                            }
                        }
                        categoriesRef?.clear()
                        categoriesRef = WeakReference(fragment)
                        applyEffect(data)
                    }

                    override fun onEffectReselected(
                        fragment: EffectCategoriesFragment,
                        data: EffectItem
                    ) {
                        // Non-adjustable items ignore reselection. For example, an intensity of
                        // 0.35 opens the slider at 35.
                        if (!data.isIntensityAdjustable) return
                        adjustFragment.setProgress((data.intensity * 100).toInt())
                        childFragmentManager
                            .beginTransaction()
                            .add(editLayout.id, adjustFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss()
                    }
                }
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    categoryAdapter.selectCategory(position)
                    editLayout.rvEffectCategory.smoothScrollToPosition(position)
                }
            })
        }
    }

    private fun setupViews() {
        setupCategoryList()
        setupEffectPager()
        vipWindow.showTopLimitPopup()
        setupBottomBar()
        editLayout.ivClearEffect.setOnClickListener {
            clearEffect()
        }
    }

    private fun applyEffect(item: EffectItem) {
        // Stamps the selection time in milliseconds before the item reaches the controller.
        item.duration = System.currentTimeMillis()
        controller.onAdd(item)
        // Each selection replaces the pending preset with this item's adData, which may be null.
        GlobalRewardInnerAdManager.setPendingRewardPreset(item.adData)
        // Free items hide the popup; for paid ones the popup handles the click itself.
        if (!item.isNeedPay) {
            vipWindow.setPopupVisible(false)
        } else {
            vipWindow.handleArtFilterClick()
        }
    }

    private fun showGiveUpDialog() {
        val confirmDialog = Confirm1Dialog(activityOrNull, false)
        confirmDialog.setMessageGravity(Gravity.CENTER)
        confirmDialog.setMessageText(R.string.art_filter_give_up)
        confirmDialog.setConfirmText(getString(R.string.yes))
        confirmDialog.setCancelText(getString(R.string.no))
        confirmDialog.setConfirmListener(object : CommonConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                // Stops the preview and clears the selection, but the current item is only dropped
                // inside closeEditPanel.
                clearEffect()
                vipWindow.setPopupVisible(false)
                closeEditPanel()
            }

            override fun onCancel() {

            }

            override fun onBack() {
            }

        })
        confirmDialog.show()
    }

    override fun dispatchBackPressed(): Boolean {
        // Priority: an open slider is removed first, an uncommitted item asks for confirmation,
        // and only then is the panel closed.
        if (adjustFragment.isAdded) {
            childFragmentManager
                .beginTransaction()
                .remove(adjustFragment)
                .commitAllowingStateLoss()
            return true
        }
        if (controller.currentData != null) {
            showGiveUpDialog()
            return true
        }
        return closeEditPanel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Registered here and unregistered in onDestroyView, with a further unregisterIfRegistered
        // call in onDestroy.
        EventBusHelper.register(this)
        editLayout = EffectEditLayout(requireContext()).apply {
            // The id is needed because the adjust fragment is added into editLayout.id.
            id = R.id.layout_edit_effect_adjust
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return editLayout
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfRegistered(this)
    }

    @Subscribe
    fun onRewardAdUnlockEvent(event: RewardHolder) {
        // Only reward events of type "edit_art_filter" get past this check, and those are only
        // logged.
        if (event.reward.getRewardType() != "edit_art_filter") return
        AdKit.logDebug("艺术滤镜页面接收到解锁事件:${event.reward}")
    }

    /**
     * Delivered on the main thread because the handler touches the popup view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeSuccess(stateChangeEvent: SubscribeRequest) {
        // Only a completed purchase disables the popup; other purchase states leave it as it is.
        if (stateChangeEvent.purchaseState == PurchaseState.Purchased) {
            vipWindow.disable()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be read before setupViews and refreshCategories, since titles, event names and the
        // category list depend on it; a missing argument means the effect entrance (0).
        entrance = arguments?.getInt("key_entrance") ?: 0
        controller.key = if (entrance == 1) "entrance_filter" else "entrance_effect"
        setupViews()
        refreshCategories()
    }
}
