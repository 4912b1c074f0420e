package com.video.master.function.magicvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.av.picvideo.BaseVideoMaker;
import com.video.master.function.edit.EditMedia;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.video.master.function.joke.entry.FaceJokeEntranceActivity;
import com.video.master.function.magicvideo.entity.MagicVideoConst;
import com.video.master.function.magicvideo.tensorflow.HumanBodyData;
import com.video.master.function.magicvideo.tensorflow.HumanBodyDetectManager;
import com.video.master.function.magicvideo.manager.MagicVideoListCache;
import com.video.master.function.videolist.VideoListFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Vanish magic: the list kept on the device → the album (entrance 17) → body detection → the magic video screen → save → share page. */
@RunWith(RobolectricTestRunner.class)
public class MagicVideoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static final int STAR = 20871;

    /**
     * The exporter's thread of that name started since before, once it is at the encoder (the host's
     * encoder never reports the end of a stream drawn into its input surface, so it stays there); the
     * main thread runs meanwhile, as a save hands its result on to it before the exporter starts.
     */
    public static Thread atTheEncoder(Set<Thread> before, String name) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (!before.contains(thread.getKey()) && thread.getKey().getName().equals(name)
                        && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getMethodName().equals("drainEncoder"))) {
                    return thread.getKey();
                }
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError(name + " did not reach the encoder");
    }

    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The vanish-magic list as the device keeps it: Star, then Flame. */
    private static void listOnDevice() throws Exception {
        Files.write(new File(MagicVideoConst.getMagicVideoJsonPath()).toPath(),
                ("[{\"mMagicId\":" + STAR + ",\"mNeedPay\":false},{\"mMagicId\":20868,\"mNeedPay\":true}]").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aMagicPickedFromTheListOpensTheAlbumWhosePhotoEndsInTheDetectionsMessage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        listOnDevice();

        // home's funny-face card opens the entrance; its last tab is vanish magic
        FaceJokeEntranceActivity entrance = Robolectric.buildActivity(FaceJokeEntranceActivity.class).setup().get();
        RecyclerView tabs = entrance.findViewById(R.id.stuck_recycler_view);
        tabs.getChildAt(3).findViewById(R.id.content_layout).performClick();
        idle(1);
        RecyclerView list = entrance.findViewById(R.id.rv_magic);
        assertEquals(2, list.getAdapter().getItemCount());
        // a tap on the first effect's card
        list.getChildAt(0).performClick();
        Intent albumIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoListFragmentActivity.class.getName(), albumIntent.getComponent().getClassName());
        assertEquals(17, albumIntent.getIntExtra("go_through_entrance", 0));
        assertEquals(STAR, albumIntent.getIntExtra("key_click_from_magic_id", 0));

        // the album's confirm on a picked photo runs the body detection; the face model is encrypted
        // and is not decrypted in this build, so no person is found
        VideoListFragmentActivity album = Robolectric.buildActivity(VideoListFragmentActivity.class, albumIntent).setup().get();
        File photo = new File(app.getCacheDir(), "person.jpg");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=0xE0B090:s=480x640", "-frames:v", "1", photo.getPath()).inheritIO().start().waitFor());
        // (the entrance's face-joke tab has said by now that no joke list is on the device)
        HumanBodyDetectManager.create(album, MagicVideoConst.getThemeName(STAR)).compressAndDetect(photo.getPath());
        assertTrue(toastShown(app.getString(R.string.no_portrait_detected)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Whether a toast with the text shows within about 15 seconds (the detection runs on its own thread). */
    private static boolean toastShown(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !ShadowToast.showedToast(text); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return ShadowToast.showedToast(text);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoThatCannotBeDecodedEndsInTheDetectionsMessage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent albumIntent = VideoListFragmentActivity.buildDefaultIntent(app, FaceJokeEntranceActivity.class.getName())
                .putExtra("go_through_entrance", 17).putExtra("key_click_from_magic_id", STAR);
        VideoListFragmentActivity album = Robolectric.buildActivity(VideoListFragmentActivity.class, albumIntent).setup().get();
        // a photo whose saving was cut off: the album lists it, but it holds no picture
        File photo = new File(app.getCacheDir(), "cut_off.jpg");
        assertTrue(photo.createNewFile());
        HumanBodyDetectManager.create(album, MagicVideoConst.getThemeName(STAR)).compressAndDetect(photo.getPath());
        assertTrue(toastShown(app.getString(R.string.no_portrait_detected)));
        assertFalse(album.isFinishing());
    }

    @Test
    public void aBodyCutOutOpensTheMagicVideoScreenWhoseSavedVideoReachesTheSharePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the list, read as the entrance's magic tab reads it
        listOnDevice();
        MagicVideoListCache.getInstance().getLoadState();
        for (int i = 0; i < 100 && MagicVideoListCache.getInstance().getList().isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        Intent albumIntent = VideoListFragmentActivity.buildDefaultIntent(app, FaceJokeEntranceActivity.class.getName())
                .putExtra("go_through_entrance", 17).putExtra("key_click_from_magic_id", STAR);
        VideoListFragmentActivity album = Robolectric.buildActivity(VideoListFragmentActivity.class, albumIntent).setup().get();

        // the segmentation model's result as it hands it on (its model is not in this build)
        Bitmap cutOut = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(0xffe0b090);
        List<Point> landmarks = new ArrayList<>();
        landmarks.add(new Point(128, 96));
        HumanBodyDetectManager.create(album, MagicVideoConst.getThemeName(STAR)).onDetectSuccess(new float[1][256][256], landmarks, cutOut);
        Intent magic = shadowOf(app).getNextStartedActivity();
        assertEquals(MagicVideoActivity.class.getName(), magic.getComponent().getClassName());
        assertEquals(STAR, magic.getIntExtra("key_click_from_magic_id", 0));
        HumanBodyData body = magic.getParcelableExtra("key_human_body_data");
        assertTrue(new File(body.getResultPath()).exists());
        assertTrue(album.isFinishing());

        // with the compressed photo beside the cut-out, as the detection leaves them
        File photo = new File(app.getCacheDir(), "person_small.png");
        Bitmap small = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            small.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        magic.putExtra("key_human_body_data", new HumanBodyData(photo.getPath(), body.getResultPath()));
        MagicVideoActivity screen = Robolectric.buildActivity(MagicVideoActivity.class, magic).setup().get();
        idle(1);
        assertFalse(screen.isFinishing());
        RecyclerView themes = screen.findViewById(R.id.rv_magic_theme);
        assertEquals(2, themes.getAdapter().getItemCount());
        assertEquals("Star", ((TextView) themes.getChildAt(0).findViewById(R.id.tv_magic_theme_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_save_video).getVisibility());
        // Save: the picture maker draws the magic's frames into the encoder (MediaCodec with an EGL
        // input surface); the host's encoder never reports the end of the stream, so the maker waits there
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        screen.findViewById(R.id.tv_save_video).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_edit_progress_total_view).getVisibility());
        Thread maker = atTheEncoder(before, "PicVideoMakerThread");
        assertTrue(screen.getVideoExporter().isExporting());
        // its own listener hands on the finished video, as the maker does once the encoder is done
        Object picture = ReflectionHelpers.getField(maker, "maker");
        File video = ReflectionHelpers.getField(picture, "outputFile");
        EditMedia.ffmpeg("-y", "-f", "lavfi", "-i", "color=c=0xE0B090:s=1080x1080:d=5", "-pix_fmt", "yuv420p",
                "-f", "mp4", video.getAbsolutePath());
        BaseVideoMaker.ClipExportListener listener = ReflectionHelpers.getField(picture, "exportListener");
        listener.onComplete(video);
        for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            idle(1);
        }
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoEditShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), share.getStringExtra("KEY_FINAL_PATH"));
        assertFalse(screen.getVideoExporter().isExporting());
        assertEquals(null, screen.findViewById(R.id.save_parent));
        VideoEditShareActivity page = Robolectric.buildActivity(VideoEditShareActivity.class, share).setup().get();
        idle(1);
        assertTrue(page.findViewById(R.id.ly_edit_share_bar).isShown());
    }
}
