package com.video.master.function.videolist.extract

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.video.master.application.WowApplication
import com.video.master.function.home.ThumbnailBean
import com.video.master.function.videolist.bean.VideoPhotoFolderBean
import com.video.master.utils.StoragePaths
import java.io.File
import java.nio.ByteBuffer

/**
 * State of the extract screen: the scanned media folders, the videos on show, and the result of
 * taking the sound track out of a video (the new file's path, or an empty list when it failed).
 */
class ExtractViewModel : ViewModel() {
    private val folders = MutableLiveData<List<VideoPhotoFolderBean?>?>()
    private val videos = MutableLiveData<List<ThumbnailBean>?>()
    private val result = MutableLiveData<List<String>>()

    fun folderList(): LiveData<List<VideoPhotoFolderBean?>?> = folders

    fun videoList(): LiveData<List<ThumbnailBean>?> = videos

    fun extractResult(): LiveData<List<String>> = result

    /** Called from the scan's thread: the list reaches the observers on the main thread. */
    fun setFolderList(list: List<VideoPhotoFolderBean?>?) {
        folders.postValue(list)
    }

    /** Copies the video's audio track, unchanged, into a new file named Extract_<time>.m4a. */
    fun extractAudio(uri: Uri) {
        Thread {
            val context = WowApplication.getApplication()
            val output = File(StoragePaths.getExtractDir(context), "Extract_" + System.currentTimeMillis() + ".m4a")
            val path = try {
                copyAudioTrack(uri, output)
            } catch (e: Exception) {
                e.printStackTrace()
                output.delete()
                null
            }
            result.postValue(if (path == null) emptyList() else listOf(path))
        }.start()
    }

    private fun copyAudioTrack(uri: Uri, output: File): String? {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(WowApplication.getApplication(), uri, null)
            var track = -1
            var format: MediaFormat? = null
            for (i in 0 until extractor.trackCount) {
                val trackFormat = extractor.getTrackFormat(i)
                if (trackFormat.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                    track = i
                    format = trackFormat
                    break
                }
            }
            if (track < 0 || format == null) {
                return null
            }
            extractor.selectTrack(track)
            val muxer = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            try {
                val muxerTrack = muxer.addTrack(format)
                muxer.start()
                val maxSize = if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 1 shl 20
                val buffer = ByteBuffer.allocate(maxSize)
                val info = MediaCodec.BufferInfo()
                while (true) {
                    info.offset = 0
                    info.size = extractor.readSampleData(buffer, 0)
                    if (info.size < 0) {
                        break
                    }
                    info.presentationTimeUs = extractor.sampleTime
                    info.flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                    muxer.writeSampleData(muxerTrack, buffer, info)
                    extractor.advance()
                }
                muxer.stop()
            } finally {
                muxer.release()
            }
            return output.absolutePath
        } finally {
            extractor.release()
        }
    }
}
