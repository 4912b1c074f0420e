/*
 * Keeps an in-memory map of counters. The map is loaded from the "app_biz_counter" preferences
 * when the object is first used, and each counter is written back after every increment. Stored
 * values take the form "timeStamp|total|today" under the CounterBiz key string.
 */
package com.video.master.statistics.counter

import com.video.master.preference.PreferenceStore
import com.video.master.utils.log.DebugLog
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object CounterBizTracker {

    private val cache = mutableMapOf<CounterBiz,CounterBizBean>()

    init {
        val map = PreferenceStore.openNamed("app_biz_counter").all
        for ((key, value1) in map) {
            // Preference entries that are not strings are skipped.
            val value = value1 as? String ?: continue

            // A value with fewer than three parts, or with non-numeric parts, throws and aborts
            // initialisation; "100|5|2" loads timestamp 100, total 5 and today 2.
            val list = value.split("|")
            val timeStamp = list[0]
            val total = list[1]
            val today = list[2]

            // CounterBiz.get throws for a key not defined in the enum, so an unknown stored key
            // also fails initialisation.
            cache[CounterBiz.get(key)]=CounterBizBean(timeStamp.toLong(),total.toInt(),today.toInt())

            DebugLog.debug("AppBizCounter", "读取本地：key[$key], time[$timeStamp], total[$total], today[$today]")
        }

    }

    fun increment(biz:CounterBiz): CounterBizBean {

        val bizBean = getBean(biz)
        bizBean.increment()

        persist(biz, bizBean)

        return bizBean
    }

    fun getTotal(biz : CounterBiz) : Int{
        return getBean(biz).count
    }

    /**
     * Creates and caches a zero counter stamped with the current time if none exists, so getTotal
     * on an unseen counter returns 0 without persisting anything.
     */
    fun getBean(biz: CounterBiz):CounterBizBean{
        var ret = cache[biz]
        if(null==ret){
            ret = CounterBizBean()
            cache[biz]=ret

        }
        return ret
    }

    private fun persist(biz: CounterBiz, bizBean: CounterBizBean) {

        DebugLog.debug("AppBizCounter", "写入本地：key[$biz], time[${bizBean.timeStamp}], total[${bizBean.count}], today[${bizBean.getTodayCount()}]")

        // saved to preferences off the calling thread
        Observable.just(Pair(biz,bizBean))
                .subscribeOn(Schedulers.io())
                .subscribe { saveToPrefs(it) }

    }

    /**
     * The shared bean is read when the io task runs, not when persist was called, so the saved
     * values are whatever it holds at that moment.
     */
    private fun saveToPrefs(pair: Pair<CounterBiz, CounterBizBean>) {

        val prefs = PreferenceStore.openNamed("app_biz_counter")
        prefs.putString(pair.first.str,"${pair.second.timeStamp}|${pair.second.count}|${pair.second.getTodayCount()}")

        prefs.commitAsync()

    }

}
