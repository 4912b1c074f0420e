/*
 * Forwards analytics events to StatisticsTools. The first report builds a StatisticsEvent from an
 * operation name and optional fields, the second passes a ready event through, and upload sends a
 * Statistics59Bean through the separate upload59Info path.
 */
package com.video.master.statistics

import com.video.master.statistics.bean.Statistics59Bean
import com.video.master.statistics.bean.StatisticsEvent

object StatisticsReporter {
    /**
     * JvmOverloads lets Java callers omit trailing optional arguments; the omitted fields stay
     * null on the event.
     */
    @JvmStatic
    @JvmOverloads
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

    @JvmStatic
    fun report(event: StatisticsEvent) {
        StatisticsTools.upload(event)
    }

    @JvmStatic
    fun upload(bean: Statistics59Bean) {
        StatisticsTools.upload59Info(bean)
    }
}
