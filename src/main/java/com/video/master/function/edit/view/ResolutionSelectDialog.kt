/*
 * Shows a resolution picker for saving an edited video and, once a size is chosen, posts an
 * ExportSize on the event bus and hides itself. The low size is exported at once. Medium and high
 * first go through RewardGate, which opens the subscribe screen, swaps the picker for a
 * reward-video guide, or lets the save go ahead. A later RewardHolder unlock event or a
 * SubscribeRequest purchase change completes a deferred export. The view registers on the bus when
 * set VISIBLE and unregisters when set GONE or detached, and each set*Res call supplies the size
 * its row exports.
 */
package com.video.master.function.edit.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.library.gppay.bean.PurchaseState
import com.video.adsdk.util.AdKit
import com.video.master.R
import com.video.master.ad.data.RewardItem2
import com.video.master.ad.data.RewardUnlockType
import com.video.master.application.EventBusHelper
import com.video.master.function.edit.EditStatistics
import com.video.master.function.edit.GlobalRewardInnerAdManager
import com.video.master.function.edit.VideoEditActivity
import com.video.master.function.edit.event.ExportSize
import com.video.master.function.edit.service.SaveVideoService
import com.video.master.reward.RewardAdStat
import com.video.master.reward.unlock.RewardGate
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.model.RewardHolder
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.utils.ContextUtils
import com.video.master.utils.DensityUtils
import com.video.master.utils.log.DebugLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResolutionSelectDialog @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private val TAG = "ResolutionSelectDialog"

    /**
     * Inflated on first use and added as a full-size child only the first time the guide is shown.
     */
    private val rewardGuide: View by lazy {
        View.inflate(context, R.layout.view_reward_guide_save, null)
    }

    private lateinit var lowResView: View

    /**
     * 中分辨率
     */
    private lateinit var mediumResView: View

    /**
     * 高分辨率
     */
    private lateinit var highResView: View

    /**
     * 分辨率
     */
    private var lowRes: IntArray? = null
    /**
     * Width and height pairs, read as [0] and [1] when building an ExportSize; each stays null
     * until its setter is called.
     */
    private var mediumRes: IntArray? = null
    private var highRes: IntArray? = null

    private val activity: VideoEditActivity by lazy {
        ContextUtils.findActivity(context) as VideoEditActivity
    }

    /**
     * The last reward item passed to tryUnlock, handed to the ad manager when the guide appears.
     */
    private var pendingUnlock: RewardItem2? = null

    /**
     * Holds the inflated picker layout, so the picker and the reward guide can be toggled as
     * sibling children.
     */
    private val container = ConstraintLayout(context)

    /**
     * Returns true when the save must wait, which is every status except 2, unexpected values
     * included; false lets onClick export immediately.
     */
    private fun tryUnlock(key: RewardItem2): Boolean {
        pendingUnlock = key
        // 0 打开订阅页，1 显示激励视频引导，2 无需解锁直接保存
        return when (RewardGate.checkRewardStatus(key, true, true)) {
            0 -> {
                SubscribeActivity.start(context as Activity, SubscribeEntrance.VIDEO_SAVE)
                true
            }

            1 -> {
                showRewardGuide()
                true
            }

            2 -> false
            else -> {
                true
            }
        }
    }

    /**
     * The parent check keeps the guide from being added twice; its click listeners are set again
     * on each show.
     */
    private fun showRewardGuide() {
        container.visibility = GONE
        if (rewardGuide.parent == null) {
            addView(rewardGuide, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        rewardGuide.visibility = VISIBLE
        rewardGuide.findViewById<View>(R.id.tv_watch_video)
            .setOnClickListener { onWatchVideoClick(this, it) }
        rewardGuide.findViewById<View>(R.id.view_close)
            .setOnClickListener { onRewardGuideClose(this, it) }
        pendingUnlock?.let { GlobalRewardInnerAdManager.setPendingRewardPreset(it) }
        RewardAdStat.reportMotivateInvited(1006)
    }

    /**
     * Only starts the ad loading; the unlock itself arrives later as a RewardHolder event handled
     * by onRewardAdUnlockEvent.
     */
    private fun onWatchVideoClick(dialog: ResolutionSelectDialog, it: View?) {
        RewardAdStat.reportMotivateVideoClick(1006)
        dialog.activity.adHelper.showAdLoading()
    }

    private fun onRewardGuideClose(dialog: ResolutionSelectDialog, it: View?) {
        dialog.hideRewardGuide()
        RewardAdStat.reportMotivateClose(1006)

    }

    /**
     * 隐藏奖励页
     */
    fun hideRewardGuide() {
        container.visibility = VISIBLE
        rewardGuide.visibility = GONE
        // Also clears the activity's reward-requested flag, as onDetachedFromWindow does.
        activity.adHelper.setRewardRequested(false)
    }

    init {
        // Inflating with container as root attaches the layout to it; the row views are then
        // looked up from the result.
        val layout = inflate(context, R.layout.resolution_select_layout, container)
        lowResView = layout.findViewById<View>(R.id.low_resolution)
        mediumResView = layout.findViewById<View>(R.id.medium_resolution)
        highResView = layout.findViewById<View>(R.id.high_resolution)
        lowResView.setOnClickListener(this)
        mediumResView.setOnClickListener(this)
        highResView.setOnClickListener(this)

        // Bottom padding of 37dp, converted to pixels for the current density.
        container.setPadding(0, 0, 0, DensityUtils.dpToPx(context, 37.0f))
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        layout.setBackgroundColor(Color.parseColor("#FF32363E"))
    }

    /**
     * Each branch that exports records the size with SaveVideoService, posts it, then sets the
     * view GONE, which also unregisters it from the bus.
     */
    override fun onClick(v: View) {
        var savedSz: ExportSize?
        when (v.id) {
            R.id.low_resolution -> {
                savedSz = ExportSize(lowRes!![0], lowRes!![1], 480)
                SaveVideoService.setSaveStats(savedSz)
                EventBusHelper.postEvent(savedSz)
                visibility = GONE
                EditStatistics.reportSaveHd("1")
            }

            R.id.medium_resolution -> {
                // True means a subscribe page or the reward guide now handles the save, so nothing
                // is exported here.
                if (tryUnlock(UnlockKeys.unlock720)) {
                    return
                }
                DebugLog.debug(TAG, "medium_resolution" + mediumRes!![0] + " : " + mediumRes!![1])
                savedSz = ExportSize(mediumRes!![0], mediumRes!![1], 720)
                SaveVideoService.setSaveStats(savedSz)
                EventBusHelper.postEvent(savedSz)
                visibility = GONE
                EditStatistics.reportSaveHd("2")

            }

            R.id.high_resolution -> {
                if (tryUnlock(UnlockKeys.unlock1080)) {
                    return
                }
                DebugLog.debug(TAG, "high_resolution" + highRes!![0] + " : " + highRes!![1])
                savedSz = ExportSize(highRes!![0], highRes!![1], 1080)
                SaveVideoService.setSaveStats(savedSz)
                EventBusHelper.postEvent(savedSz)
                visibility = GONE
                EditStatistics.reportSaveHd("3")
            }
        }
    }

    /**
     * Leaving the window sets the ad helper inactive, as closing the guide does, and takes a
     * picker that still shows off the event bus.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        activity.adHelper.setRewardRequested(false)
        EventBusHelper.unregisterIfRegistered(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseStateChange(changeEvent: SubscribeRequest) {
        // When the purchase state becomes Free or Purchased, a visible picker with a high size
        // exports at 1080 without another click.
        if (changeEvent.purchaseState == PurchaseState.Free
            || changeEvent.purchaseState == PurchaseState.Purchased
        ) {
            if (visibility == VISIBLE && highRes != null) {
                DebugLog.debug(
                    TAG,
                    "high_resolution" + highRes!![0] + " : " + highRes!![1]
                )
                EventBusHelper.postEvent(ExportSize(highRes!![0], highRes!![1], 1080))
                visibility = GONE
            }
        }
    }

    /**
     * 激励广告解锁的事件
     */
    @Subscribe
    fun onRewardAdUnlockEvent(adRewardUnlock: RewardHolder) {

        // Both unlock keys share this reward type, so the specific key is told apart below.
        if (adRewardUnlock.reward.getRewardType() != "edit_save_high_res") return

        // Comparison uses equals on anonymous objects, which is identity, so the holder must carry
        // the same UnlockKeys instance.
        if (adRewardUnlock.reward == UnlockKeys.unlock720) {
            vipFlag720p.visibility = GONE
        } else if (adRewardUnlock.reward == UnlockKeys.unlock1080) {
            vipFlag1080p.visibility = GONE
        }

        AdKit.logDebug("保存页面接收到解锁事件:${adRewardUnlock.reward}")

        (context as VideoEditActivity).runOnResume {
            applyUnlock(adRewardUnlock, this)
        }
    }

    private fun applyUnlock(
        adRewardUnlock: RewardHolder,
        dialog: ResolutionSelectDialog
    ) {
        // Posts the unlocked size and hides the dialog; any other reward posts nothing.
        if (adRewardUnlock.reward == UnlockKeys.unlock720) {
            EventBusHelper.postEvent(
                ExportSize(
                    dialog.mediumRes!![0],
                    dialog.mediumRes!![1],
                    720
                )
            )
            dialog.visibility = GONE
        } else if (adRewardUnlock.reward == UnlockKeys.unlock1080) {
            EventBusHelper.postEvent(
                ExportSize(
                    dialog.highRes!![0],
                    dialog.highRes!![1],
                    1080
                )
            )
            dialog.visibility = GONE
        }
    }

    /**
     * Badges looked up in the picker layout on first access and hidden when the matching unlock
     * arrives.
     */
    val vipFlag720p: View by lazy {
        findViewById<View>(R.id.vip_image_720)
    }

    val vipFlag1080p: View by lazy {
        findViewById<View>(R.id.vip_image)
    }

    /**
     * Two single-use unlock items that differ only in their unlock key.
     */
    object UnlockKeys {
        val unlock720 = object : RewardItem2 {
            override fun getUnlockType(): RewardUnlockType {
                return RewardUnlockType.UNLOCK_ONLY_ONCE
            }

            override fun convertUnlockKey(): String {
                return "edit_save_720"
            }

            override fun getRewardType(): String {
                return "edit_save_high_res"
            }

        }

        val unlock1080 = object : RewardItem2 {
            override fun getUnlockType(): RewardUnlockType {
                return RewardUnlockType.UNLOCK_ONLY_ONCE
            }

            override fun convertUnlockKey(): String {
                return "edit_save_1080"
            }

            override fun getRewardType(): String {
                return "edit_save_high_res"
            }
        }
    }

    /**
     * Stores the size the high row exports and shows that row; setting the view GONE hides the row
     * again, so it needs another call before the next show.
     */
    fun setHighRes(res: IntArray) {
        highRes = res
        highResView.visibility = VISIBLE
    }

    fun setLowRes(res: IntArray) {
        lowRes = res
        lowResView.visibility = VISIBLE
    }

    fun setMediumRes(res: IntArray) {
        mediumRes = res
        mediumResView.visibility = VISIBLE
    }

    fun setResResult(result: SparseArray<IntArray>) {}

    /**
     * GONE unregisters from the bus and hides the medium and high rows, leaving the low row as it
     * is; VISIBLE registers; other values leave registration unchanged.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == GONE) {
            EventBusHelper.unregisterIfRegistered(this)
            mediumResView.visibility = visibility
            highResView.visibility = visibility
        }

        if (visibility == View.VISIBLE) {
            EventBusHelper.register(this)
        }
    }
}
