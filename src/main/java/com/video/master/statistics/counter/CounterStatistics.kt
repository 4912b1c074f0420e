package com.video.master.statistics.counter

/** Counts business events (such as app starts) through CounterBizTracker. */
object CounterStatistics {
    fun increase(biz: CounterBiz) {
        CounterBizTracker.increment(biz)
    }
}
