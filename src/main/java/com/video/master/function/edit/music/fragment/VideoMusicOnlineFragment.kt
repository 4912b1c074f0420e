/*
 * Lets the user pick a track from categorized online music lists and inserts it as a music clip
 * into the video editor at the playhead time captured when the view is built. onCreateView
 * inflates the binding, registers for event-bus events, fills the adapters with placeholder
 * categories and then requests the real categories, whose callback selects the category holding
 * the first pending track. Playing an item first removes any clip this fragment already inserted
 * at the same position, tracked in resourceMap, then inserts the new one and remembers it as
 * currentTrack. Show, hide and reset callbacks and download-progress events keep the detail list's
 * playing and download indicators in step.
 */
package com.video.master.function.edit.music.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.application.ThreadUtils
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.databinding.FragmentEditMusicOnlineBinding
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.EditStatistics
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.music.MusicManager
import com.video.master.function.edit.music.adapter.MusicCategoryListAdapter
import com.video.master.function.edit.music.adapter.MusicDetailAdapter
import com.video.master.function.edit.music.bean.MusicCategoryBean
import com.video.master.function.edit.music.bean.MusicItemBean
import com.video.master.function.edit.music.volume.MusicDownloadEvent
import com.video.master.ui.MusicEditInfo
import com.video.master.ui.VideoEditBottomBar
import com.video.master.utils.ToastUtils2
import com.video.master.utils.log.DebugLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoMusicOnlineFragment : VideoEditBaseFragment() {
    /**
     * musicPath and musicId are set by playMusic, categoryId by onPlay; reportStatistics reads all
     * three.
     */
    private var musicPath: String? = null
    private var musicId: String?   = null
    private var categoryId: String? = null
    /**
     * Set true by onPlay and cleared by both bottom-bar buttons; confirm only acts on currentTrack
     * while it is true.
     */
    private var musicSelected = false
    /**
     * Playhead time as an Int, fixed in initViews; every clip from this fragment is inserted here,
     * and it is the key into resourceMap.
     */
    private var position      = 0
    private lateinit var binding: FragmentEditMusicOnlineBinding
    private lateinit var categoryAdapter: MusicCategoryListAdapter
    private var detailAdapter: MusicDetailAdapter? = null

    /**
     * Clip returned by the last insertMusicClip, or null when editorUi was missing.
     */
    private var currentTrack: MusicEditInfo? = null
    private var musicItems: ArrayList<MusicItemBean> = ArrayList()
    /**
     * Clips inserted by playMusic, keyed by position, so playing again at the same position can
     * find and remove the earlier clip; cleared in onDestroy.
     */
    private val resourceMap = SparseArray<MusicEditInfo>()

    /**
     * Returns the index of the first category whose list contains a musicId equal to the first
     * pending track's displayName, else 0. Example: with that name found only in category 2, it
     * returns 2; with no pending tracks it returns 0.
     */
    private fun findCategoryIndex(list: List<MusicCategoryBean>): Int {
        val musicClips = playerFragment?.editorUi?.pendingTracks
        if (musicClips == null || musicClips.isEmpty()) return 0
        val currentId = musicClips[0].displayName
        var i = 0
        val size = list.size
        while (i < size) {
            val songList = list[i].musicList
            val songCount = songList.size
            for (j in 0 until songCount) {
                if (songList[j].musicId == currentId) {
                    return i
                }
            }
            i++
        }
        return 0
    }

    /**
     * Linear search by displayName against musicId; -1 means a null clip or no match, and
     * loadCategories skips selection on -1.
     */
    private fun findMusicIndex(list: List<MusicItemBean>, musicClip: MusicEditInfo?): Int {
        if (musicClip == null) return -1
        val currentId = musicClip.displayName
        val count = list.size
        for (i in 0 until count) {
            if (list[i].musicId == currentId) {
                return i
            }
        }
        return -1
    }

    private fun loadCategories() {
        MusicManager.getInstance().requestCategories(false, object : MusicManager.CategoryLoadCallback {
            override fun onLoaded(isNetworkSource: Boolean, list: List<MusicCategoryBean>) {
                // Categories 1 to size-1 are preloaded on a worker thread, delayed by 250 when the
                // list came from the network; category idx is read directly on the main thread
                // below.
                ThreadUtils.runOnWorkerDelayed({
                    MusicManager.getInstance().preloadCategoryRange(1, list.size - 1)
                }, if (isNetworkSource) 250 else 0)
                ThreadUtils.runOnMain {
                    categoryAdapter.setData(list)
                    val idx = findCategoryIndex(list)
                    categoryAdapter.setSelectedPosition(idx)
                    musicItems = MusicManager.getInstance().getMusicItems(list[idx].categoryId) as ArrayList<MusicItemBean>
                    // The comparison with false sends a null playerFragment into the else branch,
                    // so an existing currentTrack is still highlighted then.
                    if (playerFragment?.isPlayerBusy == false) {
                        for (item in musicItems) {
                            item.setSelected(false)
                        }
                    } else {
                        val selectedIdx = findMusicIndex(musicItems, currentTrack)
                        if (selectedIdx >= 0) {
                            musicItems[selectedIdx].setSelected(true)
                            // Scrolls so the highlighted track is visible in the list.
                            binding.musicList.scrollToPosition(selectedIdx)
                        }
                    }
                    detailAdapter?.dataList = musicItems
                    detailAdapter?.notifyDataSetChanged()
                }
            }

            // On failure the four placeholder categories are shown again with a toast; the detail
            // list keeps its previous items.
            override fun onFailed() {
                ThreadUtils.runOnMain {
                    categoryAdapter.setData(MusicManager.getInstance().makeDefaultFakeBeans(4))
                    ToastUtils2.show(context, R.string.load_fail)
                }
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        // When the playhead sits exactly at the end, insertion restarts from 0. Example:
        // currentTime 30000 with sumTrimmedLength 30000 gives position 0.
        position = editFragmentController.currentTime.toInt()
        if (position == VideoEditDataManager.getInstance().sumTrimmedLength()) {
            position = 0
        }
        categoryAdapter = MusicCategoryListAdapter()
        detailAdapter = MusicDetailAdapter()
        binding.categoryList.itemAnimator = DefaultItemAnimator()
        binding.categoryList.setHasFixedSize(true)
        // Placeholder categories shown until the real list is loaded
        val categories = MusicManager.getInstance().makeDefaultFakeBeans(4)
        categoryAdapter.categories = categories as ArrayList<MusicCategoryBean>
        binding.categoryList.setAdapter(categoryAdapter)
        detailAdapter = MusicDetailAdapter()
        // Detail list starts with the items of the first placeholder category until loadCategories
        // replaces them.
        val items = MusicManager.getInstance().getMusicItems(categories[0].categoryId)
        detailAdapter?.dataList = items as ArrayList<MusicItemBean>
        binding.musicList.setAdapter(detailAdapter)
        // A category tap swaps both musicItems and the adapter data; selection flags of the new
        // items are left as they are.
        categoryAdapter.listener = (object : MusicCategoryListAdapter.CategoryClickListener {
            override fun onCategorySelected(categoryId: String?) {
                musicItems = MusicManager.getInstance().getMusicItems(categoryId) as ArrayList<MusicItemBean>
                detailAdapter?.dataList = musicItems
                detailAdapter?.notifyDataSetChanged()
            }
        })
        // Consume touches so they don't reach the views underneath the bar
        binding.bottomBar.setOnTouchListener { _: View?, _: MotionEvent? -> true }
        binding.bottomBar.setTitle(getString(R.string.edit_music))
        binding.bottomBar.setOnBottomBarClickListener(object : VideoEditBottomBar.OnBottomBarClickListener {
            // Close restores the top fragment and resets the music tool without removing any clip.
            override fun onCloseClick(view: View) {
                returnToTop()
                toggleMusicTool()
                musicSelected = false
            }

            // When a track was played, confirm looks up currentTrack among the controller's tracks
            // and, if it is found, reports statistics, pauses, removes that index through editorUi
            // and clears the row's playing state; both paths then return to the top fragment.
            override fun onConfirmClick(view: View) {
                if (musicSelected) {
                    val removeIdx = editFragmentController.tracks.indexOf(currentTrack)
                    if (removeIdx >= 0) {
                        reportStatistics()
                        if (playerFragment != null) {
                            playerFragment!!.pausePlayer()
                        }
                        if (playerFragment != null && playerFragment!!.editorUi != null) {
                            playerFragment!!.editorUi!!.removeMusic(removeIdx)
                        }
                        clearDetailSelection()
                    }
                    toggleMusicTool()
                }
                returnToTop()
                musicSelected = false
            }
        })
        detailAdapter?.listener = (object : MusicDetailAdapter.MusicActionListener {
            override fun onPause() {
                pausePlayer()
            }

            // Records the category, inserts the clip via playMusic and arms musicSelected for
            // confirm.
            override fun onPlay(categoryId: String, musicId: String, musicPath: String, musicName: String) {
                // The adapter hands on the category's type id; the statistics look it up by its id.
                this@VideoMusicOnlineFragment.categoryId = MusicManager.getInstance().getCategoryByTypeId(categoryId)?.categoryId ?: categoryId
                playMusic(musicId, musicPath, musicName)
                musicSelected = true
            }
        })
    }

    /**
     * Always removes the Music function from WowFunctionManager. Statistics are sent only when not
     * forced and musicPath is non-empty: with a known category, using the stored item's name if
     * the item exists; otherwise as local music named from the path with an empty category id. A
     * known category with a missing item reports nothing.
     */
    fun reportStatistics(isForced: Boolean = false) {
        WowFunctionManager.removeFunction(WowFunction.Music)
        if (!isForced && !TextUtils.isEmpty(musicPath)) {
            val parentCategory = MusicManager.getInstance().getCategory(categoryId)
            if (parentCategory != null) {
                val musicBean = MusicManager.getInstance().getMusicItem(categoryId, musicId)
                if (musicBean != null) {
                    DebugLog.debug("statlog", "\u7edf\u8ba1")
                    EditStatistics.reportMusicDelete(musicBean.musicName, parentCategory.categoryName, categoryId)
                }
            } else {
                DebugLog.debug("statlog", "\u672c\u5730\u97f3\u4e50\u7edf\u8ba1")
                EditStatistics.reportMusicDelete(MusicManager.getInstance().getMusicName(musicPath), getString(R.string.local_music_title), "")
            }
        }
    }

    private fun pausePlayer() {
        playerFragment?.pausePlayer()
    }

    /**
     * Order matters: the old clip at this position is removed before the new one is inserted,
     * otherwise repeated taps would stack clips at the same time; the player is restarted
     * afterwards so it picks up the new clip.
     */
    private fun playMusic(musicId: String, musicPath: String, musicName: String) {
        playerFragment?.startPlayer()
        playerFragment?.seekTo(0)
        val existing = resourceMap[position]
        if (existing != null) {
            val trackIdx = editFragmentController.tracks.indexOf(existing)
            if (trackIdx >= 0) {
                reportStatistics()
                if (playerFragment != null && playerFragment!!.editorUi != null) {
                    playerFragment!!.editorUi!!.removeMusic(trackIdx)
                }
            }
        }
        // Without editorUi nothing is inserted, and currentTrack and the map entry become null.
        val newEditInfo = if (playerFragment != null && playerFragment!!.editorUi != null) {
            playerFragment!!.editorUi!!.insertMusicClip(position, musicId, musicPath, musicName)
        } else {
            null
        }
        currentTrack = newEditInfo
        this.musicId = musicId
        this.musicPath = musicPath
        playerFragment?.restartPlayer()
        resourceMap.put(position, currentTrack)
    }

    /**
     * Shows the fragment in activity_edit_top_fragment and pops the back stack; it silently does
     * nothing if the activity or that fragment is absent. commitAllowingStateLoss lets this run
     * even after state has been saved.
     */
    private fun returnToTop() {
        val lifecycleActivity = lifecycleActivity ?: return
        val parentFragment = lifecycleActivity.supportFragmentManager.findFragmentById(R.id.activity_edit_top_fragment) ?: return
        parentFragment.activity?.supportFragmentManager?.beginTransaction()?.show(parentFragment)?.commitAllowingStateLoss()
        parentFragment.fragmentManager?.popBackStack()
    }

    /**
     * Resets the music tool's icons and re-enables its track controls.
     */
    private fun toggleMusicTool() {
        editPanelController?.musicToolFragment?.updateToolIcons(false)
        editPanelController?.musicToolFragment?.setTrackControlsEnabled(true)
    }

    /**
     * Maps the clip to its row in the current musicItems and passes the playing flag with that
     * index to the adapter.
     */
    private fun updateDetailSelection(isPlaying: Boolean, musicEditInfo: MusicEditInfo?) {
        val selectedIdx = findMusicIndex(musicItems, musicEditInfo)
        detailAdapter?.setPlaying(isPlaying, selectedIdx)
    }

    fun clearDetailSelection() {
        detailAdapter?.setPlaying(false, findMusicIndex(musicItems, currentTrack))
    }

    /**
     * Reset, like onHide, marks the current track's row as not playing; onShow marks it playing.
     */
    override fun onReset() {
        super.onReset()
        updateDetailSelection(false, currentTrack)
    }

    /**
     * The binding must exist before initViews and loadCategories, which both use it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEditMusicOnlineBinding.inflate(inflater, container, false)
        EventBusHelper.register(this)
        initViews()
        loadCategories()
        return binding.root
    }

    /**
     * Pairs with the registration in onCreateView and drops the clip references.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfRegistered(this)
        resourceMap.clear()
    }

    /**
     * Delivered on the main thread; null events and events arriving while hidden are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressEvent(event: MusicDownloadEvent?) {
        if (event == null) return
        if (!isHidden) {
            detailAdapter?.updateDownloadState(event.musicId, event.downloadState, event.progress)
        }
    }

    override fun onShow(bundle: Bundle?) {
        super.onShow(bundle)
        updateDetailSelection(true, currentTrack)
    }

    override fun onHide() {
        super.onHide()
        updateDetailSelection(false, currentTrack)
    }

    /**
     * Returns false, so this fragment never consumes the back press itself.
     */
    override fun dispatchBackPressed(): Boolean {
        return false
    }
}
