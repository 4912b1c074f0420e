/*
 * Builds same-day result file names for effects and caches uploaded-image info per source photo.
 * Each name hashes the source path, a fixed "129" marker, today's yyyyMMdd date and the effect
 * parameters, so one photo with the same parameters on the same day always maps to one file. Image
 * info sits in an in-memory map keyed by path alone and is also persisted as JSON through SpUtils
 * under a key that includes the date. getImageInfo reads the map first, then the stored JSON;
 * putImageInfo writes both.
 */
package com.video.master.function.template.repo

import com.video.master.utils.HashUtils
import com.video.master.utils.JsonUtils
import com.video.master.utils.SpUtils
import com.video.master.utils.aws.S3ImageInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 特效结果文件名生成及上传图片信息缓存
 */
object ImageInfoCache {

    /**
     * Keyed only by source path, with no date, so an entry here outlives a date change while the
     * persisted copy does not.
     */
    private val imageInfoMap: MutableMap<String, S3ImageInfo> = mutableMapOf()

    fun cartoonFileName(sourcePhotoPath: String, styleId: Int): String {
        // With styleId 3 the hashed input is "<path>129<today>cartoon3"; a new day gives a new
        // name.
        val fileName = "${sourcePhotoPath}129" + SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(
                Calendar.getInstance().time) + "cartoon" + styleId

        return HashUtils.hash(fileName) + ".jpg"
    }

    fun colorizeFileName(sourcePhotoPath: String, styleId: Int, isAged: Boolean): String {
        // The Boolean is appended as text, for example "colorize_5true", so aged and non-aged
        // results get different names.
        val fileName =
            "${sourcePhotoPath}129" + SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(
                    Calendar.getInstance().time) + "colorize_" + styleId + isAged

        return HashUtils.hash(fileName) + ".jpg"
    }

    fun styleTransferFileName(sourcePhotoPath: String, style: Pair<Boolean, String>): String {
        val fileName = "${sourcePhotoPath}129" + SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(
            Calendar.getInstance().time) + "style_transfer" + style.first + style.second

        return HashUtils.hash(fileName) + ".jpg"
    }

    fun getImageInfo(sourcePhotoPath: String): S3ImageInfo? {
        if (imageInfoMap.containsKey(sourcePhotoPath)) {
            return imageInfoMap[sourcePhotoPath]
        }

        val key = "${sourcePhotoPath}129" + SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(
                Calendar.getInstance().time)

        // A hit read from storage is returned but not copied into imageInfoMap; with nothing
        // stored for today's key, the result is null.
        val json = SpUtils.getString(key, null)
        if (json == null) {
            return null
        }

        return JsonUtils.fromJson(json, S3ImageInfo::class.java)
    }

    fun putImageInfo(sourcePhotoPath: String, info: S3ImageInfo?) {
        val key = "${sourcePhotoPath}129" + SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(
                Calendar.getInstance().time)

        val json = JsonUtils.toJson(info)
        SpUtils.putString(key, json)

        // A null info still passes through toJson and is stored, but only non-null info enters the
        // map.
        if (info != null) {
            imageInfoMap[sourcePhotoPath] = info
        }
    }
}
