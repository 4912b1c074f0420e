/*
 * Fetches a remote file into a directory resolved from the arguments and reports its local path.
 * The arguments are the URL, the type ("image" or "video"), a directory string resolved through
 * PathResolver, and a file name or "auto". Images are fetched through Glide's download cache on
 * the calling thread and then copied. Videos go through FileDownloader, whose listener forwards
 * progress and the final result.
 */
package com.video.master.function.template.editpage.contract.phase

import android.content.Context
import androidx.annotation.Keep
import com.bumptech.glide.Glide
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.PathResolver
import com.video.master.function.template.editpage.contract.process.TemplatePhaseJob
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.utils.MediaUtil
import com.video.master.utils.file.FileUtils2
import com.video.master.wowhttp.FileDownloader
import java.io.File

/**
 * 下载文件
 */
@Keep
class DownloadFilePhase : TemplatePhaseJob {

    override fun makeProcess(
        context: Context,
        dataModel: TemplateDataModel,
        videoConfig: FitSizeCalculator,
        arguments: List<Any?>,
        progressCallback: (Float) -> Unit,
        resultCallback: (Boolean, List<Any?>) -> Unit
    ) {
        //文件路径
        val filePath = arguments[0] as String
        //下载文件类型
        val downloadType = arguments[1] as String
        //下载后保存路径
        val saveDir = PathResolver.resolvePath(arguments[2] as String, dataModel) as String
        //下载后保存文件名
        var saveFileName = arguments[3] as String

        //文件名
        if ("auto" == saveFileName) {
            //文件名
            saveFileName = if ("image" == downloadType) {
                "${System.nanoTime()}.jpg"
            } else {
                "${System.nanoTime()}.mp4"
            }
        }

        // When the name argument is "auto", a nanoTime-based name is used, for example
        // "<nanos>.mp4" for type "video". Any type other than "image" gets the .mp4 extension.
        val saveFile = File(saveDir, saveFileName)
        //保存路径
        val path = saveFile.absolutePath
        if (downloadType == "image") {
            //图片
            try {
                // submit().get() blocks the calling thread until Glide has the file in its cache,
                // and it throws on failure.
                val cacheFile = Glide.with(context).download(filePath).submit().get()
                // Glide's cached copy is copied to the requested path. This branch does not create
                // saveDir.
                FileUtils2.copyFile(cacheFile.path, path)
                resultCallback(true, listOf(path))
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the caught exception is the only element of the result list.
                resultCallback(false, listOf(e))
            }
        } else if (downloadType == "video") {
            //视频
            val targetDirFile = File(saveDir)
            //目录不存在
            if (!targetDirFile.exists()) {
                // The directory is created before the downloader writes into it.
                targetDirFile.mkdirs()
            }

            val downloadRequest = FileDownloader.DownloadRequest()
            downloadRequest.setUrl(filePath)
            // The folder and file name are passed separately, and they must match the path given
            // to the listener, which was built from the same two values.
            downloadRequest.setSaveFolder(saveDir)
            downloadRequest.setFileName(saveFileName)

            FileDownloader.getInstance().download(
                downloadRequest,
                DownloadListener(path, resultCallback, progressCallback)
            )
        }
    }

    //下载监听器
    class DownloadListener(
        val path: String,
        val resultCallback: (Boolean, List<Any?>) -> Unit,
        val progressCallback: (Float) -> Unit
    ) : FileDownloader.DownloadListener {
        override fun onStart() {
            // The result is decided in onStart: a file whose duration reads as 0 counts as an
            // invalid video.
            if (MediaUtil.retrieveDurationFromPath(path) == 0) {
                resultCallback(false, listOf(Exception("video file is invalid.")))
            } else {
                resultCallback(true, listOf(path))
            }
        }

        override fun onProgress(progress: Int) {
            // Progress in the range 0 to 100 is mapped to 0 to 1, so 45 becomes 0.45.
            progressCallback(progress / 100.0f)
        }

        override fun onError(e: Exception?) {
            // A null exception is replaced, so a failure always carries an Exception.
            resultCallback(false, listOf(e ?: Exception("none")))
        }
    }

}
