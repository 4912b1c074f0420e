/*
 * Covers three parts of the own ad path. The first test serves a stay-page ad through
 * OpenAdModules, preloads it for 1004, and shows it twice into a plain activity while counting
 * close callbacks. The second feeds a failed config load into LoadAdCallback and counts the
 * loader's fallback. The third writes a PNG to the cache, hands OwnAdActivity an ad built on it
 * through its static fields, and waits until the ad reports it was shown.
 */
package com.video.master.ad.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.video.adsdk.view.AdDelegateView;
import com.video.master.ad.own.cache.AdCache;
import com.video.master.ad.own.cache.AdUrls;
import com.video.master.ad.own.listener.AdEventListener;
import com.video.master.ad.own.view.MediaOwnSplashAd;
import com.video.master.ad.own.view.OwnAdActivity;
import com.video.master.reward.unlock.OpenAdModules;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** The stay-page ad (1004), preloaded as the subscribe page does and shown once when asked; the own splash ad's loader and screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdManager2Test {

    @After
    public void tearDown() {
        // Clears what serveStayPageAd set up, so the served ad does not carry into other tests.
        OpenAdModules.reset();
    }

    @Test
    public void aPreloadedAdShowsOnceAndTellsItsCloseOnce() {
        OpenAdModules.serveStayPageAd();
        SplashAdManager2.INSTANCE.preloadSplashAd(1004);
        // Runs the preload's posted main-thread work, so the ad is ready before it is asked for.
        shadowOf(Looper.getMainLooper()).idle();

        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdDelegateView adView = new AdDelegateView(page);
        int[] closed = {0};
        // The close count is already 1 when tryShowAd returns, with no looper idle in between. The
        // lambda returns Unit.INSTANCE to satisfy a Kotlin function type.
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
        // Links the callback to the loader so the config result below reaches the loader's own
        // callback.
        configLoaded.setLoader(loader);
        // The ad config could not be fetched: the caller goes on without the own ad.
        configLoaded.invoke(false, Collections.emptyList());
        // The fallback is counted only after this idle, so it reaches the callback through the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fallbacks[0]);
    }

    @Test
    public void theOwnAdScreenShowsTheAdItIsHanded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File image = new File(app.getCacheDir(), "own_ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 40x60 PNG on disk gives the screen a real image to decode.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaOwnSplashAd ad = new MediaOwnSplashAd(app);
        // The same file path is used both as the image address and as the cached file.
        ad.setOwnSplashAdCache(new AdCache(new AdUrls(image.getPath(), "https://shop.example/"), image.getPath()));
        int[] failed = {0};
        int[] shown = {0};
        // Both static fields are set before the activity is built, so they are in place when the
        // screen starts.
        OwnAdActivity.pendingAd = ad;
        OwnAdActivity.adListener = new AdEventListener() {
            @Override public void onAdLoadFailed() { failed[0]++; }
            @Override public void onAdShown() { shown[0]++; }
            @Override public void onAdClicked() { }
            @Override public void onAdClosed() { }
        };
        OwnAdActivity screen = Robolectric.buildActivity(OwnAdActivity.class).setup().get();
        // The image is decoded on Glide's own threads, then shown on the main one.
        for (long end = System.currentTimeMillis() + 10_000; shown[0] == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, shown[0]);
        assertEquals(0, failed[0]);
        // Showing the ad leaves the screen open instead of finishing it.
        assertFalse(screen.isFinishing());
    }
}
