package com.video.master.function.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.master.application.AppCore;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.subscribe.data.SubscribeEntrance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What a device does before the app's screens run, and the home screen as the launch opens it. */
public final class HomeScreens {
    private HomeScreens() {
    }

    /**
     * A device has an Android id, knows when the app was installed (here: just now), has free space
     * and starts the providers that the manifest declares (okdownload takes its context from its
     * own); Robolectric does none of these.
     */
    public static void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c6a");
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    /**
     * The next screen that the app starts within the given seconds of its clock, or null; each
     * second also waits a quarter of a real one, for answers that come from other threads (the
     * launch's A/B configs).
     */
    public static Intent next(int seconds) throws InterruptedException {
        for (int second = 0; second < seconds; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(250);
        }
        return null;
    }

    /** Opens a started screen; its Choreographer paused, as home's animations run forever. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ShadowChoreographer.setPaused(true);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    /** Home as the launch opens it, for a user who has gone past the policy screen. */
    public static ActivityController<HomeFunction2Activity> home() throws Exception {
        device();
        AppCore.getInstance().getPrefs().saveBooleanNow("key_has_agree_user_policy", true);
        return open(HomeFunction2Activity.class, HomePageManager.createIntent(RuntimeEnvironment.getApplication())
                .putExtra("entrance", SubscribeEntrance.LAUNCHER));
    }

    /**
     * A finger's tap on the middle of a control, which must show and have a size, through its
     * window's touch dispatch: it reaches whatever is on top at that place, as on a device. The
     * click that the lifted finger posts waits behind the redraw that the press asked for, so the
     * clock moves on, as a second passes before a person's next tap.
     */
    public static void tap(View control) {
        if (!control.isShown() || control.getWidth() == 0 || control.getHeight() == 0) {
            throw new AssertionError("nothing to tap: " + control.getResources().getResourceEntryName(control.getId())
                    + " is " + control.getWidth() + "x" + control.getHeight() + (control.isShown() ? "" : ", hidden"));
        }
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        control.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        control.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Where the view is in its window. */
    public static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The texts that a screen shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
