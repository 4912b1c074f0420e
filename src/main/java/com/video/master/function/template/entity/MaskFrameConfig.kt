/*
 * Describes a mask layer parsed from JSON: an optional frame animation, a scale type, a mask image
 * path, a frame rate and time limits. initFrames, given the template's resource folder, resolves
 * the relative paths, loads per-frame transforms, picks a FrameSource for the mask image or image
 * directory, and records the mask size from that source.
 */
package com.video.master.function.template.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.video.master.function.template.editpage.contract.TemplateConfigV2
import com.video.master.function.template.frame.FrameSource
import com.video.master.function.template.frame.ImageFrameSource
import com.video.master.function.template.frame.IndexedFrameSource
import com.video.master.utils.JsonUtils
import com.video.master.utils.file.FileUtils2
import java.io.File

@Keep
class MaskFrameConfig(
    @SerializedName("frameAnimation")
    val frameAnimation: TemplateConfigV2.FrameAnimation?,
    @SerializedName("scaleType")
    val scaleType: Int,
    @SerializedName("animationWithTarget")
    val animationWithTarget: Boolean,
    @SerializedName("maskImagePath")
    val maskImagePath: String?,
    @SerializedName("reverseAlpha")
    val reverseAlpha: Boolean,
    @SerializedName("imageFrameFps")
    val imageFrameFps: Int,
    @SerializedName("limitStartTime")
    val limitStartTime: Long,
    @SerializedName("limitEndTime")
    val limitEndTime: Long
) {

    /**
     * Integer values that scaleType is compared against.
     */
    object ScaleType {
        const val FULL_SCREEN = 0
        const val CENTER_INSIDE = 1
        const val CENTER_CROP = 2
        const val DEFAULT_SIZE = 3
    }

    /**
     * These four are filled by initFrames; maskWidth and maskHeight take their values from
     * whichever source is chosen and stay 0 when no mask source is found.
     */
    var frameData: List<FrameData>? = null
    var maskWidth: Int = 0
    var maskHeight: Int = 0
    var maskFrameProvider: FrameSource? = null

    fun initFrames(resourceFolderPath: String) {
        // Only a loaded frameData makes a later call return early; when no frame JSON was found,
        // each call builds the mask source again.
        if (frameData != null) {
            return
        }

        if (frameAnimation != null) {
            val frameJsonPath = frameAnimation.frameJsonPath
            if (!frameJsonPath.isNullOrEmpty()) {
                // Paths are relative to resourceFolderPath; a missing file leaves frameData null.
                val file = File(resourceFolderPath, frameJsonPath)
                if (file.exists()) {
                    val json = FileUtils2.readFile(file.absolutePath)
                    val type = object : TypeToken<List<FrameData>?>() {}.type
                    frameData = JsonUtils.fromJson(json, type) as List<FrameData>?
                }
            }
        }

        if (maskImagePath != null) {
            val file = File(resourceFolderPath, maskImagePath)
            if (file.exists()) {
                // A plain file becomes an ImageFrameSource; for a directory, listFiles returning
                // null or nothing leaves maskFrameProvider null, and two or more entries are
                // indexed at imageFrameFps.
                if (file.isFile) {
                    val imageFrameSource = ImageFrameSource(file.absolutePath)
                    imageFrameSource.release()
                    maskFrameProvider = imageFrameSource
                } else {
                    // 如果是目录，那么读下面存量有几张图
                    val childFiles = File(file.absolutePath).listFiles()
                    if (childFiles.isNullOrEmpty()) {
                        // 掩码目录是空的
                    } else {
                        if (childFiles.size == 1) {
                            // 只有一张图片，当图片来渲染
                            val imageFrameSource = ImageFrameSource(childFiles[0].absolutePath)
                            imageFrameSource.release()
                            maskFrameProvider = imageFrameSource
                        } else {
                            val indexedFrameSource = IndexedFrameSource(file, imageFrameFps)
                            indexedFrameSource.release()
                            maskFrameProvider = indexedFrameSource
                        }
                    }
                }
            }
        }

        maskFrameProvider?.let {
            maskWidth = it.width
            maskHeight = it.height
        }

    }

}
