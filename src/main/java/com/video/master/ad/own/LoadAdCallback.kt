/*
 * Handles the result of fetching ad configs for an OwnSplashAdLoader: a failed fetch or an empty
 * config list falls back, otherwise the first config is downloaded.
 */
package com.video.master.ad.own

import com.video.master.ad.own.OwnSplashAdLoader.Companion.TAG
import com.video.master.ad.own.OwnSplashAdLoader.Companion.getDownloading
import com.video.master.ad.own.OwnSplashAdLoader.Companion.getMainHandler
import com.video.master.ad.own.OwnSplashAdLoader.Companion.startDownload
import com.video.master.ad.own.OwnSplashAdLoader.Companion.triggerFallback
import com.video.master.ad.own.cache.AdUrls
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.log.DebugLog

class LoadAdCallback : (Boolean, List<AdUrls>) -> Unit {

  /**
   * Must be set before invoke runs, or the lateinit access throws.
   */
  lateinit var loader: OwnSplashAdLoader

  /**
   * Passed through to the download, which reports elapsed seconds since this time on success.
   */
  var startTime: Long = 0

  override fun invoke(isSuccess: Boolean, configs: List<AdUrls>) {
    if (isSuccess) {
      if (configs.isEmpty()) {
        // 无有效配置
        getMainHandler(loader).removeCallbacksAndMessages(null)
        DebugLog.debug(TAG, "配置拉取成功, 但无有效配置, 加载内部广告")

        // 无有效配置
        triggerFallback(loader)
      } else {
        getDownloading(loader).set(true)
        StatisticsTools.uploadEvent("a000_start_dsad_req")
        DebugLog.debug(TAG, "配置拉取成功, 开始下载广告")
        // 开始加载电商广告
        startDownload(loader, configs.first(), startTime)
      }
    } else {
      // 使用原逻辑
      DebugLog.debug(TAG, "配置拉取失败, 使用原流程")
      triggerFallback(loader)
    }
  }
}
