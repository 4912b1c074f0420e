package com.video.master.function.videolist.extract

import android.annotation.SuppressLint
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.video.master.application.WowApplication
import com.video.master.function.home.ThumbnailBean
import com.video.master.function.videolist.bean.VideoPhotoFolderBean
import com.video.master.utils.MediaUtil

/**
 * State of the extract screen: the scanned media folders, the videos on show, and the result of
 * taking the sound tracks out of a video (MediaUtil.extractAudioFromVideo): the new files' paths,
 * or an empty list when it failed.
 */
class ExtractViewModel : ViewModel() {
    private val folders = MutableLiveData<List<VideoPhotoFolderBean>?>()
    private val videos = MutableLiveData<List<ThumbnailBean>?>()
    private val result = MutableLiveData<List<String>>()

    fun folderList(): LiveData<List<VideoPhotoFolderBean>?> = folders

    fun videoList(): LiveData<List<ThumbnailBean>?> = videos

    fun extractResult(): LiveData<List<String>> = result

    /** Called from the scan's thread: the list (without empty slots) reaches the observers on the main thread. */
    fun setFolderList(list: List<VideoPhotoFolderBean?>?) {
        folders.postValue(list?.filterNotNull())
    }

    @SuppressLint("CheckResult")
    fun extractAudio(uri: Uri) {
        MediaUtil.extractAudioFromVideo(WowApplication.getApplication(), uri)
            .subscribe({ paths -> result.postValue(paths) }, { error ->
                error.printStackTrace()
                result.postValue(emptyList())
            })
    }
}
