/*
 * Supplies the local audio list as an Rx stream: a shared in-memory list is filled from a
 * MediaScanner on first use and reused until clearCache empties it. Each call emits only entries
 * whose file still exists, delivered as one list on the main thread.
 */
package com.video.master.function.edit.music.cache

import android.content.Context
import com.video.master.audio.AudioEntry
import com.video.master.function.videolist.scanner.MediaScanner
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

object AudioCacheManager {

    /**
     * Shared cache that scanIfEmpty fills in place; it keeps entries whose files were deleted, and
     * each call filters those out.
     */
    private val cachedAudios = ArrayList<AudioEntry>()
    private var mediaScanner : MediaScanner? = null

    /**
     * 是否有缓存的歌曲
     */
    fun hasCache() = cachedAudios.isNotEmpty()

    /**
     * 加载本地的音频
     */
    fun loadAudioEntries(context: Context): Observable<List<AudioEntry>> {
        // The scanner is built from the first context passed in and kept for every later call.
        if (mediaScanner == null) {
            mediaScanner = MediaScanner(context)
        }

        return Observable.just(cachedAudios)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { audios: ArrayList<AudioEntry> -> scanIfEmpty(audios) }
            .observeOn(Schedulers.computation())
            .filter { entry -> fileExists(entry) }
            .toList()
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 是否为空进行扫描补充
     */
    private fun scanIfEmpty(audios: ArrayList<AudioEntry>): ObservableSource<AudioEntry> {
        if(audios.isEmpty()){
            mediaScanner?.scanAudio()?.let {
                audios.addAll(it)
            }
        }
        return Observable.fromIterable(audios)
    }

    private fun fileExists(entry: AudioEntry) = File(entry.fileUrl).exists()

    /**
     * 清理音频缓存
     */
    fun clearCache() {
        cachedAudios.clear()
    }
}
