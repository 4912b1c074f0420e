/*
 * Robolectric tests of what the launcher does on a first start. One test follows LauncherActivity
 * to the paywall, closes the paywall through its exit dialog and checks home's entries; the other
 * checks that the edit request waits for the storage permission. Each test prepares the device
 * with HomeScreens.device() before building the launcher. It then polls HomeScreens.next, which
 * moves the looper on one second at a time and also sleeps, because the next screen waits for work
 * done off the main thread. Robolectric only records started screens, so each next screen is built
 * by hand from its recorded intent.
 */
package com.video.master.function.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.video.master.R;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.subscribe.ui.home.SubscribeBusinessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The launch: the launcher opens the paywall on a first start, and closing it lands on home. A first
 * start is a process's: a package of no classes to instrument gives this test a sandbox of its own,
 * as the launcher's next screen waits for the A/B configs that the process fetches once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.video.master.function.home.launch")
public class LaunchTest {

    @Test
    public void aFirstStartGoesThroughThePaywallToHomeAndItsEntries() throws Exception {
        HomeScreens.device();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Up to 60 looper seconds, each followed by a quarter second of real sleep, give the A/B
        // configs time to arrive; next returns null if nothing started in that time.
        Intent paywallIntent = HomeScreens.next(60);
        assertEquals(SubscribeBusinessActivity.class.getName(), paywallIntent.getComponent().getClassName());
        FragmentActivity paywall = Robolectric.buildActivity(SubscribeBusinessActivity.class, paywallIntent).setup().get();
        // Idles what setup posted, so the prices filled in after creation are on screen before the
        // texts are collected.
        ShadowLooper.idleMainLooper();
        // The paywall reads as words, with the prices that the code fills in.
        List<String> texts = HomeScreens.texts(paywall.getWindow().getDecorView());
        // containsAll ignores order and extra texts; the whole list goes into the failure message
        // to show what the screen really had.
        assertTrue(texts.toString(), texts.containsAll(List.of("Close", "Continue", "Privacy Policy", "Terms of Use",
                "How to unsubscribe", "USD 9.99 / week", "then USD 25.99 / month")));

        // Close does not leave at once: it shows the dialog tagged SubExitDialog, and only that
        // dialog's close button finishes the paywall.
        paywall.findViewById(R.id.closeLayout).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment exit = (DialogFragment) paywall.getSupportFragmentManager().findFragmentByTag("SubExitDialog");
        assertTrue(HomeScreens.texts(exit.getDialog().getWindow().getDecorView()).contains("Start free trial"));
        exit.getDialog().findViewById(R.id.buttonClose).performClick();
        assertTrue(paywall.isFinishing());

        // A single looper second is allowed here for the paywall's finish to start home.
        Intent homeIntent = HomeScreens.next(1);
        assertEquals(HomeFunction2Activity.class.getName(), homeIntent.getComponent().getClassName());
        HomeFunction2Activity home = HomeScreens.open(HomeFunction2Activity.class, homeIntent).get();
        assertFalse(home.isFinishing());
        texts = HomeScreens.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Create", "Edit", "Templates", "Capture", "Power",
                "Super power", "Face swap", "Settings")));
        // The VIP card is checked on an install whose time device() set to now.
        assertEquals(View.VISIBLE, home.findViewById(R.id.cardViewVip).getVisibility());
    }

    @Test
    public void askedToEditTheLauncherOpensTheEditorOnceItMayReadMedia() throws Exception {
        HomeScreens.device();
        // The extra key_nav_to set to edit sends the launcher toward the editor instead of its
        // usual launch path.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("key_nav_to", "edit");
        // Without the storage permission it asks for it and stays.
        Robolectric.buildActivity(LauncherActivity.class, edit).setup();
        // Without the storage permission the next intent is the system permission request,
        // recognised by its action rather than by a screen class.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", HomeScreens.next(20).getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A second launcher is built with the same intent after the grant, so its start now passes
        // the permission check.
        Robolectric.buildActivity(LauncherActivity.class, edit).setup();
        Intent next = HomeScreens.next(20);
        assertNotNull(next);
        assertEquals(VideoEditActivity.class.getName(), next.getComponent().getClassName());
    }
}
