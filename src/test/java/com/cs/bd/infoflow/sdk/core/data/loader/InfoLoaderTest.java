/*
 * Runs InfoLoader against a local MockWebServer whose root URL is stored in the settings
 * preferences before each test, so every news request reaches the queued responses. Each test
 * queues canned answers and drives a load through loadAndWait. It then checks the recorded request
 * path, the callback's list and success flag, and the loader's cache and failure time. The second
 * test fails one page first, then runs the warm-up over all pages to see that a recent failure
 * keeps that page out of both the requests and the main list.
 */
package com.cs.bd.infoflow.sdk.core.data.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class InfoLoaderTest {
    /**
     * Started in setUp and shut down in tearDown; each test queues its responses in the order its
     * loads will use them.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private List<InfoItem> items;
    /**
     * Boxed so that null means the callback has not fired yet; loadAndWait resets it before every
     * load and polls it.
     */
    private Boolean success;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // commit rather than apply writes the base URL at once, so it is stored before the first
        // load in the test.
        app.getSharedPreferences("infoflow_ad_settings", Context.MODE_PRIVATE).edit()
                .putString("news_base_url", server.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Starts a load and waits up to about five seconds (500 rounds of 10 ms), idling the main
     * looper each round so work posted there runs; it returns early once success is set and leaves
     * success null on timeout.
     */
    private void loadAndWait(InfoLoader loader, int action) throws InterruptedException {
        success = null;
        loader.load(app, action, new InfoCallback<InfoItem>() {
            @Override
            public void onLoadFinish(List<InfoItem> list, boolean ok, boolean fromNetwork) {
                items = list;
                success = ok;
            }
        });
        for (int i = 0; i < 500 && success == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pageLoadsItsNewsAndKeepsThemForWhenTheServerFails() throws Exception {
        // The middle item has no id and two items are expected, so entries without an id are
        // dropped; the first item's style 1 is expected to come out as STYLE_HEADER.
        server.enqueue(new MockResponse().setBody("{\"items\":["
                + "{\"id\":\"n1\",\"title\":\"Rain\",\"summary\":\"Umbrellas out\",\"style\":1},"
                + "{\"title\":\"no id\"},"
                + "{\"id\":\"n2\",\"title\":\"Sun\",\"summary\":\"Hats on\"}]}"));
        InfoLoader loader = InfoPage.FUNNY.getLoader();
        loadAndWait(loader, 3);

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        // Both the page's channel and the action number passed to load appear in the query string.
        assertEquals("/news?channel=funny&action=3", request.getPath());
        assertTrue(success);
        assertEquals(2, items.size());
        assertEquals("Rain", items.get(0).getTitle());
        assertEquals(InfoItem.STYLE_HEADER, items.get(0).getStyle());
        assertTrue(loader.hasRecentCache(app));

        // A 500 on the next load reports failure, yet the list still holds the second item of the
        // first response, so the callback gets the cached items and a failure time is stored.
        server.enqueue(new MockResponse().setResponseCode(500));
        loadAndWait(loader, 2);
        assertFalse(success);
        assertEquals("Sun", items.get(1).getTitle());
        assertTrue(loader.getLastFailTime(app) > 0);
    }

    @Test
    public void warmUpSkipsPagesThatFailedWithinTheHour() throws Exception {
        // One 503 for each page, enough for the first load plus every warm-up request.
        for (int i = 0; i < InfoPage.values().length; i++) {
            server.enqueue(new MockResponse().setResponseCode(503));
        }
        // This load fails, which stores a failure time for HORO just before the warm-up.
        loadAndWait(InfoPage.HORO.getLoader(), 0);
        assertEquals(1, server.getRequestCount());

        InfoPage.requestAllCache(app);
        // Polls up to about a second for the warm-up requests, then waits 100 ms more so that an
        // extra request would still show in the count below.
        for (int i = 0; i < 100 && server.getRequestCount() < InfoPage.values().length; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        // HORO failed a moment ago, so only the other four pages were asked.
        assertEquals(InfoPage.values().length, server.getRequestCount());
        // A page with a recent failure is also left out of the pages the main screen may show.
        assertFalse(InfoPage.getCanShowInMain().contains(InfoPage.HORO));
    }
}
