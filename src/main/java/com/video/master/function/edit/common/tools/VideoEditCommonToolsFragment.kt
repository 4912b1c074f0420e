/*
 * Shows a horizontal row of editing tools for the entrance named in its arguments, and routes user
 * and track events to the presenter for that entrance. Each createPresenter call looks the
 * presenter up again through CommonToolsFactory, so the arguments must carry KEY_ENTRANCE for the
 * fragment's whole life. The selected track clip is kept here to enable the delete tool and to
 * pass to applyDelete. The track listener is registered from view creation to view destruction,
 * and the scroll listener from resume to pause, alongside the matching presenter lifecycle calls.
 */
package com.video.master.function.edit.common.tools

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.video.master.R
import com.video.master.databinding.FragmentEditCommonToolsBinding
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.track.base.TrackClip
import com.video.master.function.track.listener.TrackEventAdapter
import com.video.master.function.track.scroll.EditHorizontalScrollView

class VideoEditCommonToolsFragment : VideoEditBaseFragment() {
    private lateinit var binding: FragmentEditCommonToolsBinding

    private val toolsAdapter = CommonToolsAdapter()

    /**
     * Clip currently selected on the track, or null; this is what applyDelete receives.
     */
    private var selectedSlider: TrackClip? = null

    private val sliderListener = object : TrackEventAdapter() {
        override fun onTrackStateChanged(slider: TrackClip?, selected: Boolean) {
            super.onTrackStateChanged(slider, selected)
            // Selecting a clip stores it and enables delete; deselecting clears it and disables
            // delete, before the presenter is told.
            selectedSlider = if (selected) {
                slider
            } else {
                null
            }
            toolsAdapter.updateDeleteEnabled(selected)
            createPresenter().onSliderChanged(slider!!, selected)
        }
    }

    /**
     * Returns the factory's shared presenter rather than a new one. If the argument is missing,
     * checkNotNull throws IllegalStateException.
     */
    private fun createPresenter(): ToolsPresenter {
        val entrance = arguments?.getString(CommonToolsFactory.KEY_ENTRANCE)
        checkNotNull(entrance) { "entrance is NULL!!!" }
        return CommonToolsFactory.presenterFor(entrance)
    }

    private fun loadTools() {
        val presenter = createPresenter()
        // When shouldShowDelete is true, the presenter must return at least one tool, because
        // last() throws on an empty list.
        val list = presenter.getTools().toMutableList()
        // Append the delete tool unless the presenter's list already ends with it
        if (presenter.shouldShowDelete() && list.last().tag != CommonToolsFactory.TAG_DELETE) {
            list.add(CommonToolsFactory.createDeleteTool())
        }
        presenter.setDataListener(object : ToolsDataListener {
            override fun onDataChanged(data: List<CommonToolsData>) {
                // The data argument is ignored. The adapter holds its own list of the same entry
                // objects, so this only redraws them and does not pick up added or removed
                // entries.
                toolsAdapter.notifyDataSetChanged()
            }
        })
        toolsAdapter.setItems(list)
    }

    private val scrollListener = object : EditHorizontalScrollView.ScrollListener {
        override fun onOverScroll(offset: Int) {
            // Only over-scroll reaches the presenter, and its return value is discarded.
            createPresenter().onScrolled(offset)
        }

        override fun onTouchStart() {

        }

        override fun onScrollChanged(scrollX: Int) {

        }
    }

    private fun setupViews() {
        binding.backButton.setOnClickListener {
            dispatchBackPressed()
        }
        binding.toolsList.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = toolsAdapter
        }
        toolsAdapter.setClickListener(object : CommonToolsAdapter.ToolClickListener {
            override fun onItemClick(data: CommonToolsData, position: Int) {
                if (data.tag == CommonToolsFactory.TAG_DELETE) {
                    // Taps on a disabled delete tool are dropped here, because the adapter only
                    // dims them.
                    if (data.enable) {
                        createPresenter().applyDelete(selectedSlider)
                    }
                } else {
                    createPresenter().onToolClicked(data, position, toolsAdapter)
                }
            }
        })
    }

    /**
     * Unlike createPresenter, this yields an empty string instead of throwing when the argument is
     * missing.
     */
    fun getEntrance() = arguments?.getString(CommonToolsFactory.KEY_ENTRANCE) ?: ""

    fun getSelectedSlider(): TrackClip? = selectedSlider

    override fun onTrackSeek(fromX: Int) {
        super.onTrackSeek(fromX)
        createPresenter().onPositionChanged(fromX)
    }

    /**
     * The presenter handles the press first; otherwise the activity's back stack is popped. Both
     * paths return true, so the press is always reported as handled.
     */
    override fun dispatchBackPressed(): Boolean {
        val presenter = createPresenter()
        if (presenter.onBackPressed()) {
            return true
        }
        activityOrNull?.supportFragmentManager?.popBackStack()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_common_tools, container, false)
        return binding.root
    }

    /**
     * Removes the track listener registered in onViewCreated, so selection events stop once the
     * view is gone.
     */
    override fun onDestroyView() {
        getTrackFragment()?.removeTrackListener(sliderListener)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        createPresenter().onFragmentDestroyed(this)
    }

    override fun onPause() {
        super.onPause()
        createPresenter().onFragmentPaused(this)
        getTrackFragment()?.removeScrollListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()
        createPresenter().onFragmentResumed(this)
        getTrackFragment()?.addScrollListener(scrollListener)
    }

    /**
     * setupViews attaches the adapter before loadTools fills it, and the presenter receives
     * onFragmentViewCreated before it is asked for getTools.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        getTrackFragment()?.addTrackListener(sliderListener)
        createPresenter().onFragmentViewCreated(this)
        loadTools()
    }
}
