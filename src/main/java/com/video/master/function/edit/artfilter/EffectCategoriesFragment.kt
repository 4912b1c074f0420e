/*
 * Shows one category's effects as a four-column grid and turns taps into selection events. The
 * host supplies the list through setData and a listener through setListener. A tap on a downloaded
 * item moves the single isSelected flag among ArtFiltersAdapter's items, repaints the old and new
 * cells, and reports either a new selection or a repeat tap on the current one. A tap on an item
 * that is not downloaded asks ArtFilterConfigManager's downloader to fetch that item's resources
 * instead. clearSelection removes the highlight when the host asks.
 */
package com.video.master.function.edit.artfilter

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.video.master.function.edit.artfilter.effect.EffectItem
import com.video.master.function.edit.artfilter.recycler.ArtFiltersAdapter
import com.video.master.utils.DensityUtils
import me.jessyan.autosize.utils.ScreenUtils

class EffectCategoriesFragment : Fragment() {

    interface EffectSelectListener {
        fun onEffectSelected(fragment: EffectCategoriesFragment, item: EffectItem)
        fun onEffectReselected(fragment: EffectCategoriesFragment, item: EffectItem)
    }

    private var listener: EffectSelectListener? = null

    /**
     * Built on first use and kept for the fragment's lifetime; setData can fill it before any view
     * exists.
     */
    private val effectAdapter: ArtFiltersAdapter by lazy {
        ArtFiltersAdapter(this)
    }

    /**
     * The lazy block calls requireContext, so first access has to happen while the fragment is
     * attached; onCreateView is the first caller.
     */
    private val rvEffect: RecyclerView by lazy {
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 4)
        recyclerView.adapter = effectAdapter
        // With no animator, notifyItemChanged repaints cells in place instead of cross-fading
        // them.
        recyclerView.itemAnimator = null
        recyclerView.setHasFixedSize(true)
        recyclerView
    }

    fun clearSelection() {
        // Only rows whose flag actually flips are notified, so an empty selection costs no
        // redraws.
        effectAdapter.getFilters().forEachIndexed { index, item ->
            if (item.isSelected) {
                item.isSelected = false
                effectAdapter.notifyItemChanged(index)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = FrameLayout(requireContext())
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        root.addView(rvEffect, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvEffect.addItemDecoration(object : RecyclerView.ItemDecoration() {

            // Read once per decoration; index 0 is taken as the screen width.
            private val screenSize: IntArray = ScreenUtils.getScreenSize(requireContext())
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val layoutManager = parent.layoutManager as GridLayoutManager
                val position = parent.getChildAdapterPosition(view)
                val column = position % layoutManager.spanCount
                val thumbnailSize = DensityUtils.dp2px(requireContext(), 67f).run {
                    this * layoutManager.spanCount
                }
                // The row is split into spanCount + 2 gaps. At 1080px width and density 3, four
                // 67dp thumbnails take 804px, so each gap is (1080 - 804) / 6 = 46px. Every cell
                // gets that gap on its left.
                val itemOffset = (screenSize[0] - thumbnailSize) / (layoutManager.spanCount + 2)
                val message = "getItemOffsets: ${view.width}, $itemOffset"
                outRect.left = itemOffset
                // Only cells after the first row get the 8dp top gap.
                if (position >= layoutManager.spanCount) {
                    outRect.top = DensityUtils.dp2px(requireContext(), 8f)
                }
            }
        })

        // Downloaded effects toggle the selection; others start downloading their resources.
        effectAdapter.setOnFilterClickListener { position, item ->
            if (item.isDownloaded) {
                // The first item with isSelected set, or null when nothing is selected yet.
                var itemSelected = effectAdapter.getFilters().find {
                    it.isSelected
                }
                itemSelected?.apply {
                    // A repeat tap on the current item only notifies the listener and skips any
                    // repaint.
                    if (this === item) {
                        listener?.onEffectReselected(this@EffectCategoriesFragment, item);
                        return@setOnFilterClickListener
                    } else {
                        isSelected = false
                    }
                }
                item.isSelected = true
                // Both cells are refreshed with payload 2, the new one first and then the old one
                // if it existed.
                effectAdapter.notifyFilterPayload(item, 2)
                itemSelected?.apply {
                    effectAdapter.notifyFilterPayload(this, 2)
                }
                listener?.onEffectSelected(this, item)
            } else {
                val data = item.data
                // Items whose data is not an ArtFilterConfig do nothing when tapped before they
                // are downloaded.
                val artFilterConfig = if (data is ArtFilterConfig) data else null
                artFilterConfig?.apply {
                    ArtFilterConfigManager.getInstance().resourceDownloader.requestDownload(
                        resUrl,
                        downloadFolderName
                    )
                }
            }
        }
    }

    fun setData(dataList: List<EffectItem>) {
        effectAdapter.setFilters(dataList)
    }

    fun setListener(listener: EffectSelectListener) {
        this.listener = listener
    }

    companion object EffectCategoriesFactory {
        fun newInstance(): EffectCategoriesFragment {
            // The arguments bundle stays empty; data and the listener arrive later through setData
            // and setListener.
            val args = Bundle()
            val fragment = EffectCategoriesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
