/*
 * Holds the shared template-list fetchers and template resource downloaders, and starts their
 * first network refresh after a delay. The four list fetchers share the same parsing and item type
 * and differ only in moduleId, which picks the server config module they request. The two
 * downloaders differ in target directory, in their needsRefresh answer and in how they classify
 * URLs. scheduleRefresh posts a delayed task to the main thread, which then calls
 * requestRemoteData on listFetcherThree, listFetcherTwo and listFetcherOne, in that order.
 */
package com.video.master.function.template.repo

import com.video.master.application.ThreadUtils
import com.video.master.function.WowFunction
import com.video.master.function.template.entity.TemplateDataParser
import com.video.master.function.template.entity.TemplateListData
import com.video.master.utils.StoragePaths
import com.video.master.wowhttp.bean.WowHttpModuleResBean

/**
 * 人卡模板注册，并延时更新列表数据
 */
object TemplateFetcherRegistry {

    /** 获取服务器配置的模板列表 */
    val listFetcherOne = object : BaseServerConfigFetcher<TemplateListData>() {

        // Raw module beans from the server are turned into TemplateListData items by
        // TemplateDataParser; itemClass gives the base fetcher the same type at runtime.
        override fun parseResponse(list: List<WowHttpModuleResBean<*>>): List<TemplateListData> {
            return TemplateDataParser(list).result
        }

        override val itemClass: Class<TemplateListData> = TemplateListData::class.java

        // This module id is the only thing that sets this fetcher apart from the other three.
        override val moduleId: Int = 27410
    }

    val listFetcherTwo = object : BaseServerConfigFetcher<TemplateListData>() {

        override fun parseResponse(list: List<WowHttpModuleResBean<*>>): List<TemplateListData> {
            return TemplateDataParser(list).result
        }

        override val itemClass: Class<TemplateListData> = TemplateListData::class.java

        override val moduleId: Int = 32654
    }

    val listFetcherThree = object : BaseServerConfigFetcher<TemplateListData>() {

        override fun parseResponse(list: List<WowHttpModuleResBean<*>>): List<TemplateListData> {
            return TemplateDataParser(list).result
        }

        override val itemClass: Class<TemplateListData> = TemplateListData::class.java

        override val moduleId: Int = 32762
    }

    val listFetcherFour = object : BaseServerConfigFetcher<TemplateListData>() {

        override fun parseResponse(list: List<WowHttpModuleResBean<*>>): List<TemplateListData> {
            return TemplateDataParser(list).result
        }

        override val itemClass: Class<TemplateListData> = TemplateListData::class.java

        override val moduleId: Int = 35640
    }

    /** 资源下载 */
    val mp4Downloader = object : BaseResourceDownloader() {

        // Any URL containing "mp43" is treated as MP4, and all others as a plain FILE.
        override fun resolveResourceType(url: String): ResourceType {
            return if (url.contains("mp43")) ResourceType.MP4 else ResourceType.FILE
        }

        override val downloadDir: String get() = StoragePaths.templateMp4Dir()

        override val function: WowFunction = WowFunction.Template

        // Returns false for every URL, while fileDownloader returns true for every URL.
        override fun needsRefresh(url: String): Boolean = false
    }

    /** 资源下载 */
    val fileDownloader = object : BaseResourceDownloader() {

        // resolveResourceType is not overridden here, so this downloader keeps the base class
        // rule.
        override val downloadDir: String get() = StoragePaths.templateFileDir()

        override val function: WowFunction = WowFunction.Template

        override fun needsRefresh(url: String): Boolean = true
    }

    /* 一定时间后启动请求网络数据 */
    fun scheduleRefresh(delay: Long = 3000L) {
        // The delay is in milliseconds and defaults to 3000. Each call posts a new task, so
        // calling it twice refreshes twice.
        ThreadUtils.runOnMainDelayed(Runnable { refreshAllFetchers() }, delay)
    }

    /* 开始获取数据 */
    private fun refreshAllFetchers() {
        listFetcherThree.requestRemoteData()
        listFetcherTwo.requestRemoteData()
        listFetcherOne.requestRemoteData()
    }
}
