/*
 * Converts frame-source cache values to and from strings for WorkflowCache persistence.
 * convertCache stores a FrameSource as the absolute path of its placeholder file. restoreCache
 * turns such a path back into a TimedFrameSource. Both return null for values of any other type.
 */
package com.video.master.function.template.editpage.contract.phase

import androidx.annotation.Keep
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.process.WorkflowBean
import com.video.master.function.template.editpage.contract.process.WorkflowCache
import com.video.master.function.template.frame.FrameSource
import com.video.master.function.template.frame.TimedFrameSource
import java.io.File

@Keep
class VideoFrameCacheHandler : WorkflowCache.CustomHandler {
    override fun convertCache(
        dataModel: TemplateDataModel,
        cacheInfo: WorkflowBean.Persistence,
        cacheKey: String,
        cachedValue: Any?
    ): String? {
        if (cachedValue is FrameSource) {
            // 获取占位图文件
            val placeholderFile = cachedValue.getPlaceholderFile()
            // A missing placeholder file gives null instead of a path to a file that does not
            // exist.
            return if (placeholderFile.exists()) placeholderFile.absolutePath else null
        }
        return null
    }

    override fun restoreCache(
        dataModel: TemplateDataModel,
        cacheInfo: WorkflowBean.Persistence,
        cacheKey: String,
        cachedValue: Any?
    ): Any? {
        if (cachedValue is String) {
            val file = File(cachedValue)
            // If the file was deleted after it was saved, the restore gives null instead of a
            // frame source.
            if (!file.exists()) return null
            // 恢复为 TimedFrameSource 实例
            return TimedFrameSource(file).apply { release() }
        }
        return null
    }
}
