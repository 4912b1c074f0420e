/*
 * Turns server module beans into TemplateListData items, one for each bean and in the same order.
 * For each bean it reads a TemplateDescription from the bean's description passed through
 * orDefaultString with extra. It then walks the bean's child resources to collect the zip, short
 * video and detail video URLs, face swap photos and an aspect ratio. Last, it copies the
 * description fields with defaults. The result property works on the constructor's list, and the
 * companion getResult repeats the same steps on a list of WowHttpResourceBean, so any change must
 * be made in both.
 */
package com.video.master.function.template.entity

import com.video.master.utils.orDefaultString
import com.video.master.utils.parseFloatOrDefault
import com.video.master.wowhttp.bean.WowHttpModuleResBean
import com.video.master.wowhttp.bean.WowHttpResourceBean
import org.json.JSONObject

/**
 * Converts module resource beans into template list data.
 */
class TemplateDataParser(val list: List<WowHttpModuleResBean<*>>) {
    /**
     * A getter: every read parses the whole list again and returns new objects, so callers that
     * need it twice should keep the value.
     */
    val result: List<TemplateListData> get() {
        val templateList = ArrayList<TemplateListData>()
        for (urlResBean in list) {
            // Made fresh for each bean, so photos from one template never carry over into the
            // next.
            val faceTemplate = FaceSwapTemplate()
            val listData = TemplateListData()
            val description = TemplateDescription.fromJson(
                urlResBean.description.orDefaultString(urlResBean.extra)
            )
            if (urlResBean.contents != null) {
                for (resourceBean in urlResBean.contents as List<WowHttpResourceBean>) {
                    // Each match overwrites the last, so with two .zip resources the later URL
                    // wins. A name other than face_swap_1 to face_swap_3 is ignored.
                    val extension = resourceBean.extension
                    // Resources matched by extension are not checked for face swap photos
                    when (extension) {
                        ".zip" -> listData.resourceZipUrl = resourceBean.url

                        ".mp43" -> listData.shortVideoUrl = resourceBean.url

                        ".mp4" -> listData.detailVideoUrl = resourceBean.url

                        else -> when (resourceBean.name) {
                            "face_swap_1" -> faceTemplate.templatePhoto[0] = resourceBean.icon
                            "face_swap_2" -> faceTemplate.templatePhoto[1] = resourceBean.icon
                            "face_swap_3" -> faceTemplate.templatePhoto[2] = resourceBean.icon
                        }
                    }
                    // Runs for every resource, whatever its extension. Bad JSON or a missing ratio
                    // key throws, and the exception is only printed, so aspectRatio keeps its
                    // earlier value and the loop goes on.
                    try {
                        val ratio = resourceBean.extra
                        if (ratio.isNotEmpty()) {
                            val aspectRatioStr = JSONObject(ratio).getString("ratio")
                            // A value such as "16:9:1" splits into three parts and is skipped.
                            val aspectRatioArray = aspectRatioStr.split(':')
                            if (aspectRatioArray.size == 2) {
                                // Example: "9:16" gives 9 / 16 = 0.5625. The left side defaults to
                                // 0 and the right side to 1, so "0:0" yields NaN and "3:0" yields
                                // Infinity. A later resource with a ratio replaces an earlier one.
                                listData.aspectRatio =
                                    aspectRatioArray[0].parseFloatOrDefault(0f) / aspectRatioArray[1].parseFloatOrDefault(
                                        1f
                                    )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            listData.moduleName = urlResBean.name
            listData.templateIconUrl = urlResBean.icon
            // With a null description, the numeric fields become 0, the booleans false and the
            // strings null, except dynamicVideoCode, which becomes an empty string.
            listData.classify = description?.classify ?: 0
            listData.duration = description?.time ?: 0
            // Only a price of exactly 1 sets needPurchase; 0, 2 or a missing price leave it false.
            listData.needPurchase = description?.price?.let { it == 1 } == true
            listData.resourceName = description?.intro
            listData.supportPhotoCount = description?.pnum ?: 0
            listData.uploadUser = description?.user
            // A null innerbeat counts as false.
            listData.innerResource = description?.innerbeat == true
            listData.artClassType = description?.artclass ?: 0
            listData.photoDescription = description?.desc
            listData.fakeFaceStyle = description?.fakeFaceStyle ?: 0
            listData.dynamicVideoCode = description?.videoCode ?: ""
            listData.faceCountLimit = description?.faceCountLimit ?: 0
            listData.needRequest = description?.needRequest ?: false

            // When templatePhoto is empty, faceSwapTemplate keeps whatever TemplateListData starts
            // it with.
            if (faceTemplate.templatePhoto.isNotEmpty()) {
                listData.faceSwapTemplate = faceTemplate
            }
            templateList.add(listData)
        }
        return templateList
    }


    companion object {
        @JvmStatic
        fun getResult(contents: List<WowHttpResourceBean>): List<TemplateListData> {
            val templateList = ArrayList<TemplateListData>()
            // Each element here is a resource bean that carries its own child resources in
            // contents.
            for (urlResBean in contents) {
                val faceTemplate = FaceSwapTemplate()
                val listData = TemplateListData()
                val description = TemplateDescription.fromJson(
                    urlResBean.description.orDefaultString(urlResBean.extra)
                )
                if (urlResBean.contents != null) {
                    for (resourceBean in urlResBean.contents as List<WowHttpResourceBean>) {
                        val extension = resourceBean.extension
                        // Resources matched by extension are not checked for face swap photos
                        when (extension) {
                            ".zip" -> listData.resourceZipUrl = resourceBean.url

                            ".mp43" -> listData.shortVideoUrl = resourceBean.url

                            ".mp4" -> listData.detailVideoUrl = resourceBean.url

                            else -> when (resourceBean.name) {
                                "face_swap_1" -> faceTemplate.templatePhoto[0] = resourceBean.icon
                                "face_swap_2" -> faceTemplate.templatePhoto[1] = resourceBean.icon
                                "face_swap_3" -> faceTemplate.templatePhoto[2] = resourceBean.icon
                            }
                        }
                        // The same handling as in result: a bad or missing ratio is only printed,
                        // and the loop goes on.
                        try {
                            val ratio = resourceBean.extra
                            if (ratio.isNotEmpty()) {
                                val aspectRatioStr = JSONObject(ratio).getString("ratio")
                                val aspectRatioArray = aspectRatioStr.split(':')
                                if (aspectRatioArray.size == 2) {
                                    listData.aspectRatio =
                                        aspectRatioArray[0].parseFloatOrDefault(0f) / aspectRatioArray[1].parseFloatOrDefault(
                                            1f
                                        )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                listData.moduleName = urlResBean.name
                listData.templateIconUrl = urlResBean.icon
                listData.classify = description?.classify ?: 0
                listData.duration = description?.time ?: 0
                // needPurchase, resourceName and the rest follow the same defaults as in result:
                // 0, false or null when the description is missing.
                listData.needPurchase = description?.price?.let { it == 1 } == true
                listData.resourceName = description?.intro
                listData.supportPhotoCount = description?.pnum ?: 0
                listData.uploadUser = description?.user
                listData.innerResource = description?.innerbeat == true
                listData.artClassType = description?.artclass ?: 0
                listData.photoDescription = description?.desc
                listData.fakeFaceStyle = description?.fakeFaceStyle ?: 0
                listData.dynamicVideoCode = description?.videoCode ?: ""
                listData.faceCountLimit = description?.faceCountLimit ?: 0
                listData.needRequest = description?.needRequest ?: false

                if (faceTemplate.templatePhoto.isNotEmpty()) {
                    listData.faceSwapTemplate = faceTemplate
                }
                // Every bean adds exactly one item, even one without contents or a description.
                templateList.add(listData)
            }
            return templateList
        }
    }
}
