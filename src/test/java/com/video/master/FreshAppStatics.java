package com.video.master;

import com.base.firebasesdk.statistic.StatisticAlarmScheduler;
import com.video.master.ad.view.RewardGuideActivity;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.function.superpower.SuperPowerMaterialManager;
import com.video.master.function.template.repo.BaseServerConfigFetcher;
import com.video.master.function.template.repo.TemplateFetcherRegistry;
import com.video.master.preference.ABTestManager;
import com.video.master.utils.ClickUtils;
import com.video.master.utils.ContextUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Host adaptation for Robolectric (found through META-INF/services): the tests share one sandbox,
 * where the app's statics outlive a test while its clock and folders start afresh in each. Before
 * each test this forgets what a started app would not have yet:
 * - the tap guards' last tap (ContextUtils.isFastClick, ClickUtils.canClick), kept on the restarted
 *   clock: a tap late in one test made every tap of the next look like a double tap, which the
 *   guard drops;
 * - the super-power material manager, which keeps the folder of the device it was made on (home
 *   makes it when it opens);
 * - the reward guide's mark of being in the foreground, set as the guide is started and cleared as
 *   it is destroyed: a test that sees the guide started without running it left every later
 *   reward path waiting for that guide;
 * - the template lists' requests: home screens that earlier tests left open ask for the lists again
 *   as the language changes, and a list whose request was still on its way when a new screen asked
 *   for it made no request of its own, and the earlier one, to no server, brought nothing;
 * - the preferences that ABTestManager keeps in a static cache, over a store that starts empty in
 *   each test: the editor's first-open guide, marked shown there by one test, never showed in the next;
 * - the push statistics' alarm scheduler, which keeps the app it was first made with: made by an
 *   earlier test's push start, it armed each later test's report alarm on that earlier app's alarm
 *   manager, so the test's own showed none;
 * - the handler of uncaught exceptions, which is the JVM's, not the sandbox's: the app's
 *   CrashHandler hands an exception on to the handler it found in place, and the apps of two
 *   sandboxes (tests with their own @Config) each found the other's, so one exception in a
 *   background thread went round the ring, writing a crash log at each turn, until the stack
 *   overflowed, keeping the machine busy while later tests ran against their time limits. A new
 *   app finds the platform's handler; here one that prints, as the JVM's own does;
 * - the app's one worker thread (ThreadUtils) waiting in a preferences commit: the sandbox's reset
 *   between tests drops the disk writes still queued (QueuedWork), so a commit that PreferenceStore
 *   ran on that thread as a test ended waited for a write that never came, and no later worker task
 *   ran (template lists, text stickers...). Interrupted, the commit gives up, as the platform lets it;
 * - the events that the event bus keeps for its main-thread subscribers: a thread's post at a test's
 *   end queued one and sent the main looper its one message, which the looper's reset between tests
 *   dropped, and the bus, which sends again only once its queue is drained, handed no later
 *   background post to the main thread (a saved face joke's composer reported its failure so, and
 *   the super shot's joined video never reached the shot screen).
 */
public class FreshAppStatics implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(ContextUtils.class, "lastClickTime", 0L);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ClickUtils.class, "LAST_CLICKS")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ClickUtils.class, "ID_CLICKS")).clear();
        RewardGuideActivity.Launcher.setActive(false);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ABTestManager.class, "cache")).clear();
        ReflectionHelpers.setStaticField(StatisticAlarmScheduler.class, "instance", null);
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            error.printStackTrace();
        });
        // (before the first test's app there is none, and its class reads the app's folder as it loads)
        if (WowApplication.getApplication() != null) {
            ReflectionHelpers.setStaticField(SuperPowerMaterialManager.class, "instance", null);
            Thread worker = ReflectionHelpers.getStaticField(ThreadUtils.class, "workerThread");
            if (worker.getState() == Thread.State.WAITING && Arrays.stream(worker.getStackTrace())
                    .anyMatch(frame -> frame.getClassName().endsWith("SharedPreferencesImpl$EditorImpl"))) {
                worker.interrupt();
            }
            Object poster = ReflectionHelpers.getField(EventBus.getDefault(), "mainThreadPoster");
            synchronized (poster) {
                ReflectionHelpers.setField(ReflectionHelpers.getField(poster, "queue"), "head", null);
                ReflectionHelpers.setField(ReflectionHelpers.getField(poster, "queue"), "tail", null);
                ReflectionHelpers.setField(poster, "handlerActive", false);
            }
            TemplateFetcherRegistry lists = TemplateFetcherRegistry.INSTANCE;
            for (BaseServerConfigFetcher<?> list : Arrays.asList(lists.getListFetcherOne(), lists.getListFetcherTwo(),
                    lists.getListFetcherThree(), lists.getListFetcherFour())) {
                ReflectionHelpers.setField(list, "status", BaseServerConfigFetcher.RequestStatus.IDLE);
                // (an answer still on its way is dropped, as the fetcher drops one that a newer request replaced)
                ((AtomicInteger) ReflectionHelpers.getField(list, "requestVersion")).incrementAndGet();
            }
        }
    }
}
