/*
 * Before each test a MockWebServer starts, and its root URL is stored as news_base_url in the
 * infoflow_ad_settings preferences before InfoFlow.init runs. After each test the server stops,
 * the main looper is run for about half a second, the wrappers are cleared and InfoFlow's
 * sInitialized flag is reset by reflection. Each queued response answers the next request in
 * order. A request with nothing queued waits until a response is enqueued, which is how a test
 * makes the server answer late. The refresh tests pause the Choreographer, drive the clock in 16
 * ms frames with idle, and send synthetic touches to the NestedRecyclerLayout with pull and touch.
 */
package com.cs.bd.infoflow.sdk.core.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.InfoFlow;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.activity.base.ProxyActivity;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;
import com.cs.bd.infoflow.sdk.core.widget.adapter.info.InfoFlowAdapter;
import com.cs.bd.infoflow.sdk.core.widget.refresh.NestedRecyclerLayout;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.video.master.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The entrance opens the news tabs; the page in view loads its news from the server the setting names. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityProxyTest {
    /**
     * One server per test instance. setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // commit writes the URL before InfoFlow.init is called below.
        app.getSharedPreferences("infoflow_ad_settings", Context.MODE_PRIVATE).edit()
                .putString("news_base_url", server.url("/").toString()).commit();
        InfoFlow.init(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // the other pages' loads end when the server goes; their answers land in this test, not the next
        for (int i = 0; i < 50; i++) {
            // 50 rounds of 10 ms, so answers to loads still in flight are handled inside this
            // test.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Wrappers.clear();
        // Cleared so that InfoFlow.init in the next test's setUp begins from an uninitialised
        // state.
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
        // The launch only records the started intent, so the activity is built from that intent by
        // hand.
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
        // Waits up to 300 rounds of 10 ms for the first page's adapter to be filled from the
        // queued answer.
        for (int i = 0; i < 300 && page.getAdapter().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String path = server.takeRequest().getPath();
        // The request must name the first page's loader as the channel, followed by more query
        // parameters.
        assertTrue(path, path.startsWith("/news?channel=" + pages.get(0).getLoader().name + "&"));
        assertEquals(2, page.getAdapter().getItemCount());
        assertEquals("Rain", ((InfoItem) page.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void failedLoadShowsRetryAndRetryLoadsThePage() throws Exception {
        // The first load gets the 500 and the retry gets the good body, in that queue order.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"items\":[{\"id\":\"n3\",\"title\":\"Snow\",\"summary\":\"Boots on\"}]}"));
        MainActivityLauncher.launch(app);
        ProxyActivity activity = Robolectric.buildActivity(ProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        InfoFlowPageView page = ((InfoFlowViewPager) activity.findViewById(R.id.cl_infoflow_viewPager)).getCurrentView();
        android.view.View retry = null;
        // The retry view may not exist until the failure is handled, so it is searched for again
        // each round until it is found and visible.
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
        // Loaded items hide the retry view again.
        assertEquals(android.view.View.GONE, retry.getVisibility());
        assertEquals("Snow", ((InfoItem) page.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void pullingAgainWhileTheHeaderSettlesRefreshesOnce() throws Exception {
        server.enqueue(new MockResponse().setBody(news("a")));
        server.enqueue(new MockResponse().setBody(news("b")));
        // First answer: "a" items for the initial load. The queued "b" items answer the first
        // refresh.
        NestedRecyclerLayout list = openFirstPageWithFramesOnTheClock();

        pull(list, 60);                 // past the tip: the header settles towards refreshing
        idle(60);
        pull(list, 40);                 // pulled again before it got there
        waitForFirstItem(list, "b0");
        // Any extra refresh would show as a third request within these two seconds.
        idle(2000);

        // Two requests: the initial load and a single refresh.
        assertEquals(2, server.getRequestCount());
        // No toast, so neither load ended in the network error message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingAgainRightAfterARefreshClosesTheHeaderAfterTheNextAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody(news("a")));
        server.enqueue(new MockResponse().setBody(news("b")));
        NestedRecyclerLayout list = openFirstPageWithFramesOnTheClock();

        pull(list, 200);                // a full pull refreshes at once
        waitForFirstItem(list, "b0");
        idle(500);                      // the header is back, and the count tip shows a while
        pull(list, 200);                // when it is pulled again; the server answers this refresh late
        idle(2000);
        // The second refresh has waited two seconds with nothing queued; this response releases
        // it.
        server.enqueue(new MockResponse().setBody(news("c")));
        waitForFirstItem(list, "c0");
        idle(3000);

        // scrollY 0 means the header has closed completely after the late answer.
        assertEquals(0, list.getScrollY());
    }

    @Test
    public void aRefreshRightAfterARefreshShowsItsCountTipItsWholeWhile() throws Exception {
        server.enqueue(new MockResponse().setBody(news("a")));
        server.enqueue(new MockResponse().setBody(news("b")));
        server.enqueue(new MockResponse().setBody(news("c")));
        NestedRecyclerLayout list = openFirstPageWithFramesOnTheClock();
        // The count tip is a sibling of the list inside the same parent.
        TextView tip = ((ViewGroup) list.getParent()).findViewById(R.id.cl_infoflow_updateTip);

        pull(list, 200);                // a full pull refreshes at once
        waitForFirstItem(list, "b0");
        idle(500);                      // the count tip shows a while
        pull(list, 200);                // when it is pulled again; the server answers at once
        waitForFirstItem(list, "c0");
        idle(1500);                     // the first tip's while is over, the second's is not

        assertTrue(tip.isShown());
        idle(1000);
        // A further second ends the second tip's time on screen.
        assertFalse(tip.isShown());
    }

    @Test
    public void draggingTheListWhileItRefreshesKeepsTheOneRefresh() throws Exception {
        server.enqueue(new MockResponse().setBody(news("a")));
        NestedRecyclerLayout list = openFirstPageWithFramesOnTheClock();

        pull(list, 200);                // a full pull refreshes at once; the server answers late
        idle(500);
        // The header's resting position while it refreshes.
        int refreshing = list.getScrollY();
        int y = 100;
        touch(list, MotionEvent.ACTION_DOWN, y);
        // The finger goes from y 100 up to 50 in ten steps, then down to 200 in thirty steps: a
        // net drag of 100 pixels downward.
        for (int i = 0; i < 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, y -= 5);   // the finger pushes the list up a little
        }
        for (int i = 0; i < 30; i++) {
            touch(list, MotionEvent.ACTION_MOVE, y += 5);   // and pulls it down again before it lifts
        }
        touch(list, MotionEvent.ACTION_UP, y);
        idle(500);

        // The header stays where it was, and no toast has appeared, so the drag neither started
        // nor cancelled a refresh.
        assertEquals(refreshing, list.getScrollY());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The refresh has been waiting with nothing queued; this "b" body answers it.
        server.enqueue(new MockResponse().setBody(news("b")));
        waitForFirstItem(list, "b0");
        idle(3000);
        // Two requests: the initial load and the one refresh, with none added by the drag.
        assertEquals(2, server.getRequestCount());
        assertEquals(0, list.getScrollY());
    }

    private NestedRecyclerLayout openFirstPageWithFramesOnTheClock() throws Exception {
        // With the Choreographer paused, frames advance only as idle moves the clock.
        ShadowChoreographer.setPaused(true);
        MainActivityLauncher.launch(app);
        ProxyActivity activity = Robolectric.buildActivity(ProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        InfoFlowPageView page = ((InfoFlowViewPager) activity.findViewById(R.id.cl_infoflow_viewPager)).getCurrentView();
        for (int i = 0; i < 300 && page.getAdapter().isEmpty(); i++) {
            Thread.sleep(10);
            // idle(0) runs no 16 ms step, only the tasks already due on the main looper.
            idle(0);
        }
        // Lets the first load's display settle before any pull.
        idle(500);
        return page.findViewById(R.id.cl_infoflow_nestedRecyclerLayout);
    }

    private static void waitForFirstItem(NestedRecyclerLayout list, String title) throws InterruptedException {
        InfoFlowAdapter adapter = (InfoFlowAdapter) list.getRecyclerView().getAdapter();
        // Up to 300 rounds. Each round sleeps 10 ms and then advances one 16 ms frame.
        for (int i = 0; i < 300 && !title.equals(((InfoItem) adapter.getItem(0)).getTitle()); i++) {
            Thread.sleep(10);
            idle(16);
        }
    }

    /** Twelve news items, enough that the page asks for no more on its own. */
    private static String news(String prefix) {
        // For example, prefix "a" gives ids and titles a0 to a11, each with an empty summary.
        StringBuilder body = new StringBuilder("{\"items\":[");
        for (int i = 0; i < 12; i++) {
            body.append(i > 0 ? "," : "").append("{\"id\":\"").append(prefix).append(i)
                    .append("\",\"title\":\"").append(prefix).append(i).append("\",\"summary\":\"\"}");
        }
        return body.append("]}").toString();
    }

    /** A finger drags the list down until the header has come the given way (or all of it), then lifts. */
    private static void pull(NestedRecyclerLayout list, int height) {
        // Each move goes 5 pixels further down, with at most 60 moves (300 pixels). The header's
        // travel is measured as the drop in scrollY from where the pull started, and the moves
        // stop once that drop reaches height.
        int y = 100;
        touch(list, MotionEvent.ACTION_DOWN, y);
        int start = list.getScrollY();
        for (int i = 0; i < 60 && start - list.getScrollY() < height; i++) {
            touch(list, MotionEvent.ACTION_MOVE, y += 5);
        }
        touch(list, MotionEvent.ACTION_UP, y);
    }

    private static void touch(NestedRecyclerLayout list, int action, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, at x 100 with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        list.dispatchTouchEvent(event);
        // recycle hands the event back to MotionEvent's pool after dispatch.
        event.recycle();
    }

    /** Moves the clock on frame by frame, as the display would. */
    private static void idle(long millis) {
        // Steps in 16 ms frames. For example, idle(60) runs frames at t = 0, 16, 32 and 48, which
        // is 64 ms in all, and then runs whatever is due.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
