/*
 * Routes statistic records to the statistics manager by type and parks them as PendingUpload
 * objects while the app is not ready or, for unforced records, the user has not agreed. Two
 * one-shot event subscribers, one for app initialization and one for the policy placeholder event,
 * each replay the parked records. Replay calls the same upload method again, so a record that is
 * still blocked is queued anew rather than lost. The two entry points differ only in which manager
 * call and options each type gets.
 */
package com.video.master.statistics;

import android.text.format.DateUtils;

import com.cs.statistic.StatisticsManager;
import com.cs.statistic.beans.OptionBean;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.application.event.AppInitializedEvent;
import com.video.master.policy.PolicyChecker;
import com.video.master.policy.holder.PolicyPlaceholder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/* Holds statistic uploads back until the app is ready and, unless forced, the user has agreed to the policy. */
class StatisticsUploadQueue {
    /**
     * Created when the class initializes, so both event subscribers are registered before the
     * first record can be queued.
     */
    private static final StatisticsUploadQueue INSTANCE = new StatisticsUploadQueue();
    private final List<PendingUpload> pendingTasks = new ArrayList();

    private static class PendingUpload {
        private String statContent;
        private boolean force;
        private int statType;
        private int statSubType;
        /**
         * Chooses which static method replays the record, matching the one that first queued it.
         */
        private boolean useAltUpload;

        public PendingUpload(int statType, int statSubType, String statContent, boolean force, boolean useAltUpload) {
            this.statType = statType;
            this.statSubType = statSubType;
            this.statContent = statContent;
            this.force = force;
            this.useAltUpload = useAltUpload;
        }

        public void run() {
            if (this.useAltUpload) {
                StatisticsUploadQueue.uploadStatisticWithOptions(this.statType, this.statSubType, this.statContent, this.force);
            } else {
                StatisticsUploadQueue.uploadStatistic(this.statType, this.statSubType, this.statContent, this.force);
            }
        }
    }

    private StatisticsUploadQueue() {
        // Each subscriber unregisters itself on first delivery, so each event flushes the queue at
        // most once.
        EventBusHelper.register(new Object() {
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEvent(AppInitializedEvent event) {
                EventBusHelper.unregisterIfRegistered(this);
                StatisticsUploadQueue.this.flushPendingTasks();
            }
        });
        EventBusHelper.register(new Object() {
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEvent(PolicyPlaceholder placeholder) {
                EventBusHelper.unregisterIfRegistered(this);
                StatisticsUploadQueue.this.flushPendingTasks();
            }
        });
    }

    private void flushPendingTasks() {
        // The list is copied and then cleared before replay: a replayed record that is still
        // blocked goes into the emptied list, not the one being iterated.
        List<PendingUpload> tasks = new ArrayList<>(this.pendingTasks);
        this.pendingTasks.clear();
        for (PendingUpload pendingTask : tasks) {
            pendingTask.run();
        }
    }

    static void uploadStatistic(int statType, int statSubType, String statContent, boolean force) {
        if (!AppCore.getInstance().isReady()) {
            INSTANCE.pendingTasks.add(new PendingUpload(statType, statSubType, statContent, force, false));
        } else if (!force && !PolicyChecker.isUserAgreed()) {
            // force is already false in this branch, so on replay the record is checked against
            // agreement again.
            INSTANCE.pendingTasks.add(new PendingUpload(statType, statSubType, statContent, false, false));
        } else {
            long currentTime = System.currentTimeMillis();
            // Whole days since first start, truncated; a missing key defaults to now and gives 0.
            // Example: a first start 30 hours ago gives 108,000,000 / 86,400,000 = 1.
            int daysDelta = (int) ((currentTime - AppCore.getInstance().getPrefs().getLong("key_first_start_app_time", currentTime)) / DateUtils.DAY_IN_MILLIS);
            if (statType == 101) {
                // Only type 101 records sent on the first day get the extra OptionBean(3, true).
                if (daysDelta == 0) {
                    StatisticsManager.getInstance(WowApplication.getApplication()).uploadStaticDataForOptions(statType, statSubType, statContent, null, new OptionBean(3, true));
                } else {
                    StatisticsManager.getInstance(WowApplication.getApplication()).uploadStaticDataForOptions(statType, statSubType, statContent, null);
                }
            } else if (statType == 104) {
                StatisticsManager.getInstance(WowApplication.getApplication()).upLoadStaticData(statType, statSubType, statContent);
            } else if (statType == 102) {
                StatisticsManager.getInstance(WowApplication.getApplication()).uploadStaticDataForOptions(statType, statSubType, statContent, null);
            } else if (statType == 59) {
                // Type 59 sends only the content; any type other than 101, 102, 104 and 59 is
                // dropped without an upload.
                StatisticsManager.getInstance(WowApplication.getApplication()).upLoadStaticData(statContent);
            }
        }
    }

    static void uploadStatisticWithOptions(int statType, int statSubType, String statContent, boolean force) {
        if (!AppCore.getInstance().isReady()) {
            INSTANCE.pendingTasks.add(new PendingUpload(statType, statSubType, statContent, force, true));
        } else if (!force && !PolicyChecker.isUserAgreed()) {
            INSTANCE.pendingTasks.add(new PendingUpload(statType, statSubType, statContent, false, true));
        } else if (statType == 101) {
            StatisticsManager.getInstance(WowApplication.getApplication()).uploadStaticDataForOptions(statType, statSubType, statContent, null, new OptionBean(3, true));
        } else if (statType == 104) {
            StatisticsManager.getInstance(WowApplication.getApplication()).upLoadStaticData(statType, statSubType, statContent);
        } else if (statType == 102) {
            StatisticsManager.getInstance(WowApplication.getApplication()).uploadStaticDataForOptions(statType, statSubType, statContent, null, new OptionBean(3, true));
        }
    }
}
