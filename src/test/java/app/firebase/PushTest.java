package app.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import app.message.MessagingBean;

import com.cs.statistic.StatisticsManager;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void initSubscribesDefaultTopicsAndSchedulesTokenReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseSdk.init(app);

        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.toString(), topics.contains("All"));
        assertTrue(topics.toString(), topics.contains("channel_200"));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void alarmBroadcastUploadsProtocol28Record() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent alarm = new Intent("com.firebase.STATISTIC").setPackage(app.getPackageName())
                .putExtra("key_statistic_type", 9999);
        app.sendBroadcast(alarm);
        // other records may come from the app's start: look for the report among them
        assertNotNull(waitForRecord(app, "28||" + app.getPackageName() + "||"));
    }

    @Test
    public void messageClickIsRecordedAsProtocol27() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseSdk.init(app);
        FirebaseSdk.recordClick(app, "msg-42");
        String data = null;
        for (int i = 0; i < 150 && data == null; i++) {
            for (StatisticsManager.Record record : StatisticsManager.getInstance(app).getRecords()) {
                if (record.data.startsWith("27||") && record.data.contains("||msg-42||")) {
                    data = record.data;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(data);
        assertTrue(data, data.contains("||firebase_click||"));
    }

    @Test
    public void messagingBeanParsesPayloadAndIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Hello");
        data.put("content", "World");
        data.put("type", "1");
        data.put("intent", "{\"type\":2,\"action\":\"open\",\"bundle\":\"b\"}");
        MessagingBean bean = new MessagingBean(data, app);
        assertEquals("Hello", bean.getTitle());
        assertEquals("1", bean.getMessageType());
        assertEquals(2, bean.getIntentBean().getType());
        assertEquals("open", bean.getIntentBean().getAction());
        assertTrue(bean.isMatchFilter());

        data.put("postFilter", "[{\"key\":\"package\",\"value\":\"other.app\"}]");
        MessagingBean filtered = new MessagingBean(data, app);
        assertFalse(filtered.isMatchFilter());
    }

    private static String waitForRecord(Context context, String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            for (StatisticsManager.Record record : StatisticsManager.getInstance(context).getRecords()) {
                if (record.data.startsWith(prefix)) {
                    return record.data;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
