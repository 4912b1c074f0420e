/*
 * Supplies the front page's built-in templates as JSON strings, with the raw videos and drawables
 * shown for them, plus resource file names and string keys used elsewhere. Each JSON string is a
 * getter that rebuilds the text from resourceHost on every read, so it picks up the system
 * property's current value. frontTemplateArr, frontVideoArr and frontImageArr each hold three
 * entries in the same order: cartoon first and speed racing second last.
 */
package com.video.master.function.template.entity

import com.video.master.R

/**
 * Template resource constants and the built-in front page templates.
 */
object TemplateConst {
    /**
     * The server of the front templates' files (videos, icons, zips): a setting, the system
     * property template.resource_base_url, on this machine by default.
     */
    private val resourceHost get() = System.getProperty("template.resource_base_url", "http://127.0.0.1")

    /**
     * Public, unlike the other two test configs. Its keys match the TemplateListData properties
     * that TemplateDataParser fills, and the short video again ends in .mp43.
     */
    val TEST_FRONT_TEMPLATE_1_CONFIG get() =
        "{\"artClassType\":2,\"aspectRatio\":0.0,\"classify\":9,\"detailVideoUrl\":\"$resourceHost/b0802-2022-09-22-14/soft/file/module/content/VZxuEBgf.mp4\",\"duration\":8,\"dynamicVideoCode\":\"\",\"faceCountLimit\":1,\"fakeFaceStyle\":0,\"innerResource\":false,\"moduleName\":\"If I Were A Cartoon\",\"needPurchase\":true,\"needRequest\":true,\"photoDescription\":\"For better effect, please select a picture with only one face\",\"resourceName\":\"If I Were A Cartoon\",\"resourceZipUrl\":\"$resourceHost/da9da-2022-09-22-14/soft/file/module/content/n9LIB23z.zip\",\"shortVideoUrl\":\"$resourceHost/5b0db-2022-09-22-17/soft/file/module/content/6oOUFVf2.mp43\",\"supportPhotoCount\":1,\"templateIconUrl\":\"$resourceHost/74342-2022-09-22-14/soft/micro/nav/module/icon/sLQdkbly.jpg\",\"uploadUser\":\"sampleuser\"}"
    private val TEST_FRONT_TEMPLATE_2_CONFIG get() =
        "{\"artClassType\":2,\"aspectRatio\":0.0,\"classify\":9,\"detailVideoUrl\":\"$resourceHost/b92c0-2022-09-22-17/soft/file/module/content/dndKHe0J.mp4\",\"duration\":10,\"dynamicVideoCode\":\"\",\"faceCountLimit\":1,\"fakeFaceStyle\":0,\"innerResource\":false,\"moduleName\":\"Super Hunter\",\"needPurchase\":true,\"needRequest\":true,\"photoDescription\":\"In order to get good results, please select photos containing faces\",\"resourceName\":\"超感獵人\",\"resourceZipUrl\":\"$resourceHost/501bc-2022-09-27-10/soft/file/module/content/QcVEL6sF.zip\",\"shortVideoUrl\":\"$resourceHost/ec293-2022-09-22-17/soft/file/module/content/rPl3uvLr.mp43\",\"supportPhotoCount\":1,\"templateIconUrl\":\"$resourceHost/dbc80-2022-09-22-17/soft/micro/nav/module/icon/JSVMmjLJ.jpg\",\"uploadUser\":\"sampleuser\"}"
    /**
     * The only entry here with faceCountLimit 2, while supportPhotoCount stays 1.
     */
    private val TEST_FRONT_TEMPLATE_3_CONFIG get() =
        "{\"artClassType\":22,\"aspectRatio\":0.0,\"classify\":9,\"detailVideoUrl\":\"$resourceHost/44359-2021-08-26-14/soft/file/module/content/Zcby5zSQ.mp4\",\"duration\":10,\"dynamicVideoCode\":\"\",\"faceCountLimit\":2,\"fakeFaceStyle\":0,\"innerResource\":false,\"moduleName\":\"机车男2-style65\",\"needPurchase\":true,\"needRequest\":true,\"photoDescription\":\"For better effect, please select a clear single portrait.\",\"resourceName\":\"Speed Racing2\",\"resourceZipUrl\":\"$resourceHost/0c945-2022-09-26-17/soft/file/module/content/G4MHcOQ8.zip\",\"shortVideoUrl\":\"$resourceHost/86846-2021-08-26-14/soft/file/module/content/8iwHfvCw.mp43\",\"supportPhotoCount\":1,\"templateIconUrl\":\"$resourceHost/2b19c-2022-09-26-17/soft/micro/nav/module/icon/77heJZM7.jpg\",\"uploadUser\":\"demouser\"}"
    /**
     * The config file name inside a template resource; getPicConfigName adds a number in front of
     * it.
     */
    const val RESOURCE_CONFIG_NAME = "config.json"
    const val RESOURCE_VIDEO_NAME = "video.mp4"
    const val RESOURCE_BACKGROUND_MUSIC = ""

    /**
     * Rebuilt on each read, so each call gives a new array with the current host in every string.
     */
    val frontTemplateArr get() = arrayOf(
        TEST_FRONT_TEMPLATE_1_CONFIG,
        TEST_FRONT_TEMPLATE_2_CONFIG,
        TEST_FRONT_TEMPLATE_3_CONFIG,
    )
    /**
     * Kept out of frontTemplateArr and read on its own; it is rebuilt from resourceHost the same
     * way.
     */
    val FRONT_TEMPLATE_ANIMAL get() =
        "{\"artClassType\":23,\"aspectRatio\":0.0,\"classify\":21,\"detailVideoUrl\":\"$resourceHost/3de55-2022-08-26-17/soft/file/module/content/6G3HmBWE.mp4\",\"duration\":10,\"dynamicVideoCode\":\"\",\"faceCountLimit\":1,\"fakeFaceStyle\":0,\"innerResource\":false,\"moduleName\":\"动物脸\",\"needPurchase\":true,\"needRequest\":true,\"photoDescription\":\"For better effect, please select a clear single portrait.\",\"resourceName\":\"What Animal Am I?\",\"resourceZipUrl\":\"$resourceHost/1cdbe-2022-08-26-17/soft/file/module/content/uctQ25X3.zip\",\"shortVideoUrl\":\"$resourceHost/da991-2022-08-26-17/soft/file/module/content/1igiMZCD.mp43\",\"supportPhotoCount\":1,\"templateIconUrl\":\"$resourceHost/82fcb-2022-08-23-11/soft/micro/nav/module/icon/PIBmOB8M.jpg\",\"uploadUser\":\"demouser\"}"
    /**
     * Unlike the JSON getters, this array and frontImageArr are built once, when the object is
     * first used.
     */
    val frontVideoArr = arrayOf(
        R.raw.front_cartoon,
        R.raw.front_arcane,
        R.raw.front_speed_racing2
    )
    val frontImageArr = arrayOf(
        R.drawable.pic_front_cartoon,
        R.drawable.pic_front_arcane,
        R.drawable.pic_front_speed_racing2
    )

    /**
     * Counts from one: index 0 gives "1config.json" and index 2 gives "3config.json".
     */
    fun getPicConfigName(index: Int): String = "${index + 1}$RESOURCE_CONFIG_NAME"

    const val KEY_IS_FRONT_RESULT = "key_is_front_result"
    const val KEY_FRONT_ENTRANCE = "key_front_entrance"
    const val KEY_VIDEO_EDIT_RESOURCE_NAME = "key_video_edit_resource_name"
    const val OLD_PHOTO_3_PIC_DURATION = 4300L
    const val KEY_IS_RESOURCE_FROM_HOME_TAB = "key_is_resource_from_home_tab"
}
