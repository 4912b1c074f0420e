/*
 * Hosts the split panel for the clip at curTrimPosition and connects it to the player.
 * onCreateView inflates the layout and creates a SplitPanelController that reports to this
 * fragment. It sums the durations of earlier clips, records the player's offset inside the clip
 * and puts the player and timelines in split mode. Seek bar callbacks store splitTime and, when
 * user-driven, seek the player. Confirm requires a valid point, splits the clip through
 * VideoEditDataManager and posts SplitUpdateEvent. Confirm, cancel and back all restore the player
 * and progress views and pop this fragment.
 */
package com.video.master.function.split

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.EditStatistics
import com.video.master.function.edit.FunctionUsingManager
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.keytheme.resource.KeyThemeManager
import com.video.master.function.edit.view.NoClickSeekBar
import com.video.master.utils.ToastUtils2
import com.video.master.utils.log.DebugLog

// 视频分割
class VideoEditSplitFragment : VideoEditBaseFragment(), View.OnClickListener,
    SplitPanelController.SeekChangeListener,
    NoClickSeekBar.SeekBarSelectListener {
    private var titleView: View? = null
    private var cancelView: View? = null
    private var confirmView: View? = null

    // 当前片段之前所有片段的总时长
    private var previousClipsDuration: Int = 0

    // 选择的分割时间
    private var splitTime: Int = 0

    // 进入分割前播放位置相对当前片段的偏移
    private var positionInClip: Int = 0

    // 当前片段裁剪起始时间
    private var clipStartTime: Int = 0

    // 分割点两侧是否都至少保留了最小分割时间
    private var isSplitValid: Boolean = false
    /**
     * The clip fetched in bindViews. Its trim gives clipStartTime and the default split point; its
     * span gives the group counted after a split.
     */
    private var videoEditInfo: MediaClip? = null
    /**
     * Assigned in onCreateView before bindViews and setListeners read it.
     */
    private lateinit var root: View

    // 分割帧面板辅助操作类
    private var mSplitPanelController: SplitPanelController? = null

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    override fun onProgressSelected(progress: Int) {

    }

    /**
     * Sums clipTimes for every clip before curTrimPosition, then takes the player's offset inside
     * the current clip. E.g. clips of 4000 and 6000 before position 2 give 10000, and a player at
     * 12500 gives positionInClip 2500.
     */
    private fun calculateSplitRange() {
        previousClipsDuration = 0

        // 当前选中片段之前有多少个片段
        var count: Int = VideoEditDataManager.getInstance().curTrimPosition
        var i: Int = 0
        while (true) {
            if (i < count) {
                previousClipsDuration += VideoEditDataManager.getInstance().clipTimes[i].duration.toInt()
                i++
            } else {
                break
            }
        }
        positionInClip = playerFragment!!.currentPosition - previousClipsDuration

        if (videoEditInfo != null) {
            // Trim times are divided by 1000 to match the controller's seek bar, so splitTime
            // counts from the source start, not from the clip start.
            clipStartTime = ((videoEditInfo!!.trim.startTime / 1000f).toInt())

            // 默认分割时间为片段中点
            val startTime = (videoEditInfo!!.trim.startTime / 1000f).toLong()
            // Defaults to the trim midpoint: start 2000 and end 8000 give 3000 + 2000 = 5000. The
            // controller's posted midpoint sync later overwrites this through
            // onSplitProgressChanged.
            splitTime = (((videoEditInfo!!.trim.endTime / 1000f).toLong() - startTime) / 2.0f + startTime).toInt()
        }
    }

    private fun seekPlayerToCurrentSplit() {
        if (playerFragment != null) {
            playerFragment!!.setSplitMode(true)

            // The clip's start on the overall timeline is converted to pixels; the text timeline
            // scrolls there and the emoji timeline syncs to it.
            var progress: Int = toScreenPixels(previousClipsDuration + clipStartTime + 1)
            var textEditFragment = editControlHub!!.textEditFragment
            textEditFragment.scrollToPx(progress)

            var emojiFragment = editControlHub!!.emojiFragment
            emojiFragment.syncTimelinePosition(progress)
        }
    }

    private fun bindViews() {
        titleView = root.findViewById(R.id.frag_split_panel_title)
        cancelView = root.findViewById(R.id.frag_split_panel_cancel)
        confirmView = root.findViewById(R.id.frag_split_panel_confirm)


        // The clip is read from VideoEditDataManager here, so this fragment and the controller
        // start from the same clip.
        val videoEditInfoFinal = VideoEditDataManager.getInstance()
            .clips[VideoEditDataManager.getInstance().curTrimPosition] as MediaClip
        videoEditInfo = videoEditInfoFinal


        mSplitPanelController = SplitPanelController(
            this,
            root,
            this,
            this,
            videoEditInfoFinal
        )
    }


    private fun exitSplitMode(isSplit: Boolean) {
        if (isSplit) {
            // 在选择的分割时间处分割当前片段
            var videoEditInfo: MediaClip = VideoEditDataManager.getInstance()
                .clips[VideoEditDataManager.getInstance().curTrimPosition] as MediaClip
            // SplitUpdateEvent is posted only when insertSplitClip reports a split.
            var isSplitor = VideoEditDataManager.getInstance()
                .insertSplitClip(videoEditInfo, splitTime.toLong())
            if (isSplitor) {
                EventBusHelper.postEvent(SplitUpdateEvent())
            }
        }

        playerFragment!!.setSplitMode(false)
        playerFragment!!.setLoadingVisible(true)
        playerFragment!!.reloadPreview()

        var position = 0
        // After a split, playback restarts at the clip's start on the overall timeline. After a
        // cancel it returns to the pre-entry spot, previousClipsDuration + positionInClip.
        if (isSplit) {
            position = previousClipsDuration
        } else {
            position = previousClipsDuration + positionInClip
        }
        playerFragment!!.applyPlayerState(position, false)

        progressFragment!!.seekToTrimStart(previousClipsDuration + 1)

        progressFragment!!.setRootVisible(true)

        // Shows topFragment again and pops this fragment. commitAllowingStateLoss lets the
        // transaction commit even after state has been saved.
        val transaction = fragmentManager!!.beginTransaction()
        transaction.show(topFragment!!).commitAllowingStateLoss()
        fragmentManager!!.popBackStack()

    }

    private fun setListeners() {
        // root gets this listener too, but onClick matches only cancel and confirm, so background
        // taps are consumed with no effect.
        root.setOnClickListener(this)

        if (cancelView != null)
            cancelView!!.setOnClickListener(this)

        if (confirmView != null)
            confirmView!!.setOnClickListener(this)
    }

    override fun onProgressChanged(progress: Int) {
        super.onProgressChanged(progress)
        if (playerFragment!!.isPlayerBusy()) {
            if (mSplitPanelController != null) {
                // Maps overall playback progress onto the panel's seek bar, e.g. 13000 − 10000 −
                // 2000 = 1000.
                mSplitPanelController!!.showProgress(progress - previousClipsDuration - clipStartTime)
            }
        }
    }

    override fun onSplitProgressChanged(
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean,
        isValid: Boolean
    ) {
        // E.g. progress 1000 with clipStartTime 2000 gives splitTime 3000.
        splitTime = progress + clipStartTime // 选择的分割时间
        isSplitValid = isValid
        // 用户滑动跟进预览
        if (fromUser) {
            // Only user-driven changes, plus the controller's initial sync, seek the player.
            playerFragment!!.seekTo(splitTime)
        }
    }

    // No player callback of this name exists; onResumePlayer below shows the loading view too.
    fun onPlayStart() {
        playerFragment!!.setLoadingVisible(true)
    }

    /**
     * While visible, back behaves like cancel and consumes the event.
     */
    override fun dispatchBackPressed(): Boolean {
        if (isVisible) {
            exitSplitMode(false)
            return true
        }

        return super.dispatchBackPressed()
    }

    override fun onClick(v: View) {
        if (v == cancelView) {
            // 退出分割
            exitSplitMode(false)
            EditStatistics.reportSplitCancel()
        } else if (v == confirmView) {
            // 提交分割
            if (!isSplitValid) {
                // A point closer than the minimum to either end shows a toast, pauses playback and
                // leaves the panel open.
                ToastUtils2.showToast(context, "Leave at least 0.5s on both sides")

                playerFragment?.pausePlayer()
                return
            }

            // The split is made before statistics, so countGroupClips already includes the new
            // clip.
            exitSplitMode(true)

            var span = videoEditInfo?.span
            if (span != null) {
                val curId = span.groupId
                val withCurClipNum = VideoEditDataManager.getInstance().countGroupClips(curId)


                // Clips sharing the group id, minus one, is the number of splits: a clip split
                // twice leaves 3 clips, which gives 2.
                val splitTimes = withCurClipNum - 1


                DebugLog.debug("SplitFragment", "分割次数： $splitTimes")

                val keyThemeInfo = KeyThemeManager.getInstance().currentTheme
                val keyThemeId = keyThemeInfo.themeId
                // The second value is "1" when the current theme id is not -1, and "2" otherwise.
                EditStatistics.reportSplitSave(
                    splitTimes.toString(),
                    if (keyThemeId != -1) "1" else "2"
                )
            }
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root =
            inflater.inflate(R.layout.fragment_video_edit_split, container, false)

        // bindViews must run before calculateSplitRange, which reads videoEditInfo. Both finish
        // before the controller's posted midpoint sync, which depends on clipStartTime.
        bindViews()

        setListeners()

        calculateSplitRange()

        seekPlayerToCurrentSplit()

        return root
    }

    override fun onPause() {
        super.onPause()
        // SPLIT usage is tracked from onResume to onPause.
        FunctionUsingManager.getInstance().endUsing(FunctionUsingManager.FunctionType.SPLIT)
    }

    override fun onResume() {
        super.onResume()
        FunctionUsingManager.getInstance().startUsing(FunctionUsingManager.FunctionType.SPLIT)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // The busy state is read before pausing and passed to setPlayerAudioMuted.
        val wasPlaying: Boolean = playerFragment!!.isPlayerBusy()
        playerFragment!!.pausePlayer()
        playerFragment!!.setPlayerAudioMuted(wasPlaying)

        EditStatistics.reportSplitMove()
    }

    override fun onPausePlayer() {
        super.onPausePlayer()
        // Applies a paused state at the player position minus clipStartTime, then hides the
        // loading view.
        var position: Int = playerFragment!!.currentPosition - clipStartTime
        var paused: Boolean = true
        playerFragment!!.applyPlayerState(position, paused)
        playerFragment!!.setLoadingVisible(false)
    }

    override fun onResumePlayer() {
        super.onResumePlayer()
        playerFragment!!.setLoadingVisible(true)
        if (mSplitPanelController != null) {
            // When playback resumes, the panel's thumb jumps to the clip end.
            mSplitPanelController!!.resetProgress()
        }
    }
}
