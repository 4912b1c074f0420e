/*
 * Holds the state for a reward guide video screen: a template record picked by key, a template id,
 * and a raw video resource whose first frame is decoded off the main thread and exposed as
 * LiveData. setupTemplate must run before preloadThumbnail. Until then, previewResId is 0, so
 * preloadThumbnail returns without doing anything, and the lateinit templateListData throws if it
 * is read. The frame is posted from the IO coroutine with postValue, so observers receive it on
 * the main thread.
 */
package com.video.master.ad.rewards.guide

import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.video.master.R
import com.video.master.application.WowApplication
import com.video.master.function.template.entity.TemplateListData
import com.video.master.utils.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RewardGuideVideoViewModel : ViewModel() {
    /**
     * Callers can read this, but only setupTemplate writes it; a null id argument is stored as 0.
     */
    var templateId = 0
        private set
    var previewResId = 0
        private set

    /**
     * Reading this before setupTemplate has run throws UninitializedPropertyAccessException.
     */
    lateinit var templateListData: TemplateListData

    private val _thumbnailLiveData = MutableLiveData<Bitmap>()
    val thumbnail: LiveData<Bitmap> = _thumbnailLiveData

    // Decodes the first frame of the preview video and posts it as the thumbnail
    fun preloadThumbnail() {
        // A value of 0 means no template has been set up, so no coroutine starts and thumbnail
        // never emits.
        if (previewResId == 0) {
            return
        }
        // viewModelScope cancels the job when the ViewModel is cleared, and Dispatchers.IO keeps
        // file access and decoding off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val retriever = MediaMetadataRetriever()
            var afd: AssetFileDescriptor? = null
            try {
                // A raw resource lives inside the APK, so its descriptor comes with an offset and
                // a length, and setDataSource needs all three to read only that slice.
                afd = WowApplication.getApplication().resources.openRawResourceFd(previewResId)
                retriever.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                val thumbnail = retriever.getFrameAtTime(0)
                _thumbnailLiveData.postValue(thumbnail)
            } catch (e: Exception) {
                // Errors such as a missing resource or an undecodable stream are printed and
                // swallowed, and thumbnail keeps whatever value it had.
                e.printStackTrace()
            } finally {
                try {
                    retriever.release()
                    // afd can still be null here if openRawResourceFd threw before it was
                    // assigned, hence the safe call.
                    afd?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun setupTemplate(templateKey: String?, templateId: Int?) {
        this.templateId = templateId ?: 0
        // The key is matched exactly and case-sensitively: only "Animal" selects the first record,
        // and any other key, including null, selects the second.
        templateListData = JsonUtils.fromJson(
            when (templateKey) {
                "Animal" -> "{\"artClassType\":23,\"aspectRatio\":0.0,\"classify\":21,\"detailVideoUrl\":\"http://media.example/3de55-2022-08-26-17/soft/file/module/content/6G3HmBWE.mp4\",\"duration\":10,\"dynamicVideoCode\":\"\",\"faceCountLimit\":1,\"fakeFaceStyle\":0,\"innerResource\":false,\"moduleName\":\"\u52a8\u7269\u8138\",\"needPurchase\":true,\"needRequest\":true,\"photoDescription\":\"For better effect, please select a clear single portrait.\",\"resourceName\":\"What Animal Am I?\",\"resourceZipUrl\":\"http://media.example/1cdbe-2022-08-26-17/soft/file/module/content/uctQ25X3.zip\",\"shortVideoUrl\":\"http://media.example/da991-2022-08-26-17/soft/file/module/content/1igiMZCD.mp43\",\"supportPhotoCount\":1,\"templateIconUrl\":\"http://media.example/82fcb-2022-08-23-11/soft/micro/nav/module/icon/PIBmOB8M.jpg\",\"uploadUser\":\"uploader_one\"}"
                else -> "{\"artClassType\":2,\"aspectRatio\":0.0,\"classify\":9,\"detailVideoUrl\":\"http://media.example/b0802-2022-09-22-14/soft/file/module/content/VZxuEBgf.mp4\",\"duration\":8,\"dynamicVideoCode\":\"\",\"faceCountLimit\":1,\"fakeFaceStyle\":0,\"innerResource\":false,\"moduleName\":\"If I Were A Cartoon\",\"needPurchase\":true,\"needRequest\":true,\"photoDescription\":\"For better effect, please select a picture with only one face\",\"resourceName\":\"If I Were A Cartoon\",\"resourceZipUrl\":\"http://media.example/da9da-2022-09-22-14/soft/file/module/content/n9LIB23z.zip\",\"shortVideoUrl\":\"http://media.example/5b0db-2022-09-22-17/soft/file/module/content/6oOUFVf2.mp43\",\"supportPhotoCount\":1,\"templateIconUrl\":\"http://media.example/74342-2022-09-22-14/soft/micro/nav/module/icon/sLQdkbly.jpg\",\"uploadUser\":\"uploader_two\"}"
            }, TemplateListData::class.java
        )
        // This runs after parsing, so if fromJson throws, previewResId keeps its previous value;
        // the same raw resource is used for both keys.
        previewResId = R.raw.front_animal
    }
}
