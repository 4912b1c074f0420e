/*
 * Sends the edit-adjust statistics events through StatisticsReporter, with one static method per
 * event and every field passed as a string. The two array reports join ids with underscores, so
 * ids 1, 4 and 7 are sent as "1_4_7". They return the array they sent, or null when it was null or
 * empty, and in that case nothing is reported.
 */
package com.video.master.function.edit.adjust

import com.video.master.statistics.StatisticsReporter

class AdjustStatistics {

    companion object {
        @JvmStatic
        fun reportUsed(usedIds: IntArray?): IntArray? {
            return usedIds?.let {
                val ids = usedIds.takeIf { it.isNotEmpty() }
                ids?.let {
                    StatisticsReporter.report("c000_edit_adjust_used", it.joinToString("_"))
                    return ids
                }
                return null
            }
        }

        fun reportClose(adjustId: Int) {
            StatisticsReporter.report("c000_edit_adjust_close", adjustId.toString())
        }

        fun reportSelect(adjustId: Int, adjustName: String) {//选择滤镜
            StatisticsReporter.report("c000_edit_adjust_sel", adjustId.toString(), adjustName)
        }

        fun reportPercent(adjustId: Int, adjustName: String, percent: Number) {//调整滤镜百分比
            StatisticsReporter.report("c000_edit_adjust_per", adjustId.toString(), adjustName, percent.toString())
        }

        /**
         * Same null and empty handling as reportUsed. adjustUse is sent as a third field, "2" for
         * true and "1" for false.
         */
        fun reportSave(adjustUse: Boolean, adjusts: IntArray?): IntArray? {
            return adjusts?.let {
                val adId = adjusts.takeIf { it.isNotEmpty() }
                adId?.let {
                    StatisticsReporter.report("c000_edit_adjust_save", it.joinToString("_"), if (adjustUse) "2" else "1")
                    return adId
                }
                return null
            }
        }

        fun reportSub(adjustId: Int) {
            StatisticsReporter.report("c000_edit_adjust_sub", adjustId.toString())
        }
    }
}
