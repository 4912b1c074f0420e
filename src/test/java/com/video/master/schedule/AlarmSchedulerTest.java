/*
 * Schedules two repeating tasks on AlarmScheduler and checks, through Robolectric's shadow
 * AlarmManager, that the earliest one is armed, that firing its PendingIntent runs just that task,
 * and that the scheduler then arms the alarm for whichever task is due next.
 */
package com.video.master.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void theAlarmRunsTheEarliestTaskAndArmsTheNextOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmScheduler.init(app);
        List<String> ran = new ArrayList<>();
        long now = System.currentTimeMillis();
        // This task is scheduled first but is due later, so the armed alarm shows the order comes
        // from trigger time, not from the order of scheduling.
        AlarmScheduler.getInstance().schedule(() -> ran.add("late"), AlarmManager.RTC, now + 60_000, 60_000);
        AlarmScheduler.getInstance().schedule(() -> ran.add("early"), AlarmManager.RTC, now + 1_000, 3_600_000);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(now + 1_000, alarm.getTriggerAtMs());

        alarm.operation.send();
        // Idling the main looper lets the PendingIntent's delivery be handled and the task run
        // before the results are counted.
        shadowOf(app.getMainLooper()).idle();

        assertEquals(1, ran.size());
        assertEquals("early", ran.get(0));
        // the early task now comes round again in an hour, so the late one is next
        assertEquals(now + 60_000, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }
}
