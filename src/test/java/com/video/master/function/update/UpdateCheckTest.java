/*
 * Serves a version answer from a local MockWebServer and checks that the home screen offers it.
 * The server's URL goes into the update.base_url system property, and the Play Store package is
 * installed on the host. The test waits for the version request and for the stored version number,
 * then pauses and resumes home and looks for the offer dialog. The property is cleared and the
 * server shut down in finally, so later tests are unaffected.
 */
package com.video.master.function.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;

import com.video.master.application.AppCore;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.home.home2.HomeFunction2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Home asks the update server (on this machine) for versions, and offers a newer one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void aNewerServedVersionIsOfferedWhenHomeComesBack() throws Exception {
        MockWebServer server = new MockWebServer();
        // version_number 99999 is the value the loop below waits to find stored in the prefs under
        // update_version_number.
        server.enqueue(new MockResponse().setBody("{\"version_name\":\"9.0\",\"version_number\":99999,\"lang\":\"en\","
                + "\"suggest\":2,\"url\":\"market://details?id=com.video.master\",\"detail\":\"Faster exports\"}"));
        server.start();
        // replaceAll drops the trailing slash of the server's root URL, leaving a base to which
        // the request path is appended.
        System.setProperty("update.base_url", server.url("").toString().replaceAll("/$", ""));
        try {
            // the check runs where the Play Store is installed
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            // Installing the store package meets the condition the comment above states for the
            // check to run.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);

            ActivityController<HomeFunction2Activity> home = HomeScreens.home();
            // takeRequest waits up to 10 s and returns null on timeout, which fails here with a
            // NullPointerException.
            assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().startsWith("/api/v1/product/versions?product_id=1556"));
            // This polls at most 500 times, 20 ms apart, which is about 10 s, until the answer's
            // version number is saved.
            for (int i = 0; i < 500 && AppCore.getInstance().getPrefs().getInt("update_version_number", 0) != 99999; i++) {
                Thread.sleep(20);
            }

            // Pausing and resuming home makes it come back, which is when the offer is expected.
            home.pause().resume();
            // Running main-looper tasks due within a second lets the dialog be shown before it is
            // looked up.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(String.valueOf(offer), offer instanceof Confirm1Dialog);
            assertTrue(HomeScreens.texts(offer.getWindow().getDecorView()).contains("Faster exports"));
        } finally {
            System.clearProperty("update.base_url");
            server.shutdown();
        }
    }
}
