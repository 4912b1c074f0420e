/*
 * Shows two rows of images that scroll by themselves in opposite directions and cannot be dragged
 * by the user. onViewCreated wires both RecyclerViews with placeholder adapters, then asks
 * VipItemBeanManager for the item list and swaps in the paths whose names match the top and bottom
 * keys. A main-looper ScrollHandler drives the motion: each MSG_SCROLL shifts both rows and posts
 * the next step, MSG_SCROLL from onResume or a load result starts it, and MSG_STOP from onPause
 * cancels it. Nothing moves until the loaded flag is set by a successful load.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.video.master.R
import com.video.master.base.adapter.BaseLinearLayoutManager
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.videolist.DividerGridItemDecoration
import com.video.master.utils.DensityUtils
import com.video.master.wowhttp.WowListDataLoader


/**
 * @Description: 介绍高级特效页面
 */
class TextIntroFragment : VideoEditBaseFragment() {

    /**
     * Time of the previous scroll step, used to pace the next step toward a fixed interval.
     */
    private var lastScrollTime: Long = System.currentTimeMillis()

    private lateinit var topAdapter: TextIntroAdapter
    private lateinit var bottomAdapter: TextIntroAdapter

    /**
     * Bound to the main looper so that scrollBy and the view lookups run on the UI thread.
     */
    private val scrollHandler = ScrollHandler(Looper.getMainLooper())
    /**
     * Gates the scroll loop: MSG_SCROLL is ignored until at least one row has received its server
     * paths.
     */
    private var loaded = false
    /**
     * Used only as a fallback; onViewCreated replaces it with the real screen width before any
     * scroll step runs.
     */
    private var screenWidth = 1080


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_vip_text, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Cancels every pending scroll step so that the rows stop while the fragment is paused.
        scrollHandler.sendEmptyMessage(MSG_STOP)
    }

    override fun onResume() {
        super.onResume()
        // Restarts the loop on return; before the data has loaded, this message is dropped because
        // loaded is still false.
        scrollHandler.sendEmptyMessage(MSG_SCROLL)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        screenWidth = DensityUtils.getScreenWidth(context)
        // Each row starts with a single empty path, so its adapter has data to index until setData
        // replaces it.
        var topData = arrayListOf("")
        var bottomData = arrayListOf("")
        bottomData.reverse()
        val defaultItemDecorationBuilder = DividerGridItemDecoration.Builder()
        defaultItemDecorationBuilder.setIncludeTopEdge(true)
        defaultItemDecorationBuilder.setIncludeBottomEdge(false)
        defaultItemDecorationBuilder.setIncludeLREdge(false)
        defaultItemDecorationBuilder.setIncludeTBEdge(false)
        // Both rows use the same 6dp item gap.
        defaultItemDecorationBuilder.setSpaceSize(DensityUtils.dp2px(context!!, 6f))
        defaultItemDecorationBuilder.setSpanCount(Int.MAX_VALUE)
        val topDecoration = defaultItemDecorationBuilder.build()

        val bottomDecorationBuilder = DividerGridItemDecoration.Builder()
        bottomDecorationBuilder.setIncludeTopEdge(true)
        bottomDecorationBuilder.setIncludeBottomEdge(false)
        bottomDecorationBuilder.setIncludeLREdge(false)
        bottomDecorationBuilder.setIncludeTBEdge(false)
        bottomDecorationBuilder.setSpaceSize(DensityUtils.dp2px(context!!, 6f))
        bottomDecorationBuilder.setSpanCount(Int.MAX_VALUE)
        val bottomDecoration = bottomDecorationBuilder.build()
        // The top row lays out left to right; the bottom row (reverseLayout = true) starts from
        // the right, which matches its negative scroll step.
        val topLayoutManager = BaseLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
            false)
        // The cast throws if the layout lacks this id, so the layout must contain both
        // RecyclerViews.
        val topRecyclerView = view?.findViewById<RecyclerView>(R.id.textRecyclerviewTop) as RecyclerView
        topRecyclerView.layoutManager = topLayoutManager
        topRecyclerView.itemAnimator = DefaultItemAnimator()
        topRecyclerView.setHasFixedSize(true)
        topAdapter = TextIntroAdapter(topRecyclerView.context!!, topData)
        topRecyclerView.adapter = topAdapter
        topRecyclerView.addItemDecoration(topDecoration)
        val bottomLayoutManager = BaseLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
            true)
        val bottomRecyclerView = view?.findViewById<RecyclerView>(R.id.textRecyclerviewBottom) as RecyclerView
        bottomRecyclerView.layoutManager = bottomLayoutManager
        bottomRecyclerView.itemAnimator = DefaultItemAnimator()
        bottomRecyclerView.setHasFixedSize(true)
        bottomAdapter = TextIntroAdapter(bottomRecyclerView.context!!, bottomData)
        bottomRecyclerView.adapter = bottomAdapter
        bottomRecyclerView.addItemDecoration(bottomDecoration)
        screenWidth = DensityUtils.getScreenWidth(context)
        VipItemBeanManager.instance.loadVipItems(false,
                object : WowListDataLoader.ResourceListCallback<VipItemBean> {
                    override fun onSuccess(success: Boolean, files: MutableList<VipItemBean>?) {
                        // The load can finish after the fragment has detached; returning early
                        // keeps the adapters and handler untouched in that case.
                        if (context == null) {
                            return
                        }
                        files?.let {
                            for (vip in it) {
                                // Only items named TOP_TYPE or BOTTOM_TYPE are used, and either
                                // one alone sets loaded and starts scrolling; other names are
                                // skipped.
                                if (vip.name.equals(TOP_TYPE)) {
                                    topAdapter.setData(vip.paths)
                                    loaded = true
                                    scrollHandler.sendEmptyMessage(MSG_SCROLL)
                                } else if (vip.name.equals(BOTTOM_TYPE)) {
                                    bottomAdapter.setData(vip.paths)
                                    loaded = true
                                    scrollHandler.sendEmptyMessage(MSG_SCROLL)
                                }
                            }
                        }
                    }

                    // On failure, the placeholders stay and loaded stays false, so the rows never
                    // scroll.
                    override fun onFailure() {}
                })
        // Touch listeners that return true consume every touch event, so the user cannot drag or
        // fling either row.
        view?.findViewById<RecyclerView>(R.id.textRecyclerviewTop)
            ?.setOnTouchListener { _, _ -> true }
        view?.findViewById<RecyclerView>(R.id.textRecyclerviewBottom)
            ?.setOnTouchListener { _, _ -> true }
    }

    private inner class ScrollHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_SCROLL) {
                if (loaded) {
                    // Clearing pending MSG_SCROLL first keeps a single step loop alive, even when
                    // onResume and both load results each send a start message.
                    removeMessages(MSG_SCROLL)
                    // A step runs only while both RecyclerViews are present in the view; otherwise
                    // no next step is posted and the loop ends.
                    view?.findViewById<View>(R.id.textRecyclerviewTop)?.let {
                        view?.findViewById<View>(R.id.textRecyclerviewBottom)?.let {
                            // The step size is screenWidth / 550 pixels by integer division: a
                            // width of 1080 gives 1 px and 1440 gives 2 px, while widths below 550
                            // give 0.
                            view?.findViewById<RecyclerView>(R.id.textRecyclerviewTop)?.scrollBy(screenWidth / 550, 0)
                            view?.findViewById<RecyclerView>(R.id.textRecyclerviewBottom)?.scrollBy(-screenWidth / 550, 0)
                            val currentTime = System.currentTimeMillis()

                            // The target is two frames (32 ms) between steps, minus the time
                            // already spent since the last step. If the last step was 20 ms ago,
                            // the delay is 12 ms; if it was 40 ms ago, the offset is -8 and the
                            // step is posted at once.
                            val timeOffset: Long = 2 * FRAME_DELAY - (currentTime - lastScrollTime)
                            if (timeOffset < 0) {
                                sendEmptyMessageDelayed(msg.what, 0)
                            } else {
                                sendEmptyMessageDelayed(msg.what, timeOffset)
                            }
                            lastScrollTime = currentTime
                        }

                    }

                }
            } else if (msg.what == MSG_STOP) {
                // Stopping only removes queued steps; a later MSG_SCROLL starts the loop again.
                removeMessages(MSG_SCROLL)
            }
        }
    }

    companion object {
        private const val TOP_TYPE = "text1"
        private const val BOTTOM_TYPE = "text2"
        private const val MSG_SCROLL = 0
        private const val MSG_STOP = 1
        private const val FRAME_DELAY = 16L // 60hz
    }
}
