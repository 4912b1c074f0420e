/*
 * Loads one server module's item list for the UI from three sources: a Parcel-serialized cache
 * file, an optional Parcel file in assets, and a remote request. All three deliver into one shared
 * LiveData. getLiveData moves the work to the main thread, where loadDataInternal picks a source
 * from the cached data, the request status and the age of the last successful request.
 * requestRemoteData bumps requestVersion, and RequestCallback drops any response whose version is
 * no longer current. A current success is parsed and stored on a worker thread and then published
 * on the main thread. The cache file, the timestamp and the raw JSON name are all keyed by module
 * ID and locale language.
 */
package com.video.master.function.template.repo

import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.utils.SpUtils
import com.video.master.utils.StoragePaths
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.WowListDataLoader
import com.video.master.wowhttp.bean.WowHttpModuleResBean
import com.video.master.wowhttp.bean.WowHttpResourceBean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 服务器模块数据获取基类
 *
 * 封装了"本地缓存 → Assets兜底 → 远端请求"三级数据加载策略。
 * 使用方式：
 *  1. 继承此类，实现 [moduleId]、[itemClass]、[parseResponse] 三个抽象成员
 *  2. 调用 [getLiveData] 获取数据，数据更新会自动通过LiveData通知
 *
 * @param T 模块数据项的Parcelable类型
 *
 * 示例：
 * ```
 * class MyConfigFetcher : BaseServerConfigFetcher<MyItem>() {
 *     override val moduleId = 123
 *     override val itemClass = MyItem::class.java
 *     override fun parseResponse(responseList) = responseList.flatMap { it.data.map { d -> convert(d) } }
 * }
 * // 获取数据
 * myFetcher.getLiveData().observe(owner) { items -> ... }
 * ```
 */
abstract class BaseServerConfigFetcher<T : Parcelable> {

    companion object {
        /**
         * This is 8 hours in milliseconds (28,800,000). A cache whose last successful request is
         * older than this counts as expired.
         */
        private const val HOUR8 = 8L * 60 * 60 * 1000L
        private const val PRODUCT_ID = 1556

        /**
         * The base URL of the server of the module lists (templates, stickers, stores, VIP tour): a
         * setting, the system property server_config.base_url, on this machine by default.
         */
        @JvmStatic
        val serverBaseUrl: String
            get() = System.getProperty("server_config.base_url", "http://127.0.0.1")
    }

    /**
     * 请求状态枚举
     */
    enum class RequestStatus {
        /**
         * LOADING blocks repeated loads. FINISH is set on a current success and IDLE on a current
         * failure, and only LOADING is tested anywhere in this class.
         */
        IDLE, LOADING, FINISH
    }

    // ═══════════════════════════════════════════════════════════
    // 子类必须实现的抽象成员
    // ═══════════════════════════════════════════════════════════

    /**
     * 模块ID，不同命名空间下须唯一确保不会冲突
     */
    abstract val moduleId: Int

    /**
     * 数据项的Class对象，用于反序列化缓存
     */
    abstract val itemClass: Class<T>

    /**
     * 将服务器原始响应解析为目标数据列表
     * 注意：此方法在子线程中被调用
     */
    abstract fun parseResponse(responseList: List<WowHttpModuleResBean<*>>): List<T>

    // ═══════════════════════════════════════════════════════════
    // 可复写的扩展方法
    // ═══════════════════════════════════════════════════════════

    /**
     * Assets兜底文件路径
     * 返回null表示不使用Assets兜底
     */
    open fun getAssetPath(): String? = null

    /**
     * 是否使用原始响应模式，作为请求参数传给数据加载器
     * 默认false
     */
    open fun useRawResponse(): Boolean = false

    // ═══════════════════════════════════════════════════════════
    // 内部状态
    // ═══════════════════════════════════════════════════════════

    /**
     * 数据LiveData，自动存储和通知数据变更
     */
    private val dataLiveData = MutableLiveData<List<T>>()

    /**
     * 当前请求状态
     */
    private var status: RequestStatus = RequestStatus.IDLE

    /**
     * 请求版本号，用于区分多次请求，丢弃过期回调
     * 每一次请求加一，回调中判断是否为最新版本
     */
    private val requestVersion = AtomicInteger(0)

    // ═══════════════════════════════════════════════════════════
    // 缓存文件路径生成
    // ═══════════════════════════════════════════════════════════

    /**
     * 生成缓存key前缀，基于moduleId和当前语言
     */
    private val cacheKey get() = "${moduleId}_129_${WowApplication.getCurrentLocale().language}"
    /**
     * For module 123 and language "en" the key is "123_129_en", so the file is
     * "<externalCacheDir>/123_129_en_request_data". Switching language therefore uses a separate
     * cache file and timestamp.
     */
    private val cacheFilePath get() = "${WowApplication.getApplication().externalCacheDir}/${cacheKey}_request_data"
    /**
     * This key holds the time of the last successful parse in SpUtils and drives isCacheExpired.
     */
    private val requestTimeKey get() = "${cacheKey}_request_time"
    /**
     * This is a bare file name; the loader receives it together with the resource root path.
     */
    private val rawJsonPath get() = "${cacheKey}_raw.json"

    /**
     * 生成完整的资源配置请求URL
     */
    private val requestUrl: String
        get() {
            // The client parameter stays as a literal %s here; the string goes to the loader
            // unchanged.
            return "$serverBaseUrl/api/v1/website/navigations/module?" +
                    "product_id=$PRODUCT_ID&module_id=$moduleId&client=%s"
        }

    // ═══════════════════════════════════════════════════════════
    // 内部方法
    // ═══════════════════════════════════════════════════════════

    /**
     * 输出调试日志
     */
    private fun emitLog(content: String) {
        DebugLog.debug("ServerConfig[$moduleId]", content)
    }

    /**
     * 必须在主线程调用，内部处理加载逻辑
     * @param forceRequest 是否强制重新请求线上数据
     */
    private fun loadDataInternal(forceRequest: Boolean) {
        // Any existing value, even an empty list, stops a non-forced load. forceRequest skips this
        // check and the freshness check, but it still respects LOADING.
        if (dataLiveData.value != null && !forceRequest) {
            return  // 已有数据，不重复加载
        }

        // 如果正在请求中，不重复请求
        if (status == RequestStatus.LOADING) {
            emitLog("当前数据类型正在请求中，不再重复请求")
            return
        }

        // 检查缓存是否过期
        if (!isCacheExpired() && !forceRequest) {
            // 缓存未过期，直接读取本地文件
            if (!FileUtils2.exists(cacheFilePath)) {
                emitLog("本地缓存数据为空")
                // 本地文件为空, 尝试从Assets回退
                loadAssetsAsync()
                // 本地文件为空, 直接请求一次线上数据
                requestRemoteData()
                return
            }
            val startTime = System.currentTimeMillis()
            // readBytes may return null, and unmarshallList turns that, like an empty or corrupt
            // file, into null.
            val valueStorage = unmarshallList(FileUtils2.readBytes(cacheFilePath), itemClass)

            if (valueStorage == null) {
                emitLog("本地缓存数据转换无效")
                // 本地数据转换无效, 重新加载
                loadAssetsAsync()
                requestRemoteData()
            } else {
                emitLog("获取本地数据耗时:${System.currentTimeMillis() - startTime}")
                dataLiveData.value = valueStorage
            }
        } else {
            emitLog("本地缓存数据已过期")
            // 缓存过期，优先使用Assets兜底数据，再请求线上数据
            loadAssetsAsync()
            requestRemoteData()
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 序列化工具方法
    // ═══════════════════════════════════════════════════════════

    private fun marshallList(list: List<T>): ByteArray {
        // The layout is a count followed by each item. unmarshallList reads exactly this layout,
        // so both must change together.
        val parcel = Parcel.obtain()
        parcel.writeInt(list.size)
        list.forEach { parcel.writeParcelable(it, it.describeContents()) }
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes
    }

    /**
     * This returns null for null or empty bytes, a count of zero or less, or any exception. Items
     * that read back as null are skipped, so the list can be shorter than the stored count.
     */
    private fun unmarshallList(byteArray: ByteArray?, clx: Class<*>): MutableList<T>? {
        if (byteArray == null || byteArray.isEmpty()) {
            return null
        }
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(byteArray, 0, byteArray.size)
            parcel.setDataPosition(0)
            val size = parcel.readInt()
            // Because of this check, an empty list saved by handleResponse reads back as null on
            // the next load, which sends that load to assets and the network again.
            if (size <= 0) return null
            return mutableListOf<T>().apply {
                repeat(size) {
                    parcel.readParcelable<T?>(clx.classLoader)?.let { add(it) }
                }
            }
        } catch (e: Exception) {
            return null
        } finally {
            parcel.recycle()
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 本地缓存与Assets加载
    // ═══════════════════════════════════════════════════════════

    /**
     * 检查本地缓存是否过期
     */
    private fun isCacheExpired(): Boolean {
        // A missing timestamp defaults to 0, so the first run always counts as expired.
        val lastRequestTime = SpUtils.getLong(requestTimeKey, 0L)
        return System.currentTimeMillis() - lastRequestTime > HOUR8
    }

    /**
     * 异步从Assets文件读取并反序列化数据，作为首次加载兜底
     */
    private fun loadAssetsAsync() {
        // A null asset path turns the fallback off completely.
        val assetPath = getAssetPath() ?: return
        ThreadUtils.runOnWorker {
            // 数据已加载则不重复加载
            if (dataLiveData.value != null) {
                return@runOnWorker
            }
            val bytes = WowApplication.getAppContext().assets.open(assetPath).use { it.readBytes() }
            val valueStorage = unmarshallList(bytes, itemClass)
            ThreadUtils.runOnMain {
                if (dataLiveData.value == null && valueStorage != null) {
                    dataLiveData.value = valueStorage
                    emitLog("读取Assets缓存成功")
                } else {
                    emitLog("Assets不应用，已有数据或无效")
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 远端数据请求
    // ═══════════════════════════════════════════════════════════

    /**
     * 请求回调包装，用于区分过期请求
     */
    private class RequestCallback<T : Parcelable> constructor(
        private val version: Int,
        private val serverConfigBase: BaseServerConfigFetcher<T>
    ) : WowListDataLoader.ModuleListCallback<WowHttpModuleResBean<*>> {

        /**
         * A response from any request other than the latest is ignored entirely, including its
         * status change. For example, with versions 1 and 2 both in flight, only version 2 can
         * store or publish data.
         */
        override fun onSuccess(valueFromNet: Boolean, responseList: MutableList<WowHttpModuleResBean<*>>) {
            // 回调版本判断，避免多次请求互相覆盖脏数据
            if (version != serverConfigBase.requestVersion.get()) {
                serverConfigBase.emitLog("回调版本为:${version}, 与当前版本不符, 丢弃此次Response")
                return
            }
            // The status is set before the worker finishes parsing, so a later getLiveData call
            // can start another request while this one is still being stored.
            serverConfigBase.status = RequestStatus.FINISH
            ThreadUtils.runOnWorker {
                // 子线程负责序列化和数据存入
                serverConfigBase.handleResponse(responseList)
            }
        }

        /**
         * The order is parse, timestamp, cache file, then publish on the main thread. The
         * timestamp is written even if the list is empty.
         */
        private fun BaseServerConfigFetcher<T>.handleResponse(responseList: MutableList<WowHttpModuleResBean<*>>) {
            val convertedList = parseResponse(responseList)
            // 本地存储时间
            SpUtils.putLong(requestTimeKey, System.currentTimeMillis())
            // 本地存储内容
            FileUtils2.writeBytes(
                marshallList(convertedList),
                cacheFilePath
            )
            emitLog("获取线上数据成功")
            // 主线程负责发布到LiveData
            ThreadUtils.runOnMain {
                deliverResult(convertedList)
            }
        }

        /**
         * Setting the status back to IDLE lets the next loadDataInternal retry. Data already in
         * the LiveData is left untouched.
         */
        override fun onFailure() {
            // 回调版本判断，避免多次请求互相覆盖脏数据
            if (version != serverConfigBase.requestVersion.get()) {
                serverConfigBase.emitLog("回调版本为:${version}, 与当前版本不符, 丢弃此次Response")
                return
            }
            serverConfigBase.status = RequestStatus.IDLE
            serverConfigBase.emitLog("拉取线上数据失败")
        }

        private fun deliverResult(convertedList: List<T>) {
            // 空列表也发布，表示请求成功
            serverConfigBase.dataLiveData.value = convertedList
        }
    }

    /**
     * 从远端拉取模块数据
     * 由 [loadDataInternal] 在缓存未命中时自动调用
     */
    fun requestRemoteData() {
        emitLog("开始请求线上数据")
        // Raising the version before the call makes every older callback stale. This method does
        // not check status itself, so calling it directly bypasses the LOADING guard in
        // loadDataInternal.
        val version = requestVersion.incrementAndGet()
        status = RequestStatus.LOADING

        WowListDataLoader.getInstance().loadModuleListCached(
            WowHttpModuleResBean::class.java,
            WowHttpResourceBean::class.java,
            requestUrl,
            StoragePaths.getResourceRootPath(),
            rawJsonPath,
            RequestCallback(version, this@BaseServerConfigFetcher),
            useRawResponse(),
            true
        )
    }

    // ═══════════════════════════════════════════════════════════
    // 公开API
    // ═══════════════════════════════════════════════════════════

    /**
     * 获取数据LiveData，自动触发数据加载
     * 非主线程调用时切换到主线程加载
     * @param forceRequest 是否强制重新请求线上数据
     */
    fun getLiveData(forceRequest: Boolean = false): MutableLiveData<List<T>> {
        // Off the main thread the load is only posted, so the returned LiveData may not yet
        // reflect the decision; observers receive the result when it is set.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.runOnMain {
                loadDataInternal(forceRequest)
            }
        } else {
            loadDataInternal(forceRequest)
        }
        return dataLiveData
    }
}
