/*
 * Supplies template clipping with evenly spaced thumbnail bitmaps from a video, and with a trimmed
 * copy of a video that FFmpegKit writes to the external cache. cutVideo2 loads the video size and
 * then runs cutVideo. cutVideo builds the output path and the FFmpeg cut command, and it finishes
 * from the session callback. Subscriptions made through cutVideo2 are added to a
 * CompositeDisposable, which onCleared disposes.
 */
package com.video.master.function.template.clip

import android.app.Application
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.webkit.MimeTypeMap
import androidx.lifecycle.AndroidViewModel
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.ffmpeg.command.FFmpegCommands
import com.video.master.camera.VideoUtils
import com.video.master.utils.HashUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class TemplateVideoViewModel(app: Application) : AndroidViewModel(app) {
    private val compositeDisposable = CompositeDisposable()

    private fun cutVideo(videoSrcPath: String, start: Long, end: Long, videoSize: VideoUtils.VideoSize): Observable<String> {
        return Observable.create({ emitter: ObservableEmitter<String> ->
            val dstFolder = File(getApplication<Application>().externalCacheDir, "cut")
            if (!dstFolder.exists()) {
                dstFolder.mkdir()
            }
            // The output extension is the subtype of the source's MIME type, so video/mp4 becomes
            // mp4. If the path's extension maps to no type, the extension falls back to mp4.
            val suffix = MimeTypeMap.getFileExtensionFromUrl(videoSrcPath)
            var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix)
            if (null == mimeType) {
                mimeType = "mp4"
            } else {
                mimeType = mimeType.substring(mimeType.indexOf('/') + 1)
            }
            // The MD5 of the source path plus the current time keeps repeated cuts of one source
            // from overwriting each other.
            val dstVideoFile = File(dstFolder, HashUtils.md5(videoSrcPath) + "_" + System.currentTimeMillis() + "." + mimeType)
            val duration = (end - start).toFloat()
            var scale: String? = null
            // A scale such as 1280x720 is passed only when the scaled width differs from the
            // source width; otherwise scale stays null.
            if (videoSize.width != videoSize.scaledWidth) {
                scale = videoSize.scaledWidth.toString() + "x" + videoSize.scaledHeight
            }
            // The length is end minus start, capped at 9.9. For example, start 3 and end 20 give
            // 17, so 9.9 is passed. The observable emits from the FFmpegKit callback, not from
            // this block.
            FFmpegKit.executeAsync(FFmpegCommands.buildCutCommand(videoSrcPath, dstVideoFile.absolutePath, start, if (duration > 9.9f) 9.9f else duration, scale)) { session: FFmpegSession -> onCutFinished(emitter, dstVideoFile, session) }
        })
    }

    fun cutVideo2(videoSrcPath: String, startSecond: Long, endSecond: Long): Observable<String> {
        // Size loading and the cut run on the computation scheduler, and results arrive on the
        // main thread. The subscription is tracked so that onCleared cancels it.
        return VideoUtils.loadVideoSize(videoSrcPath, 1080).flatMap({ meta: VideoUtils.VideoSize -> cutVideo(videoSrcPath, startSecond, endSecond, meta); }).subscribeOn(Schedulers.computation())
                .doOnSubscribe({ disposable: Disposable -> compositeDisposable.add(disposable) }).observeOn(AndroidSchedulers.mainThread())
    }

    fun extractFrameList(path: String, targetWidth: Int, targetHeight: Int, durationMillis: Long, frameCount: Int): Observable<List<Bitmap>> {
        val start = System.currentTimeMillis()
        return mediaRetrieverObservable(path, durationMillis, frameCount).toList().toObservable()
    }

    private fun mediaRetrieverObservable(path: String, duration: Long, frameCount: Int): Observable<Bitmap> {
        return Observable.create({ emitter: ObservableEmitter<Bitmap> ->
            val mediaMetadataRetriever = MediaMetadataRetriever()
            try {
            mediaMetadataRetriever.setDataSource(path)
            // step uses integer division and the range includes duration. With 10000 ms and
            // frameCount 10, frames are sampled at 0, 1000, ... 10000, which is eleven times.
            val step = duration / frameCount
            for (timeMs in 0..duration step step) {
                // getFrameAtTime takes microseconds, and OPTION_CLOSEST asks for the nearest frame
                // rather than only a sync frame. Null frames are skipped, so the list can be
                // shorter than the number of sample times.
                val bitmap = mediaMetadataRetriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
                if (null != bitmap) {
                    emitter.onNext(bitmap)
                }
            }
            emitter.onComplete()
            } finally {
                // The retriever is released whether sampling completes or throws.
                mediaMetadataRetriever.release()
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    companion object {
        private fun onCutFinished(emitter: ObservableEmitter<String>, dstVideoFile: File, session: FFmpegSession) {
            // Success emits the output path and completes, and an error return code signals
            // onError. Any other return code leaves the observable with no terminal event.
            if (session.returnCode.isValueSuccess) {
                emitter.onNext(dstVideoFile.absolutePath)
                emitter.onComplete()
            } else if (session.returnCode.isValueError) {
                emitter.onError(Exception("Failed to create Video"))
                emitter.onComplete()
            }
        }
    }
}
