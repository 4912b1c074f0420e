/*
 * Sends the intent built by NotiClickBroadcastReceiver.createIntent for a parsed NotiBean and
 * checks what a click leads to: which activity starts and which statistics record is written last.
 * A news notification opens ProxyActivity with the news proxy class and the bean's JSON as extras.
 * A shop notification only writes a record of its type and extra. An intent without data neither
 * starts an activity nor adds a record.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cs.bd.infoflow.sdk.core.activity.base.ProxyActivity;
import com.cs.bd.infoflow.sdk.core.activity.news.NewsActivityProxy;
import com.cs.statistic.StatisticsManager;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotiClickBroadcastReceiverTest {

    /**
     * Returns the data of the newest record, or null when the statistics manager holds none.
     */
    private static String lastRecord(Application app) {
        List<StatisticsManager.Record> records = StatisticsManager.getInstance(app).getRecords();
        return records.isEmpty() ? null : records.get(records.size() - 1).data;
    }

    @Test
    public void tappedNewsNotificationOpensTheNewsPage() throws JSONException {
        Application app = RuntimeEnvironment.getApplication();
        // With type 7 the click is expected to open the news page.
        NotiBean bean = NotiBean.parse("{\"type\":7,\"title\":\"Today's news\",\"content\":\"Five new stories\",\"extra\":\"\"}");
        app.sendBroadcast(NotiClickBroadcastReceiver.createIntent(app, bean));
        // The broadcast is delivered on the main looper, so it is idled before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), started.getComponent().getClassName());
        // The news proxy class travels in the activity_proxy_class_path extra and the bean as JSON
        // in info_bean, which parses back to the same title.
        assertEquals(NewsActivityProxy.class.getCanonicalName(), started.getStringExtra("activity_proxy_class_path"));
        assertEquals("Today's news", NotiBean.parse(started.getStringExtra("info_bean")).getTitle());
        assertEquals("main_click", lastRecord(app));
    }

    @Test
    public void shopNotificationRecordsItsTypeAndOpensNothing() throws JSONException {
        Application app = RuntimeEnvironment.getApplication();
        NotiBean bean = NotiBean.parse("{\"type\":1000033918,\"title\":\"Shop\",\"content\":\"\",\"extra\":\"4\"}");
        app.sendBroadcast(NotiClickBroadcastReceiver.createIntent(app, bean));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        // The record joins the click name, a 0 field and the bean's extra with || separators.
        assertEquals("shop_click||0||4", lastRecord(app));
    }

    @Test
    public void clickWithoutDataDoesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        int before = StatisticsManager.getInstance(app).getRecords().size();
        // onReceive is called directly with an empty intent, so there is no bean to read; the
        // record count taken before must stay the same.
        new NotiClickBroadcastReceiver().onReceive(app, new Intent());

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(before, StatisticsManager.getInstance(app).getRecords().size());
    }
}
