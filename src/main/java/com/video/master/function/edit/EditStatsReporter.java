package com.video.master.function.edit;

import com.video.master.statistics.StatisticsTools;

/**
 * The editor statistics under the names that the older home and theme screens call; each hands on
 * to EditStatistics.
 */
public class EditStatsReporter {

    public static void reportThemeOutroClick() {
        EditStatistics.reportThemeOutro();
    }

    public static void reportThemeExtraClick() {
        StatisticsTools.uploadEvent("c000_edit_theme_extra");
    }

    /**
     * The time the app was in use, as tracked since the last upload.
     */
    public static void uploadUsage(String usedTime) {
        EditStatistics.reportActiveUseTime(usedTime);
    }

    public static void uploadFunctionUsing(String functionType, String usage) {
        EditStatistics.reportActiveUseFun(functionType, usage);
    }
}
