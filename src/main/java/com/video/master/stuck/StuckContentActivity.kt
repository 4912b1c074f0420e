/*
 * Shows the templates passed in its Intent as a horizontal list, plays the preview of the current
 * one, and opens a media selection screen for it when the select button is tapped. start packs the
 * list, start index, title and home-tab flag into extras, and initViews reads them back before
 * building TemplateContentAdapter and the RecyclerView. The companion's currentPosition is the
 * shared cursor: initViews seeds it, the scroll listener moves it when scrolling settles, and the
 * back, select and resume paths read it. Lifecycle callbacks flip isForeground and pause or
 * restart playback, and show, back and select each upload a statistics event.
 */
package com.video.master.stuck

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.base.activity.BaseActivity
import com.video.master.function.edit.view.SpecifiedTextView
import com.video.master.function.home.permission.PermissionRequester
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.statistics.StatisticsTools
import com.video.master.stuck.galleryrecyclerview.GalleryHelper
import com.video.master.stuck.galleryrecyclerview.SpeedRecyclerView
import com.video.master.utils.JsonUtils
import com.video.master.utils.getOrNull

class StuckContentActivity : BaseActivity(){
    companion object{
        
        /**
         * True from onStart or onResume until onPause; shared by all instances because it sits in the
         * companion.
         */
        var isForeground = true
            private set
        /**
         * Main-thread handler used only to delay the first playback posted in initViews.
         */
        private var handler = Handler(Looper.getMainLooper())

        /**
         * The extra keys written here must match the ones initViews reads; for example start(ctx,
         * list, 2, title, false) opens with the third template current.
         */
        fun start(
            context: Context,
            templateList: ArrayList<TemplateListData>,
            beginIndex: Int,
            title: String,
            fromHomeTab: Boolean
        ) {
            val intent = Intent(context, StuckContentActivity::class.java)
            intent.putParcelableArrayListExtra(
                "TemplateListData_tag",
                templateList
            )
            intent.putExtra("title", title)
            intent.putExtra("position_tag", beginIndex)
            intent.putExtra("from_home_tab", fromHomeTab)
            context.startActivity(intent)
        }

        /**
         * Index into templateList of the template treated as current; because it lives in the
         * companion, every instance shares it and it keeps its value after the activity finishes.
         */
        var currentPosition: Int = 0
    }

    private lateinit var layoutManager: LinearLayoutManager

    
    /**
     * Created in initViews, so the scroll listener, onPause, onResume and onDestroy all depend on
     * onCreate having run first.
     */
    private lateinit var templateContentAdapter: TemplateContentAdapter

    private var templateList = ArrayList<TemplateListData>()
    private var fromHomeTab = false
    /**
     * First completely visible position seen when scrolling last went idle, or -1 before that; it
     * lets the listener skip an item that is unchanged and still playing.
     */
    private var firstVisiblePosition = -1
    /**
     * Last position the scroll listener copied into currentPosition; it starts at -1, so the first
     * settled position always counts as a change.
     */
    private var previousPosition = -1

    /**
     * Permission helper tied to this activity; it gets results through onRequestPermissionsResult
     * and is cleared in onDestroy.
     */
    private val checker = PermissionRequester(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stuck)
        initViews()
    }

    /**
     * 初始化视图相关数据
     */
    private fun initViews() {
        // Falls back to 0 when the extra is missing.
        currentPosition = intent.getIntExtra("position_tag", 0)
        // When the list extra is missing, templateList stays the empty list it was initialised
        // with.
        val templateListFromIntent = this.intent.getParcelableArrayListExtra<TemplateListData>("TemplateListData_tag")
        if (templateListFromIntent != null) {
            this.templateList = templateListFromIntent
        }

        fromHomeTab = this.intent.getBooleanExtra("from_home_tab", false)
        findViewById<SpecifiedTextView>(ResourceIds.tv_title).text = intent.getStringExtra("title")
        // The second argument is true only when the title just set equals the face swap tab
        // string, so the title must be assigned before this call.
        templateContentAdapter = TemplateContentAdapter(
            currentPosition,
            findViewById<SpecifiedTextView>(ResourceIds.tv_title).text == getString(R.string.template_tab_face_swap),
            fromHomeTab
        )
        // RecyclerView refuses a stable-id change once the adapter has observers, so this has to
        // run before the adapter is attached below.
        templateContentAdapter.setHasStableIds(true)
        templateContentAdapter.setData(this.templateList)


        templateList.size

        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL

        // The helper gets the start index before it is attached, and it is attached before the
        // layout manager and adapter are set on the list.
        val smoothScroller = GalleryHelper()
        smoothScroller.setCurrentIndex(currentPosition)
        smoothScroller.attachToRecyclerView(findViewById<SpeedRecyclerView>(ResourceIds.recycler_view), layoutManager)
        findViewById<SpeedRecyclerView>(ResourceIds.recycler_view).layoutManager = layoutManager
        findViewById<SpeedRecyclerView>(ResourceIds.recycler_view).adapter = templateContentAdapter
        findViewById<SpeedRecyclerView>(ResourceIds.recycler_view).addOnScrollListener(this.scrollListener)


        findViewById<ImageView>(ResourceIds.iv_back).setOnClickListener { onBackClick(it) }
        findViewById<Button>(ResourceIds.btn_select_style).setOnClickListener { onSelectStyleClick(it) }



        // The lookup result is nullable, so the event may carry a null module name.
        val bean = templateList.getOrNull(currentPosition)

        StatisticsTools.uploadEventFields(
            "f000_funny_example_show",
            bean?.moduleName,
            "3"
        )

        // Playback starts 400 ms later; if the list has no holder for currentPosition by then,
        // playCurrentVideo does nothing.
        handler.postDelayed({ this.playCurrentVideo() }, 400)
    }

    
    /**
     * Logs the back event for the current template and then closes the screen; onBackPressed logs
     * the same event for the system back key.
     */
    private fun onBackClick(v: View?) {
        val bean = templateList.getOrNull(currentPosition)

        StatisticsTools.uploadEventFields(
            "c000_funny_beat_back",
            bean?.moduleName,
            "3"
        )

        finish()
    }

    
    private fun onSelectStyleClick(v: View) {
        // Nothing more happens on this tap unless startRequest returns true for request code 1.
        if (!checker.startRequest(1, v) ) {
            return
        }
        // Unlike the logging paths, this indexes directly, so currentPosition must lie within
        // templateList.
        val templateListData = templateList[currentPosition]
        "initData: " + JsonUtils.toJsonString(templateListData)
        val selectCount: Int = templateListData.supportPhotoCount
        // When needRequest is set or classify is 9, a non-null faceSwapTemplate gives the face
        // swap intent, artClassType 21 or 22 gives the template intent with true or false, and any
        // other value gives the select intent; in all other cases the splice intent is used. For
        // example, needRequest false with classify 3 gives buildSpliceIntent with
        // supportPhotoCount. Every builder gets 18 and this class name.
        val intent = if (templateListData.needRequest || templateListData.classify == 9) {
            if (templateListData.faceSwapTemplate != null) {
                VideoListFragmentActivity.buildFaceSwapIntent(
                    this@StuckContentActivity,
                    18,
                    templateListData.faceSwapTemplate,
                    this.javaClass.name
                )
            } else if (templateListData.artClassType == 21) {
                VideoListFragmentActivity.buildTemplateIntent(
                    this@StuckContentActivity,
                    18,
                    true,
                    this.javaClass.name
                )
            } else if (templateListData.artClassType == 22) {
                VideoListFragmentActivity.buildTemplateIntent(
                    this@StuckContentActivity,
                    18,
                    false,
                    this.javaClass.name
                )
            } else {
                VideoListFragmentActivity.buildSelectIntent(
                    this@StuckContentActivity,
                    18,
                    selectCount,
                    null, this.javaClass.name
                )
            }
        } else {
            VideoListFragmentActivity.buildSpliceIntent(
                this@StuckContentActivity,
                18,
                selectCount,
                null, this.javaClass.name
            )
        }
        StatisticsTools.uploadEventFields(
            "c000_funny_template_select",
            templateListData.moduleName,
            "3"
        )

        // The face swap creation event is sent only when the screen was opened from the home tab.
        if (fromHomeTab) {
            StatisticsTools.uploadEventField(
                "c000_faceswap_video_create",
                templateListData.moduleName
            )
        }

        // These extras and the template's own fields are added after a builder has made the
        // intent, so they apply whichever branch ran.
        intent.putExtra("key_is_resource_from_home_tab", fromHomeTab)
        intent.putExtra(
            "key_video_edit_resource_name",
            templateListData.moduleName
        )
        TemplateDataModel.putIntentExtras(intent, templateListData)
        startActivity(intent)
    }
    /**
     * 滑动Adapter监听
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        // Each state change first calls setPlayback(false), and dragging pauses every player. When
        // scrolling goes idle, the first completely visible item becomes the candidate. Nothing
        // happens if there is no such item, or if it is the same item as last time and its video
        // is still playing. Otherwise the item is selected and played, and currentPosition moves
        // only when the item differs from previousPosition. For example, a swipe from item 2 to
        // item 3 sets currentPosition to 3.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            templateContentAdapter.setPlayback(false)
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    templateContentAdapter.pauseAll()
                }

                RecyclerView.SCROLL_STATE_IDLE -> {
                    val lastFirstVisibleItem =
                        layoutManager.findFirstCompletelyVisibleItemPosition()
                    // No item is fully visible, so nothing is selected or played until the next
                    // idle event.
                    if (lastFirstVisibleItem == RecyclerView.NO_POSITION) {
                        return
                    }
                    if (firstVisiblePosition == lastFirstVisibleItem) {
                        val viewHolder =
                            recyclerView.findViewHolderForAdapterPosition(lastFirstVisibleItem) as TemplateContentAdapter.ViewHolder?
                        if (viewHolder?.videoView?.isPlaying() == true) {
                            return
                        }
                    }
                    firstVisiblePosition = lastFirstVisibleItem
                    if (firstVisiblePosition >= 0) {
                        if (firstVisiblePosition != previousPosition) {
                            // 当前position和前一个position不同时，更新当前position
                            currentPosition = firstVisiblePosition
                            previousPosition = currentPosition

                            templateContentAdapter.selectedPosition = currentPosition
                            playVisibleVideo(currentPosition,recyclerView)
                        }else{
                            templateContentAdapter.selectedPosition = firstVisiblePosition
                            playVisibleVideo(firstVisiblePosition,recyclerView)
                        }

                    }

                }
            }
        }
    }


    /**
     * Called from the delayed post in initViews; it starts playback only if the RecyclerView
     * already holds a view holder for currentPosition.
     */
    private fun playCurrentVideo() {
        val recyclerView = findViewById<SpeedRecyclerView>(ResourceIds.recycler_view)
        val holder =
            recyclerView.findViewHolderForAdapterPosition(currentPosition) as TemplateContentAdapter.ViewHolder?
        if (holder == null) {
            return
        }

        holder.videoView?.updatePosition(currentPosition)
    }


    /**
     * 播放当前视频
     * @param position
     */
    private fun playVisibleVideo(position: Int,recyclerView: RecyclerView) {
        val holder =  recyclerView.findViewHolderForAdapterPosition(position)
        if (holder == null) {
            templateContentAdapter.playAll()
            return
        }
        (holder as TemplateContentAdapter.ViewHolder).videoView?.updatePosition(currentPosition)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val bean = templateList.getOrNull(currentPosition)

        StatisticsTools.uploadEventFields(
            "c000_funny_beat_back",
            bean?.moduleName,
            "3"
        )
    }




    override fun onDestroy() {
        super.onDestroy()
        templateContentAdapter.releaseAll()
        checker.clear()
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
        templateContentAdapter.pauseAll()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on so the permission helper can finish the request begun in
        // onSelectStyleClick.
        checker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Restarts the current item's preview; on the first resume the list may have no holder yet,
     * and then playVisibleVideo falls back to playAll.
     */
    override fun onResume() {
        super.onResume()
        isForeground = true
        playVisibleVideo(currentPosition,findViewById<SpeedRecyclerView>(ResourceIds.recycler_view))
    }

    override fun onStart() {
        super.onStart()
        isForeground = true
    }
}
