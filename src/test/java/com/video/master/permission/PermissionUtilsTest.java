/*
 * Tests the album picker's handling of a refused storage permission. Building the picker asks for
 * READ_EXTERNAL_STORAGE. The test answers with a denial by hand, checks that the open-settings
 * prompt appears, and checks that its button starts the app's details page in the system settings.
 */
package com.video.master.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.video.master.R;
import com.video.master.function.videolist.VideoListFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Runtime permissions as the album picker asks for them. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void aRefusedStoragePermissionLeadsToTheAppsSettingsPage() {
        Application app = RuntimeEnvironment.getApplication();
        // setup alone makes the picker ask for storage, so the request can be read right after.
        ActivityController<VideoListFragmentActivity> controller = Robolectric.buildActivity(VideoListFragmentActivity.class,
                VideoListFragmentActivity.buildDefaultIntent(app, "test")).setup();
        VideoListFragmentActivity picker = controller.get();

        // Robolectric shows no permission dialog; the request is read from the shadow so its code
        // and names can be sent back.
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The denial is delivered the way the system would deliver it, using the request's own
        // code and permissions.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // The prompt to open the settings appears after the denial.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.open_setting_ly).getVisibility());

        // the system asks no more (no rationale), so the prompt's button opens the app's page in the settings
        picker.findViewById(R.id.open_setting_tv).performClick();
        Intent settings = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The details page is aimed at this app through a package: Uri.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Takes the picker down through its lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }
}
