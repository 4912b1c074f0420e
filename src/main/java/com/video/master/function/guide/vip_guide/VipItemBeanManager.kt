/*
 * Keeps one shared in-memory list of VIP page items and decides, per request, whether to serve it
 * from memory, from the list file the loader saved in the VIP folder, or from a fresh network
 * fetch. Disk reads run on a worker thread, and each result is handed back on the main thread,
 * where it updates vipItems. Concurrent network requests share a single fetch: callers queue in
 * pendingListeners and are all answered together when it ends. Whenever a new list is stored,
 * applyPageConfig may reorder and trim it from an id list in prefs before listeners see it.
 */
package com.video.master.function.guide.vip_guide

import android.app.Application
import android.text.TextUtils
import com.video.master.application.AppCore
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.function.template.repo.BaseServerConfigFetcher
import com.video.master.utils.StoragePaths
import com.video.master.utils.clientinfo.NetworkUtils2
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.WowListDataLoader
import com.video.master.wowhttp.WowListDataLoader.ResourceListCallback
import com.video.master.wowhttp.bean.WowHttpModuleResBean
import com.video.master.wowhttp.bean.WowHttpResourceBean
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference

class VipItemBeanManager private constructor(){
    /**
     * Current list served to callers; each successful load replaces it with a new list, and
     * applyPageConfig may swap in its reordered copy.
     */
    private var vipItems = ArrayList<VipItemBean>()
    /**
     * True while a network fetch is in flight; it is set before the loader starts and cleared on
     * the main thread when the result arrives, so a request made during the fetch is queued
     * instead of starting a second one.
     */
    private var fetching = false
    private val cacheDir: String = StoragePaths.getVipPageFolderPath()
    private val app: Application = WowApplication.getApplication()
    /**
     * Listeners waiting on the in-flight fetch; each gets one callback, and the list is emptied
     * afterwards.
     */
    private val pendingListeners = ArrayList<ResourceListCallback<VipItemBean>>()

    companion object{
        // Single shared manager, so every screen sees the same cached list and the same fetch
        // state.
        val instance = VipItemBeanManager()
    }

    /**
     * Makes sure the VIP folder exists, since the loader is given it as the place to save the list
     * and loadVipItems checks it for that file.
     */
    init {
        val file = File(cacheDir)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    /**
     * Compares the saved time of the last network fetch with now against 28,800,000 ms, which is 8
     * hours; e.g. saved 32,400,000 ms ago is over the limit, so the cache is expired. The default
     * is the current time, so before any network success the difference is about 0 and the cache
     * counts as fresh.
     */
    private fun isCacheExpired(): Boolean {
        val lastUpdateTime = AppCore.getInstance().prefs.getLong("key_vip_page_list_last_update_time", System.currentTimeMillis())
        return System.currentTimeMillis() - lastUpdateTime > 28800000L
    }

    /**
     * Reads the saved list file on a worker thread and parses it as a module response. Then, on
     * the main thread, it either stores the list and reports success with fromNetwork false, or
     * falls back to fetchFromNetwork when the contents are empty.
     */
    private fun loadFromSdCard(file:File, listener: ResourceListCallback<VipItemBean>) {
        ThreadUtils.runOnWorker {
            val sb = StringBuilder("")
            var bufferedReader: BufferedReader? = null
            try {
                bufferedReader = BufferedReader(
                    InputStreamReader(
                        FileInputStream(
                            file
                        )
                    )
                )
                var line: String? = null
                // `also` stores each line before the null test, so the loop ends at end of file;
                // line breaks are not kept in sb.
                while (bufferedReader.readLine().also { line = it } != null) {
                    sb.append(line)
                }
                DebugLog.debug("VipItemBeanManager", "从sd卡读取列表文件结果：$sb")
                try {
                    val resBean = WowHttpModuleResBean<VipItemBean>()
                    WowHttpModuleResBean.fillFromJson(sb.toString(), resBean, VipItemBean::class.java)
                    ThreadUtils.runOnMain {
                        // An empty or missing contents list is treated like a failed read, so the
                        // caller gets a network result instead of an empty success.
                        if (!resBean.getContents().isNullOrEmpty()) {
                            resBean.getContents()?.forEach {
                                it.parseImages()
                            }
                            // Stored as a new list, then applyPageConfig runs before the listener,
                            // so the listener receives the configured order.
                            vipItems = ArrayList<VipItemBean>(resBean.getContents())
                            applyPageConfig()
                            listener.onSuccess(false, vipItems)
                        } else {
                            DebugLog.debug("VipItemBeanManager", "sd卡读取失败，改为从网络加载")
                            fetchFromNetwork(listener)
                        }
                    }
                } catch (e: InstantiationException) {
                    e.printStackTrace()
                    ThreadUtils.runOnMain { listener.onFailure() }
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                    ThreadUtils.runOnMain { listener.onFailure() }
                }
                DebugLog.debug("VipItemBeanManager", "从SD卡获取列表数据成功...")
            } catch (e: IOException) {
                e.printStackTrace()
                DebugLog.debug("VipItemBeanManager", "从SD卡获取列表数据失败,改为从网络加载...")
                // The fetch is started from the main thread, where the fetch state and the queue
                // are otherwise handled.
                ThreadUtils.runOnMain { fetchFromNetwork(listener) }
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Queues the listener and starts one loader request unless one is already running; later
     * callers only wait for that request's outcome.
     */
    private fun fetchFromNetwork(listener: ResourceListCallback<VipItemBean>) {
        val weak = WeakReference<ResourceListCallback<VipItemBean>>(listener)
        // The parameter still holds the listener, so get() returns it here; the queue below then
        // keeps a strong reference until the fetch ends.
        val target: ResourceListCallback<VipItemBean> = weak.get()!!

        pendingListeners.add(target)
        if (fetching) return
        fetching = true

        val loaderCallback = object : ResourceListCallback<VipItemBean> {
            // The loader calls back on its network thread; the state and the queue are touched,
            // and listeners notified, on the main thread only, like loadVipItems.
            override fun onSuccess(fromNetwork: Boolean, resBeans: MutableList<VipItemBean>?) {
                ThreadUtils.runOnMain {
                    if (fromNetwork) {
                        // Only a real network result moves the expiry clock; a result delivered
                        // with fromNetwork false leaves the old time in place, so the cache can
                        // stay expired.
                        AppCore.getInstance().prefs.putLong("key_vip_page_list_last_update_time", System.currentTimeMillis())
                    }
                    resBeans?.forEach{
                        it.parseImages()
                    }

                    vipItems = ArrayList(resBeans!!)

                    applyPageConfig()

                    fetching = false

                    // The queue is cleared once all listeners have been called.
                    val iterator = pendingListeners.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().onSuccess(fromNetwork, vipItems)
                    }
                    pendingListeners.clear()
                }
            }

            override fun onFailure() {
                ThreadUtils.runOnMain {
                    fetching = false

                    val iterator = pendingListeners.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().onFailure()
                    }
                    pendingListeners.clear()
                }
            }
        }

        // The loader is given cacheDir and the name VipItemList, which match the file that
        // loadVipItems checks for in its disk branch.
        WowListDataLoader.getInstance()
            .loadResourceList(
                VipItemBean::class.java,
                BaseServerConfigFetcher.serverBaseUrl +
                        "/api/v1/website/navigations/module?product_id=1556&module_id=18802&client=%s",
                cacheDir,
                "VipItemList",
                loaderCallback
            )
    }

    /**
     * Forced reload whose result is only logged; when a network fetch happens, it still updates
     * the shared list and the expiry time for later callers.
     */
    fun refresh(forceRefresh: Boolean){
        loadVipItems(forceRefresh, LoggingCallback())
    }

    /**
     * 加载vip列表数据
     * @param forceRefresh 是否强制刷新（即从网络获取数据）
     */
    fun loadVipItems(forceRefresh: Boolean, listener: ResourceListCallback<VipItemBean>){
        // manager is this only when a refresh is forced and the network is up; otherwise null lets
        // the when fall through to the expiry, memory and disk checks.
        val manager: VipItemBeanManager?
        if (forceRefresh && NetworkUtils2.isNetworkAvailable(app)) {
            manager = this
        } else {
            manager = null
        }

        when {
            manager != null -> {
                DebugLog.debug("VipItemBeanManager", "强制网络刷新获取列表数据...")
                manager.fetchFromNetwork(listener)
            }
            // Expiry only matters online; offline, an old list is still served from memory or
            // disk.
            isCacheExpired() && NetworkUtils2.isNetworkAvailable(app) -> {
                DebugLog.debug("VipItemBeanManager", "超时，从网络更新列表数据...")
                fetchFromNetwork(listener)
            }
            // A filled memory list wins over the disk file and is delivered on the main thread
            // with fromNetwork false.
            vipItems.size > 0 -> {
                DebugLog.debug("VipItemBeanManager", "从内存缓存中获取列表数据...")
                ThreadUtils.runOnMain {
                    listener.onSuccess(false, vipItems)
                }
            }
            // The list as the loader last saved it in the folder.
            File(cacheDir, "VipItemList").exists() -> {
                DebugLog.debug("VipItemBeanManager", "从sd卡缓存中获取数据...")
                // 调用上面定义的 loadFromSdCard 方法
                loadFromSdCard(File(cacheDir, "VipItemList"), listener)
            }
            else -> {
                // Unlike the two network branches above, this one does not check whether the
                // network is available.
                DebugLog.debug("VipItemBeanManager", "sd卡没有缓存，直接从网络加载...")
                fetchFromNetwork(listener)
            }
        }
    }

    /**
     * Reorders and trims vipItems to the '#'-separated id list under vip_page_cfg, but only if
     * every listed id is found; otherwise the server order stays. E.g. items 7,12,30,41 with
     * config "12#7" become 12,7, while "12#99" leaves all four unchanged because 99 is missing.
     */
    fun applyPageConfig() {
        val config = AppCore.getInstance().prefs.getString("vip_page_cfg", "")
        if (TextUtils.isEmpty(config) || "{}" == config) {
            DebugLog.debug("material_store_AB", "未获取到魔术笔ab配置，则采用下发配置")
            return
        }
        // Trailing empty pieces are dropped, so "12#7#" gives two ids, and "#" gives none, which
        // leaves the list alone.
        val configIds = config.split(Regex("#")).toTypedArray().dropLastWhile { it.isEmpty() }.toTypedArray()
        val length = configIds.size
        val matchedItems = ArrayList<VipItemBean>()
        val size: Int = vipItems.size
        if (length > 0) {
            var continueLoop = false
            var idIndex = 0
            do {
                val nextIdIndex = idIndex + 1
                var itemIndex = 0
                while (true) {
                    if (itemIndex >= size) {
                        break
                    }
                    val resBean = vipItems[itemIndex]
                    // Ids are compared as strings, so "07" would not match id 7; the first item
                    // with a matching id is taken.
                    if (resBean.getId().toString() == configIds[idIndex]) {
                        matchedItems.add(resBean)
                        break
                    }
                    itemIndex++
                }
                // The scan ran off the end, so this config id is not in the list; stopping here
                // leaves matchedItems short, and the check below keeps the original list.
                if (itemIndex >= size) {
                    //如果AB测试队列命中不存在下发的配置中，就直接使用下发的配置即可
                    DebugLog.debug("material_store_AB", "魔术笔AB配置存在下发配置中没有的资源，则采用下发配置")
                    break
                }
                continueLoop = true
                idIndex = nextIdIndex
                if (nextIdIndex >= length) {
                    break
                }
            } while (continueLoop)
        }
        // Only a full match replaces the list; an id repeated in the config appears twice in the
        // result.
        if (length > 0 && matchedItems.size == length) {
            vipItems = matchedItems
            DebugLog.debug("material_store_AB", "魔术笔：采用服务AB配置")
        }
    }

}
