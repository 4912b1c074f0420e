/*
 * Carries one video template's list entry between Android components as a Parcelable, and
 * identifies it for reward-based unlocking through RewardItem2. A Parcel stores no field names, so
 * writeToParcel and CREATOR.createFromParcel must handle the fields in exactly the same order and
 * with the same types. For example, aspectRatio is declared early but written and read last. The
 * unlock key combines a fixed prefix with moduleName, and unlocking is declared as one-time.
 */
package com.video.master.function.template.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.video.master.ad.data.RewardItem2
import com.video.master.ad.data.RewardUnlockType

/**
 * @Description: 视频模版实体类
 */
@Keep
class TemplateListData : Parcelable, RewardItem2 {
    override fun getRewardType(): String = "funny_template"

    override fun convertUnlockKey(): String {
        // With a null moduleName, the string template yields "funny_template_null", so all such
        // templates share one unlock key.
        return "funny_template_$moduleName"
    }

    override fun getUnlockType(): RewardUnlockType = RewardUnlockType.UNLOCK_ONLY_ONCE

    var moduleName: String? = null //模块名

    /**
     * 是否需要购买
     */
    var needPurchase = false

    var innerResource = false

    /**
     * 短模块资源名，内置资源名，用户跳转详情页Activity用
     */
    var resourceName: String? = null

    /**
     * 1-动图，2-静图
     */
    var classify = 0

    /**
     * 模板上传者
     */
    var uploadUser: String? = null

    /**
     * 动图时长
     */
    var duration = 0

    // 模版支持的照片数
    var supportPhotoCount = 0

    // 图片(聚焦)尺寸比例 w/h
    var aspectRatio = 0f 

    /**
     * 模版列表图标
     */
    var templateIconUrl: String? = null

    /**
     * 短视频栏位预览Url，循环播放的视频
     */
    var shortVideoUrl: String? = null

    /**
     * 模块详情页预览Url，一般为长视频
     */
    var detailVideoUrl: String? = null

    /**
     * 模块推荐安装包Url
     */
    var resourceZipUrl: String? = null

    /**
     * 美图的分类，静图使用
     */
    var artClassType = 0

    /**
     * 照片要求，在模板详情页展示
     */
    var photoDescription: String? = null

    /**
     * 处理静图时的人脸检测后的贴图模版的分类，静图使用
     */
    var fakeFaceStyle = 0
    /**
     * Unlike the other strings this property is non-null and defaults to empty, and
     * createFromParcel maps a null read back to empty.
     */
    var dynamicVideoCode = ""

    /**
     * 最大支持的人脸数，默认为0
     */
    var faceCountLimit = 0

    /**
     * 是否需要先请求网络，然后再加载，默认为false
     */
    var needRequest = false

    /**
     * 换脸模板的数据
     */
    var faceSwapTemplate: FaceSwapTemplate? = null

    /**
     * Returning 0 reports that the parcel carries no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(moduleName)
        // Booleans travel as a single byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        parcel.writeByte(if (needPurchase) 1.toByte() else 0.toByte())
        parcel.writeByte(if (innerResource) 1.toByte() else 0.toByte())
        parcel.writeString(resourceName)
        parcel.writeInt(classify)
        parcel.writeString(uploadUser)
        parcel.writeInt(duration)
        parcel.writeInt(supportPhotoCount)
        parcel.writeString(templateIconUrl)
        parcel.writeString(shortVideoUrl)
        parcel.writeString(detailVideoUrl)
        parcel.writeString(resourceZipUrl)
        parcel.writeInt(artClassType)
        parcel.writeString(photoDescription)
        parcel.writeInt(fakeFaceStyle)
        parcel.writeString(dynamicVideoCode)
        parcel.writeInt(faceCountLimit)
        parcel.writeByte(if (needRequest) 1.toByte() else 0.toByte())
        // A null faceSwapTemplate is written as a null marker and read back as null.
        parcel.writeParcelable(faceSwapTemplate, flags)
        // This value is appended after all the other fields, so its read also comes last.
        // Reordering only one side misaligns it.
        parcel.writeFloat(aspectRatio)
    }

    companion object CREATOR : Parcelable.Creator<TemplateListData> {
        override fun createFromParcel(parcel: Parcel): TemplateListData {
            val data = TemplateListData()
            data.moduleName = parcel.readString()
            data.needPurchase = parcel.readByte() != 0.toByte()
            data.innerResource = parcel.readByte() != 0.toByte()
            data.resourceName = parcel.readString()
            data.classify = parcel.readInt()
            data.uploadUser = parcel.readString()
            data.duration = parcel.readInt()
            data.supportPhotoCount = parcel.readInt()
            data.templateIconUrl = parcel.readString()
            data.shortVideoUrl = parcel.readString()
            data.detailVideoUrl = parcel.readString()
            data.resourceZipUrl = parcel.readString()
            data.artClassType = parcel.readInt()
            data.photoDescription = parcel.readString()
            data.fakeFaceStyle = parcel.readInt()
            // readString can return null, so the elvis operator keeps the property's non-null
            // type.
            data.dynamicVideoCode = parcel.readString() ?: ""
            data.faceCountLimit = parcel.readInt()
            data.needRequest = parcel.readByte() != 0.toByte()
            // FaceSwapTemplate's class loader is passed so the parcel can instantiate that type
            // when unmarshalling.
            data.faceSwapTemplate = parcel.readParcelable(FaceSwapTemplate::class.java.classLoader)
            data.aspectRatio = parcel.readFloat()
            return data
        }

        /**
         * The framework uses this to build typed arrays when unparcelling lists, and every entry
         * starts as null.
         */
        override fun newArray(size: Int): Array<TemplateListData?> {
            return arrayOfNulls(size)
        }
    }
}
