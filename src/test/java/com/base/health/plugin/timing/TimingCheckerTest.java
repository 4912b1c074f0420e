package com.base.health.plugin.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The timing check: each URL loads in its own hidden WebView; the page's timing comes back through
 * the "android" object, or a load that never finishes ends as a timeout; the callback gets every
 * result once all checks are done, and each check's WebView is destroyed once its result is in.
 * Robolectric's WebView runs no page, so the test plays the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TimingCheckerTest.CapturingWebView.class)
public class TimingCheckerTest {

    /** Robolectric's WebView that also remembers each view given a client (the checker's are not reachable otherwise). */
    @Implements(WebView.class)
    public static class CapturingWebView extends ShadowWebView {
        static final List<WebView> CREATED = new ArrayList<>();
        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            CREATED.add(real);
        }
    }

    @Test
    public void pageTimingIsParsedAndASilentPageTimesOut() {
        CapturingWebView.CREATED.clear();
        Application app = RuntimeEnvironment.getApplication();
        final List<TimingResult> results = new ArrayList<>();
        TimingCheck slow = new TimingCheck("http://127.0.0.1:9/slow");
        slow.setTimeout(2000);
        new TimingChecker().addCheck(new TimingCheck("http://127.0.0.1:9/page")).addCheck(slow)
                .start(app, new TimingCallback() {
                    @Override
                    public void onTimingFinished(List<TimingResult> timingCommandResult) {
                        results.addAll(timingCommandResult);
                    }
                });
        ShadowLooper.idleMainLooper();
        assertEquals(2, CapturingWebView.CREATED.size());

        WebView page = CapturingWebView.CREATED.get(0);
        assertEquals("http://127.0.0.1:9/page", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:9/page");
        AndroidObject android = (AndroidObject) shadowOf(page).getJavascriptInterface("android");
        android.onTiming("{\"domainLookupStart\":1000,\"domainLookupEnd\":1012,\"connectStart\":1012,"
                + "\"connectEnd\":1030,\"secureConnectionStart\":1020,\"requestStart\":1031,"
                + "\"responseStart\":1100,\"responseEnd\":1250}");
        assertEquals("waits for the second check", 0, results.size());
        ShadowLooper.idleMainLooper();
        assertTrue("a finished check's WebView is destroyed", shadowOf(page).wasDestroyCalled());

        WebView silent = CapturingWebView.CREATED.get(1);
        shadowOf(silent).getWebViewClient().onPageStarted(silent, "http://127.0.0.1:9/slow", null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(2, results.size());
        TimingResult timed = results.get(0);
        assertEquals(1, timed.getStatus());
        assertEquals(12, timed.getDnsTime());
        assertEquals(10, timed.getSslTime());
        assertEquals(250, timed.getTotalTime());
        TimingResult timedOut = results.get(1);
        assertEquals(0, timedOut.getStatus());
        assertNotNull(timedOut.getError());
        assertEquals("timeout", timedOut.getError());
        assertTrue("a timed-out check's WebView is destroyed", shadowOf(silent).wasDestroyCalled());
    }
}
