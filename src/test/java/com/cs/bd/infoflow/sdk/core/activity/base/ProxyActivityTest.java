package com.cs.bd.infoflow.sdk.core.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.InfoFlow;
import com.cs.bd.infoflow.sdk.core.activity.news.NewsActivityProxy;
import com.cs.statistic.StatisticsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

// The plain Application stands in for WowApplication until that class builds.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProxyActivityTest {

    @Before
    public void initInfoFlow() {
        InfoFlow.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newsProxyShowsTheItemItWasGiven() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = ProxyActivity.createIntent(ProxyActivity.class, app, NewsActivityProxy.class)
                .putExtra("info_bean", "{\"type\":7,\"title\":\"Rain today\",\"content\":\"Take an umbrella\",\"extra\":\"\"}");
        ProxyActivity activity = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();

        assertTrue(activity.getProxy() instanceof NewsActivityProxy);
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Rain today", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("Take an umbrella", ((TextView) root.getChildAt(1)).getText().toString());
    }

    @Test
    public void intentWithoutProxyClosesAndReportsTheFailure() {
        Application app = RuntimeEnvironment.getApplication();
        ProxyActivity activity = Robolectric.buildActivity(ProxyActivity.class, new Intent(app, ProxyActivity.class))
                .setup().get();

        assertTrue(activity.getProxy() instanceof DefaultActivityProxy);
        assertTrue(activity.isFinishing());
        List<StatisticsManager.Record> records = StatisticsManager.getInstance(app).getRecords();
        assertEquals("start_fail||1||3", records.get(records.size() - 1).data);
    }
}
