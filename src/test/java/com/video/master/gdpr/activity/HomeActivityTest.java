/*
 * Tests the share target's routing. A shared video whose file exists goes to VideoEditActivity
 * with the Uri and action kept, and the home screen then finishes. An intent with no media, or a
 * Uri whose file is missing, goes to LauncherActivity.
 */
package com.video.master.gdpr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.home.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The share target (manifest SEND/VIEW of video/*) hands a shared video on to the editor. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The started activities are read from the application's shadow, which collects starts from
     * every context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume, so the routing in the start-up path has already
     * happened when this returns.
     */
    private HomeActivity open(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    @Test
    public void aSharedVideoGoesToTheEditor() throws Exception {
        File video = new File(app.getCacheDir(), "shared.mp4");
        // A few bytes so that the file exists and is not empty.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        Uri uri = Uri.fromFile(video);
        // Storage read is granted so the shared Uri can be opened.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4");
        // The video is carried in the clip data, not in an extra.
        share.setClipData(ClipData.newRawUri("video", uri));
        HomeActivity home = open(share);

        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the same Uri and the same SEND action that the share used.
        assertEquals(uri, editor.getClipData().getItemAt(0).getUri());
        assertEquals(Intent.ACTION_SEND, editor.getAction());
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutAUsableVideoTheAppStartsAtTheLauncher() {
        // As the notification opens it: no media at all.
        open(new Intent());
        // An intent with no media at all still leads to the launcher.
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A shared file that is not there.
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4");
        // This file is never created, so the Uri points at nothing.
        share.setClipData(ClipData.newRawUri("video", Uri.fromFile(new File(app.getCacheDir(), "gone.mp4"))));
        open(share);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
