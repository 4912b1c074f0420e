package com.video.master.reward.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdSdkInit;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.google.android.gms.ads.StubAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.video.adsdk.config.AdConfigBean;
import com.video.adsdk.config.AdConfigManager;
import com.video.adsdk.engine.AdCacheManager;
import com.video.adsdk.engine.AdEvent;
import com.video.adsdk.view.AdDelegateView;
import com.video.master.application.AdRouteBridge;
import com.video.master.application.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app-wide overlay (registered by WowApplication) shows a pending ad when its screen resumes. */
@RunWith(RobolectricTestRunner.class)
public class AdOverlayManagerTest {

    /** The screen that a pending ad waits for, as the home screen waits for the subscribe page's ad. */
    public static class Home extends AppCompatActivity {
    }

    public static class Recorder {
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void onAdEvent(AdEvent event) {
            events.add(event.getAdId() + ":" + event.getEventType());
        }
    }

    private final Recorder recorder = new Recorder();

    @After
    public void tearDown() {
        EventBusHelper.unregister(recorder);
        AdSdkApi.clearModules();
        StubAds.clear();
        AdConfigManager.INSTANCE.setConfigs(new ArrayList<AdConfigBean>());
        AdSdkInit.init(RuntimeEnvironment.getApplication(), AdRouteBridge.INSTANCE);
    }

    @Test
    public void aPendingAdShowsOverItsScreenOnResumeAndLeavesWithItsClose() {
        AdSdkInit.init(RuntimeEnvironment.getApplication(), OpenAdModules.INSTANCE);
        AdConfigBean config = new AdConfigBean();
        config.setAdSwitch("1");
        config.setVirtualId("9435");
        AdConfigManager.INSTANCE.setConfigs(Collections.singletonList(config));
        // The stay-page position (1004): module 9435 with a Google interstitial source.
        AdSdkApi.serveModule(9435, new BaseModuleDataItemBean(9435, 8, 2, Collections.singletonList("unit")));
        StubAds.serve(new InterstitialAd());
        AdCacheManager.INSTANCE.loadOrUseCache(1004, null);
        shadowOf(Looper.getMainLooper()).idle();
        EventBusHelper.register(recorder);

        // As the subscribe page's exit does: the ad waits for the home screen.
        AdOverlayManager.INSTANCE.setPendingAd(Home.class.getName(), 1004);
        Robolectric.buildActivity(AppCompatActivity.class).setup();
        assertEquals(0, recorder.events.size());

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals(List.of("1004:SHOW", "1004:CLOSE"), recorder.events);
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            assertFalse(decor.getChildAt(i) instanceof AdDelegateView);
        }
        // The ad was used: nothing is left in the cache for the position.
        assertNull(AdCacheManager.INSTANCE.getCachedAd(1004));
    }
}
