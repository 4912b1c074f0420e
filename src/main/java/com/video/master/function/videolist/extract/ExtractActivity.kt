/*
 * Hosts AudioSelectExtractFragment and starts a video scan whose folders feed the shared
 * ExtractViewModel. It turns the first extracted path into either an activity result or a
 * MusicChosenEvent, then finishes. The fragment requests the extraction; this activity only reacts
 * to its outcome.
 */
package com.video.master.function.videolist.extract

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.video.master.R
import com.video.master.application.EventBusHelper
import com.video.master.base.activity.BaseActivity
import com.video.master.databinding.ActivityAlbumSelectBinding
import com.video.master.function.edit.music.volume.MusicChosenEvent
import com.video.master.function.joke.helper.FragmentHelper
import com.video.master.function.videolist.VideoListManager
import com.video.master.function.videolist.bean.VideoPhotoFolderBean
import com.video.master.utils.ToastUtils2

/**
 * Flow:
 * 1. started through startActivityForResult of the calling activity
 * 2. ExtractActivity extracts one audio and returns its path to the calling activity by setting the result
 *
 * When started with key_music_tool, the path is posted as an event instead of being returned.
 */

class ExtractActivity : BaseActivity() {

    companion object Launcher {
        @JvmStatic
        fun start(activity: Activity, isStartedBySelfFlag: Boolean) {
            val intent = Intent(activity, ExtractActivity::class.java)
            if (!isStartedBySelfFlag) {
                // Request code 9494; on success the caller receives result code 9495 with the path
                // under key_music_path.
                activity.startActivityForResult(intent, 9494)
            } else {
                // This extra switches delivery in the onCreate observer from setResult to posting
                // an event.
                intent.putExtra("key_music_tool", isStartedBySelfFlag)
                activity.startActivity(intent)
            }
        }

    }

    private val viewModel: ExtractViewModel by lazy {
        ViewModelProviders.of(this).get(ExtractViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataBindingUtil.setContentView<ActivityAlbumSelectBinding>(this, R.layout.activity_album_select)
        FragmentHelper.getOrAddFragment(this, AudioSelectExtractFragment::class.java, R.id.fl_container)
        VideoListManager.getInstance().startScan(object : VideoListManager.ScanCallback {
            override fun onStart() {}
            override fun onFinish(videoPhotoFolderList: List<VideoPhotoFolderBean?>) {
                // Feeds folderList, which the fragment observes to fill its grid.
                viewModel.setFolderList(videoPhotoFolderList)
            }

            override fun onUpdate() {}
            override fun onError(e: String) {
                // A null list makes the fragment show its empty view.
                viewModel.setFolderList(null)
            }
        }, false, this)

        viewModel.extractResult().observe(this, Observer {
            // An empty list or a null first entry both count as failure, and the activity stays
            // open so another video can be tried.
            if (it.firstOrNull() == null) ToastUtils2.showToast(this@ExtractActivity, "failed to extract")
            else {
                if (this.intent.getBooleanExtra("key_music_tool", false)) {
                    EventBusHelper.postEvent(MusicChosenEvent(null, null, it.first()))
                } else {
                    setResult(9495, Intent().putExtra("key_music_path", it.first()))
                }
                finish()
            }
        })
    }
}
