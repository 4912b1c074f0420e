/*
 * Keeps an in-memory record of which functions have been used, as a two-level map. Top-level
 * functions are keyed by id, and functions with a parent are stored in that parent's subFunctions
 * map. addUsage creates and updates records, removeRecursive deletes them by id at any depth, and
 * queryBeans returns sorted, filtered copies, which WowFunctionProvider exposes through chained
 * setters. usingFuncSize counts leaf records (childless top-level entries plus children) and is
 * updated by add, remove and clear.
 */
package com.video.master.function

import androidx.annotation.IntRange
import com.video.master.utils.log.DebugLog
import kotlin.properties.Delegates
import kotlin.reflect.KProperty

/**
 * 功能使用管理类
 *
 * 被记录的功能有[TrackedFunction], 使用记录有多层级之分
 */
object WowFunctionManager {

    /**
     * Logs the old and new value on every change of usingFuncSize.
     */
    private val usingFuncSizeDelegate = Delegates.observable(0) { _: KProperty<*>, old: Int, new: Int ->
        DebugLog.debug("WowFunctionManager", "当前功能使用数发生改变：old($old), new($new)")
    }

    @JvmStatic
    var usingFuncSize by usingFuncSizeDelegate
        private set

    /**
     * 功能使用记录缓存
     */
    private val functionUsages: MutableMap<String, WowFunctionBean>

    private
    /**
     * deepCopy puts the same child bean objects into a new map, so the children in the result are
     * still the live records.
     */
    fun copyBeans(beans: List<WowFunctionBean>) = List(beans.size) { index ->
        beans[index].deepCopy()
    }

    private fun shallowCopyBeans(beans: List<WowFunctionBean>) = List(beans.size) { index ->
        beans[index].shallowCopy()
    }

    /**
     * A parent with children is replaced by copies of its children and is itself dropped. Example:
     * parent P with children A and B, plus top-level C, gives [A, B, C].
     */
    private fun flattenSubFunctions(beans: List<WowFunctionBean>): List<WowFunctionBean> {
        return mutableListOf<WowFunctionBean>().also { result ->
            beans.forEach { bean ->
                if (bean.hasSubFunctions) {
                    bean.subFunctions.values.forEach { subBean ->
                        result += subBean.shallowCopy()
                    }
                } else {
                    result += bean.shallowCopy()
                }
            }
        }
    }

    @JvmStatic
    fun newProvider() = WowFunctionProvider()

    @JvmStatic
    fun clear(): WowFunctionManager {

        functionUsages.clear()

        usingFuncSize = 0

        DebugLog.debug("WowFunctionManager", "擦除所有功能使用记录")

        return this
    }

    @JvmStatic
    fun removeFunction(function: TrackedFunction?) {

        removeFunctionById(function?.funcId)
    }

    @JvmStatic
    fun removeFunctionById(funcId: String?) {

        if (funcId.isNullOrEmpty()) {

            DebugLog.debug("WowFunctionManager", "功能Id为空")

            return
        }

        removeRecursive(funcId, functionUsages.entries.iterator())
    }

    private fun removeRecursive(
        funcId: String,
        iterator: MutableIterator<MutableMap.MutableEntry<String, WowFunctionBean>>
    ) {

        while (iterator.hasNext()) {

            val (id, bean) = iterator.next()


            // The loop keeps going after a match, so every entry with this id is removed, whether
            // top-level or child.
            if (funcId == id) {

                iterator.remove()

                // Only leaves were counted, so removing a parent subtracts its child count.
                // Example: a parent with 3 children lowers the size by 3.
                usingFuncSize -= if (bean.hasSubFunctions) bean.subFunctions.size else 1

                DebugLog.debug("WowFunctionManager", "删除功能记录（$bean）")

            } else if (bean.hasSubFunctions) {

                removeRecursive(funcId, bean.subFunctions.entries.iterator())

                // 子功能全部删除后,父功能记录也一并删除
                if (!bean.hasSubFunctions) {

                    // Runs only when the recursion emptied this parent; the parent itself was
                    // never counted, so usingFuncSize stays the same.
                    iterator.remove()

                    DebugLog.debug("WowFunctionManager", "删除功能记录（$bean）")
                }
            }
        }
    }

    @JvmStatic
    private fun addUsage(function: TrackedFunction, vip: Boolean, removeOld: Boolean) {
        val parentFunc = function.parentFunc

        if (parentFunc != null) {

            if (removeOld) {

                // Deletes the parent and all its children before the new child is added, so
                // afterwards only this child remains under the parent.
                removeFunction(function.parentFunc)
            }

            // The parent record is created lazily with the first child's VIP flag.
            val parentBean = functionUsages[parentFunc.funcId]
                ?: WowFunctionBean(
                    id = parentFunc.funcId,
                    nameStr = parentFunc.funcName,
                    containVip = vip
                ).also {
                    functionUsages[parentFunc.funcId] = it
                }

            // The parent's VIP flag only ever turns on: once any child is recorded as VIP, later
            // normal records keep it true, unless removeOld rebuilt the parent.
            parentBean.containVip = parentBean.containVip || vip

            // A child that is already recorded is left as it is, including its VIP flag, so the
            // count is not raised twice.
            parentBean.subFunctions[function.funcId] ?: run {

                usingFuncSize++

                parentBean.subFunctions[function.funcId] = WowFunctionBean(
                    id = function.funcId,
                    nameStr = function.funcName,
                    containVip = vip
                )
            }
        } else {

            // An existing top-level entry is left unchanged, even when it is a parent with
            // children.
            functionUsages[function.funcId] ?: run {

                usingFuncSize++

                functionUsages[function.funcId] = WowFunctionBean(
                    id = function.funcId,
                    nameStr = function.funcName,
                    containVip = vip
                )
            }
        }

        DebugLog.debug(
            "WowFunctionManager",
            "新增功能使用记录（${function.describeFunction()}）,是否删除其他同等级功能使用记录（${removeOld}）"
        )
    }

    @JvmStatic
    fun queryBeans(
        @IntRange(from = 0L, to = 2L)
        mode: Int,
        @IntRange(from = 0L, to = 2L)
        filter: Int,
        sorter: ((String) -> Int)?
    ): List<WowFunctionBean> {

        // The comparator subtracts a's key from b's, so higher sorter values come first. Example:
        // keys 5 for X and 2 for Y put X before Y.
        val sortedBeans = sorter?.let { sortedkey ->
            functionUsages.values.toList().sortedWith { a, b ->
                sortedkey(b.id) - sortedkey(a.id)
            }
        } ?: functionUsages.values.toList()


        // Filters on top-level flags only: a parent with any VIP child is treated as VIP, so
        // filter 1 drops it along with its normal children.
        val result = sortedBeans.filter { bean ->
            when (filter) {
                0 -> true
                // 只保留普通功能
                1 -> !bean.containVip
                // 只保留VIP功能
                2 -> bean.containVip
                else -> true
            }
        }


        // Any mode outside 0 to 2 falls back to the copy used by mode 0.
        return when (mode) {
            // 定向匹配模式(层级不会被打平),返回深拷贝
            0 -> copyBeans(result)
            // 浅拷贝查询模式,返回浅拷贝
            1 -> shallowCopyBeans(result)
            // 打平查询模式
            2 -> flattenSubFunctions(result)
            // 默认返回深拷贝
            else -> copyBeans(result)
        }.also {
            DebugLog.debug("WowFunctionManager", "获取功能使用记录数据Bean列表（$it）")
        }
    }

    @JvmStatic
    fun isFunctionUsed(function: TrackedFunction): Boolean {

        // Checks top-level keys only, so a child function reports false while its parent reports
        // true.
        return functionUsages.containsKey(function.funcId)
    }

    @JvmStatic
    fun hasAnyVip(): Boolean {

        if (functionUsages.isEmpty()) return false

        functionUsages.entries.forEach { (_, bean) ->
            if (bean.containVip) return true
        }


        return false
    }

    @JvmStatic
    fun recordAllUsage(functions: Iterable<TrackedFunction>) {
        functions.forEach {

            recordUsage(it)
        }
    }

    @JvmStatic
    fun recordAllVipUsage(functions: Iterable<TrackedFunction>) = functions.also {
        functions.forEach {

            recordVipUsage(it)
        }
    }

    @JvmStatic
    fun recordUsage(function: TrackedFunction, removeOld: Boolean = false) {

        addUsage(function, vip = false, removeOld)
    }

    @JvmStatic
    fun recordVipUsage(function: TrackedFunction, removeOld: Boolean = false) {

        addUsage(function, vip = true, removeOld)
    }

    @JvmStatic
    fun recordFunction(function: TrackedFunction) {

        recordUsage(function)
    }

    @JvmStatic
    fun recordVipFunction(function: TrackedFunction) {

        recordVipUsage(function)
    }

    /**
     * Defaults are mode 0, filter 0 and no sorter; every query rereads the live records, so the
     * same provider can be reused after further usage is recorded.
     */
    class WowFunctionProvider internal constructor() {

        private var mode = 0

        private var filter = 0

        private var sorter: ((String) -> Int)? = null

        fun setMode(
            @IntRange(from = 0L, to = 2L)
            mode: Int
        ): WowFunctionProvider {
            this.mode = mode
            return this
        }

        fun setFilter(
            @IntRange(from = 0L, to = 2L)
            filter: Int
        ): WowFunctionProvider {
            this.filter = filter
            return this
        }

        fun setSorter(sortable: (String) -> Int) = this.also { this.sorter = sortable }

        fun toList() = queryBeans(mode, filter, sorter)

        /**
         * By default it joins ids with #. Example: records a then b give "a#b", and without a
         * sorter the order follows insertion.
         */
        fun queryToStr(separator: String = "#", item: (WowFunctionBean) -> String = { it: WowFunctionBean ->
            it.id
        }) = queryBeans(mode, filter, sorter).joinToString(separator) {
            item(it)
        }

        fun toDefaultString() = queryToStr()
    }

    class WowFunctionBean(
        val id: String,
        val nameStr: String,
        var containVip: Boolean
    ) {

        /**
         * Keyed by child funcId; it stays empty for records that have no parent role.
         */
        val subFunctions: MutableMap<String, WowFunctionBean> = mutableMapOf()
            get() = field

        val hasSubFunctions: Boolean
            get() = subFunctions.isNotEmpty()

        fun deepCopy() = shallowCopy().also { it.subFunctions.putAll(subFunctions) }

        fun shallowCopy() = WowFunctionBean(id, nameStr, containVip)

        /**
         * Equality ignores subFunctions, so two parents with the same id, name and flag are equal
         * even when their children differ.
         */
        override operator fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WowFunctionBean) return false

            if (id != other.id) return false
            if (nameStr != other.nameStr) return false
            return containVip == other.containVip
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + nameStr.hashCode()
            result = 31 * result + (if (containVip) 1 else 0)
            return result
        }

        /**
         * Prints children recursively, so a parent's string includes every child record.
         */
        override fun toString(): String =
            "Func[id:$id, name:$nameStr, containVip:$containVip${if (subFunctions.isNotEmpty()) ", subFunc:${subFunctions.values.joinToString { f -> f.toString() }}" else ""}]"
    }

    /**
     * mutableMapOf keeps insertion order, and unsorted queries return records in that order.
     */
    init {
        // 每个key(id)只记录一遍
        functionUsages = mutableMapOf()
    }

}
