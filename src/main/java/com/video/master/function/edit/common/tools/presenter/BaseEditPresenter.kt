/*
 * Base for edit-tool presenters that keeps the panel manager, activity, fragment and data listener
 * for its subclasses. onFragmentViewCreated fills the first three from the fragment,
 * setDataListener sets the listener, and onFragmentDestroyed clears all four together. Subclasses
 * can only read these fields, and once the fragment is destroyed every one of them is null. The
 * position and slider callbacks have empty bodies that subclasses may override.
 */
package com.video.master.function.edit.common.tools.presenter

import com.video.master.R
import com.video.master.function.edit.VideoEditActivity
import com.video.master.function.edit.common.tools.ToolsDataListener
import com.video.master.function.edit.common.tools.ToolsPresenter
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.fragment.VideoEditPanelManager
import com.video.master.function.track.base.TrackClip

abstract class BaseEditPresenter : ToolsPresenter {
    protected var host: VideoEditPanelManager? = null
        private set
    protected var activity: VideoEditActivity? = null
        private set
    protected var fragment: VideoEditBaseFragment? = null
        private set
    protected var observer: ToolsDataListener? = null
        private set

    /**
     * Finds the top panel by its container id and hides it with commitAllowingStateLoss, which
     * does not throw even if the activity has already saved its state.
     */
    protected fun hideTopFragment() {
        val topFragment = activity?.supportFragmentManager?.findFragmentById(R.id.activity_edit_top_fragment)
        if (topFragment != null) {
            activity?.supportFragmentManager?.beginTransaction()?.hide(topFragment)?.commitAllowingStateLoss()
        }
    }

    override fun setDataListener(listener: ToolsDataListener) {
        observer = listener
    }

    override fun onFragmentViewCreated(fragment: VideoEditBaseFragment) {
        this.fragment = fragment
        host = fragment.editPanelController
        activity = fragment.activityOrNull
    }

    override fun onFragmentDestroyed(fragment: VideoEditBaseFragment) {
        this.fragment = null
        host = null
        activity = null
        observer = null
    }

    override fun onPositionChanged(position: Int) {
    }

    override fun onSliderChanged(entity: TrackClip, fromUser: Boolean) {
    }
}
