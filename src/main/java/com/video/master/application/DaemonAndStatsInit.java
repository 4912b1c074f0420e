/*
 * Configures the keep-alive daemon library and the statistics SDK. buildDaemonConfig pairs the
 * main process and the DaemonHelperService process each with a service class and a receiver class,
 * initDaemon applies that config before starting the manager, and initStatistics sets package,
 * channel and provider authority, then enables state statistics with logging off.
 */
package com.video.master.application;

import android.app.Application;

import com.cs.bd.daemon.DaemonConfig;
import com.cs.bd.daemon.DaemonManager;
import com.cs.statistic.StatisticsManager;
import com.video.master.receiver.DaemonHelperReceiver;
import com.video.master.receiver.DaemonReceiver;
import com.video.master.service.DaemonHelperService;
import com.video.master.service.GuardService;
import com.video.master.utils.ChannelUtils;

class DaemonAndStatsInit {

    private static DaemonConfig buildDaemonConfig() {
        DaemonConfig.ProcessConfig mainDaemon =
                new DaemonConfig.ProcessConfig("com.video.master",
                        GuardService.class.getCanonicalName(),
                        DaemonReceiver.class.getCanonicalName());

        DaemonConfig.ProcessConfig helperDaemon =
                new DaemonConfig.ProcessConfig("com.video.master:DaemonHelperService",
                        DaemonHelperService.class.getCanonicalName(),
                        DaemonHelperReceiver.class.getCanonicalName());

        return new DaemonConfig(mainDaemon, helperDaemon);
    }

    static void initDaemon(Application application) {
        final DaemonConfig config = buildDaemonConfig();
        // The config is set before init so that init runs with it.
        DaemonManager.getInstance().setConfig(config);
        DaemonManager.getInstance().init(application);
    }

    static void initStatistics(Application application) {
        StatisticsManager.initBasicInfo("com.video.master", ChannelUtils.getChannel(application), "com.video.master.staticsdkprovider");
        StatisticsManager.enableApplicationStateStatistic(application);
        StatisticsManager manager = StatisticsManager.getInstance(application);
        manager.enableLog(false);
        // Job-scheduler use is switched on and SDK logging off in every process that calls this.
        manager.setJobSchedulerEnable(true);
    }
}
