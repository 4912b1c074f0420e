/*
 * Base class for the objects that turn a template into a playable result. generateResultAsync runs
 * the subclass's processSource on AsyncTask's shared thread pool and returns the LiveData that
 * processSource posts to. Subclasses also supply the video clip and the music path. They build
 * their results with createResult or failedResult.
 */
package com.video.master.function.template.editpage.output

import android.os.AsyncTask
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.repo.entity.Status
import com.video.master.gpuimage.filter.ImageFilter

/**
 * 特效提供器
 *
 */
abstract class TemplateOutputProvider(val dataModel: TemplateDataModel) {

    //启动一个线程执行生成
    fun generateResultAsync(sourceConfig: FitSizeCalculator): LiveData<FilterResult?> {
        // This is returned before the work starts. Observers get nothing until processSource posts
        // a result.
        val data = MutableLiveData<FilterResult?>()
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            processSource(sourceConfig, data)
        }
        return data
    }

    //生成特效/请求后台
    @WorkerThread
    abstract fun processSource(sourceConfig: FitSizeCalculator, liveData: MutableLiveData<FilterResult?>)

    //是否使用真人替换的视频
    @UiThread
    abstract fun getVideoInput(useMasked: Boolean): MediaClip

    abstract fun getMusicPath(useMasked: Boolean): String?

    fun createResult(filter: ImageFilter, changeVideoInfo: MediaClip? = null): FilterResult {
        // A successful result always carries CODE_STAGE_ALL_FINISH.
        return FilterResult(filter, Status.CODE_STAGE_ALL_FINISH, changeVideoInfo)
    }

    fun failedResult(status: Status? = null): FilterResult {
        // A failed result has no filter, and its status may be null.
        return FilterResult(null, status)
    }
}
