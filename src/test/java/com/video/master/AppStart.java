/*
 * Drives the app's launch under Robolectric and prints the screen it ends on. It first stores a
 * secure device id, then builds the launcher activity. For up to five hops, it advances the main
 * looper one second at a time until the application records a started activity, then builds that
 * activity from the recorded intent. The last activity built is the screen that stays, and its
 * view tree is walked depth-first to print text and clickable ids.
 */
package com.video.master;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.video.master.function.home.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): Robolectric creates WowApplication from the manifest, this launches
 * the launcher activity, follows each activity that the shown one starts, and prints the screen
 * that stays. Run on its own with `-Dtest=AppStart`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // a device always has one; Robolectric reports none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c6a");
        // setup() takes the launcher through create, start, resume and visible, so any delayed
        // start-up work it posts sits on the main looper for the loop below.
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // At most five hops are followed; a longer chain stops at the fifth screen built, and that
        // screen is printed.
        for (int hop = 0; hop < 5; hop++) {
            Intent next = null;
            // Each pass advances one simulated second, so a hop waits at most 60 seconds of looper
            // time. getNextStartedActivity removes the intent it returns, so one start is never
            // followed twice.
            for (int second = 0; second < 60 && next == null; second++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // If no start comes within the minute, or the intent names no component (an implicit
            // intent), the walk ends and the current activity is the one printed.
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("started: " + next.getComponent().getClassName());
            try {
                // The recorded intent is passed in, so the new activity sees the extras its
                // starter put there.
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            } catch (ClassNotFoundException e) {
                // A component whose class is not on the test classpath fails the run instead of
                // printing the wrong screen.
                throw new IllegalStateException(e);
            }
        }
        System.out.println("screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Returning on a view that is not VISIBLE also skips all of its children, so GONE or INVISIBLE
     * subtrees print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints that text, marked [button] if it is a Button. Otherwise a
        // clickable view with an id prints its resource entry name; for example, a clickable image
        // with id close prints "  [button] close". An empty clickable TextView falls through to
        // that second branch.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "  [button] " : "  ") + ((TextView) view).getText());
        } else if (view.isClickable() && view.getId() != View.NO_ID) {
            System.out.println("  [button] " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
