/*
 * Loads text sticker beans once on a dedicated thread and hands them to callers, blocking them
 * until loading ends. startLoading starts the thread, and loadTextsInBackground renders a bitmap
 * for each usable bean, stores the list and releases the latch. getTextData returns the stored
 * list at once, or waits on the latch when it is not set yet.
 */
package com.video.master.function.edit.keytheme.theme.text

import android.app.Application
import com.video.master.application.WowApplication
import com.video.master.function.edit.data2.LocalBeanLoader
import com.video.master.function.edit.text.bean.TextBean
import com.video.master.function.edit.text.view.TextStickerContent
import com.video.master.utils.LogUtils2
import com.video.master.wowhttp.DownloadState
import java.util.concurrent.CountDownLatch

class TextDataManager {
  companion object {
    private const val TAG = "TextDataManager"
  }

  private var textData: List<TextBean>? = null
  /**
   * Counted down once, after textData is set; if startLoading is never called, getTextData waits
   * forever.
   */
  private val loadLatch: CountDownLatch = CountDownLatch(1)

  private fun loadTextsInBackground(manager: TextDataManager, startLoadTime: Long) {
    val application: Application = WowApplication.getApplication()
    val beans: List<TextBean> = LocalBeanLoader(application).load()
    for (textBean in beans) {
      // Beans whose download URL has not finished downloading are skipped and get no bitmap; beans
      // without a URL and successful downloads are rendered.
      if (!(textBean.downloadUrl == null || textBean.downloadState == DownloadState.STATE_SUCCESS)) {
        continue
      }
      val textContent = TextStickerContent(application)
      textContent.setTextBean(textBean)
      textBean.bitmap = textContent.bitmap
    }
    // textData is assigned before countDown, so a caller released by the latch finds it set.
    manager.textData = beans
    manager.loadLatch.countDown()
    LogUtils2.debug(TAG, "text load finish, cost " + (System.currentTimeMillis() - startLoadTime) + "ms")
  }

  fun getTextData(): List<TextBean> {
    val tmpTextData: List<TextBean>? = textData
    return if (tmpTextData == null) {
      try {
        loadLatch.await()
      } catch (e: Exception) {
        // An interrupt while waiting surfaces as a RuntimeException carrying the original
        // exception's text.
        throw RuntimeException("unexpected error:" + e)
      }
      val final: List<TextBean> = textData ?: throw RuntimeException("textData is still null!")
      final
    } else {
      tmpTextData
    }
  }

  fun startLoading() {
    val startLoadTime = System.currentTimeMillis()
    val manager = this
    Thread(
      {loadTextsInBackground(manager, startLoadTime)}, "---Load sticker and text icon thread---"
    ).start()
  }
}
