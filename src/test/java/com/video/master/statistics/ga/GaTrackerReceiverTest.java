package com.video.master.statistics.ga;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.video.master.application.AppCore;
import com.video.master.preference.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The sandbox of WowApplicationTest: the app's one-time start, whose ready step this test needs, runs in it.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.video.master.application.start")
public class GaTrackerReceiverTest {

    @Test
    public void installReferrerIsKeptAndTheInstallTrackedAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 250 && !AppCore.getInstance().isReady(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        String referrer = "utm_source=fb&utm_medium=wbqchchjlxh";
        // the Play Store's broadcast, to the receiver that the manifest declares
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", referrer));
        ShadowLooper.idleMainLooper();

        PreferenceStore store = PreferenceStore.getDefault(app);
        for (int i = 0; i < 100 && !store.getBoolean("key_ga_had_track_installed", false); i++) {
            Thread.sleep(20);
        }
        assertTrue(store.getBoolean("key_ga_had_track_installed", false));
        assertTrue(referrer.equals(store.getString("key_google_play_install_referrer", null)));
        assertTrue(AppCore.getInstance().getPrefs().getBoolean("key_is_fb_check_identity", false));
    }
}
