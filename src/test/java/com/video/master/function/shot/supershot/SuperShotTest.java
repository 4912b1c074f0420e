/*
 * Robolectric tests of the super-power shot flow, from the store's Use button through the guided
 * shot screen and the share page. effectOnDevice writes a one-segment effect beside the store's
 * video path: a guide config, one PNG frame and a holder folder. storeShowing opens the store on
 * that effect's detail. The tests follow the started intents from screen to screen and read
 * private fields by reflection where no view shows the state. Since no GL renderer runs on the
 * host, every shot test calls loadPathBeans itself after setting up SuperShotActivity.
 */
package com.video.master.function.shot.supershot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.av.picvideo.BaseVideoMaker;
import com.video.master.function.edit.EditMedia;
import com.video.master.function.magicvideo.MagicVideoTest;
import com.video.master.function.shot.view.ShotProgressBar;
import com.video.master.function.superpower.SuperPowerMaterialManager;
import com.video.master.function.superpower.SuperPowerStoreActivity;
import com.video.master.function.superpower.bean.SuperPowerBean;
import com.video.master.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The super shot: the super-power store's "Use" → the guided shot screen; the share page → its targets and the preview. */
@RunWith(RobolectricTestRunner.class)
public class SuperShotTest {

    /**
     * JUnit builds a new instance for each test, so each test reads the application that
     * Robolectric set up for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A downloaded effect with one segment: its animated guide (one frame, tips) and holder folder,
     * unpacked into the folder that the store keeps the effect's files in.
     */
    private SuperPowerBean effectOnDevice() throws Exception {
        // Id 7001 is also the name of the folder written below, so the files land where the
        // manager later looks for this effect.
        SuperPowerBean bean = new SuperPowerBean();
        bean.setId(7001);
        bean.setName("Jump");
        // prepare runs before getVideoPath reads the bean on the next line.
        bean.prepare();
        // The effect's folder sits beside the file that getVideoPath names, in that file's parent
        // folder, and is named after the id.
        String effect = new File(SuperPowerMaterialManager.getInstance().getVideoPath(bean)).getParent() + File.separator + "7001";
        File guide = new File(effect, "jump/animBg");
        guide.mkdirs();
        // mkdirs makes holder.png exist as a folder, not as an image.
        new File(effect, "jump/holder.png").mkdirs();
        // One item "000" matches the 000.png written below, and its 2000 ms duration is the 2 s
        // the shot test's progress bar counts (0.5 after 1 s). The tips "Jump!" are what the shot
        // screen is expected to show.
        Files.write(new File(guide, "config.json").toPath(), ("{\"itemList\":[\"000\"],\"durations\":[2000],\"x\":0,\"y\":0,"
                + "\"width\":320,\"height\":470,\"isOneTime\":false,\"background\":\"\",\"scaleType\":\"fit\",\"tips\":\"Jump!\"}")
                .getBytes(StandardCharsets.UTF_8));
        // A 32 by 32 solid frame is enough for the guide to decode; PNG is lossless, so the
        // quality of 100 is ignored.
        Bitmap frame = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff33aa55);
        try (FileOutputStream out = new FileOutputStream(new File(guide, "000.png"))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bean;
    }

    /** The power store, showing the effect as its list shows the picked one. */
    private SuperPowerStoreActivity storeShowing(SuperPowerBean effect) {
        // setup takes the store through create, start and resume.
        SuperPowerStoreActivity store = Robolectric.buildActivity(SuperPowerStoreActivity.class,
                SuperPowerStoreActivity.createIntent(app)).setup().get();
        // A second of main-looper time lets the work posted during setup run before the detail is
        // shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The detail is shown for position 0, as if the effect were the first entry in the list.
        store.showDetail(0, effect);
        return store;
    }

    @Test
    public void theStoresUseOpensTheShotScreenWithTheEffectsSegments() throws Exception {
        // Camera, microphone and storage are granted up front, so no permission dialog gets
        // between the click and the started activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SuperPowerBean effect = effectOnDevice();
        SuperPowerStoreActivity store = storeShowing(effect);
        // The label is the download view's second child; it reads "use" only because
        // effectOnDevice put the effect's files on the device.
        TextView use = (TextView) ((android.view.ViewGroup) store.findViewById(R.id.mSuperDownloadView)).getChildAt(1);
        assertEquals(app.getString(R.string.super_power_use), use.getText().toString());
        store.findViewById(R.id.mSuperDownloadView).performClick();

        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(SuperShotActivity.class.getName(), intent.getComponent().getClassName());
        // The store passes the segments in the "SuperShotPathBean" parcelable list, the same key
        // the later tests fill by hand.
        List<SuperShotPathBean> paths = intent.getParcelableArrayListExtra("SuperShotPathBean");
        assertEquals(1, paths.size());
        // The single segment's video path is the guide folder written by effectOnDevice.
        assertTrue(paths.get(0).getVideoPath().endsWith("jump/animBg"));

        SuperShotActivity shot = Robolectric.buildActivity(SuperShotActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Before loadPathBeans the progress layout stays visible, showing that the screen is still
        // waiting for its segments.
        assertEquals(View.VISIBLE, shot.findViewById(R.id.super_shot_progress_layout).getVisibility());
        // the GL thread loads the segments once the camera's preview is up (no GL renderer on this host)
        shot.loadPathBeans(new ArrayList<>(paths));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(shot.isFinishing());
        // Once the segments are loaded, the progress layout is hidden, the tips come from the
        // guide's config, and the shutter is shown.
        assertEquals(View.GONE, shot.findViewById(R.id.super_shot_progress_layout).getVisibility());
        assertEquals("Jump!", ((TextView) shot.findViewById(R.id.tv_super_shot_tips)).getText().toString());
        assertEquals(View.VISIBLE, shot.findViewById(R.id.btn_super_shot).getVisibility());
    }

    @Test
    public void aShotScreenThatCannotLoadTheEffectPutsTheStoresDownloadButtonBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SuperPowerBean effect = effectOnDevice();
        SuperPowerStoreActivity store = storeShowing(effect);
        View button = store.findViewById(R.id.mSuperDownloadView);
        button.performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(SuperShotActivity.class.getName(), intent.getComponent().getClassName());

        // the shot screen could not load the effect's segments and returns 100: the store deletes the
        // effect's files and shows its detail again, to be downloaded anew
        shadowOf(store).receiveResult(intent, 100, null);
        TextView label = (TextView) ((android.view.ViewGroup) button).getChildAt(1);
        String download = app.getString(R.string.super_power_download);
        // The loop stops when the label reads "download" or after 100 rounds; each round sleeps 20
        // ms, so other threads get to run, and moves the main looper 100 ms on.
        for (int i = 0; i < 100 && !download.contentEquals(label.getText()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(download, label.getText().toString());
        // With the effect's files deleted, the manager finds no segments for it.
        assertTrue(SuperPowerMaterialManager.getInstance().getShotPathBeans(effect).isEmpty());
    }

    @Test
    public void aSegmentPlaysTheFirstSongOfItsEffectsMusicFolder() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SuperPowerBean effect = effectOnDevice();
        // The segments come straight from the manager; the store is not involved.
        ArrayList<SuperShotPathBean> paths = new ArrayList<>(SuperPowerMaterialManager.getInstance().getShotPathBeans(effect));
        // the effect's song, unpacked into its segment's music folder
        File song = new File(paths.get(0).getAudioPath(), "jump.m4a");
        song.getParentFile().mkdirs();
        // lavfi's anullsrc writes 2 s of silent 44.1 kHz stereo AAC, a real file at the path the
        // player will be given.
        EditMedia.ffmpeg("-y", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-t", "2", "-c:a", "aac", song.getPath());
        // ShadowMediaPlayer needs media info registered for a data source before it can be
        // prepared; here the duration is 2000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));

        // as the store's Use starts the shot screen, whose segments load once the preview is up
        SuperShotActivity shot = Robolectric.buildActivity(SuperShotActivity.class,
                new Intent(app, SuperShotActivity.class).putParcelableArrayListExtra("SuperShotPathBean", paths)).setup().get();
        shot.loadPathBeans(paths);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // musicPlayer and its inner mediaPlayer are private, so reflection reads them.
        Object music = ReflectionHelpers.getField(shot, "musicPlayer");
        assertNotNull("the segment has no music player", music);
        MediaPlayer player = ReflectionHelpers.getField(music, "mediaPlayer");
        // The player's data source must be the song placed in the segment's audio folder.
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(player).getDataSource());
    }

    @Test
    public void theShotSegmentIsExportedJoinedAndTheVideoOpensTheSharePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's camera records in its high quality
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, 1, 2, 64000, 30, 1280, 720, 3, 1, 12200, 8000, 1));
        SuperPowerBean effect = effectOnDevice();
        // as the store's Use starts the shot screen, whose segments load once the preview is up
        Intent intent = new Intent(app, SuperShotActivity.class).putParcelableArrayListExtra("SuperShotPathBean",
                new ArrayList<>(SuperPowerMaterialManager.getInstance().getShotPathBeans(effect)));
        SuperShotActivity shot = Robolectric.buildActivity(SuperShotActivity.class, intent).setup().get();
        shot.loadPathBeans(intent.getParcelableArrayListExtra("SuperShotPathBean"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // the countdown is switched on; a tap on the shutter asks for the microphone and counts down
        // (frames come as the clock moves: the countdown's animation does not move the clock)
        ShadowChoreographer.setPaused(true);
        shot.findViewById(R.id.iv_super_shot_record_count_down).performClick();
        View shutter = shot.findViewById(R.id.btn_super_shot);
        // A down and up pair at (40, 40) makes a tap, because the shutter reacts to touch events
        // rather than performClick.
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 40, 0));
        // isPermissionGranted is true during the countdown and false once recording starts, as the
        // two asserts check.
        assertTrue(shot.isPermissionGranted());
        // During the countdown the shutter is invisible and the tips stay on screen.
        assertEquals(View.INVISIBLE, shutter.getVisibility());
        assertEquals(View.VISIBLE, shot.findViewById(R.id.tv_super_shot_tips).getVisibility());
        // three seconds on, the shot begins: the guide goes and the camera records the segment
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(shot.isPermissionGranted());
        assertEquals(View.GONE, shot.findViewById(R.id.tv_super_shot_tips).getVisibility());
        assertEquals(View.GONE, shutter.getVisibility());
        // recordingPath is private to cameraPreview; it names the file the recorder writes to.
        File clip = new File((String) ReflectionHelpers.getField(ReflectionHelpers.getField(shot, "cameraPreview"), "recordingPath"));
        // what the camera's recorder writes there (the host's recorder writes nothing)
        EditMedia.video(clip.getParentFile(), clip.getName(), 2);
        // the shutter times the segment (2 s, its guide's length): halfway the bar is half full
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShotProgressBar bar = shot.findViewById(R.id.super_shot_progress);
        // One second of the segment's 2000 ms gives 1000 / 2000 = 0.5.
        assertEquals(0.5f, bar.getProgress(), 0.001f);
        assertEquals(View.GONE, shot.findViewById(R.id.super_shot_progress_layout).getVisibility());
        // at its end the last segment goes to the clip composer with its layers
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // At 2000 of 2000 ms the bar is full, and the progress layout and its dialog come back
        // while the clip is composed.
        assertEquals(1f, bar.getProgress(), 0.001f);
        assertEquals(View.VISIBLE, shot.findViewById(R.id.super_shot_progress_layout).getVisibility());
        assertEquals(View.VISIBLE, shot.findViewById(R.id.super_shot_progress_dg).getVisibility());
        MagicVideoTest.atTheEncoder(before, "VideoClipComposer");

        // the composer's result goes on as the composer hands it to the screen's listener, and the
        // screen joins the segments
        File segment = EditMedia.video(new File(StoragePaths.getTempDirPath()), "segment.mp4", 2);
        // videoListener is the screen's private ClipExportListener, the same object the composer
        // reports to.
        BaseVideoMaker.ClipExportListener composed = ReflectionHelpers.getField(shot, "videoListener");
        composed.onComplete(segment);
        // The same polling as in the store test, ending as soon as the screen has started an
        // activity.
        for (int i = 0; i < 100 && shadowOf(shot).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Intent share = shadowOf(shot).getNextStartedActivity();
        assertEquals(SuperShotShareActivity.class.getName(), share.getComponent().getClassName());
        File joined = new File(share.getStringExtra("KEY_FINAL_PATH"));
        // The share page's path must exist and must not be the composer's clip, so the screen
        // wrote a separate joined file.
        assertTrue(joined.exists() && !joined.equals(segment));
        SuperShotShareActivity page = Robolectric.buildActivity(SuperShotShareActivity.class, share).setup().get();
        // isShown also requires every parent view to be visible.
        assertTrue(page.findViewById(R.id.btn_super_shot_share_preview).isShown());
    }

    @Test
    public void theSharePageSendsTheVideoToAnInstalledTargetAndOpensThePreview() throws Exception {
        File video = new File(app.getCacheDir(), "super_shot.mp4");
        // The host's ffmpeg writes a 1 s 320 by 240 green video; an exit code of 0 shows it
        // succeeded, and inheritIO prints any errors.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=green:s=320x240:d=1", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start().waitFor());
        // WhatsApp is installed; YouTube is not
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        packages.addActivityIfNotPresent(whatsapp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("video/*");
        packages.addIntentFilterForActivity(whatsapp, send);

        // as the shot screen opens it once the video is made
        SuperShotShareActivity share = Robolectric.buildActivity(SuperShotShareActivity.class,
                SuperShotShareActivity.createIntent(app, video.getPath(), false, "0")).setup().get();
        share.findViewById(R.id.super_shot_share_whatsapp).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(whatsapp, sent.getComponent());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking with both flags checks that both read and write grants are set on the sent
        // intent.
        assertEquals("the Uri's read and write grants", grants, sent.getFlags() & grants);

        share.findViewById(R.id.super_shot_share_youtube).performClick();
        // With no YouTube activity installed, the page only shows the "uninstalled" toast.
        assertEquals(app.getString(R.string.youtube_uninstall), ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.btn_super_shot_share_preview).performClick();
        Intent preview = shadowOf(share).getNextStartedActivity();
        assertEquals(SuperShotPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is handed the video's path under KEY_VIDEO_PREVIEW_PATH.
        assertEquals(video.getPath(), preview.getStringExtra("KEY_VIDEO_PREVIEW_PATH"));
        SuperShotPreviewActivity player = Robolectric.buildActivity(SuperShotPreviewActivity.class, preview).setup().get();
        player.findViewById(R.id.btn_super_shot_back).performClick();
        // The back button closes the preview activity.
        assertTrue(player.isFinishing());

        share.findViewById(R.id.super_shot_share_done_img).performClick();
        // Done finishes the share page with result code 101.
        assertEquals(101, shadowOf(share).getResultCode());
    }
}
