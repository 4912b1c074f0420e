package com.cs.bd.infoflow.sdk.core.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.InfoFlow;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.activity.base.ProxyActivity;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.video.master.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The entrance opens the news tabs; the page in view loads its news from the server the setting names. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityProxyTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("infoflow_ad_settings", Context.MODE_PRIVATE).edit()
                .putString("news_base_url", server.url("/").toString()).commit();
        InfoFlow.init(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // the other pages' loads end when the server goes; their answers land in this test, not the next
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Wrappers.clear();
        java.lang.reflect.Field initialized = InfoFlow.class.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }

    @Test
    public void entranceOpensTheTabsAndTheFirstPageShowsItsNews() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"items\":["
                + "{\"id\":\"n1\",\"title\":\"Rain\",\"summary\":\"Umbrellas out\"},"
                + "{\"id\":\"n2\",\"title\":\"Sun\",\"summary\":\"Hats on\"}]}"));
        MainActivityLauncher.launch(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        ProxyActivity activity = Robolectric.buildActivity(ProxyActivity.class, started).setup().get();
        assertTrue(activity.getProxy() instanceof MainActivityProxy);

        List<InfoPage> pages = InfoPage.getCanShowInMain();
        ViewGroup tabs = activity.findViewById(R.id.cl_infoflow_tabContainer);
        assertEquals(pages.size(), tabs.getChildCount());
        assertEquals(app.getString(pages.get(0).getName()), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        InfoFlowViewPager pager = activity.findViewById(R.id.cl_infoflow_viewPager);
        InfoFlowPageView page = pager.getCurrentView();
        for (int i = 0; i < 300 && page.getAdapter().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String path = server.takeRequest().getPath();
        assertTrue(path, path.startsWith("/news?channel=" + pages.get(0).getLoader().name + "&"));
        assertEquals(2, page.getAdapter().getItemCount());
        assertEquals("Rain", ((InfoItem) page.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void failedLoadShowsRetryAndRetryLoadsThePage() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"items\":[{\"id\":\"n3\",\"title\":\"Snow\",\"summary\":\"Boots on\"}]}"));
        MainActivityLauncher.launch(app);
        ProxyActivity activity = Robolectric.buildActivity(ProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        InfoFlowPageView page = ((InfoFlowViewPager) activity.findViewById(R.id.cl_infoflow_viewPager)).getCurrentView();
        android.view.View retry = null;
        for (int i = 0; i < 300 && (retry == null || retry.getVisibility() != android.view.View.VISIBLE); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            retry = page.findViewById(R.id.cl_infoflow_retry);
        }
        assertEquals(android.view.View.VISIBLE, retry.getVisibility());
        assertEquals(app.getString(R.string.cl_infoflow_net_err), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        retry.performClick();
        for (int i = 0; i < 300 && page.getAdapter().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(android.view.View.GONE, retry.getVisibility());
        assertEquals("Snow", ((InfoItem) page.getAdapter().getItem(0)).getTitle());
    }
}
