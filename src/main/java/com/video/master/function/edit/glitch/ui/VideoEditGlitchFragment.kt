/*
 * Runs the bottom panel that adds glitch effects to the video being edited. Tapping an effect in
 * the horizontal list calls applyGlitch, which previews it through GlitchEditManager and the
 * player's filter; restoreGlitchPreview then stores it as a record. Undo, cancel and confirm work
 * on those records: cancel restores the backup and confirm saves a new one. The PayFacade purchase
 * state decides whether confirming premium effects first goes to a subscription page or a reward
 * unlock. EventBus purchase events can finish a confirm that was put on hold. The popup window
 * must be built in onViewCreated before isPremiumChange or the tip methods use it.
 */
package com.video.master.function.edit.glitch.ui

import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.adsdk.util.AdKit
import com.video.master.R
import com.video.master.ad.data.RewardItem2
import com.video.master.application.AppCore
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.reward.unlock.RewardGate
import com.video.master.common.ui.dialog.CommonConfirmDialog
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.GlobalRewardInnerAdManager
import com.video.master.function.edit.adjust.AdjustRewardUnlock
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.function.edit.glitch.GlitchEditManager
import com.video.master.function.edit.glitch.buildRewardGroup
import com.video.master.function.edit.glitch.GlitchStatistics
import com.video.master.function.edit.music.view.GlitchSeekView
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.model.RewardHolder
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.subscribe.opp.SubscribeOppManager
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.utils.DensityUtils
import java.lang.ref.SoftReference
import java.util.regex.Pattern
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoEditGlitchFragment : VideoEditBaseFragment() {

    private lateinit var rootView: View
    /**
     * Assigned only in initTopLimitTip, which returns early without a context; showOrDismissTip
     * needs it assigned.
     */
    private lateinit var window: PopupWindow
    private lateinit var endTipsToast: Toast
    /**
     * Turns true once the list has its layout manager; showGuideTip does nothing until then.
     */
    private var recyclerReady = false
    private var container: ViewGroup? = null
    private var glitchGuide: GlitchGuideHelper? = null
    /**
     * Reward preset built from the current records while premium effects need unlocking. onConfirm
     * passes it to RewardGate.getRewardStatus, and it is null otherwise.
     */
    private var rewardAd: RewardItem2? = null
    /**
     * Set while a premium confirm waits on a subscription or a reward; onPurchaseStateChange uses
     * it to finish that confirm.
     */
    private var pendingConfirm = false
    /**
     * Read once when the fragment object is built, so later purchase changes don't update it. It
     * is true for every state except NotPurchase, Free included.
     */
    private val hasPurchased = !isNotPurchased()
    /**
     * Delegates.observable runs this on every assignment, even of the same value. True shows the
     * top edit fragment and the progress track; false pauses the player and hides the track.
     */
    private var hidden: Boolean by Delegates.observable(false, { _, old, new ->
        getProgressFragment()?.setTrackVisible(new)

        if (new) {
            val fragment = activity?.supportFragmentManager?.findFragmentById(R.id.activity_edit_top_fragment)
            activity?.supportFragmentManager?.beginTransaction()?.show(fragment!!)?.commitAllowingStateLoss()
            getProgressFragment()!!.setTrackVisible(true)
        } else {
            getPlayerFragment()?.pausePlayer()
            getProgressFragment()!!.setTrackVisible(false)
        }
    })

    /**
     * Each assignment decides whether the top limit tip and a reward preset apply. With the
     * subscribe style on, it only clears rewardAd. Otherwise, a true value in a state that is
     * neither Free nor Purchased builds a preset; any other case clears it and hides the tip.
     */
    var isPremiumChange by Delegates.observable(false, { _, _, new ->
        if (SubscribeOppManager.isSubscribeStyleEnabled()) {
            rewardAd = null
        } else if (new && isNotFree() && !isPurchased()) {
            val preset = GlitchEditManager.getRecords().buildRewardGroup()
            GlobalRewardInnerAdManager.setPendingRewardPreset(preset)
            // RewardGate's result picks the tip: 0 shows it, 2 hides it, and any other value
            // leaves it as it is. This needs the fragment to be attached, because of
            // activityOrNull!!.
            when (RewardGate.requestRewardUnlock(activityOrNull!!, SubscribeEntrance.VIDEO_EDIT_GLITCH)) {
                0 -> showOrDismissTip(true)
                2 -> showOrDismissTip(false)
                else -> {
                }
            }

            rewardAd = preset
        } else {
            rewardAd = null
            showOrDismissTip(false)
        }
    })

    /**
     * Only the exit gets its own slide-to-bottom animation; entering keeps the default.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enter)
            super.onCreateAnimation(transit, enter, nextAnim)
        else {
            AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_pop_to_exit)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.video_edit_glitch_fragment, container, false)
        this.container = container
        // Built once and reused: applyGlitch shows it whenever the editing flag is clear.
        endTipsToast = Toast.makeText(WowApplication.getAppContext(), resources.getString(R.string.magic_paint_end_tips), Toast.LENGTH_SHORT)
        // Lets the two @Subscribe handlers below receive purchase and reward events.
        EventBusHelper.registerIfNeeded(this)
        return rootView
    }

    /**
     * isPurchased and isNotPurchased are not opposites: in the Free state both return false.
     */
    private fun isPurchased(): Boolean {
        return PayFacade.getPurchaseQuery().purchaseState === PurchaseState.Purchased
    }

    private fun isNotPurchased(): Boolean {
        return PayFacade.getPurchaseQuery().purchaseState === PurchaseState.NotPurchase
    }

    private fun isNotFree(): Boolean {
        return PayFacade.getPurchaseQuery().purchaseState !== PurchaseState.Free
    }

    private fun initTopLimitTip() {
        if (context == null) {
            return
        }

        val contentView = LayoutInflater.from(context).inflate(R.layout.video_edit_top_limit, null)
        val textView = contentView.findViewById<TextView>(R.id.tv_message)
        val text = context!!.resources?.getString(R.string.subscribe_remove_limit)
        // Group 2 is the phrase, and groups 1 and 3 take the text around it, so the phrase can sit
        // anywhere. With the greedy first group, the last occurrence is bolded. Say the message is
        // "Subscribe to remove limit for free" and the phrase is "remove limit for free": the bold
        // span runs from 13 to 34. If there is no match, the text is shown unstyled.
        val pattern = Pattern.compile("(.*)(" + context!!.resources?.getString(R.string.remove_limit_for_free) + ")(.*)")
        val matcher = pattern.matcher(text)
        if (matcher.matches()) {
            val start = matcher.start(2)
            val end = matcher.end(2)
            val str = SpannableString(text)
            str.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = str
        } else {
            textView.text = text
        }
        // Full width and 70dp tall; showOrDismissTip anchors it to the top of rootView.
        window = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 70.0f))
        window.setAnimationStyle(R.style.top_window_animation)
        contentView.setOnClickListener {
            onTopLimitClick(contentView)
        }
    }

    /**
     * Tapping the tip reports statistic 1 and opens the subscription page; it does nothing when
     * detached.
     */
    private fun onTopLimitClick(view: View) {

        if (activity == null) {
            return
        }

        GlitchStatistics.reportSub(1)
        SubscribeActivity.start(activity!!, SubscribeEntrance.VIDEO_EDIT_GLITCH)
    }

    /**
     * Showing a tip that is already shown, or dismissing one already hidden, does nothing.
     */
    private fun showOrDismissTip(show: Boolean) {
        if (show) {
            if (window.isShowing) return
            window.showAtLocation(rootView, Gravity.TOP, 0, 0)
        } else {
            if (!window.isShowing) return
            window.dismiss()
        }
    }

    private fun initClickListeners() {
        // An empty listener still makes the background clickable, so taps on it don't reach the
        // views behind the panel.
        requireView().findViewById<View>(R.id.view_background).setOnClickListener {
        }
        requireView().findViewById<ZoomFrameLayout>(R.id.cancel).setOnClickListener {
            onCancelClick(it)
        }
        requireView().findViewById<ZoomFrameLayout>(R.id.confirm).setOnClickListener {
            onConfirmClick(it)
        }
        requireView().findViewById<ZoomFrameLayout>(R.id.undo).setOnClickListener {
            onUndoClick(it)
        }
        // Undo starts disabled; restoreGlitchPreview and onHiddenChanged turn it on once an effect
        // exists.
        updateUndoButton(false)
    }

    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        // Set before the adapter is attached, so guide requests from the adapter are already
        // allowed.
        recyclerReady = true

        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = VideoEditGlitchAdapter(SoftReference(this@VideoEditGlitchFragment).get(), activity!!).apply {
            // The adapter passes a position here, and showGuideTip places the guide there.
            checkNeedShow = {
                showGuideTip(it)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler).addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL).apply {
            // A transparent drawable 8dp wide leaves an 8dp empty gap between items.
            setDrawable(ShapeDrawable().apply {
                intrinsicWidth = DensityUtils.dip2px(WowApplication.getAppContext(), 8.0f)
                paint.alpha = 0
            })
        })
    }

    /**
     * The seek view removes the last glitch asynchronously, and its callback seeks to the undone
     * time. Meanwhile the record is popped here and the filter is applied again.
     */
    private fun onUndoClick(view: View) {
        GlitchEditManager.setPlaying(true)
        getPlayerFragment()?.pausePlayer()
        getProgressFragment()?.createGlitchSeekView()?.apply {
            removeLastGlitch(object : GlitchSeekView.GlitchRemoveListener {
                override fun onGlitchRemoved(undoTime: Int, name: String?, id: String?) {
                    // Undo is disabled once the seek view has no visible glitch left.
                    if (!getProgressFragment()!!.createGlitchSeekView()!!.hasVisibleGlitch()) {
                        updateUndoButton(false)
                    }
                    getProgressFragment()!!.seekToPosition(undoTime)
                    getProgressFragment()?.createGlitchSeekView()?.mergeGlitchBeans()
                }
            })
        }
        // The current record is read before undoAdd removes it, so the statistics name the undone
        // effect.
        val record = GlitchEditManager.getCurRecord()
        val current = record.glitch
        val glitchName = context!!.getString(current.nameRes)
        val glitchId = current.id
        GlitchStatistics.reportUndo(glitchName, glitchId)
        GlitchEditManager.undoAdd()
        getPlayerFragment()?.videoEditor?.setFilter(getPlayerFragment()?.editorParams?.rootGroup)
        // Reassigning runs the observer: once the last premium record is undone, the tip hides and
        // rewardAd clears.
        isPremiumChange = GlitchEditManager.hasPremiumRecord()
    }

    private fun updateUndoButton(show: Boolean) {

        if (show) {
            requireView().findViewById<ZoomFrameLayout>(R.id.undo).apply {
                isClickable = true
                setNeedZoom(true)
            }
            requireView().findViewById<ImageView>(R.id.undo_img).setImageDrawable(resources.getDrawable(R.drawable.magic_paint_delete_after))
        } else {
            requireView().findViewById<ZoomFrameLayout>(R.id.undo).apply {
                isClickable = false
                setNeedZoom(false)
            }
            requireView().findViewById<ImageView>(R.id.undo_img).setImageDrawable(resources.getDrawable(R.drawable.magic_paint_delete_before))
        }
    }

    private fun onCancelClick(view: View) {
        GlitchStatistics.reportCloseIndex(1)
        onCancel()
    }

    private fun onConfirmClick(view: View) {
        onConfirm()
    }

    /**
     * Checks run in order. A purchased or free user still playing gets the give-up dialog. With
     * any premium record, it discards at once without asking. Otherwise the playing flag decides
     * whether to ask. It always returns true, so back presses are consumed.
     */
    private fun onCancel(): Boolean {
        if (hasPurchased && GlitchEditManager.isPlaying()) {
            showGiveUpDialog {
                discardAndExit()
            }
        } else if (GlitchEditManager.hasPremiumRecord()) {
            discardAndExit()
        } else if (GlitchEditManager.isPlayingFlag()) {
            showGiveUpDialog {
                discardAndExit()
            }
        } else {
            discardAndExit()
        }
        return true
    }

    private fun onConfirm() {
        // Reports the ids of every record, then logs premium effects as VIP usage and the others
        // as normal usage.
        GlitchStatistics.reportSave(GlitchEditManager.getRecords().map { it.glitch.id })
        WowFunctionManager.removeFunction(WowFunction.Glitch)
        WowFunctionManager.recordAllVipUsage(GlitchEditManager.getRecords().asSequence().filter { it.glitch.isPremium }.map { it.glitch.function }.toList())
        WowFunctionManager.recordAllUsage(GlitchEditManager.getRecords().asSequence().filter { !it.glitch.isPremium }.map { it.glitch.function }.toList())
        // Only an unpaid user with at least one premium record is held back; everyone else saves
        // at once.
        if (isNotPurchased() && GlitchEditManager.hasPremiumRecord()) {
            if (activity == null) return

            // With the subscribe style on, premium effects are saved with no gate.
            if (SubscribeOppManager.isSubscribeStyleEnabled()) {
                exitGlitchMode()
                GlitchEditManager.backupRecords()
                getProgressFragment()?.onSeekEnd()
                return
            }
            // Set before routing, so a purchase made on the subscription page re-runs onConfirm.
            pendingConfirm = true
            GlitchStatistics.reportSub(2)
            // 0: subscription page, 1: reward unlock guide, 2: already unlocked
            when (RewardGate.getRewardStatus(rewardAd)) {
                0 -> {
                    SubscribeActivity.start(activity!!, SubscribeEntrance.VIDEO_EDIT_GLITCH)
                }
                1 -> {
                    RewardGate.showRewardGuide(activity!!, AdjustRewardUnlock.getInstance(), SubscribeEntrance.VIDEO_EDIT_GLITCH)
                }
                // Already unlocked: the hold is dropped and the records are saved like a normal
                // confirm.
                2 -> {
                    pendingConfirm = false
                    exitGlitchMode()
                    GlitchEditManager.backupRecords()
                    getProgressFragment()?.onSeekEnd()
                }
                else -> {}
            }
        } else {
            exitGlitchMode()
            GlitchEditManager.backupRecords()
            getProgressFragment()?.onSeekEnd()
        }
    }

    /**
     * Restores the records backed up at the last confirm and reapplies the filter, so the preview
     * drops the unsaved effects.
     */
    private fun discardAndExit() {
        GlitchEditManager.restoreRecords()
        getProgressFragment()?.onEditStart()
        getPlayerFragment()?.videoEditor?.setFilter(getPlayerFragment()?.editorParams?.rootGroup)
        if (GlitchEditManager.getBakRecords().size == 0) {
            updateUndoButton(false)
        }
        exitGlitchMode()
    }

    /**
     * Resetting isPremiumChange runs its observer, which hides the tip and clears rewardAd. Hiding
     * the fragment then leads to onHiddenChanged(true).
     */
    private fun exitGlitchMode() {
        GlitchEditManager.setPlaying(false)
        isPremiumChange = false
        getProgressFragment()?.setRootVisible(true)
        fragmentManager?.beginTransaction()?.hide(this)?.commitAllowingStateLoss()
        getPlayerFragment()!!.setPlayerFlagV(false)
    }

    private fun showGiveUpDialog(onConfirm: () -> Unit) {
        // A local subclass with empty content: the dialog shows only its title and buttons.
        class GiveUpDialog(act: FragmentActivity?) : CommonConfirmDialog(act, true) {

            override fun initContent(layout: RelativeLayout) {
            }
        }

        GiveUpDialog(activity).apply {
            setTitleText(getString(R.string.glitch_give_up))
            setConfirmText(R.string.yes)
            // The callback runs only when the dialog closes with a true result.
            setDismissCallback { result: Boolean ->
                if (result) {
                    onConfirm()
                }
            }
        }.apply {
            show()
        }
    }

    override fun onStop() {
        super.onStop()
        // The editing flag is cleared on pause and stop and set on resume; applyGlitch only
        // applies an effect while it is set.
        GlitchEditManager.setEditing(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden

        // The undo button follows the seek view: it is enabled only while a glitch is still
        // visible.
        if (getProgressFragment()!!.createGlitchSeekView()!!.hasVisibleGlitch()) {
            updateUndoButton(true)
        } else {
            updateUndoButton(false)
        }
    }

    override fun onPause() {
        super.onPause()
        GlitchEditManager.setEditing(false)
    }

    override fun dispatchBackPressed(): Boolean {
        if (isVisible) {
            // A back press counts as close index 2 (the cancel button reports 1) and only cancels
            // while the panel is visible.
            GlitchStatistics.reportCloseIndex(2)
            return onCancel()
        }
        return super.dispatchBackPressed()
    }

    override fun onResume() {
        super.onResume()
        GlitchEditManager.setEditing(true)
    }

    /**
     * While the editing flag is clear, the call only shows the end tip. The trimmed duration falls
     * back to 0 without a player.
     */
    fun applyGlitch(glitch: GlitchType) {
        if (!GlitchEditManager.isEditingFlag()) {
            endTipsToast.show()
            return
        }
        // The loading flag marks an effect that is only previewed. restoreGlitchPreview stores it
        // as a record once the player calls back.
        GlitchEditManager.setLoading(true)
        GlitchEditManager.addGlitch(glitch, getPlayerFragment()?.getTrimmedDuration()?.toInt()
            ?: 0)
        getProgressFragment()?.onLegacyPlaybackPause()
        getPlayerFragment()?.videoEditor?.setFilter(getPlayerFragment()?.editorParams?.rootGroup)
        getPlayerFragment()?.restartPlayer()
    }

    /**
     * It acts only while the loading flag is set, and it clears that flag first, so repeated calls
     * add just one record per applyGlitch.
     */
    fun restoreGlitchPreview() {
        if (GlitchEditManager.isLoadingFlag()) {
            GlitchEditManager.setLoading(false)
            getPlayerFragment()?.pausePlayer()
            updateUndoButton(true)
            GlitchEditManager.addRecord(getPlayerFragment()?.getTrimmedDuration()?.toInt()
                ?: 0)
            getPlayerFragment()?.videoEditor?.setFilter(getPlayerFragment()?.editorParams?.rootGroup)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseStateChange(event: SubscribeRequest) {
        // If the purchase completes while a confirm is on hold, onConfirm runs again; now
        // isNotPurchased is false, so it saves at once. A purchase with nothing on hold only
        // resets the premium state.
        if (isPurchased() && pendingConfirm) {
            onConfirm()
            pendingConfirm = false
        } else if (isPurchased() && !pendingConfirm) {
            isPremiumChange = false
        }
    }

    @Subscribe
    fun onRewardAdUnlockEvent(event: RewardHolder) {
        // Events for other reward types are ignored; a matching one only writes a debug log.
        if (event.reward.getRewardType() != "edit_glitch") {
            return
        }
        AdKit.logDebug("毛刺效果页面接收到解锁事件:" + event.reward)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycleView()
        initClickListeners()
        initTopLimitTip()
        // The guide needs the activity and the container saved in onCreateView; without them
        // showGuideTip finds no guide.
        if (activity != null && container != null) {
            glitchGuide = GlitchGuideHelper(activity!!, container!!)
        }
        // Triggers the hidden observer: the player pauses and the track hides.
        hidden = false
    }

    private fun showGuideTip(progress: Float) {
        if (recyclerReady) {
            // While the guide is marked shown, further requests are ignored until the delayed hide
            // clears the mark.
            if (glitchGuide?.isGuideShown() == true) return
            glitchGuide?.setGuideShown(true)
            AppCore.getInstance().prefs.putBoolean("key_first_glitch_guide", false)
            // The position is rounded to whole pixels, so 12.6 places the guide at x 13.
            glitchGuide?.showAt(progress.roundToInt(), 0)
            // The guide hides after 2000 ms and its shown mark is cleared, so a later request can
            // show it again.
            rootView.postDelayed({
                glitchGuide?.hideGuide()
                glitchGuide?.setGuideShown(false)
            }, 2000)
        }
    }
}
