/*
 * Saves chosen workflow outputs from the data model into SpUtils storage, and later puts them back
 * into dataModel.extraData. saveCache and restoreFromCache build the same key with buildCacheKey,
 * so a restore only finds entries that were saved while the photos, face rects, cartoon flag and
 * template resource fields were the same. Each persistence entry's type decides how its value is
 * stored. Json stores JSON plus a class name, Custom hands the value to a CustomHandler created by
 * reflection, and Path and Text store the string as it is. Restore stops with false at the first
 * entry it cannot read, and entries already restored stay in extraData.
 */
package com.video.master.function.template.editpage.contract.process

import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.PathResolver
import com.video.master.function.template.entity.FaceSwapUserSelection
import com.video.master.utils.HashUtils
import com.video.master.utils.JsonUtils
import com.video.master.utils.SpUtils
import com.video.master.utils.file.FileUtils2

/**
 * 工作流程缓存管理器
 *
 * 按 persistence 配置将工作流程输出保存到 SP，并可从 SP 恢复到 TemplateDataModel
 * - 缓存key = HashUtils.md5(129 + 照片 + 人脸框 + isCartoonWholePhoto + 资源名称 + ZIP地址 + dynamicVideoCode)
 * - 支持的类型：Json、Path、Text、Custom
 */
class WorkflowCache(
    private val dataModel: TemplateDataModel,
    private val workflowBean: WorkflowBean
) {
    /**
     * 自定义缓存处理接口
     *
     * 用于自定义序列化/反序列化
     *
     * 使用方式：
     * 1. 实现 CustomHandler 接口（需有无参构造）
     * 2. 在配置中将 `type` 设为 Custom，`handler` 设为实现类的完整类名
     */
    interface CustomHandler {
        /**
         * 将运行时数据转换为字符串（用于存入 SP）
         * @return 转换后的字符串，null 表示不保存
         */
        fun convertCache(
            dataModel: TemplateDataModel,
            persistence: WorkflowBean.Persistence,
            cacheKey: String,
            value: Any?
        ): String?

        /**
         * 将字符串（从 SP 读取）转换为运行时数据
         * @return 转换后的运行时数据，null 表示恢复失败
         */
        fun restoreCache(
            dataModel: TemplateDataModel,
            persistence: WorkflowBean.Persistence,
            cacheKey: String,
            value: Any?
        ): Any?
    }

    /**
     * 保存工作流程结果到SP
     * 缓存未启用时直接返回
     */
    fun saveCache() {
        // ========== 检查缓存是否启用 ==========
        val cacheControl = workflowBean.cacheControl
        if (!cacheControl.enable) {
            return
        }

        // A null persistence list saves nothing, though caching is enabled.
        val persistenceList = cacheControl.persistence ?: return
        val cacheKey = buildCacheKey()
        for (persistence in persistenceList) {
            // One storage key per output, e.g. cache key "abc" and output "video" give
            // "abc_video"; the Json branch also writes "abc_video_className".
            val spKey = "${cacheKey}_${persistence.output}"
            // The output name is used both to read the value here and as the extraData key on
            // restore, so the two must match.
            val value = PathResolver.resolvePath("KEY:${persistence.output}", dataModel)

            // Types other than the four listed match no branch, so they are skipped without any
            // error.
            when (persistence.type) {
                "Json" -> {
                    val jsonValue = JsonUtils.toJson(value)
                    SpUtils.put(spKey, jsonValue)
                    // The class name is stored so that restore can load that class with
                    // Class.forName and deserialize the JSON into it.
                    SpUtils.put("${spKey}_className", persistence.className)
                }
                "Custom" -> {
                    val handlerClass =
                        try {
                            persistence.handler
                        } catch (e: Exception) {
                            e.printStackTrace()
                            continue
                        }
                    val handler =
                        try {
                            // The handler class must have a public no-arg constructor and
                            // implement CustomHandler. A null name or any reflection failure skips
                            // only this entry.
                            Class.forName(handlerClass!!).newInstance() as CustomHandler
                        } catch (e: Exception) {
                            e.printStackTrace()
                            continue
                        }
                    val convertedValue = handler.convertCache(dataModel, persistence, spKey, value)
                    // A null result writes nothing, so any value saved earlier under spKey is
                    // kept.
                    if (convertedValue != null) {
                        SpUtils.put(spKey, convertedValue)
                    }
                }
                "Path", "Text" -> {
                    // Path and Text need the resolved value to be a String.
                    val jsonValue = value as String
                    SpUtils.put(spKey, jsonValue)
                }
            }
        }
    }

    /**
     * 从SP恢复工作流程结果
     * 缓存未启用时直接返回 false
     *
     * @return 是否成功恢复全部数据
     */
    fun restoreFromCache(): Boolean {
        // ========== 检查缓存是否启用 ==========
        val cacheControl = workflowBean.cacheControl
        if (!cacheControl.enable) {
            return false
        }

        val persistenceList = cacheControl.persistence ?: return false
        val cacheKey = buildCacheKey()
        val extraData = dataModel.extraData

        for (persistence in persistenceList) {
            val spKey = "${cacheKey}_${persistence.output}"
            // The stored string is read once, and each type branch decides what a missing value
            // means.
            val jsonValue = SpUtils.getString(spKey, null)

            when (persistence.type) {
                "Json" -> {
                    var runtimeData = if (jsonValue != null) {
                        val className = SpUtils.getString("${spKey}_className", null)
                        // A Json entry can only be restored if saveCache also wrote its class
                        // name.
                        if (className == null || className.isEmpty()) {
                            return false
                        }
                        val targetClass =
                            try {
                                Class.forName(className)
                            } catch (e: Exception) {
                                return false
                            }
                        JsonUtils.fromJson(jsonValue, targetClass)
                    } else {
                        return false
                    }
                    if (runtimeData == null) {
                        return false
                    }
                    // Restored values land in extraData under the output name, where the save step
                    // read them through the "KEY:" path.
                    extraData[persistence.output] = runtimeData
                    "restore from cache, ${persistence.output} = ${runtimeData}"
                }
                "Custom" -> {
                    if (jsonValue == null) {
                        return false
                    }

                    val handlerClass =
                        try {
                            persistence.handler
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return false
                        }

                    val handler =
                        try {
                            // Restore builds its own handler instance in the same way as save, so
                            // the handler cannot carry state from saveCache to here.
                            Class.forName(handlerClass!!).newInstance() as CustomHandler
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return false
                        }

                    val restoredData = handler.restoreCache(dataModel, persistence, spKey, jsonValue)

                    if (restoredData == null) {
                        return false
                    }

                    extraData[persistence.output] = restoredData
                    "restore from cache, ${persistence.output} = ${restoredData}"
                }
                "Path" -> {
                    // A Path entry also needs the file to still exist. A cached path whose file
                    // has been deleted makes the whole restore report false.
                    if (jsonValue == null || jsonValue.isEmpty() || !FileUtils2.exists(jsonValue)) {
                        return false
                    }
                    extraData[persistence.output] = jsonValue
                    "restore from cache, ${persistence.output} = ${jsonValue}"
                }
                "Text" -> {
                    if (jsonValue == null) {
                        return false
                    }
                    extraData[persistence.output] = jsonValue
                    "restore from cache, ${persistence.output} = ${jsonValue}"
                }
            }
        }
        // This is reached only when every entry was restored or had an unmatched type. An empty
        // persistence list also returns true.
        return true
    }

    /**
     * 构建缓存Key
     *
     * Key = MD5(129 + 照片 + 人脸框 + isCartoonWholePhoto + 资源名称 + ZIP地址 + dynamicVideoCode)
     */
    private fun buildCacheKey(): String {
        // The parts are joined with no separators, so their order and the leading constant are
        // part of the key. Changing either makes all existing entries unreachable.
        val sb = StringBuilder()
        sb.append(129)
        
        // 照片
        val srcPhotos = dataModel.srcPhotos
        if (srcPhotos != null) {
            for (photo in srcPhotos) {
                sb.append(photo)
            }
        }

        // 人脸框位置（每张照片用Rect.toString()区分，无人脸信息时用 default_face）
        val faceSwapSelection = dataModel.faceSwapSelection
        if (faceSwapSelection != null && faceSwapSelection.faceInfo != null) {
            for (faceInfo in faceSwapSelection.faceInfo) {
                // A null face entry still adds text, so the number of faces changes the key even
                // when face data is missing.
                if (faceInfo == null) {
                    sb.append("default_face")
                } else {
                    sb.append(faceInfo.faceRect.toString())
                }
            }
        }

        // isCartoonWholePhoto
        sb.append(dataModel.isCartoonWholePhoto)

        // 资源信息
        val templateData = dataModel.templateListData
        // If templateData is null, each append writes the text "null", so the key is still built.
        sb.append(templateData?.resourceName)
        sb.append(templateData?.resourceZipUrl)
        sb.append(templateData?.dynamicVideoCode)

        // The hash of this string becomes the prefix for every storage key of this workflow.
        return HashUtils.md5(sb.toString())
    }
}
