/*
 * Defines what the shared tools fragment hands to an entrance-specific presenter: the tool list,
 * tool and delete taps, track selection, seeking, over-scroll, back presses and the fragment's
 * lifecycle.
 */
package com.video.master.function.edit.common.tools

import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.track.base.TrackClip

interface ToolsPresenter {

    fun getTools(): List<CommonToolsData>

    fun shouldShowDelete(): Boolean

    fun onToolClicked(data: CommonToolsData, position: Int, adapter: CommonToolsAdapter): Boolean

    fun onSliderChanged(slider: TrackClip, selected: Boolean)

    fun onPositionChanged(fromX: Int)

    fun onScrolled(offsetX: Int): Boolean

    /**
     * Return true to consume the press; the fragment then does not pop itself.
     */
    fun onBackPressed(): Boolean

    fun onFragmentViewCreated(fragment: VideoEditBaseFragment)

    fun onFragmentResumed(fragment: VideoEditBaseFragment)

    fun onFragmentPaused(fragment: VideoEditBaseFragment)

    fun onFragmentDestroyed(fragment: VideoEditBaseFragment)

    fun setDataListener(listener: ToolsDataListener)

    fun applyDelete(slider: TrackClip?): Boolean
}
