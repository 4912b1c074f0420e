/*
 * Lets the user pick a video from a three-column grid, previews it with ExoPlayer, and asks the
 * shared ExtractViewModel to extract audio from the chosen video. The view model is taken from the
 * host activity, so the folder and video lists pushed by the activity arrive in the observers
 * here. The extraction result is seen both here, to close the loading dialog, and by the activity.
 * Selecting an item builds a new player, while deselecting it or receiving a new video list
 * releases the player. Pause and resume only toggle playback.
 */
package com.video.master.function.videolist.extract

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.video.master.R
import com.video.master.base.fragment.BaseFragment
import com.video.master.common.ui.dialog.LoadingDialog
import com.video.master.databinding.FragmentAlbumAudioExtractSelectBinding
import com.video.master.function.home.ThumbnailBean
import com.video.master.function.videolist.DividerGridItemDecoration
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.DensityUtils
import com.video.master.utils.ViewUtils2

class AudioSelectExtractFragment : BaseFragment() {
    private lateinit var binding: FragmentAlbumAudioExtractSelectBinding
    private var player: SimpleExoPlayer? = null
    private val adapter = AudioExtractAdapter()
    /**
     * Created on first use, shown when extraction starts, and dismissed when any extraction result
     * arrives.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog() }
    /**
     * Set on each selection and read by the extract button, so clicks do nothing until some item
     * has been chosen.
     */
    private var selectedUri: Uri? = null


    /**
     * Scoped to the activity rather than the fragment, so this is the same instance that
     * ExtractActivity fills and observes.
     */
    private val viewModel: ExtractViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(ExtractViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_album_audio_extract_select, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Only pauses; the player itself is kept until deselection, a new selection or onDestroy.
        player?.setPlayWhenReady(false)
    }

    override fun onResume() {
        super.onResume()
        player?.setPlayWhenReady(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnExtract.setOnClickListener {
            // The click is ignored while no video is selected; otherwise the loading dialog stays
            // up until extractResult emits.
            selectedUri?.let {
                StatisticsTools.uploadEvent("c0000_edit_music_extract_use")
                loadingDialog.showSafely(childFragmentManager)
                viewModel.extractAudio(it)
            }

        }
        setupRecyclerView()
        observeViewModel()
        guideDialog.showIfFirstTime(requireContext(), childFragmentManager)
    }

    private fun observeViewModel() {
        viewModel.extractResult().observe(this) {
            // Dismisses on success and failure alike; the activity decides between showing a toast
            // and finishing.
            loadingDialog.dismiss()
        }

        viewModel.folderList().observe(this) {
            binding.progressBar.visibility = View.GONE
            // Only the first folder's videos are shown; a null list, an empty list, or a first
            // folder without videos all fall back to the empty view.
            if ((it != null) && (it.isNotEmpty()) && it[0].videos != null && it[0].videos.isNotEmpty()) {
                setEmptyVisible(false)
                adapter.updateData(it[0].videos)
            } else setEmptyVisible(true)
        }
        viewModel.videoList().observe(this) { list ->
            binding.btnExtract.visibility = View.GONE
            // A new list invalidates adapter positions, so the selection and any playing preview
            // are cleared before the adapter is refilled.
            adapter.clearSelection()
            releasePlayer()
            if (list == null || list.isEmpty()) {
                adapter.updateData(null)
                setEmptyVisible(true)
            } else {
                setEmptyVisible(false)
                adapter.updateData(list)
            }
        }
    }


    private fun setupRecyclerView() {
        with(binding.rvVideo) {
            // The three spans here match setSpanCount below, so the 2dp spacing is laid out per
            // column.
            layoutManager = GridLayoutManager(requireContext(), 3)
            addItemDecoration(DividerGridItemDecoration.Builder().apply {
                setIncludeTopEdge(true)
                setIncludeBottomEdge(true)
                setIncludeLREdge(true)
                setIncludeTBEdge(true)
                setSpaceSize(DensityUtils.dip2px(requireContext(), 2f))
                setSpanCount(3)
            }.build())
            // With no item animator, selection changes redraw at once without animation.
            itemAnimator = null
            adapter = this@AudioSelectExtractFragment.adapter
        }
        adapter.setOnItemClickListener(object : AudioExtractAdapter.OnItemClickListener {
            override fun onItemClick(item: ThumbnailBean, position: Int, lastPosition: Int) {
                // Tapping the selected item again toggles it off. For example, with last 4 and
                // tapped 4, the button is hidden and playback stops; with tapped 5, item 5 is
                // selected and its preview starts.
                if (position == lastPosition) {
                    binding.btnExtract.visibility = View.GONE
                    adapter.clearSelection()
                    releasePlayer()
                } else {
                    binding.btnExtract.visibility = View.VISIBLE
                    adapter.selectItem(position)
                    selectedUri = item.uri
                    preparePlayer(item.uri)
                    StatisticsTools.uploadEvent("c0000_edit_music_extract_play")
                }
            }
        })
    }

    private fun preparePlayer(uri: Uri) {
        // Each selection gets a new player, so the previous one is released first and two previews
        // never play at once.
        releasePlayer()
        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), Util.getUserAgent(requireContext(), "com.video.master"))
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        player = SimpleExoPlayer.Builder(requireContext()).setTrackSelector(DefaultTrackSelector()).build()
        player?.setRepeatMode(2) // repeat all
        player?.setPlayWhenReady(true)
        player?.addListener(PlayerListener())
        player?.prepare(mediaSource)
    }

    private fun setEmptyVisible(isNeedEmpty: Boolean) {
        if (isNeedEmpty) {
            // The ViewStub is inflated lazily, only the first time the empty state is needed.
            if (!binding.viewStubEmpty.isInflated) {
                binding.viewStubEmpty.viewStub?.inflate()
            }
            val viewById = binding.root.findViewById<View>(R.id.videolist_bottom_sheet_empty)
            viewById?.let {
                ViewUtils2.setVisible(it, true)
            }
        } else {
            // If the stub was never inflated, there is no empty view to hide.
            if (binding.viewStubEmpty.isInflated) {
                val viewById = binding.root.findViewById<View>(R.id.videolist_bottom_sheet_empty)
                viewById?.let {
                    ViewUtils2.setVisible(it, false)
                }
            }
        }
    }

    private fun releasePlayer() {
        player?.release()
        // Nulling the field turns later releasePlayer, onPause and onResume calls into no-ops.
        player = null
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    private val guideDialog: ExtractAudioGuideDialog by lazy {
        ExtractAudioGuideDialog()
    }
}
