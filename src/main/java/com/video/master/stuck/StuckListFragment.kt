/*
 * Shows template items in a two-column staggered grid for one tab, fed either by a list passed in
 * the arguments or by LiveData from one of three fetchers chosen by tab type. onCreate reads the
 * arguments, builds the adapter and layout manager, and routes every list through setDataList,
 * which also installs the click handler that opens StuckContentActivity. onViewCreated later
 * attaches the adapter to the RecyclerView, so both must exist before the view is created. Scroll
 * state and lifecycle callbacks drive the adapter's suspend, pause, resume, play, stop and release
 * calls. When opened from home, resuming and scrolling report newly visible items as exposure
 * events on a worker thread.
 */
package com.video.master.stuck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.video.master.R
import com.video.master.application.ThreadUtils
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.template.repo.TemplateFetcherRegistry
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.DensityUtils2
import com.video.master.utils.JsonUtils
import com.video.master.utils.getOrNull
import com.video.master.utils.log.DebugLog

class StuckListFragment : Fragment() {

    /**
     * Both factories store values under the keys that onCreate reads back; createFragmentByType
     * sets only the tab type, so that fragment loads its list from a fetcher.
     */
    companion object StuckListFragmentFactory {
        @JvmStatic
        fun createFragmentByType(tabType: String): StuckListFragment {
            val fragment = StuckListFragment()
            val args = Bundle()
            args.putString("key_tab_type", tabType)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun createFragment(
            tabType: String,
            title: String,
            inputList: ArrayList<TemplateListData>,
            fromHome: Boolean
        ): Fragment {
            val fragment = StuckListFragment()
            val args = Bundle()
            args.putString("key_tab_type", tabType)
            args.putString("key_tab_title", title)
            args.putBoolean("key_from_home", fromHome)
            args.putParcelableArrayList("key_input_list", inputList)
            fragment.arguments = args
            return fragment
        }
    }

    private var adapter: StuckListAdapter? = null
    private var tabType: String = ""
    private var tabTitle: String? = null
    private var fromHome = false
    private lateinit var layoutManager: StaggeredGridLayoutManager
    private var dataList: ArrayList<TemplateListData> = ArrayList()
    private var title: String = ""
    /**
     * Y position of the RecyclerView on screen, measured on the first exposure pass; 0 means not
     * measured yet, so a list that really sits at y 0 is measured again on every pass.
     */
    private var screenOffset = 0
    /**
     * Set in onCreateView from the display height in pixels; it is the bottom edge used by the
     * exposure check.
     */
    private var screenHeight = 0

    /**
     * Items already reported; a LinkedHashSet matches items by equals and hashCode, so a matching
     * item is not reported again while this fragment lives.
     */
    private val exposedSet: MutableSet<TemplateListData> = LinkedHashSet()

    /**
     * Items newly found in the current pass only; cleared at the start of each pass.
     */
    private val exposedList: MutableList<TemplateListData> = ArrayList()

    /**
     * Only the top edge counts. With screenOffset 200, view.top 900, screenHeight 1920 and 30dp
     * being 90px, the top sits at 1100, which is below 1830, so the item is reported.
     */
    private fun exposeVisibleItems() {
        if (!fromHome) {
            return
        }
        exposedList.clear()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        if (screenOffset == 0) {
            val temp = IntArray(2)
            recyclerView.getLocationOnScreen(temp)
            screenOffset = temp[1]
        }
        for (i in 0 until recyclerView.childCount) {
            val view = recyclerView.getChildAt(i)
            val holder = recyclerView.getChildViewHolder(view)
            // Children whose holder is not the adapter's ViewHolder are skipped.
            if (holder !is StuckListAdapter.ViewHolder) continue

            val topPos = view.top + screenOffset
            val data = holder.templateData
            if (topPos < screenHeight - DensityUtils2.dpToPx(30f)
                && !exposedSet.contains(data)
            ) {
                // 项顶部高于屏幕底部 30dp 即算作曝光
                DebugLog.debug("ExposeCheck", "上传资源曝光:" + holder.templateData?.resourceName)
                // A holder without data is never added, so it is checked again on later passes.
                data?.let { temp ->
                    exposedSet.add(temp)
                    exposedList.add(temp)
                }
            }
        }
        // 批量上报曝光
        for (data in exposedList) {
            // Each item gets its own worker task, so statistics uploads run off the calling
            // thread.
            ThreadUtils.runOnWorker(Runnable {
                reportExposure(data)
            })
        }
    }

    /**
     * Sends the item's moduleName as the field of the show event.
     */
    private fun reportExposure(uploadDatum: TemplateListData) {
        StatisticsTools.uploadEventField(
            "f000_faceswap_video_show",
            uploadDatum.moduleName
        )
    }

    private fun setDataList(list: List<TemplateListData>) {
        // The cast throws unless the list really is a java.util.ArrayList.
        dataList = list as java.util.ArrayList<TemplateListData>
        adapter?.let { stuckAdapter ->
            stuckAdapter.setTemplateList(dataList)
            stuckAdapter.setItemClickListener(object :
                StuckListAdapter.OnItemClickListener {

                // Reads the dataList field at click time, so a later setDataList changes what a
                // click opens.
                override fun onItemClick(position: Int) {
                    "onVideoItemClick: ${JsonUtils.toJson(dataList)}"
                    // A click that arrives after the fragment is detached does nothing.
                    val context = context ?: return
                    // Playback is stopped before the detail screen opens.
                    stuckAdapter.stopAll()
                    val item = dataList.getOrNull(position)
                    StatisticsTools.uploadEventFields(
                        "c000_funny_detail_ent",
                        item?.moduleName,
                        "3"
                    )
                    // The preview event is sent only for fragments opened from home; the detail
                    // event is always sent.
                    if (fromHome) {
                        StatisticsTools.uploadEventField(
                            "c000_faceswap_video_pre", item?.moduleName
                        )
                    }
                    StuckContentActivity.start(context, dataList, position, title, fromHome)
                }
            })
            stuckAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Invalidates the item decorations of the list.
     */
    private fun invalidateDecorations() {
        // Returns when there is no view, either before onCreateView or after the view is
        // destroyed.
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view) ?: return
        recyclerView.invalidateItemDecorations()
    }

    /**
     * Public so a host can drive playback; the fragment also calls these hooks from its scroll and
     * lifecycle callbacks.
     */
    fun onScrollIdle() {
        adapter?.resumeAll()
    }

    fun onScrollStarted() {
        adapter?.pauseAll()
    }

    fun onResumeAdapter() {
        adapter?.playAll()
    }

    fun onPauseAdapter() {
        adapter?.stopAll()
    }

    fun onDestroyAdapter() {
        adapter?.releaseAll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // A missing tab type becomes "type_common", and any type other than face swap or hot falls
        // to listFetcherOne below.
        this.tabType = args?.getString("key_tab_type") ?: "type_common"
        tabTitle = args?.getString("key_tab_title")
        fromHome = args?.getBoolean("key_from_home") ?: false
        val inputList =
            args?.getParcelableArrayList<TemplateListData>("key_input_list")
        dataList = inputList ?: ArrayList()
        // The adapter flag is true only for the face swap tab.
        this.adapter = StuckListAdapter("type_face_swap" == tabType)
        adapter?.apply { setHasStableIds(true) }
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // A non-empty passed list is used together with the passed title, and no fetcher is
        // observed.
        if (dataList.isNotEmpty()) {
            title = tabTitle ?: ""
            setDataList(dataList)
        } else {
            val liveData = when (tabType) {
                "type_face_swap" -> {
                    title = getString(R.string.template_tab_face_swap)
                    TemplateFetcherRegistry.listFetcherThree.getLiveData()
                }
                "type_hot" -> {
                    title = getString(R.string.creative_video_title)
                    TemplateFetcherRegistry.listFetcherTwo.getLiveData()
                }
                else -> {
                    title = getString(R.string.template_title)
                    TemplateFetcherRegistry.listFetcherOne.getLiveData()
                }
            }
            // The observer is tied to the fragment's own lifecycle, so each emitted list replaces
            // dataList for as long as the fragment exists.
            liveData.observe(this) { list ->
                setDataList(list)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        screenHeight = resources.displayMetrics.heightPixels
        return inflater.inflate(R.layout.fragment_stuck_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        onDestroyAdapter()
    }

    override fun onPause() {
        super.onPause()
        // Suspend comes before stop, and onResume reverses both in the same order.
        adapter?.setSuspended(true)
        onPauseAdapter()
    }

    override fun onResume() {
        super.onResume()
        adapter?.setSuspended(false)
        onResumeAdapter()
        // Items already on screen at resume are reported without waiting for a scroll.
        exposeVisibleItems()
        DebugLog.debug("StuckListFragment", "onResume:$title")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter created in onCreate may have received its list before this view existed, so
        // the list is set again here.
        adapter?.setTemplateList(dataList)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(TemplateDecoration())
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Dragging or settling suspends and pauses playback; idle resumes it.
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                        adapter?.setSuspended(true)
                        onScrollStarted()
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        adapter?.setSuspended(false)
                        onScrollIdle()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // onScrolled can fire on layout while not resumed; those calls report nothing.
                if (!isResumed) return
                exposeVisibleItems()
            }
        })
        // Posted so the decorations are invalidated after the first layout pass.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).post {
            invalidateDecorations()
        }
    }

}
