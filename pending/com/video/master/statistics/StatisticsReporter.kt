package com.video.master.statistics

import com.video.master.statistics.bean.StatisticsEvent

/**
 * Only operation is required; every other field stays null unless passed, and the event is
 * uploaded straight away.
 */
fun report(operation: String, operaId: String? = null,
           result: String? = null, position: String? = null,
           remark: String? = null, logId: String? = null) {
    val statisticsEvent = StatisticsEvent(operation)
    statisticsEvent.operaId = operaId
    statisticsEvent.result = result
    statisticsEvent.position=position
    statisticsEvent.remark=remark
    statisticsEvent.logId=logId
    StatisticsTools.upload(statisticsEvent)
}
