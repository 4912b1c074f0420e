/*
 * Keeps the ad slot configs in memory, mirrors them to a JSON file in the external cache dir, and
 * decides per position whether an ad may load or show. A position maps to a virtual id through
 * AdCacheManager, and that id is matched against each bean; with no match, a fixed default table
 * decides. A show needs the bean's switch on and a minimum gap in minutes since the last show that
 * recordShowTime stored in shared preferences. The LiveData turns true after a cache load on first
 * access or after setConfigs finishes writing the file.
 */
package com.video.adsdk.config

import android.os.AsyncTask
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.cs.bd.utils.FileUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.router.AdEnvironmentProvider
import com.video.adsdk.util.AdKit
import java.util.Arrays

/**
 * 广告配置管理
 */
object AdConfigManager {

    // 没有AB配置时使用的默认开关
    private val defaultSwitches: HashMap<Int, Boolean> = hashMapOf(
        AdPosition.SPLASH_FIRST_COLD to false,
        AdPosition.SPLASH_OTHER_COLD to false,
        AdPosition.SPLASH_OTHER_HOT to false
        ,AdPosition.RETAIN_CLOSE to false
    ,AdPosition.ALBUM_RETURN to false
    ,AdPosition.UNLOCK_INTERSTITIAL to false
    ,AdPosition.FRONT_UNLOCK_INTERSTITIAL to false
    ,AdPosition.FRONT_SAVE_INTERSTITIAL to false
    ,AdPosition.FRONT_RETRY_INTERSTITIAL to false)

    /**
     * Only ever set to true here, by init when the cache yields a list and by saveConfigsToCache
     * after a write.
     */
    private val configData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * First used inside init, so AdEnvironmentProvider.context must be ready before the object is
     * first touched.
     */
    private val adCachePath: String by lazy {
        val application = AdEnvironmentProvider.context
        "${application.externalCacheDir}/ad_config_cache.json"
    }

    private var configs : List<AdConfigBean>? = null

    /**
     * Runs on first access; the LiveData value setter must be called on the main thread, so that
     * first access belongs there.
     */
    init {
        configs = loadConfigsFromCache()
        AdKit.logDebug("读取广告ab缓存:$configs")
        configs?.run {
            // 从缓存中读取成功广告开关
            getLiveData().value = true
        }
    }

    private fun getCachePath(): String {
        return adCachePath
    }

    fun setConfigs(configs: List<AdConfigBean>) {
        this.configs = configs
        // 缓存起来
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            saveConfigsToCache(configs)
        }
    }

    // 1011/1012 广告位中是否有可用配置
    // True only when 1011 or 1012 has a config and can show now.
    val isConfigured: Boolean
        get() = videoSwitch != null

    // 单个广告位是否有配置且现在可以展示
    fun isConfigured(position: Int): Boolean =
        getConfigForPosition(position) != null && canShow(position)

    // 启动页的奖励引导页所用的 1011/1012 广告位是否可用
    fun isRewardGuideEnabled(): Boolean = isConfigured

    /**
     * 通过广告真实位置查询配置
     */
    fun getConfigForPosition(position: Int): AdConfigBean? {
        // 真实位置转换为虚拟广告位id
        val virtualId = AdCacheManager.getVirtualId(position)
        return findConfigByVirtualId(virtualId)
    }

    /**
     * Compares with the id's decimal string, so id 7 matches "7" but not "07"; the first of any
     * duplicates wins, and null configs give null.
     */
    fun findConfigByVirtualId(virtualId: Int): AdConfigBean? {
        return configs?.firstOrNull { it.virtualId == virtualId.toString() }
    }

    /**
     * 获取广告配置变化的 Live data
     */
    fun getConfigLiveData(): MutableLiveData<Boolean> {
        return getLiveData()
    }

    private fun getLiveData(): MutableLiveData<Boolean> {
        return configData
    }

    /**
     * 通过ab配置选择 1011 与 1012 广告位的优先顺序
     *
     * @return true 1011 优先; false 1012 优先; null 都不可用
     */
    val videoSwitch: Boolean?
        get() = pickAdSwitch(AdPosition.FRONT_UNLOCK_REWARD, AdPosition.FRONT_UNLOCK_INTERSTITIAL)

    /**
     * 通过ab配置选择 1017 与 1015 广告位的优先顺序
     *
     * @return true 1017 优先; false 1015 优先; null 都不可用
     */
    val interstitialSwitch: Boolean?
        get() = pickAdSwitch(AdPosition.FRONT_RETRY_REWARD, AdPosition.FRONT_RETRY_INTERSTITIAL)

    // 从主备广告位选一个让他优先展示
    // @return true 主广告位优先; `false`备份广告位优先; `null`无所谓先加载谁
    private fun pickAdSwitch(primaryAdPosition: Int, backupAdPosition: Int): Boolean? {
        val primaryAdConfigBean = getConfigForPosition(primaryAdPosition)
        val backupAdConfigBean = getConfigForPosition(backupAdPosition)

        // Only slots with a bean can win, so the default table never applies here; when both can
        // show, the primary wins with true.
        return when {
            primaryAdConfigBean != null && canShow(primaryAdPosition) -> true
            backupAdConfigBean != null && canShow(backupAdPosition) -> false
            else -> null
        }
    }

    /**
     * 记录广告展示时间
     */
    fun recordShowTime(position: Int) {
        val preferences = AdEnvironmentProvider.getSpPreferences()
        val key = "key_ad_last_show_time_$position"
        // getShowTimeSet returns a fresh copy, so adding to it and writing it back replaces the
        // stored set; two calls in the same millisecond leave one entry.
        val showTimeSet = getShowTimeSet(key)
        showTimeSet.add(System.currentTimeMillis().toString())
        // 调用 apply() 表示使用异步提交，这样会优先将数据写入内存，然后异步写入硬盘
        preferences.edit().putStringSet(key, showTimeSet).apply()
    }

    // 获取展示集合
    private fun getShowTimeSet(key: String): HashSet<String> {
        val preferences = AdEnvironmentProvider.getSpPreferences()
        return HashSet(preferences.getStringSet(key, HashSet()))
    }

    fun canShow(position: Int): Boolean {
        return checkCanShow(position, false)
    }

    /**
     * With isLoading true the interval check is skipped, so a slot whose switch is on may load
     * before its gap has passed.
     */
    fun checkCanShow(position: Int, isLoading: Boolean): Boolean {
        val bean = getConfigForPosition(position)
        // 没有配置,使用默认开关
        if (bean == null) {
            // 查看是否存在默认关闭的广告位
            return isDefaultEnabled(position)
        }
        return checkShowConditions(position, isLoading, bean)
    }

    fun checkShowConditions(
            position: Int,
            isLoading: Boolean, config: AdConfigBean): Boolean {
        // TextUtils.equals treats a null adSwitch as unequal to "0", so a bean without a switch
        // value counts as on.
        if (TextUtils.equals("0", config.adSwitch)) {
            AdKit.logRequest(position, "广告开关关闭，不允许请求")
            return false
        }
        if (isLoading) {
            AdKit.logRequest(position, "加载条件已通过，允许加载")
            return true
        }
        val lastShowTimes = getLastShowTimes(position)
        if (lastShowTimes != null && lastShowTimes.isNotEmpty()) {
            val lastShowTime = lastShowTimes[lastShowTimes.size - 1]
            val now = System.currentTimeMillis()
            // Uses the newest show. Example: adInterval 5 gives 300000 ms, so a show 120000 ms ago
            // returns false; adInterval 0 blocks only if the stored time lies ahead of now.
            if (now - lastShowTime < config.adInterval * 60000L) {
                AdKit.logRequest(position,
                        "上次展示时间为:${lastShowTime}, 小于指定间隔:${config.adInterval}")
                return false
            }
        }
        AdKit.logRequest(position, "展示条件已通过，允许加载")
        return true
    }

    /**
     * Any stored value that is not a number makes the whole result null, which the caller treats
     * as no history; otherwise times are sorted ascending, so the last is the newest.
     */
    private fun getLastShowTimes(position: Int): LongArray? {
        val showTimeSet = getShowTimeSet("key_ad_last_show_time_$position")
        val times = LongArray(showTimeSet.size)
        var i = 0
        try {
            for (time in showTimeSet) {
                times[i++] = time.toLong()
            }
        } catch (e: Exception) {
            // 记录的数据格式异常时返回 null
            return null
        }
        Arrays.sort(times)
        return times
    }

    /**
     * 从后台回到前台时, 离开时长小于配置的间隔则不展示
     *
     * @param backTimestamp 进入后台的时间
     * @return `true`可以展示, `false`不可展示
     */
    fun canShowAfterBackground(backTimestamp: Long): Boolean {
        // 无需展示
        if (backTimestamp == 0L) {
            // A zero timestamp returns false before any config is read.
            return false
        }

        val adConfigBean = getConfigForPosition(AdPosition.SPLASH_OTHER_HOT)
        var interval = 0
        if (adConfigBean != null) {
            interval = adConfigBean.adInterval
        }
        // 配置异常(<=0)兜底一下
        interval = if (interval <= 0) 0 else interval
        AdKit.logRequest(AdPosition.SPLASH_OTHER_HOT,
                "配置的时间间隔:" + interval.toLong() * 60 * 1000 + " ms")
        val duration: Long = System.currentTimeMillis() - backTimestamp
        // No bean or a non-positive interval gives 0 ms, so any return passes; with interval 3 the
        // limit is 180000 ms, so being away 100 s returns false.
        if (duration < interval.toLong() * 60 * 1000) {
            AdKit.logRequest(AdPosition.SPLASH_OTHER_HOT,
                    "从后台回到前台的时间间隔:" + duration / 1000f + ", 不展示")
            return false
        }
        AdKit.logRequest(AdPosition.SPLASH_OTHER_HOT,
                "从后台回到前台的时间间隔:" + duration / 1000f + ", 可以展示")
        return true
    }

    /**
     * Positions in defaultSwitches get their stored value, all false in the table above; any other
     * position defaults to on.
     */
    private fun isDefaultEnabled(position: Int): Boolean {
        val containsKey = defaultSwitches.containsKey(position)
        return if (containsKey) {
            AdKit.logRequest(position, "没有AB配置, 走指定默认配置")
            defaultSwitches[position] ?: true
        } else {
            AdKit.logRequest(position, "没有AB配置, 所有广告位默认开启")
            true
        }
    }

    /**
     * The TypeToken subclass keeps the List<AdConfigBean> element type at runtime for Gson.
     */
    private class ConfigListType : TypeToken<List<AdConfigBean?>?>()

    /**
     * A missing file or malformed JSON prints the stack trace and returns null, leaving configs
     * null until setConfigs.
     */
    private fun loadConfigsFromCache(): List<AdConfigBean>? {
        return try {
            val readedJson = FileUtils.readFileToString(getCachePath())
            val gson = Gson()
            val listType = ConfigListType().type
            gson.fromJson<List<AdConfigBean>>(readedJson, listType)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun saveConfigsToCache(configs: List<AdConfigBean?>?) {
        try {
            val gson = Gson()
            val json = gson.toJson(configs)
            FileUtils.saveStringToSDFile(json, getCachePath())
            AdKit.logDebug("缓存广告ab配置完成...")
            // postValue is used because this runs on a pool thread; it is reached only when the
            // save did not throw.
            getLiveData().postValue(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
