package com.video.master.ad.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.video.adsdk.view.AdDelegateView;
import com.video.master.ad.own.view.MediaOwnSplashAd;
import com.video.master.reward.unlock.OpenAdModules;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The stay-page ad (1004), preloaded as the subscribe page does and shown once when asked; the own splash ad's loader. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdManager2Test {

    @After
    public void tearDown() {
        OpenAdModules.reset();
    }

    @Test
    public void aPreloadedAdShowsOnceAndTellsItsCloseOnce() {
        OpenAdModules.serveStayPageAd();
        SplashAdManager2.INSTANCE.preloadSplashAd(1004);
        shadowOf(Looper.getMainLooper()).idle();

        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdDelegateView adView = new AdDelegateView(page);
        int[] closed = {0};
        assertTrue(SplashAdManager2.INSTANCE.tryShowAd(page, adView, () -> { closed[0]++; return Unit.INSTANCE; }));
        assertEquals(1, closed[0]);

        // The ad was used: the next ask finds none and no close is told.
        assertFalse(SplashAdManager2.INSTANCE.tryShowAd(page, new AdDelegateView(page), () -> { closed[0]++; return Unit.INSTANCE; }));
        assertEquals(1, closed[0]);
    }

    @Test
    public void theOwnSplashLoaderTellsItsCallerToFallBack() {
        OwnSplashAdLoader loader = new OwnSplashAdLoader();
        int[] fallbacks = {0};
        loader.setCallback(new OwnSplashAdLoader.OwnSplashAdCallback() {
            @Override public void onAdReady(MediaOwnSplashAd ad) { }
            @Override public void onFallback() { fallbacks[0]++; }
        });
        LoadAdCallback configLoaded = new LoadAdCallback();
        configLoaded.setLoader(loader);
        // The ad config could not be fetched: the caller goes on without the own ad.
        configLoaded.invoke(false, Collections.emptyList());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fallbacks[0]);
    }
}
