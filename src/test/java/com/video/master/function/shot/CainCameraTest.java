/*
 * Drives the camera screen (MainActivity hosting CainCameraFragment) under Robolectric.
 * openCamera() marks the user policy as agreed, builds the activity with the purchase state's
 * ordinal as extra_info and idles the main looper for a second. Helpers reach the camera fragment
 * and the panel container, and through reflection the recorder's private filter and clips. The
 * tests cover picking and undoing filters, a sticker list served by a local MockWebServer, asking
 * again for a denied camera, the shutter without a camera, and deleting and confirming clips. The
 * host can't record, so those tests write clips with the ffmpeg command line, which must be on the
 * PATH, and call onMergeEvent themselves.
 */
package com.video.master.function.shot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import camera.filter.app.record.CameraRecorder;

import com.library.gppay.PayFacade;
import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.filter.CameraFilterFragment;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.home.MainActivity;
import com.video.master.function.shot.view.ShotProgressBar;
import com.video.master.function.sticker.CameraStickerFragment;
import com.video.master.function.sticker.StickerResourceManager;
import com.video.master.function.template.repo.TemplateFetcherRegistry;
import com.video.master.image.filter.FilterBean;
import com.video.master.image.filter.FilterManager;
import com.video.master.permission.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The camera (MainActivity with CainCameraFragment), opened with the intent that home's shoot entry sends. */
@RunWith(RobolectricTestRunner.class)
public class CainCameraTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity openCamera() {
        // Stored before the activity is built, so the value is already in the preferences when it
        // is created.
        AppCore.getInstance().getPrefs().putBoolean("key_has_agree_user_policy", true);
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("extra_info", PayFacade.getPurchaseQuery().getPurchaseState().ordinal());
        MainActivity camera = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main looper, so the fragment and views are
        // settled before tests use them.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return camera;
    }

    private static CainCameraFragment cameraOf(MainActivity camera) {
        // The cast throws ClassCastException if main_act_fragment holds any other fragment type.
        return (CainCameraFragment) camera.getSupportFragmentManager().findFragmentById(R.id.main_act_fragment);
    }

    private static Fragment panelOf(MainActivity camera) {
        // Returns null when no panel is open, which the tests check after Back and after a denied
        // camera.
        return camera.getSupportFragmentManager().findFragmentById(R.id.common_activity_fragment_container);
    }

    /** The filter that the camera draws its frames through (the recorder is the camera library's). */
    private static Object recorderFilter(MainActivity camera) throws Exception {
        // getDeclaredField sees only fields declared on CameraRecorder itself; if the field is
        // renamed, this throws NoSuchFieldException.
        Field filter = CameraRecorder.class.getDeclaredField("filter");
        filter.setAccessible(true);
        return filter.get(cameraOf(camera).getRecorder());
    }

    @Test
    public void aFilterPickedInThePanelIsDrawnByTheCamera() throws Exception {
        MainActivity camera = openCamera();
        // Kept to compare object identity once a filter has been picked.
        Object before = recorderFilter(camera);

        camera.findViewById(R.id.shot_filter_switch).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(panelOf(camera) instanceof CameraFilterFragment);
        // The shutter is hidden while the panel is open and shown again after Back.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.main_shot_btn).getVisibility());
        RecyclerView list = camera.findViewById(R.id.edit_filter_rv);
        // The list shows exactly the visible filters.
        assertEquals(FilterManager.getVisibleFilters().size(), list.getAdapter().getItemCount());

        // the filters stand side by side as tiles, each with its filter's name under its preview's place (a plain
        // placeholder: no built-in filter has a preview picture)
        assertTrue(list.getChildCount() > 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            View shown = list.getChildAt(i);
            // Maps each child back to its adapter position, because the laid-out children need not
            // start at position 0.
            FilterBean filter = FilterManager.getVisibleFilters().get(list.getChildAdapterPosition(shown));
            // Built-in filters take their name from a string resource, the others from the bean's
            // name.
            assertEquals(filter.isLocal() ? app.getString(filter.getNameResId()) : filter.getName(),
                    ((TextView) shown.findViewById(R.id.edit_filter_tv)).getText().toString());
            View preview = shown.findViewById(R.id.edit_filter_img);
            assertTrue(preview.isShown() && preview.getWidth() > 0 && preview.getHeight() > 0 && preview.getBackground() != null);
        }
        // findViewHolderForAdapterPosition returns null for a position that isn't laid out, so the
        // list is scrolled and the looper idled first.
        list.scrollToPosition(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View tile = list.findViewHolderForAdapterPosition(2).itemView;
        tile.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, FilterManager.getSelectedIndex());
        assertNotNull(recorderFilter(camera));
        // assertNotSame compares identity: the recorder must hold a new filter object, not the one
        // it started with.
        assertNotSame(before, recorderFilter(camera));
        // the chosen tile is framed, and the strength bar tells the filter's strength in percent
        tile = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, tile.findViewById(R.id.edit_filter_img_bg).getVisibility());
        SeekBar strength = camera.findViewById(R.id.edit_filter_seekbar);
        assertEquals(View.VISIBLE, strength.getVisibility());
        // The label is the bar's progress with a percent sign, for example a progress of 80 reads
        // "80%".
        assertEquals(strength.getProgress() + "%", ((TextView) camera.findViewById(R.id.edit_filter_seekbar_tv)).getText().toString());
        // a second tap on the chosen tile keeps it chosen
        tile.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, FilterManager.getSelectedIndex());

        // Back closes the panel and gives the shutter back
        camera.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(panelOf(camera));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.main_shot_btn).getVisibility());
    }

    @Test
    public void theFilterPanelBeginsWithTheOriginalWhichTakesTheFilterOff() throws Exception {
        MainActivity camera = openCamera();
        camera.findViewById(R.id.shot_filter_switch).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = camera.findViewById(R.id.edit_filter_rv);
        // A filter is picked first, so that the later tap on the Original has a filter to take
        // off.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View original = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(app.getString(R.string.filter_original), ((TextView) original.findViewById(R.id.edit_filter_tv)).getText().toString());
        original.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the camera draws its frames through no filter, and there is no strength to set
        assertEquals(0, FilterManager.getSelectedIndex());
        // The recorder's filter wraps an inner field named filter, which now holds
        // FilterManager.noFilter.
        assertEquals(FilterManager.noFilter, ReflectionHelpers.getField(recorderFilter(camera), "filter"));
        assertEquals(View.GONE, camera.findViewById(R.id.edit_filter_seekbar).getVisibility());
    }

    @Test
    public void theStickerPanelListsTheStickersServedOnLoopbackAndUnpacksTheFirst() throws Exception {
        // Android starts the providers that the manifest declares (okdownload takes its context from
        // its own) and tells the free space; here the test does.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Only okdownload's providers are set up; the manifest's other providers are left
            // alone.
            if (provider.name.startsWith("com.liulishuo.okdownload.")) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
            }
        }
        String folder = TemplateFetcherRegistry.INSTANCE.getFileDownloader().getDownloadDir();
        // Registers block counts for the download folder, so a free-space query there returns a
        // nonzero size.
        ShadowStatFs.registerStats(new File(folder), 1000, 1000, 1000);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The served zip holds one config.json with fps 25, which the test reads back once it is
        // unpacked.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write("{\"fps\":25,\"userSourceNumber\":1}".getBytes());
            out.closeEntry();
        }
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String base = server.url("/").toString();
                // contains rather than startsWith, so module_id matches wherever it stands in the
                // query.
                if (request.getPath().contains("module_id=35640")) {
                    return new MockResponse().setBody("{\"id\":35640,\"contents\":["
                            + "{\"id\":1,\"name\":\"hearts\",\"icon\":\"" + base + "hearts.png\",\"contents\":[{\"id\":2,\"name\":\"hearts\",\"url\":\"" + base + "hearts.zip\"}]},"
                            + "{\"id\":3,\"name\":\"stars\",\"icon\":\"" + base + "stars.png\",\"contents\":[{\"id\":4,\"name\":\"stars\",\"url\":\"" + base + "stars.zip\"}]}]}");
                }
                if ("HEAD".equals(request.getMethod())) {
                    // The same zip bytes answer any .zip path; a HEAD gets only their length.
                    return new MockResponse().setHeader("Content-Length", zip.size());
                }
                if (request.getPath().endsWith(".zip")) {
                    return new MockResponse().setBody(new Buffer().write(zip.toByteArray()));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("server_config.base_url", server.url("/").toString().replaceAll("/$", ""));
        // finally clears the property and shuts the server down even when an assertion fails.
        try {
            MainActivity camera = openCamera();
            camera.findViewById(R.id.switch_texture_fl).performClick();
            File unpacked = new File(folder, "hearts/config.json");
            // At most 100 rounds of 50 ms sleep plus 100 ms of looper time, ending once
            // hearts/config.json exists; if it never appears, the assertions below fail.
            for (int i = 0; i < 100 && !unpacked.exists(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            RecyclerView list = camera.findViewById(R.id.textureRv);
            assertTrue(panelOf(camera) instanceof CameraStickerFragment);
            assertEquals(2, list.getAdapter().getItemCount());
            // the first sticker is fetched and unpacked where the camera reads it
            StickerResourceManager first = new StickerResourceManager(
                    TemplateFetcherRegistry.INSTANCE.getListFetcherFour().getLiveData(false).getValue().get(0));
            // 25 is the fps written into the served config.json.
            assertEquals(25, first.getEffectConfig().getFps());
        } finally {
            System.clearProperty("server_config.base_url");
            server.shutdown();
        }
    }

    @Test
    public void aDeniedCameraIsAskedForAgainOnTheNextTap() {
        MainActivity camera = openCamera();
        // The denial is set on the shadow and the result is delivered directly, as the system's
        // answer to the request would be.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(PermissionUtils.cameraRequestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        // A tap that needs the camera makes a new request with the camera request code instead of
        // opening the panel.
        camera.findViewById(R.id.shot_filter_switch).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertEquals(PermissionUtils.cameraRequestCode, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertNull(panelOf(camera));
        // Resets a static flag, so later tests in the same process don't start with it already
        // set.
        PermissionUtils.permissionRequested = false;
    }

    @Test
    public void theShutterWithNoCameraEndsInTheCodesMessageAndAMergedShotOpensTheEditor() throws Exception {
        // the recorder reports a finished merge with the joined clip's path
        MainActivity camera = openCamera();
        File shot = new File(app.getCacheDir(), "shot.mp4");
        // Writes a one-second red 320x240 clip; exit code 0 is required before the path is used.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=red:s=320x240:d=1", "-pix_fmt", "yuv420p", shot.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        cameraOf(camera).onMergeEvent(true, 2, shot.getPath());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor's first clip is the merged file whose path was passed in.
        assertEquals(shot.getPath(), VideoEditDataManager.getInstance().getClips().get(0).getVideoInfo().getPath());

        // a press on the shutter: this host has no camera to record from
        View shutter = camera.findViewById(R.id.main_shot_btn);
        long now = SystemClock.uptimeMillis();
        // DOWN then UP 80 ms later at (10, 10), a point inside the shutter.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With no camera on the host, the press ends in this toast and the activity finishes.
        assertEquals(app.getString(R.string.video_edit_open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }

    private static int clipsShown(MainActivity camera) {
        // The clip count as drawn on the progress bar, not as held by the recorder.
        return ((ShotProgressBar) camera.findViewById(R.id.main_shot_progress)).getClipSize();
    }

    /**
     * A finger's press on the shutter, some seconds of shooting and a second press; the recorder
     * writes the clip and reports it (the host has no encoder: the test writes it where it would).
     */
    private void shootAClip(MainActivity camera, File clip) throws Exception {
        View shutter = camera.findViewById(R.id.main_shot_btn);
        // Press, three seconds of looper time, then a second press to stop.
        HomeScreens.tap(shutter);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        HomeScreens.tap(shutter);
        // A four-second clip at the path the recorder would write to.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=red:s=320x240:d=4", "-pix_fmt", "yuv420p", clip.getPath()).inheritIO().start().waitFor());
        List<String> clips = ReflectionHelpers.getField(cameraOf(camera).getRecorder(), "clips");
        // The path is added to the recorder's private clips list, as a recording would add it, so
        // that delete and confirm see one clip.
        clips.add(clip.getPath());
        cameraOf(camera).onMergeEvent(false, 2, clip.getPath());
    }

    @Test
    public void aPausedClipIsDeletedFromItsButtonAndConfirmFinishesTheRecording() throws Exception {
        // a device with a camera; the loading ring that shows while a clip is written turns as the clock moves
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // With the Choreographer paused, frames run only as the looper's clock is advanced by
        // idleMainLooper.
        ShadowChoreographer.setPaused(true);
        MainActivity camera = openCamera();
        File first = new File(app.getCacheDir(), "first.mp4");
        shootAClip(camera, first);
        assertEquals(1, clipsShown(camera));

        // delete asks to delete the last clip; its Delete removes it
        HomeScreens.tap(camera.findViewById(R.id.main_shot_delete_img));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.shot_delete_dialog_content),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_common_dialog_title)).getText().toString());
        // the dialog's window is laid out in the next frame
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        HomeScreens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_common_dialog_confirm));
        assertEquals(0, clipsShown(camera));
        // The recorder's own list is emptied too, not just the progress bar.
        assertTrue(((List<?>) ReflectionHelpers.getField(cameraOf(camera).getRecorder(), "clips")).isEmpty());
        // With no clips left, the delete button is hidden.
        assertFalse(camera.findViewById(R.id.main_shot_delete_img).isShown());

        // a new clip; a finger that slides off confirm before it lifts confirms nothing
        File second = new File(app.getCacheDir(), "second.mp4");
        shootAClip(camera, second);
        View confirm = camera.findViewById(R.id.main_shot_confirm_button);
        int[] at = new int[2];
        // at receives the view's x and y in the window.
        confirm.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // DOWN at the button's centre, then UP 100 px above and to the left of its corner, outside
        // the view, so no click fires.
        confirm.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + confirm.getWidth() / 2f, at[1] + confirm.getHeight() / 2f, 0));
        confirm.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, at[0] - 100, at[1] - 100, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // No activity has been started.
        assertNull(shadowOf(camera).getNextStartedActivity());

        // a tap joins the clips and opens the editor with the result, once the button has sprung back
        HomeScreens.tap(confirm);
        // 60 steps of 16 ms, about 960 ms of frames, let the spring-back finish before the merge
        // opens the editor.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor holds only the second clip, because the first was deleted.
        assertEquals(second.getPath(), VideoEditDataManager.getInstance().getClips().get(0).getVideoInfo().getPath());
    }
}
