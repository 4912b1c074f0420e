/*
 * Lets the user tune per-clip picture settings with a slider while the player previews the result,
 * then keep or undo those settings. Picking an item in adjustAdapter sets currentAdjustFilter,
 * whose delegate moves the slider to the current clip's value. Slider moves are converted to a
 * value, the clip's original is recorded in adjustFilterRecord, and the new value is written to
 * the clip and rendered. Releasing the slider sets isChange, which may show a top popup offering a
 * subscription. Save buttons go through a subscription or reward check before commitAdjust; cancel
 * and back write the recorded originals back, and both end in exitAdjustMode.
 */
package com.video.master.function.edit.adjust

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.video.adsdk.util.AdKit
import com.video.master.R
import com.video.master.reward.unlock.RewardGate
import com.video.master.application.EventBusHelper
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.common.ui.dialog.CommonConfirmDialog
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.GlobalRewardInnerAdManager
import com.video.master.function.edit.data.AdjustType
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.model.RewardHolder
import com.video.master.subscribe.opp.OppInfo
import com.video.master.subscribe.opp.SubscribeOppManager
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.utils.DensityUtils
import org.greenrobot.eventbus.Subscribe
import java.util.regex.Pattern
import kotlin.math.roundToInt
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class VideoEditAdjustFragment : VideoEditBaseFragment() {
  private lateinit var rootView: View
  /**
   * Full-width popup pinned to the top of rootView that advertises removing the limit; it is built
   * in initLimitWindow and only shown or dismissed through showAdjustWindow.
   */
  private lateinit var window: PopupWindow

  /**
   * 应用于所有视频
   */
  private var applyToAll = false
  private var useAllView: View? = null
  private var useSingleView: View? = null

  /**
   * 关联的订阅入口
   */
  private var oppEntry = OppInfo(SubscribeEntrance.VIDEO_EDIT_ADJUST, false)

  /**
   * ObservableProperty calls afterChange on every assignment, even when the value is unchanged. So
   * each slider release that sets isChange = true runs the reward request again.
   */
  private val changeFlagDelegate = ChangeFlagDelegate(false)
  private var isChange by changeFlagDelegate

  private val adjustAdapter = VideoEditAdjustFilterAdapter()
  /**
   * Keyed by clip index, then by adjust type. An entry exists only for a type the slider changed
   * on that clip. commitAdjust reads it to collect VIP functions, and restoreAdjustRecords reads
   * it to write the originals back.
   */
  private val adjustFilterRecord: SparseArray<MutableMap<AdjustType, AdjustRecord>> = SparseArray()
  /**
   * Starts at the adapter's first item. Assigning the same type returns early, so nothing is
   * refreshed in that case.
   */
  private val currentAdjustTypeDelegate = AdjustTypeDelegate(adjustAdapter.getAdjustType(0))
  private var currentAdjustFilter by currentAdjustTypeDelegate

  /**
   * 记录调整前的原始值
   */
  private inner class AdjustRecord(val originalValue: Float) {
    /**
     * Null after restoreAdjustRecords; otherwise the last slider value saved for this clip and
     * type.
     */
    var currentValue: Float? = null
  }

  private inner class AdjustTypeDelegate(initialValue: AdjustType) :
    ObservableProperty<AdjustType>(initialValue) {
    override fun afterChange(
      property: KProperty<*>,
      oldValue: AdjustType,
      newValue: AdjustType
    ) {
      if (oldValue == newValue) return

      updateSeekBar()
      AdjustStatistics.reportSelect(newValue.id, newValue.name)
    }
  }

  /**
   * 标记调整是否发生变化
   */
  private inner class ChangeFlagDelegate(initialValue: Boolean) :
    ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(
      property: KProperty<*>,
      oldValue: Boolean,
      newValue: Boolean
    ) {
      // isChange already holds newValue here. The unlock result 0 shows the popup and 2 hides it;
      // any other result leaves the popup as it is.
      if (isChange && isOppAvailable) {
        GlobalRewardInnerAdManager.setPendingRewardPreset(AdjustRewardUnlock.getInstance())
        when (RewardGate.requestRewardUnlock(
          activityOrNull!!,
          SubscribeEntrance.VIDEO_EDIT_ADJUST
        )) {
          0 -> showAdjustWindow(true)
          2 -> showAdjustWindow(false)
        }
      } else {
        showAdjustWindow(false)
      }

      // hasVipFunction follows the change flag, so checkSubscribeAndApply commits without any
      // check until the slider has been released once.
      oppEntry = OppInfo(SubscribeEntrance.VIDEO_EDIT_ADJUST, newValue)
    }
  }

  /**
   * Is -1 when the fragment has no arguments. Only the value 2 hides the progress fragment in
   * enterAdjustMode.
   */
  private val fromSource get() = if (arguments == null) -1 else arguments!!.getInt("from")
  /**
   * Falls back to clip 0 when there is no player fragment.
   */
  private val currentVideoIndex get() = playerFragment?.currentPosition ?: 0

  /**
   * Both branches are no-ops when the popup is already in the requested state, so callers may
   * repeat them freely.
   */
  private fun showAdjustWindow(show: Boolean) {
    if (show) {
      if (window.isShowing) return
      window.showAtLocation(rootView, Gravity.TOP, 0, 0)
    } else {
      if (!window.isShowing) return
      window.dismiss()
    }
  }

  private fun showGiveUpDialog(onConfirm: () -> Unit) {
    val dialog = GiveUpDialog(activity)
    dialog.setTitleText(R.string.edit_adjust_give_up)
    dialog.setConfirmText(R.string.yes)
    // The callback flag tells whether the user confirmed; a plain dismiss runs nothing.
    dialog.setDismissCallback { if (it) onConfirm() }
    dialog.show()
  }

  /**
   * The original is read from the clip only when the record is first created. That is why callers
   * must call this before applyAdjustFilter writes the clip. Example: brightness 0.5, slide to
   * 0.7, then 0.9: originalValue stays 0.5 and currentValue ends at 0.9.
   */
  private fun saveAdjustValue(position: Int, filter: AdjustType, value: Float?) {
    var filterAdjustValue = adjustFilterRecord.get(position)
    if (filterAdjustValue == null) {
      filterAdjustValue = mutableMapOf()
      adjustFilterRecord.put(position, filterAdjustValue)
    }

    var adjustRecord = filterAdjustValue[filter]
    if (adjustRecord == null) {
      adjustRecord = AdjustRecord(getAdjustValue(position, filter))
      filterAdjustValue[filter] = adjustRecord
    }

    adjustRecord.currentValue = value
  }

  /**
   * The value always goes into the clip's effects. The editor filter is re-set only through
   * AdjustFilterManager.runIfActive for this type, and drawing waits for refreshPreview.
   */
  private fun applyAdjustFilter(position: Int, filterType: AdjustType, value: Float) {
    val clip = VideoEditDataManager.getInstance().clips[position]
    clip.effects.setValue(filterType, value)

    AdjustFilterManager.runIfActive(filterType, object : AdjustFilterManager.Callback {
      override fun run() {
        playerFragment?.videoEditor?.setFilter(playerFragment?.editorParams?.rootGroup)
      }
    })
  }

  /**
   * Copies the current clip's value for each used type to every other clip. Those clips get no
   * AdjustRecord, so a later cancel would not restore them.
   */
  private fun applyAdjustToAllVideos() {
    val filterTypes = AdjustFilterManager.getUsedTypes()
    val currentVideoPosition = currentVideoIndex
    for (filterType in filterTypes) {
      val clipCount = VideoEditDataManager.getInstance().clips.size
      val value = getAdjustValue(currentVideoPosition, filterType)
      for (position in 0 until clipCount) {
        if (position == currentVideoPosition) continue
        applyAdjustFilter(position, filterType, value)
      }
    }
  }

  /**
   * Inverse of progress2AdjustValue. FROM_ZERO: 0.35 → 35. Other types use a doubled scale: 0.35 →
   * 70, and 70 × 0.5 / 100 gives 0.35 back.
   */
  private fun valueToProgress(value: Float): Int {
    return when (currentAdjustFilter.progressType) {
      SeekbarType.FROM_ZERO -> (100 * value).roundToInt()
      else -> (200 * value).roundToInt()
    }
  }

  private fun clearAdjustRecords() {
    adjustFilterRecord.clear()
  }

  private fun commitAdjust() {
    // Code 2 marks a save by a subscriber; onLimitWindowClick reports code 1.
    if (PayManager.isPurchased()) AdjustStatistics.reportSub(2)

    if (applyToAll) {
      applyAdjustToAllVideos()
    }
    AdjustStatistics.reportSave(
      applyToAll,
      AdjustFilterManager.getUsedTypesAt(currentVideoIndex).map { it.id }.toIntArray()
    )

    // Keyed by type id, so a type changed on several clips is recorded once.
    val vipFunctionSet = mutableMapOf<Int, WowFunction>()
    for (i in 0 until adjustFilterRecord.size()) {
      val position = adjustFilterRecord.keyAt(i)
      val filterAdjustValue = adjustFilterRecord[position]
      // 存在记录的即发生过改变，把其功能记录到 vipFunctionSet 中
      for ((type, _) in filterAdjustValue) {
        vipFunctionSet[type.id] = type.function
      }
    }
    WowFunctionManager.removeFunction(WowFunction.Adjust)
    WowFunctionManager.recordAllVipUsage(vipFunctionSet.values)

    // exitAdjustMode clears adjustFilterRecord, so the VIP functions have to be collected before
    // this call.
    exitAdjustMode()
  }

  private fun enterAdjustMode() {
    // The progress fragment is hidden only for source 2, but exitAdjustMode shows it in every
    // case.
    if (fromSource == 2) progressFragment?.setRootVisible(false)
    playerFragment?.setPlayerFlagV(true)
    fragmentManager?.let { manager ->
      topFragment?.let { manager.beginTransaction().hide(it).commitAllowingStateLoss() }
    }
  }

  private fun exitAdjustMode() {
    // Setting false runs the delegate's else branch. That hides the popup and resets oppEntry to
    // no VIP function.
    isChange = false
    clearAdjustRecords()
    progressFragment?.setRootVisible(true)
    playerFragment?.setPlayerFlagV(false)
    val manager = fragmentManager
    manager?.beginTransaction()?.remove(this)?.show(topFragment!!)
      ?.commitAllowingStateLoss()
  }

  /**
   * Throws IllegalAccessException when the clip has no stored value for this type.
   */
  private fun getAdjustValue(position: Int, filter: AdjustType): Float {
    with(VideoEditDataManager.getInstance()) {
      val value = clips[position].effects.adjustValues[filter]?.value
      return value ?: throw IllegalAccessException("没有找到" + filter.name + "的滤镜信息")
    }
  }

  private fun initLimitWindow() {
    if (context == null) return
    val layoutInflater = LayoutInflater.from(context)
    val contentView = layoutInflater.inflate(R.layout.video_edit_top_limit, null)
    val textView = contentView.findViewById<TextView>(R.id.tv_message)
    val message = context!!.resources?.getString(R.string.subscribe_remove_limit)
    val highlight =
      context!!.resources?.getString(R.string.remove_limit_for_free)
    // The greedy first group means the last occurrence of the highlight is bolded. Example:
    // "abcXdef" with highlight "X" bolds index 3 to 4. When nothing matches, the text is shown
    // plain.
    val pattern = Pattern.compile("(.*)(${highlight})(.*)")
    val matcher = pattern.matcher(message)
    if (matcher.matches()) {
      val start = matcher.start(2)
      val end = matcher.end(2)
      val spannableString = SpannableString(message)
      spannableString.setSpan(
        StyleSpan(Typeface.BOLD),
        start,
        end,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
      textView.text = spannableString
    } else {
      textView.text = message
    }

    // Height is 70 dp converted to pixels; width fills the window.
    window = PopupWindow(
      contentView, WindowManager.LayoutParams.MATCH_PARENT,
      DensityUtils.dpToPx(context, 70f)
    ).apply {
      animationStyle = R.style.top_window_animation
    }
    contentView.setOnClickListener { onLimitWindowClick(it) }
  }

  private fun onLimitWindowClick(view: View) {
    activity ?: return
    // The popup is dismissed and code 1 reported only when the manager invokes this callback.
    SubscribeOppManager.startWithFunction(activity, oppEntry) {
      showAdjustWindow(false)
      AdjustStatistics.reportSub(1)
    }
  }

  private fun initListeners() {
    // Each progress tick is converted to a value and applied at once. Only releasing the slider
    // marks the session as changed.
    requireView().findViewById<SeekBarView>(R.id.seekbar_adjust).setListener(
      SeekBarListener(
        ::progress2AdjustValue,
        ::onAdjustFilterValueChange,
        { isChange = true }
      )
    )
    // Assigning currentAdjustFilter makes its delegate move the slider to the new type's value.
    adjustAdapter.itemClickListener = { position, filter ->
      adjustAdapter.setSelectedPosition(position)
      currentAdjustFilter = filter
    }
  }

  private fun initRecyclerView() {
    val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    requireView().findViewById<RecyclerView>(R.id.rv_items).run {
      setLayoutManager(layoutManager)
      adapter = adjustAdapter
      itemAnimator = null
    }
    // If Brightness equals the delegate's initial type, the assignment does nothing, so the slider
    // is updated explicitly.
    adjustAdapter.setSelectedPosition(0)
    currentAdjustFilter = AdjustType.Brightness
    updateSeekBar()
  }

  private fun onAdjustFilterValueChange(value: Float) {
    // applyToAll stays true after a "use all" click that did not commit. Until a "use single"
    // click, every slider change is recorded and applied on every clip.
    if (applyToAll) {
      val size = VideoEditDataManager.getInstance().clips.size
      for (position in 0 until size) {
        saveAdjustValue(position, currentAdjustFilter, value)
        applyAdjustFilter(position, currentAdjustFilter, value)
      }
    } else {
      val position = currentVideoIndex
      saveAdjustValue(position, currentAdjustFilter, value)
      applyAdjustFilter(position, currentAdjustFilter, value)
    }
    refreshPreview()
  }

  private fun onCancel() {
    // The give-up prompt appears only when something changed and no subscription offer is shown.
    // Either way the originals are restored, and the slider reads them back before exitAdjustMode
    // clears the records.
    if (isChange && !isOppAvailable) {
      showGiveUpDialog {
        restoreAdjustRecords()
        refreshPreview()
        updateSeekBar()
        exitAdjustMode()
      }
    } else {
      restoreAdjustRecords()
      refreshPreview()
      updateSeekBar()
      exitAdjustMode()
    }
  }

  private fun checkSubscribeAndApply() {
    activity ?: return
    // Without a VIP function it saves right away. Otherwise reward status 2 saves, 1 shows the
    // reward guide and 0 opens the subscription page; any other status does nothing.
    if (!oppEntry.hasVipFunction) {
      commitAdjust()
      return
    }
    when (RewardGate.getRewardStatus(AdjustRewardUnlock.getInstance())) {
      2 -> commitAdjust()
      1 -> RewardGate.showRewardGuide(
        activity!!,
        AdjustRewardUnlock.getInstance(),
        SubscribeEntrance.VIDEO_EDIT_ADJUST
      )
      0 -> SubscribeActivity.start(
        activity!!,
        SubscribeEntrance.VIDEO_EDIT_ADJUST
      )
    }
  }

  private fun onUseAllClick(view: View) {
    applyToAll = true
    checkSubscribeAndApply()
  }

  private fun onUseSingleClick(view: View) {
    applyToAll = false
    checkSubscribeAndApply()
  }

  /**
   * FROM_ZERO maps progress straight to a fraction (35 → 0.35). Other types halve it first (70 →
   * 0.35).
   */
  private fun progress2AdjustValue(progress: Int): Float {
    val value = when (currentAdjustFilter.progressType) {
      SeekbarType.FROM_ZERO -> progress.toFloat()
      else -> progress * 0.5f
    }
    return value / 100
  }

  private fun refreshPreview() {
    playerFragment?.videoEditor?.requestRender()
  }

  /**
   * Rewriting each record with null keeps the map's keys, so iterating while saving is safe here.
   * The clip gets its originalValue back.
   */
  private fun restoreAdjustRecords() {
    for (i in 0 until adjustFilterRecord.size()) {
      val position = adjustFilterRecord.keyAt(i)
      val value = adjustFilterRecord[position]
      for ((type, filter) in value) {
        saveAdjustValue(position, type, null)
        applyAdjustFilter(position, type, filter.originalValue)
      }
    }
  }

  private fun updateSeekBar() {
    val adjustType = currentAdjustFilter
    // FROM_ZERO types get a one-sided slider; every other type gets a two-sided one.
    if (adjustType.progressType == SeekbarType.FROM_ZERO) {
      requireView().findViewById<SeekBarView>(R.id.seekbar_adjust).setBidirectional(false)
    } else {
      requireView().findViewById<SeekBarView>(R.id.seekbar_adjust).setBidirectional(true)
    }
    val adjustValue: Float =
      getAdjustValue(currentVideoIndex, adjustType)
    requireView().findViewById<SeekBarView>(R.id.seekbar_adjust)
      .setProgress(valueToProgress(adjustValue))
  }

  private val isOppAvailable get() = SubscribeOppManager.shouldShowBeforeSave(true)

  override fun onPlayNext(nextIndex: Int, isPeriodTransition: Boolean) {
    super.onPlayNext(nextIndex, isPeriodTransition)
    // Values are stored per clip, so the slider follows the clip that starts playing.
    updateSeekBar()
  }

  ////////////////////////////////////////
  // View
  ////////////////////////////////////////
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    enterAdjustMode()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // A recreated view starts in single-clip mode.
    applyToAll = false
    rootView = inflater.inflate(R.layout.video_edit_adjust_fragment, container, false)
    useAllView = rootView.findViewById<View>(R.id.view_use_all)
    useSingleView = rootView.findViewById<View>(R.id.view_use_single)
    useAllView?.setOnClickListener { onUseAllClick(it) }
    useSingleView?.setOnClickListener { onUseSingleClick(it) }
    // Registered here and unregistered in onDestroy, not in onDestroyView.
    EventBusHelper.registerIfNeeded(this)
    return rootView
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBusHelper.unregisterIfRegistered(this)
  }

  @Subscribe
  fun onRewardAdUnlockEvent(event: RewardHolder) {
    // Only rewards of type "edit_adjust" are handled, and they are only logged.
    if (event.reward.getRewardType() != "edit_adjust") return

    AdKit.logDebug("调整页面接收到解锁事件:" + event.reward)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initRecyclerView()
    // The popup must exist before initListeners. Otherwise a slider release would reach
    // showAdjustWindow with window still uninitialized.
    initLimitWindow()
    initListeners()
  }

  /**
   * Back always cancels and reports close code 2. Returning true tells the caller the press was
   * handled.
   */
  override fun popChildBackStack(): Boolean {
    onCancel()
    AdjustStatistics.reportClose(2)
    return true
  }

  /**
   * Only the title and confirm text set in showGiveUpDialog are shown; the content area stays
   * empty.
   */
  private class GiveUpDialog(activity: FragmentActivity?) : CommonConfirmDialog(activity, true) {
    override fun initContent(content: RelativeLayout) {
      // do nothing
    }
  }

  private inner class SeekBarListener<T : Number>(
    private val converter: (Int) -> T,
    private val onProgress: (T) -> Unit,
    private val onFinish: () -> Unit
  ) : SeekBarView.ProgressListener {
    override fun onProgressChanged(progress: Int) {
      onProgress(converter(progress))
    }

    override fun onProgressStopped(progress: Int) {
      // Reports the converted value at release, not the raw progress.
      AdjustStatistics.reportPercent(
        currentAdjustFilter.id,
        currentAdjustFilter.name,
        converter(progress)
      )
      onFinish()
    }
  }
}
