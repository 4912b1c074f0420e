/*
 * Sends the coming-soon close event, and the show-time event with its entrance and tab, to
 * StatisticsReporter.
 */
package com.video.master.function.comingsoon

import com.video.master.statistics.StatisticsReporter

class ComingSoonStats {
  companion object {

    fun reportClosed() {
      StatisticsReporter.report("c000_coming_close")
    }

    fun reportShowTime(entrance : String, tab : String) {
      StatisticsReporter.report("t000_coming_show_time", entrance, tab)
    }
  }
}
