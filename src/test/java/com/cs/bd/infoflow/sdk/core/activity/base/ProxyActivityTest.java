/*
 * Opens ProxyActivity through Robolectric with the proxy class named in its intent, after
 * InfoFlow.init has run for each test. The item to show goes in the "info_bean" extra as JSON. The
 * news proxy puts its title and content into the first two text views of the content root. The
 * video proxy loads the player page from a string resource and then asks it for the video id with
 * a javascript: URL. An intent with no proxy falls back to DefaultActivityProxy, finishes the
 * activity and adds a start_fail statistics record.
 */
package com.cs.bd.infoflow.sdk.core.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.InfoFlow;
import com.cs.bd.infoflow.sdk.core.activity.news.NewsActivityProxy;
import com.cs.bd.infoflow.sdk.core.activity.video.VideoActivityProxy;
import com.cs.bd.infoflow.sdk.core.helper.play.VideoPlayer;
import com.cs.statistic.StatisticsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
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
        // The first child of android.R.id.content is the root of the proxy's layout. Its first two
        // children are the title and content views.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Rain today", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("Take an umbrella", ((TextView) root.getChildAt(1)).getText().toString());
    }

    @Test
    public void videoProxyLoadsThePlayerPageFromTheSetting() {
        Application app = RuntimeEnvironment.getApplication();
        ProxyActivity activity = openVideo(app);

        WebView webView = activity.findViewById(com.video.master.R.id.webview);
        // The WebView sits two levels inside the VideoPlayer, so its grandparent is the player.
        VideoPlayer player = (VideoPlayer) webView.getParent().getParent();
        // The player page comes from the setting (this machine); the item is then asked of it.
        assertEquals(app.getString(com.video.master.R.string.cl_infoflow_player_url), player.getPlayerAddress());
        assertTrue(player.getPlayerAddress().startsWith("http://127.0.0.1"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("remote"));
        // The last URL loaded is the loadVideoById call carrying the item's extra, so the page
        // load itself happened before it.
        assertEquals("javascript:player.loadVideoById('vid42');", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Cats", ((TextView) activity.findViewById(com.video.master.R.id.tv_info_title)).getText().toString());
    }

    @Test
    public void playingAgainAfterTheVideoEndedCountsNoPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProxyActivity activity = openVideo(app);
        WebView webView = activity.findViewById(com.video.master.R.id.webview);
        VideoPlayer player = (VideoPlayer) webView.getParent().getParent();
        // the player page reports the end of the video, then the user taps play
        Object page = shadowOf(webView).getJavascriptInterface("remote");
        // The interface object is reached by reflection. setAccessible lets invoke call the public
        // method even when the object's class is not itself public.
        Method onState = page.getClass().getMethod("onMusicState", int.class);
        onState.setAccessible(true);
        onState.invoke(page, 0);
        // Runs what the state report posted to the main thread before the tap, so the player has
        // seen the end of the video.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(com.video.master.R.id.iv_play).performClick();

        // playedTime stays 0 after the play tap that follows the reported end.
        assertEquals(0, player.playedTime);
    }

    /** The video item "Cats" (vid42) opened in its player page. */
    private static ProxyActivity openVideo(Application app) {
        Intent intent = ProxyActivity.createIntent(ProxyActivity.class, app, VideoActivityProxy.class)
                .putExtra("info_bean", "{\"type\":7,\"title\":\"Cats\",\"content\":\"\",\"extra\":\"vid42\"}");
        return Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
    }

    @Test
    public void intentWithoutProxyClosesAndReportsTheFailure() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent names no proxy class.
        ProxyActivity activity = Robolectric.buildActivity(ProxyActivity.class, new Intent(app, ProxyActivity.class))
                .setup().get();

        assertTrue(activity.getProxy() instanceof DefaultActivityProxy);
        assertTrue(activity.isFinishing());
        List<StatisticsManager.Record> records = StatisticsManager.getInstance(app).getRecords();
        // The newest record holds the failure as "||"-separated fields.
        assertEquals("start_fail||1||3", records.get(records.size() - 1).data);
    }
}
