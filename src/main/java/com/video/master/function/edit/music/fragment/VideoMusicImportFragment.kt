/*
 * Lists audio found on the device and lets the user add one as a music clip to the edited video at
 * the timeline's current time. On creation it reads the controller's time and builds the adapter.
 * It then shows either the cached scan results or a search area that starts a scan behind a
 * progress dialog; results pass through loadLocalMusic, onMusicLoaded and showMusicList into the
 * adapter. Playing a row copies the audio into an internal cache directory on an IO thread, then
 * on the main thread inserts it at currentPosition, replacing the clip that trackMap recorded for
 * that position. selectedIndex, musicSelected and trackMap are the state shared by the adapter
 * callbacks, the bottom bar and the lifecycle hooks.
 */
package com.video.master.function.edit.music.fragment

import android.graphics.Rect
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.video.master.R
import com.video.master.audio.AudioEntry
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.databinding.FragmentImportMusicBinding
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.EditStatistics
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.music.adapter.LocalMusicListAdapter
import com.video.master.function.edit.music.cache.AudioCacheManager
import com.video.master.function.edit.music.cache.MusicFolderCache
import com.video.master.function.edit.music.cache.ScanProgressDialog
import com.video.master.function.track.widget.TrackEditMusicSlider
import com.video.master.ui.MusicEditInfo
import com.video.master.ui.VideoEditBottomBar
import com.video.master.utils.DensityUtils
import com.video.master.utils.StoragePaths
import com.video.master.utils.HashUtils
import com.video.master.utils.ToastUtils2
import com.video.master.utils.ViewUtils2
import com.video.master.utils.file.FileUtils2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.Date

class VideoMusicImportFragment : VideoEditBaseFragment() {
    private lateinit var binding: FragmentImportMusicBinding
    /**
     * Created lazily by showLoadingDialog, so it stays null when the list came from the cache; the
     * progress and animation calls are then skipped.
     */
    private var loadingDialog: ScanProgressDialog? = null
    /**
     * Holds the load and copy subscriptions so onDestroy can drop their pending callbacks.
     */
    private val disposables = CompositeDisposable()
    private var musicAdapter: LocalMusicListAdapter? = null

    /**
     * Set when a row's play starts an import and read by onConfirmClick; both bottom-bar buttons
     * reset it.
     */
    private var musicSelected = false

    //当前指针长度位置
    private var currentPosition = 0

    private var musicList = ArrayList<AudioEntry>()
    /**
     * Adapter position of the row last played or stopped; -1 means none, and showMusicList ignores
     * any value outside the list's indices.
     */
    private var selectedIndex = -1

    /**
     * Maps a timeline position to the clip inserted there. currentPosition is set only in
     * initView, so repeated imports in one view replace each other rather than stacking.
     */
    private val trackMap = SparseArray<MusicEditInfo>()


    /**
     * Called on close, and on confirm only after a row was played.
     */
    private fun updateMusicToolPanel() {
        editPanelController?.musicToolFragment?.updateToolIcons(false)
        editPanelController?.musicToolFragment?.setTrackControlsEnabled(true)

    }

    /**
     * Lifecycle hooks pass true on resume and false on pause and stop, so the row's playing mark
     * follows whether the panel is visible.
     */
    private fun setAdapterSelection(isPlayingData: Boolean) {
        musicAdapter?.setPlaying(isPlayingData, selectedIndex)
    }

    /**
     * Yields null when nothing is selected or the selected clip is not a TrackEditMusicSlider.
     */
    private fun getSelectedTrackItem(): MusicEditInfo? {
        val selectedClip = trackFragment?.trackSession?.selectedClip
        return (selectedClip as? TrackEditMusicSlider)?.dataWrapper?.data as MusicEditInfo?
    }

    private fun initView() {
        // A playhead exactly at the end of the trimmed video resets to 0 so the clip does not
        // start past the end; e.g. with a trimmed length of 30000, a time of 30000 becomes 0 while
        // 29999 stays.
        currentPosition = editFragmentController.currentTime.toInt()
        if (currentPosition == VideoEditDataManager.getInstance().sumTrimmedLength()
                .toInt()
        ) {
            currentPosition = 0
        }
        musicAdapter = LocalMusicListAdapter()
        musicAdapter?.entries = musicList
        binding.localMusicRecycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only the first row gets a 20dp top gap, and none if the fragment has no context.
                if (parent.getChildAdapterPosition(view) == 0) {
                    context?.let {
                        outRect.top = DensityUtils.dp2px(it, 20f)
                    }

                }
            }
        })
        binding.localMusicRecycler.adapter = musicAdapter
        // Without cached scan results the search area is shown and scanning waits for a tap; with
        // a cache the list loads at once and no dialog appears.
        if (!AudioCacheManager.hasCache()) {
            ViewUtils2.setVisible(binding.localMusicRecycler, false)
            ViewUtils2.setVisible(binding.searchLayout, true)
        } else {
            ViewUtils2.setVisible(binding.localMusicRecycler, true)
            ViewUtils2.setVisible(binding.searchLayout, false)
            loadLocalMusic()
        }
        binding.searchLayout.setOnClickListener {
            showLoadingDialog()
            loadLocalMusic()
        }
        // Consumes every touch so taps on the bar never reach the views beneath it.
        binding.bottomBar.setOnTouchListener { _, _ -> true }
        val title: String = resources.getString(R.string.import_video_pre_edit)
        binding.bottomBar.setTitle(title)
        binding.bottomBar.setOnBottomBarClickListener(object :
            VideoEditBottomBar.OnBottomBarClickListener {
            public override fun onCloseClick(v: View) {
                updateMusicToolPanel()
                showEditTopFragment()
                musicSelected = false
            }

            public override fun onConfirmClick(v: View) {
                if (musicSelected) {
                    // Confirm removes the clip selected on the timeline if it is among the
                    // controller's tracks, then clears the row's playing mark.
                    val index = editFragmentController.tracks.indexOf(getSelectedTrackItem())
                    if (index >= 0) {
                        playerFragment?.pausePlayer()
                        playerFragment?.editorUi?.removeMusic(index)
                        refreshMusicList()
                    }

                    updateMusicToolPanel()
                }
                showEditTopFragment()
                musicSelected = false
            }
        })
        musicAdapter?.listener = (object :
            LocalMusicListAdapter.PlaybackListener {
            override fun onStop(position: Int) {
                selectedIndex = position
                playerFragment?.pausePlayer()

            }

            // Each play runs a full import; an already cached file is reused rather than copied
            // again.
            override fun onPlay(bean: AudioEntry, position: Int) {
                selectedIndex = position
                importAudioEntry(bean)
                musicSelected = true

            }
        })
    }

    private fun onMusicLoaded(list: List<AudioEntry>?) {
        // Only a scan started from the search area has a showing dialog to switch.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.markSwitchingAnim()
        }
        showMusicList(list)
    }

    private fun updateLoadingProgress(value: Int) {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.setFoundCount(value)
        }
    }

    private fun importAudioEntry(entry: AudioEntry) {
        copyAndInsertMusic(entry)
    }

    private fun showEditTopFragment() {
        activity?.apply {
            val fragment =
                supportFragmentManager.findFragmentById(R.id.activity_edit_top_fragment)
            if (fragment != null) {
                // Shows the top edit fragment and then pops the back stack of that fragment's
                // manager.
                fragment.activity?.supportFragmentManager?.beginTransaction()
                    ?.show(fragment)
                    ?.commitAllowingStateLoss()
                fragment.fragmentManager?.popBackStack()
            }
        }
    }

    private fun showMusicList(list: List<AudioEntry>?) {
        // Null, which a load error also passes, or an empty list only shows a toast and leaves the
        // current visibility unchanged.
        if (list.isNullOrEmpty()) {
            ToastUtils2.showToast(context, "No music found.\n Import music from PC")
        } else {
            ViewUtils2.setVisible(binding.localMusicRecycler, true)
            ViewUtils2.setVisible(binding.searchLayout, false)
            // The list is kept by reference, so the playing flags set below are on the same
            // objects the adapter receives.
            this.musicList = list as ArrayList<AudioEntry>

            // An idle player clears every playing flag. Otherwise the selected row is marked and
            // scrolled into view, which also happens when there is no player fragment, since null
            // is not false.
            if (playerFragment?.isPlayerBusy == false) {
                for (entry in musicList) {
                    entry.isPlaying = false
                }
            } else if (selectedIndex in musicList.indices) {
                musicList[selectedIndex].isPlaying = true
                binding.localMusicRecycler.scrollToPosition(selectedIndex)
            }

            musicAdapter?.setData(musicList)
        }
    }

    private fun copyAndInsertMusic(entry: AudioEntry) {
        // One timestamp serves both the cleanup cutoff and the refreshed modified time of a reused
        // file.
        val now: Long = Date().getTime()
        val requireContext = context ?: return
        // drops cached copies older than a day, except the one for the selected entry
        val deleteCache: Observable<File> =
            Observable.just<File>(StoragePaths.getInternalMediaCacheFile(requireContext))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { file ->
                    Observable.fromArray(*file.listFiles())
                }
                .filter { file ->
                    val fileName = HashUtils.md5(
                        entry.uri.toString()
                    ) + "." + FileUtils2.getType(requireContext, entry.uri)
                    // A file survives if it is this entry's cache copy or was modified within
                    // 86,400,000 ms; one touched 25 hours ago is deleted.
                    if (fileName == file.name || now - file.lastModified() <= 24 * 60 * 60 * 1000) {
                        return@filter false
                    }
                    true
                }
                .doOnNext { file: File -> file.delete() }
        val copy: Observable<AudioEntry> = Observable.just<AudioEntry>(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnNext { audioEntry: AudioEntry ->
                val sourceUri = audioEntry.uri
                val type = FileUtils2.getType(requireContext, sourceUri)
                val uriStr = sourceUri.toString()
                val fileName =
                    HashUtils.md5(uriStr) + "." + type
                // Same name formula as the cleanup filter, MD5 of the URI string plus the type, so
                // the current entry's copy is never deleted before it is reused.
                val outFile = File(
                    StoragePaths.getInternalMediaCacheFile(requireContext),
                    fileName
                )
                // Refreshing the modified time keeps a reused copy inside the next day's cleanup
                // window, and the copy step is skipped.
                if (outFile.exists()) {
                    outFile.setLastModified(now)
                    audioEntry.fileUrl = outFile.absolutePath
                    return@doOnNext
                }
                // When no stream opens, nothing is written but fileUrl still points at the path;
                // the existence check on completion then shows the not-found toast.
                val inputStream = requireContext.contentResolver?.openInputStream(sourceUri)
                if (inputStream != null) {
                    try {
                        val fileOutputStream = FileOutputStream(outFile)
                        try {
                            val bytes = ByteArray(4096)
                            var count = inputStream.read(bytes)
                            // read returns -1 at end of stream, so the loop ends there.
                            while (count > 0) {
                                fileOutputStream.write(bytes, 0, count)
                                count = inputStream.read(bytes)
                            }
                            fileOutputStream.flush()
                        } finally {
                            fileOutputStream.close()
                        }
                    } catch (e: Throwable) {
                        outFile.delete()
                        throw e
                    } finally {
                        inputStream.close()
                    }
                }
                audioEntry.fileUrl = outFile.absolutePath
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
            }
            .doOnComplete {
                if (!FileUtils2.exists(entry.fileUrl)) {
                    ToastUtils2.showToast(
                        requireContext, R.string.file_not_exist
                    )
                } else {
                    //如果已经插入过了就替换，可以替换无数次
                    val remove = trackMap.get(currentPosition)
                    // Replacing restarts the player at 0, clears the Music function flag and
                    // removes the old clip when it is still in the tracks.
                    if (remove != null) {
                        playerFragment?.startPlayer()
                        playerFragment?.seekTo(0)
                        val index: Int = editFragmentController.tracks
                            .indexOf(remove)
                        if (index >= 0) {
                            WowFunctionManager.removeFunction(WowFunction.Music)
                            playerFragment?.editorUi?.removeMusic(index)
                        }
                    }
                    val insert =
                        playerFragment?.editorUi?.insertMusicClip(
                            currentPosition,
                            "",
                            entry.fileUrl,
                            entry.title
                        )

                    // The returned clip is stored under the same position so the next import at
                    // this position replaces it.
                    playerFragment?.restartPlayer()
                    trackMap.put(currentPosition, insert)
                    EditStatistics.reportMusicLocUse()
                }
            }
        // concat subscribes to copy only after cleanup completes, so deletion never races the
        // copy; the subscription only reports errors to Crashlytics.
        disposables.add(
            Observable.concat(
                deleteCache,
                copy
            ).subscribe(
                { }) { throwable: Throwable -> FirebaseCrashlytics.getInstance().recordException(throwable) })
    }

    private fun loadLocalMusic() {
        val context = context ?: return
        // Each emission updates the dialog's count and shows the list, while an error shows the
        // empty-list toast and closes nothing.
        val loadDisposable = AudioCacheManager.loadAudioEntries(context).subscribe(
            { audioEntries ->
                updateLoadingProgress(audioEntries.size)
                onMusicLoaded(audioEntries)
            },
            { throwable ->
                throwable.printStackTrace()
                onMusicLoaded(null)
            })
        disposables.add(loadDisposable)
    }


    private fun showLoadingDialog() {
        val context = context
        if (loadingDialog == null && context != null) {
            // The dialog is built once and reused; its cancel button stops the folder scan.
            loadingDialog = ScanProgressDialog(context, false, View.OnClickListener {
                MusicFolderCache.getInstance().cancelScan()
            })
        }
        // Showing only a hidden dialog keeps repeated taps from showing it twice.
        if (loadingDialog?.isShowing == false) {
            loadingDialog?.show()
        }
    }

    /** The song's track was removed: no row stays marked, nor is marked again on resume. */
    fun refreshMusicList() {
        musicAdapter?.setPlaying(false, selectedIndex)
        selectedIndex = -1
    }

    override fun onPause() {
        super.onPause()
        // Clears the row's playing mark while the panel is hidden.
        setAdapterSelection(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentImportMusicBinding.inflate(inflater, container, false)
        // initView touches binding, so it must run after inflation.
        initView()
        return binding.root
    }

    /**
     * Clearing stops pending load and copy callbacks after destruction. The editor keeps this
     * instance and adds it again when the panel reopens, so the container stays usable.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Forgets clips from this session so the reused instance does not replace them the next
        // time it is added.
        trackMap.clear()
        disposables.clear()

    }

    override fun onResume() {
        super.onResume()
        // Restores the playing mark for selectedIndex.
        setAdapterSelection(true)
    }

    override fun onStop() {
        super.onStop()
        // Same as onPause; stop can follow without a resume between them.
        setAdapterSelection(false)
    }

}
