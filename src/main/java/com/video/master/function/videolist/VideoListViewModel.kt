/*
 * Copies the content URIs of the selected thumbnails into an internal media cache and points each
 * bean's path at its local copy, while pruning old cache files. It can also return a path to a
 * downscaled copy of a video. Cache files are named by the MD5 of the URI plus the type that
 * FileUtils2 reports, so the same URI always maps to the same file and can be reused. Results of
 * the copy reach observers through copyLiveDataState. Every subscription goes into one
 * CompositeDisposable, which onCleared clears.
 */
package com.video.master.function.videolist

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.video.master.camera.VideoUtils
import com.video.master.function.home.ThumbnailBean
import com.video.master.utils.StoragePaths
import com.video.master.utils.HashUtils
import com.video.master.utils.file.FileUtils2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.Date

class VideoListViewModel(app: Application): AndroidViewModel(app) {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Holds true once all selected beans have paths and false when the copy fails; only
     * copyLiveDataState is exposed.
     */
    private val copyLiveData = MutableLiveData<Boolean>()

    val copyLiveDataState: LiveData<Boolean> = copyLiveData


    @SuppressLint("CheckResult")
    fun convertSelectThumbnails(selected: List<ThumbnailBean>) {
        // Taken once so the age check during cleanup and the timestamp set on reused files use the
        // same reference time.
        val currentTime = Date().time
        val clearCache = Observable.just(StoragePaths.getInternalMediaCacheFile(getApplication())).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { Observable.fromArray(*(it.listFiles() ?: emptyArray())) }
            .filter { file ->
                for (bean in selected) {
                    // A cache file is kept if its name matches any selected bean's cache name, or
                    // if some bean is checked and the file changed within the last day. With an
                    // empty selection the loop never runs, so every cache file is deleted. For
                    // example, a file last modified two days ago whose name matches no bean
                    // returns true and is deleted.
                    val type = FileUtils2.getType(getApplication(), bean.uri)
                    val name = "${HashUtils.md5(bean.uri.toString())}.${type}"
                    if (name == file.name) {
                        return@filter false
                    }
                    // keep cache files used within the last day
                    if (currentTime - file.lastModified() <= 86400000L) {
                        return@filter false
                    }
                }
                return@filter true
            }
            .doOnNext { file ->
                file.delete()
            }

        val convertMedia = Observable.fromIterable(selected).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .doOnNext {
                val extension = FileUtils2.getType(getApplication(), it.uri)
                var fileName = HashUtils.md5(it.uri.toString())
                fileName += ".${extension}"
                val file = File(StoragePaths.getInternalMediaCacheFile(getApplication()), fileName)
                // A cached copy is reused without copying again, and touching its timestamp
                // protects it from the cleanup's one-day cutoff.
                if (file.exists()) {
                    file.setLastModified(currentTime)
                    it.path = file.absolutePath
                } else {
                    val inputStream = getApplication<Application>().contentResolver.openInputStream(it.uri)
                    if (inputStream != null) {
                        try {
                            val outputStream = FileOutputStream(file)
                            try {
                                val buffer = ByteArray(4096)
                                while (true) {
                                    val readSize = inputStream.read(buffer)
                                    if (readSize > 0) {
                                        outputStream.write(buffer, 0, readSize)
                                    } else {
                                        break
                                    }
                                }
                                outputStream.flush()
                            } finally {
                                outputStream.close()
                            }
                        } catch (e: Throwable) {
                            // The partial file is removed before rethrowing, because a later call
                            // would take any existing file as a finished cached copy.
                            file.delete()
                            throw e
                        } finally {
                            inputStream.close()
                        }
                    }
                    it.path = file.absolutePath
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                it.printStackTrace()
                copyLiveData.postValue(false)
            }.doOnComplete {
                copyLiveData.postValue(true)
            }

        // Runs the cleanup and the copy concurrently. The error handler is needed because RxJava
        // throws an unhandled-error exception when a subscriber without one receives an error.
        val disposable = Observable.merge(clearCache, convertMedia).subscribe({
        }, {
            copyLiveData.postValue(false)
        })
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    /**
     * If loadVideoSize reports a scaled width that differs from the width, the scaled copy sits
     * next to the source with the size as a prefix. For example, /dir/a.mp4 scaled to 1080x1920
     * becomes /dir/1080x1920a.mp4. An existing copy is returned as is, otherwise convertVideo
     * creates it, and an unchanged width returns the original path.
     */
    fun getScaledVideoPath(videoPath: String): Observable<String> {
        return VideoUtils.loadVideoSize(videoPath, 1080)
            .flatMap { videoSizeInfo ->
                if (videoSizeInfo.width != videoSizeInfo.scaledWidth) {
                    val writeFile = File(videoPath)
                    val scaleSize = "${videoSizeInfo.scaledWidth}x${videoSizeInfo.scaledHeight}"
                    val compressedFile = File(writeFile.parentFile, scaleSize + writeFile.name)
                    if (compressedFile.exists()) {
                        return@flatMap Observable.just(compressedFile.absolutePath)
                    } else {
                        return@flatMap VideoUtils.convertVideo(videoPath, compressedFile.absolutePath, scaleSize)
                    }
                }
                return@flatMap Observable.just(videoPath)
            }.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { compositeDisposable.add(it) }

    }

}
