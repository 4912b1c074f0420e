/*
 * Holds the state of one template edit session: launch data read from an Intent, the template's
 * JSON configs parsed from its resource directory, and values derived from them, such as
 * per-picture frame ranges and the photo list to render. A model is built with fromIntent or
 * fromModule, which read the keys that putIntentExtras writes. Then loadTemplateConfig fills
 * templateConfig and picConfigs, which the frame, crop and photo-list methods read. Every template
 * file path is built from templateListData's resource name, so templateListData must be set before
 * any path or lazy config is touched.
 */
package com.video.master.function.template.editpage.base

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF

import androidx.lifecycle.MutableLiveData

import com.video.master.application.WowApplication
import com.video.master.function.template.editpage.contract.process.WorkflowBean
import com.video.master.function.template.editpage.contract.v2.TemplateConfigLoader
import com.video.master.function.template.editpage.module.TemplateEditModule
import com.video.master.function.template.entity.FaceSwapUserSelection
import com.video.master.function.template.entity.PicArtBean
import com.video.master.function.template.entity.TemplateConfig
import com.video.master.function.template.entity.TemplateConst
import com.video.master.function.template.entity.TemplateListData
import com.video.master.function.template.entity.TemplatePicConfig
import com.video.master.function.template.entity.VideoConfigBean
import com.video.master.function.template.frame.FrameBatchExtractor
import com.video.master.utils.BitmapUtils
import com.video.master.utils.JsonUtils
import com.video.master.utils.StoragePaths
import com.video.master.utils.getOrNull
import com.video.master.utils.isNullOrEmpty

import java.io.File

class TemplateDataModel {

    // ==================== 从 Intent 读取的数据 ====================
    var templateListData: TemplateListData? = null
    var userPhotos: ArrayList<String>? = null
    var srcPhotos: ArrayList<String>? = null
    var faceRect: RectF? = null
    var faceSwapSelection: FaceSwapUserSelection? = null
    var isCartoonWholePhoto: Boolean = false
    var isFromHomeTab: Boolean = false

    // ==================== 配置数据 ====================
    var templateConfig: TemplateConfig? = null
        /**
         * Written only by loadTemplateConfig, and stays null until that call finds and parses
         * config.json.
         */
        private set
    /**
     * One entry per picture in order, either parsed from per-picture files or sliced from the
     * shared frameData; null until a config with a nonzero picNumber loads.
     */
    var picConfigs: MutableList<TemplatePicConfig>? = null
        private set

    /**
     * Built on first use with this model and reused afterwards; loadConfigV2 delegates to it.
     */
    private val _configV2DataHandler by lazy { TemplateConfigLoader(this) }
    val configV2Handler: TemplateConfigLoader get() = _configV2DataHandler
    
    /**
     * 额外照片列表
     */
    var extraPhotos: List<String>? = null
    
    /**
     * 扩展数据字典，用于存储额外的流程参数。
     */
    val extraData = mutableMapOf<String, Any?>()
    
    /**
     * 画风列表
     * 对应 config 中的 picArt 字段
     */
    var picArtList: MutableList<PicArtBean>? = null
        /**
         * Set by collectPicArts during loadTemplateConfig, only for templates whose artClassType
         * is above 0.
         */
        private set
    
    /**
     * 脸部裁剪后的照片路径
     */
    var croppedPhotoPath: String? = null

    /**
     * Each lazy JSON config is parsed once, from the resource directory as it is at first access.
     * A null result from a missing or unparseable file is also kept, so later changes to
     * templateListData are not seen.
     */
    private val _videoConfigBean: VideoConfigBean? by lazy {
        JsonUtils.parseFile("${getResourceDir()}/video_config.json", VideoConfigBean::class.java)
    }
    val videoConfig: VideoConfigBean? get() = _videoConfigBean

    private val _workflowBean: WorkflowBean? by lazy {
        JsonUtils.parseFile("${getResourceDir()}/workflow_control.json", WorkflowBean::class.java)
    }
    val workflowBean: WorkflowBean? get() = _workflowBean

    /**
     * Parsed from its own file and held separately from workflowBean; either can be null on its
     * own.
     */
    private val _workflowBeanUnPay: WorkflowBean? by lazy {
        JsonUtils.parseFile("${getResourceDir()}/workflow_control_no_pay.json", WorkflowBean::class.java)
    }
    val workflowBeanNoPay: WorkflowBean? get() = _workflowBeanUnPay

    // 视频帧缓存管理
    val frameManager by lazy { VideoFrameManager() }
    val effectItems = mutableListOf<FrameBatchExtractor.ExtractJob>()

    // 懒加载：第一次用到时才创建
    val requestProgress: MutableLiveData<Float> by lazy { MutableLiveData<Float>() }
    val templateEffectInfo: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    // ==================== 路径工具 ====================

    fun getResourceName(): String? = templateListData?.resourceName
    /**
     * Joins the template directory and the resource name with no separator, so any separator must
     * come from templateFileDir. With templateListData unset, the string template inserts the text
     * null.
     */
    fun getResourceDir(): String = "${StoragePaths.templateFileDir()}${getResourceName()}"
    fun getConfigJsonPath(): String = "${getResourceDir()}/config.json"
    fun getResourceRootPath(): String = "${getResourceDir()}/"
    fun getBgMusicPath(): String = "${getResourceDir()}/bg_music.mp3"
    fun getVideoPath(): String = "${getResourceDir()}/video.mp4"
    fun getConfigV2Path(): String = "${getResourceDir()}/config_v2.json"
    fun getPicConfigPath(index: Int): String =
        "${getResourceDir()}/${TemplateConst.getPicConfigName(index)}"

    // ==================== 帧信息（每帧 40ms） ====================

    fun getPicStartFrame(index: Int): Int {
        // picFrames keys are 1-based strings, so picture 0 looks up "1"; a missing key gives frame
        // 0.
        return templateConfig?.picFrames?.get("${index + 1}") ?: 0
    }

    /**
     * Frames are 40 ms each, so start frame 30 gives 1200 ms.
     */
    fun getPicStartTimeMs(index: Int): Long = getPicStartFrame(index) * 40L

    fun getPicEndFrame(index: Int): Int {
        // Reads by list position, which matches the picture index only when every per-picture
        // config loaded.
        return picConfigs.getOrNull(index)?.endFrame ?: 0
    }

    fun getPicEndTimeMs(index: Int): Long = getPicEndFrame(index) * 40L

    /**
     * 加载 config_v2.json
     * @return 加载是否成功
     */
    fun loadConfigV2(): Boolean {
        return configV2Handler.loadConfig()
    }

    // ==================== 数据加载 ====================

    /**
     * 加载 TemplateConfig 和每张照片的 PicConfig
     */
    fun loadTemplateConfig() {
        // config 与 picConfigs 都已加载时直接返回
        if (templateConfig != null && picConfigs != null) return
        // Only a config that parses and has a nonzero picNumber sets picConfigs; in any other case
        // the next call parses config.json again.
        val cfg = JsonUtils.parseFile(getConfigJsonPath(), TemplateConfig::class.java)
        templateConfig = cfg
        if (cfg == null) return
        val picCount = cfg.picNumber ?: return
        if (picCount == 0) return

        picConfigs = mutableListOf()

        // frameData 为空且 everyPicHaveConfig 不为 false 时，读取每张图单独的 pic config
        val isFrameDataEmpty = cfg.frameData.isNullOrEmpty()
        // Per-picture files are used when frameData is null or empty, unless everyPicHaveConfig is
        // explicitly false; a null flag counts as true.
        val useStandaloneConfig = isFrameDataEmpty && cfg.everyPicHaveConfig != false
        for (i in 0..<picCount) {
            if (useStandaloneConfig) {
                // A missing or unparseable per-picture file is skipped, so the list can be shorter
                // than picCount.
                JsonUtils.parseFile(getPicConfigPath(i), TemplatePicConfig::class.java)?.let {
                    picConfigs?.add(it)
                }
            } else {
                // 按 picFrames 计算每张图的起止帧，找不到时为 0
                val start = cfg.picFrames?.get("${i + 1}") ?: 0
                // Each picture runs from its own picFrames start up to the next picture's start,
                // and the last picture runs to frameNumber. Example: picCount 3, picFrames {1:0,
                // 2:30, 3:75} and frameNumber 120 give ranges 0-30, 30-75 and 75-120, end
                // exclusive.
                val end = if (i == picCount - 1) {
                    cfg.frameNumber ?: 0
                } else {
                    cfg.picFrames?.get("${i + 1 + 1}") ?: 0
                }
                // subList throws IndexOutOfBoundsException unless 0 <= start <= end <= frameData
                // size, so the config's frame numbers must increase and stay within frameData. The
                // result is a view backed by frameData.
                val sublist = cfg.frameData?.subList(start, end)
                picConfigs?.add(
                    TemplatePicConfig().apply {
                        frameData = sublist
                        startFrame = start
                        endFrame = end
                    }
                )
            }
        }

        // Same test as isArtClass; art styles are collected only after picConfigs is built.
        val artType = templateListData?.artClassType ?: 0
        if (artType > 0) {
            collectPicArts(picCount)
        }
    }

    // ==================== 人脸裁剪 ====================

    /**
     * 以人脸框为中心裁剪用户照片，保存到资源目录并记录路径。
     * 无人脸框或裁剪区域为空时返回原路径。
     */
    @SuppressLint("CheckResult")
    fun cropUserPhoto(userPhoto: String): String {
        // Without a face rectangle the photo is used as given, and croppedPhotoPath is left
        // unchanged.
        val rect = faceRect ?: return userPhoto
        // Taken as the crop's width divided by its height, read from the config when set.
        val ratio = templateConfig?.cutFaceMayiyaheiOriginal ?: 0.793f
        val centerX = rect.centerX()
        val centerY = rect.centerY()
        // The crop is twice the face width, centred on the face, and its height is that width
        // divided by ratio. Example: a face 100 wide centred at (300, 400) with ratio 0.8 gives
        // Rect(200, 275, 400, 525).
        val cropWidth = rect.width() * 2f
        val halfWidth = cropWidth / 2f
        val halfHeight = cropWidth / ratio / 2f
        val cropRect = Rect(
            (centerX - halfWidth).toInt(),
            (centerY - halfHeight).toInt(),
            (centerX + halfWidth).toInt(),
            (centerY + halfHeight).toInt()
        )
        // Clips the crop to the image's pixel bounds; the boolean that intersect returns is not
        // checked.
        cropRect.intersect(BitmapUtils.getImageBounds(userPhoto))
        if (cropRect.width() == 0 || cropRect.height() == 0) {
            return userPhoto
        }
        val bitmap = BitmapUtils.cropBitmap(userPhoto, cropRect)
        // The timestamp in the name gives each call its own file in the resource directory, and
        // croppedPhotoPath keeps only the latest one.
        val croppedPath = getResourceDir() + "/cropped_" + System.currentTimeMillis() + ".jpg"
        BitmapUtils.saveBitmap(bitmap, croppedPath)
        croppedPhotoPath = croppedPath
        return croppedPath
    }
    
    // ==================== 画风相关 ====================
    
    /**
     * 是否为特殊分类
     */
    fun isSpecialClassify(): Boolean {
        // False whenever templateListData is null, since each comparison against the null value
        // fails.
        return templateListData?.classify == 20 || (templateListData?.classify == 9 && templateListData?.artClassType in listOf(3, 4, 5, 6, 20))
    }

    /**
     * 分类 9、16、21
     */
    fun isPortraitCategory(): Boolean {
        val classify = templateListData?.classify
        return classify == 9 || classify == 16 || classify == 21
    }

    /**
     * 分类 21 且 artClassType 为 23
     */
    fun isSpecialClassifyAlt(): Boolean {
        return templateListData?.classify == 21 && templateListData?.artClassType == 23
    }

    fun isArtClass5Or6(): Boolean {
        return templateListData?.classify == 9 && (templateListData?.artClassType == 5 || templateListData?.artClassType == 6)
    }

    fun isArtClass23(): Boolean {
        val artClass = templateListData?.artClassType
        return artClass != null && artClass == 23
    }

    /**
     * Art-class templates (any artClassType above 0) carry picture art styles.
     */
    fun isArtClass(): Boolean = (templateListData?.artClassType ?: 0) > 0

    /**
     * Templates that ship a workflow_control.json run their phases through the workflow.
     */
    fun isWorkflowTemplate(): Boolean = workflowBean != null

    // class 为 2 或者 23
    fun isArtClass2Or23(): Boolean {
        val artClass = templateListData?.artClassType
        return artClass == 23 || artClass == 2
    }
    
    /**
     * 收集 pic_art 画风列表
     */
    private fun collectPicArts(templatePicCount: Int) {
        // Rebuilt from scratch on each call. picArt keys are 1-based strings, and entries with a
        // null or empty artId are dropped, so the list may hold fewer items than there are
        // pictures.
        picArtList = ArrayList()
        for (x in 1..templatePicCount) {
            val artData = templateConfig?.picArt?.get("$x")
            if (artData?.artId?.isNotEmpty() == true) {
                picArtList?.add(artData)
            }
        }
    }

    /**
     * Keeps extracted video frames in per-video folders under a video_frames directory in the
     * application's external cache.
     */
    class VideoFrameManager {
        private fun getCacheDir(): File{
            return File(WowApplication.getApplication().externalCacheDir, "video_frames")
        }
        /**
         * 清理旧帧：超过 15 批时删除最老的 5 批
         */
        fun trimCache() {
            val dir = getCacheDir()
            if (!dir.exists()) return
            // listFiles returns null when the directory cannot be listed, and that ends the trim.
            val dirs = dir.listFiles() ?: return
            // Example: 17 batch folders sorted oldest first by last-modified time lose the first
            // 5, leaving 12; with 15 or fewer folders nothing is deleted.
            if (dirs.size > 15) {
                // 删除最老的 5 批
                dirs.sortedBy{ file -> file.lastModified() }
                    .slice(0 until 5)
                    .forEach { it.deleteRecursively() }
            }
        }


        fun getFrameDir(videoPath: String): File {
            // The folder is keyed only by the video's file name, so videos with the same name in
            // different folders share one frame folder; it is created if absent.
            val name = File(videoPath).name
            return File(getCacheDir(), name).also { if (!it.exists()) it.mkdirs() }
        }
    }

    fun buildPhotoList(): List<String> {
        // Returns an empty list when there are no user photos or the config is missing or gives no
        // picture count.
        val picCount = templateConfig?.picNumber ?: 0
        val user = userPhotos
        if (user.isNullOrEmpty() || picCount == 0) return ArrayList()

        val list = ArrayList<String>()
        // 人像类分类：第一张照片 + extraPhotos
        if (isPortraitCategory() && extraPhotos != null) {
            // This branch takes only the first user photo followed by all extra photos, whatever
            // picCount is.
            val firstPhoto = user!!.first()
            // 添加第一个照片
            list.add(firstPhoto)
            // 添加 extraPhotos 中的照片
            list.addAll(extraPhotos!!)
        } else {
            // 其他分类：循环使用用户照片
            if (picCount > 0) {
                // Cycles through the user photos to fill every picture slot, so picCount 5 with
                // photos [a, b] gives a, b, a, b, a.
                repeat(picCount) { i ->
                    list.add(user!![i % user.size] ?: "")
                }
            }
        }
        return list
    }

    fun getPrimaryPhotoPath(): String {
        // Takes the first non-null source in this order: cartoon photo path, effect photo, first
        // extra photo, first user photo. The chosen value goes through toString, and an empty
        // string is returned when none exists.
        return (extraData["key_cartoon_photo_path"]
            ?: extraData["template_effect_photo"]
            ?: extraPhotos?.firstOrNull()
            ?: userPhotos?.firstOrNull())?.toString().orEmpty()
    }

    companion object {

        /**
         * 从 Intent 读取完整数据（用户裁剪照片等），写入 model。
         */
        @JvmStatic
        fun fromIntent(intent: Intent): TemplateDataModel {
            return TemplateDataModel().apply {
                templateListData = parseTemplateListData(intent)
                userPhotos = intent.getStringArrayListExtra("key_template_user_photo")
                srcPhotos = intent.getStringArrayListExtra("key_template_src_photo")
                // A missing key leaves the field null, as with the other Parcelable and list
                // extras read here.
                faceRect = intent.getParcelableExtra("key_face_detect_rect")
                faceSwapSelection = intent.getParcelableExtra("key_face_swap_selection")
                // When the key is absent this reads true, unlike the field's default false and
                // putIntentExtras' default false.
                isCartoonWholePhoto = intent.getBooleanExtra(
                    "key_cartoon_whole_photo", true
                )
                isFromHomeTab = intent.getBooleanExtra(
                    "key_is_resource_from_home_tab", false
                )
            }
        }

        /**
         * 从 module 取 Intent 并读取。
         */
        @JvmStatic
        fun fromModule(module: TemplateEditModule): TemplateDataModel =
            fromIntent(module.host.intent)

        /**
         * 从 Intent 只读 templateListData，不写 model。
         */
        @JvmStatic
        fun parseTemplateListData(intent: Intent): TemplateListData? {
            return intent.getParcelableExtra("key_template_list_data")
        }

        /**
         * 将数据写入 Intent。
         * 只有 userPhotos 不为空时才写入其余数据。
         */
        @JvmStatic
        @JvmOverloads
        fun putIntentExtras(
            intent: Intent,
            listData: TemplateListData,
            userPhotos: java.util.ArrayList<String>? = null,
            srcPhotos: java.util.ArrayList<String>? = null,
            faceRect: RectF? = null,
            faceSwapSelection: FaceSwapUserSelection? = null,
            cartoonWholePhoto: Boolean = false,
            fromHomeTab: Boolean = false
        ) {
            intent.putExtra("key_template_list_data", listData)
            // With null userPhotos only the template list data is written, so fromIntent then
            // reads null photos and no face data, and isCartoonWholePhoto comes back true.
            if (userPhotos != null) {
                intent.putStringArrayListExtra("key_template_user_photo", userPhotos)
                intent.putStringArrayListExtra("key_template_src_photo", srcPhotos)
                intent.putExtra("key_face_detect_rect", faceRect)
                intent.putExtra("key_face_swap_selection", faceSwapSelection)
                intent.putExtra("key_cartoon_whole_photo", cartoonWholePhoto)
                intent.putExtra("key_is_resource_from_home_tab", fromHomeTab)
            }
        }
    }

}
