/*
 * Uploads the u000_shoot_filelost statistics event with target "1" when deleted is true and "2"
 * when it is false, and no other payload.
 */
package com.video.master.function.shot;

import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;

public class FileLostReporter {
    /*
    ID:u000_shoot_filelost
    事件译名:文件损坏
     */
    static void reportFileLost(boolean deleted) {
        StatisticsEvent event = new StatisticsEvent("u000_shoot_filelost");
        if (deleted) {
            event.target = "1";
        } else {
            event.target = "2";
        }
        StatisticsTools.upload(event);
    }
}
