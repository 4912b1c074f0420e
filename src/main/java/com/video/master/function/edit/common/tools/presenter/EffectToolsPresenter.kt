/*
 * Drives the editor's effect or filter tool strip: `entranceType` picks which of the two modes the
 * single tool, the editor launch argument and deletions use. `getTools` builds the one tool.
 * `syncEffectSlider` then flips its enabled flag whenever the selected track clip changes,
 * triggered by position changes, scrolls and track observer callbacks. Fragment lifecycle
 * callbacks are registered when the host view is created and removed on destroy. The track
 * observer is added on resume and removed on pause. On resume, if the track holds nothing of the
 * current mode, the editor opens at once.
 */
package com.video.master.function.edit.common.tools.presenter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.function.edit.artfilter.ArtFilterRegistry
import com.video.master.function.edit.artfilter.EffectEditFragment
import com.video.master.function.edit.artfilter.effect.EffectItem
import com.video.master.function.edit.common.tools.CommonToolsAdapter
import com.video.master.function.edit.common.tools.CommonToolsData
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.track.EffectTrackManager
import com.video.master.function.guide.edit.EditGuideManager
import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.widget.TrackEditEffectSlider

class EffectToolsPresenter : BaseEditPresenter() {
    /**
     * Any value other than "entrance_effect" selects filter mode; set it before `getTools` runs,
     * since the tool list is built from it.
     */
    private var entranceType = "entrance_effect"
    private val toolItems = ArrayList<CommonToolsData>()

    /**
     * Registered in `onFragmentResumed` and removed in `onFragmentPaused`, so track changes only
     * re-sync the tool while the host fragment is resumed.
     */
    private val trackListener = object : EffectTrackManager.EffectTrackObserver {
        override fun onEffectsChanged() {
            syncEffectSlider()
        }
    }

    /**
     * `activity!!` throws if this is first read while no activity is attached; it is first read
     * from the detach callback or `onBackPressed`.
     */
    private val guideManager by lazy {
        EditGuideManager(activity!!)
    }

    /**
     * Fires for every fragment detached from the activity's manager; only the closing of
     * `EffectEditFragment` matters, and the guide is shown only when the track now holds an effect
     * or filter and every link of the chain down to the first track child is non-null.
     */
    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            super.onFragmentDetached(fm, f)
            val fragment = fragment ?: return
            if (f is EffectEditFragment) {
                val trackFragment = fragment.trackFragment ?: return
                val clipOperator = trackFragment.sliderOperator ?: return
                if (clipOperator.hasEffects() || clipOperator.hasFilters()) {
                    val rvTrack =
                        fragment.trackFragment?.trackSession?.trackController?.trackParent?.getChildAt(
                            0
                        )
                    rvTrack?.also { guideManager.showChildSliderGuideAfterBothEnd(it) }
                }
            }
        }
    }

    /**
     * Clears and refills the shared list, so it always holds exactly one tool; the same instance
     * is later mutated by `syncEffectSlider`.
     */
    override fun getTools(): List<CommonToolsData> {
        toolItems.clear()
        val tools = if (entranceType == "entrance_effect") {
            mutableListOf(
                CommonToolsData(
                    iconRes = R.drawable.ic_edit_effect,
                    titleRes = R.string.edit_tab_effect,
                    tag = ""
                )
            )
        } else {
            mutableListOf(
                CommonToolsData(
                    iconRes = R.drawable.ic_edit_filter,
                    titleRes = R.string.edit_filter,
                    tag = ""
                )
            )
        }
        toolItems.addAll(tools)
        return toolItems
    }

    override fun onToolClicked(
        data: CommonToolsData,
        position: Int,
        toolsAdapter: CommonToolsAdapter
    ): Boolean {
        if (!data.enable) return false
        toolsAdapter.updateDeleteEnabled(false)
        openEffectEditor()
        return true
    }

    /**
     * Pauses, mutes and flags the player and shows its loading view before the editor opens;
     * `key_entrance` is 0 in effect mode and 1 in filter mode.
     */
    private fun openEffectEditor() {
        fragment?.playerFragment?.pausePlayer()
        fragment?.playerFragment?.setPlayerFlagV(true)
        fragment?.playerFragment?.setPlayerMuted(true)
        fragment?.playerFragment?.setLoadingVisible(true)
        hideTopFragment()
        val args = Bundle()
        args.putInt(
            "key_entrance",
            if (entranceType == "entrance_effect") 0 else 1
        )
        val activity = activity
        activity?.openFragment(EffectEditFragment::class.java, args)
        AppCore.getInstance().prefs.putBoolean("key_click_art_red_dot", true)
    }

    /**
     * `enable` is false only when the selected clip is a `TrackEditEffectSlider`; a null selection
     * counts as enabled. With one tool, first and last are the same item, and the observer is
     * notified only when the flag actually changes. Returns false only when there is no track
     * fragment.
     */
    private fun syncEffectSlider(): Boolean {
        val trackFragment = fragment?.trackFragment ?: return false
        val slider = trackFragment.trackSession?.selectedClip
        val enable = slider !is TrackEditEffectSlider
        val firstTool = toolItems.firstOrNull()
        if (firstTool != null && firstTool.enable != enable) {
            toolItems.last().enable = enable
            observer?.onDataChanged(toolItems)
        }
        return true
    }

    override fun onPositionChanged(position: Int) {
        super.onPositionChanged(position)
        syncEffectSlider()
    }

    override fun onScrolled(position: Int): Boolean {
        return syncEffectSlider()
    }

    override fun onBackPressed(): Boolean {
        if (guideManager.isGuideShown()) {
            guideManager.dismiss()
            return true
        }
        return false
    }

    /**
     * Non-effect clips return true without removing anything; false comes back only for an effect
     * slider whose wrapper or data is null.
     */
    override fun applyDelete(clip: TrackClip?): Boolean {
        val wrapperSlider = clip as? TrackEditEffectSlider
        if (wrapperSlider != null) {
            val wrapper = wrapperSlider.dataWrapper
            val effect = wrapper?.data as EffectItem? ?: return false
            // The effect is removed from the registry, then its clip view, and only then from the
            // track's list of the current entrance type.
            ArtFilterRegistry.removeEffect(effect)
            val helper = fragment?.trackFragment?.trackSession?.clipHelper
            helper?.removeClipView(wrapperSlider)
            fragment?.editFragmentController?.removeEffectTrack(effect, entranceType)
        }
        return true
    }


    override fun shouldShowDelete(): Boolean {
        return true
    }

    override fun onFragmentViewCreated(f: VideoEditBaseFragment) {
        super.onFragmentViewCreated(f)
        // Unregistering first keeps a repeated view creation from registering the same callbacks
        // twice; `false` limits reports to fragments of the activity's own manager, not nested
        // ones.
        f.activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
        f.activity?.supportFragmentManager?.registerFragmentLifecycleCallbacks(
            fragmentCallbacks, false
        )
    }

    override fun onFragmentDestroyed(f: VideoEditBaseFragment) {
        super.onFragmentDestroyed(f)
        f.activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(
            fragmentCallbacks
        )
    }

    /**
     * The sync runs before the early returns, so the tool state is refreshed even when no slider
     * operator exists to observe.
     */
    override fun onFragmentResumed(f: VideoEditBaseFragment) {
        syncEffectSlider()
        val trackFragment = f.trackFragment ?: return
        val clipOperator = trackFragment.sliderOperator ?: return
        val trackSession = clipOperator
        trackSession.addObserver(trackListener)
        if (getEntranceType() == "entrance_effect") {
            if (!trackSession.hasEffects()) {
                openEffectEditor()
            }
        } else {
            if (!trackSession.hasFilters()) {
                openEffectEditor()
            }
        }
    }

    override fun onFragmentPaused(f: VideoEditBaseFragment) {
        val trackFragment = f.trackFragment ?: return
        val clipOperator = trackFragment.sliderOperator ?: return
        val trackSession = clipOperator
        trackSession.removeObserver(trackListener)
    }

    fun getEntranceType(): String {
        return entranceType
    }

    fun setEntranceType(type: String) {
        entranceType = type
    }
}
