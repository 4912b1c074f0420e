/*
 * Resolves template path strings shaped like "PREFIX:arg" against a TemplateDataModel, the app's
 * external cache directory or a File. containsToken is only a quick substring gate. resolvePath
 * then needs the first colon-separated part to equal a prefix exactly, and otherwise returns the
 * input unchanged. The result may therefore be a String, a File, a map value or null.
 */
package com.video.master.function.template.editpage.contract

import com.video.master.application.WowApplication
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.utils.parseIntOrDefault
import java.io.File

object PathResolver {
    private val prefixes = listOf("SRC", "KEY", "RES", "FILE", "IPT", "CACHE")

    fun containsToken(pathName: String): Boolean {
        for (p in prefixes) {
            if (pathName.contains(p)) return true
        }
        return false
    }
    // 解析 "前缀:参数" 形式的路径；不含前缀时原样返回
    fun resolvePath(pathName: String, dataModel: TemplateDataModel): Any? {
        if (!containsToken(pathName)) return pathName
        // Only parts[1] is read, so an argument that itself holds a colon is cut at that colon:
        // "RES:a:b" yields the resource dir plus "/a".
        val parts = pathName.split(":")
        return when (parts.getOrNull(0)) {
            "SRC" -> {
                val idx = parts.getOrNull(1).parseIntOrDefault(-1)
                val srcList = dataModel.userPhotos
                // With 2 photos, "SRC:5" is out of range, so the original "SRC:5" string comes
                // back. An index that resolves to -1 picks the first photo instead.
                if (idx == -1) srcList?.firstOrNull() ?: pathName
                else srcList?.getOrNull(idx) ?: pathName
            }
            "RES" -> {
                val subPath = parts.getOrNull(1)
                if (subPath == null) {
                    dataModel.getResourceDir() + "/"
                } else {
                    dataModel.getResourceDir() + "/" + subPath
                }
            }
            "KEY" -> {
                val key = parts.getOrNull(1) ?: return null
                dataModel.extraData[key]
            }
            "FILE" -> {
                File(parts.getOrNull(1) ?: return null) }
            "CACHE" -> {
                val cacheFile = parts.getOrNull(1) ?: return null
                File(WowApplication.getApplication().externalCacheDir, cacheFile).absolutePath
            }
            "IPT" -> {
                val idx = parts.getOrNull(1).parseIntOrDefault(-1)
                if (idx == -1) dataModel.srcPhotos?.firstOrNull() ?: pathName
                else dataModel.srcPhotos?.getOrNull(idx) ?: pathName
            }
            else -> pathName
        }
    }
}
