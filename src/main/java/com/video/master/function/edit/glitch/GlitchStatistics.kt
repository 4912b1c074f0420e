/*
 * Sends the glitch editor's analytics events. Each report method in the companion picks a fixed
 * event id and passes its arguments to sendEvent. sendEvent fills a StatisticsEvent and uploads it
 * through StatisticsTools. Indexes are sent as decimal strings.
 */
package com.video.master.function.edit.glitch

import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.utils.log.DebugLog

class GlitchStatistics {

    companion object {
        /**
         * Fields left null are sent as null.
         */
        private fun sendEvent(id: String, value: String? = null, position: String? = null, extra: String? = null) {
            with(StatisticsEvent(id)) {
                this.value = value
                this.position = position
                this.extra = extra
                StatisticsTools.upload(this)
            }
        }

        fun reportPress(nameRes: String, index: Int) {
            // nameRes goes into value and the index into position. reportUndo uses the same
            // layout.
            sendEvent("c000_edit_glitch_press", nameRes, index.toString())
        }

        /**
         * The ids are reversed before joining, so [1,2,3] is sent as "3_2_1".
         */
        fun reportSave(ids: List<Int>) {
            ids.reversed().joinToString("_").apply {
                DebugLog.debug("Glitch", this)
                sendEvent("c000_edit_glitch_save", this)

            }
        }

        fun reportSub(index: Int) {
            // Unlike reportPress, the index here goes into value and position stays null.
            // reportCloseIndex does the same.
            sendEvent("c000_edit_glitch_sub", index.toString())
        }

        fun reportUndo(nameRes: String, index: Int) {
            sendEvent("c000_edit_glitch_undo", nameRes, index.toString())
        }

        fun reportCloseIndex(index: Int) {
            sendEvent("c000_edit_glitch_close", index.toString())
        }

        @JvmStatic
        fun reportPlay() {
            sendEvent("c000_edit_glitch_play")
        }

        @JvmStatic
        fun reportPause() {
            sendEvent("c000_edit_glitch_pause")
        }
    }


}
