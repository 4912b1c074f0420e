/*
 * Robolectric tests of face joke: the joke list kept on the device, a cover GIF that must keep
 * playing, and a joke's result screen that downloads its package, plays it and saves it. Both
 * tests write the list to FaceJokeHelper's JSON cache path before FaceJokeEntranceActivity opens,
 * then click the third item of the tab list, which is the joke tab. Loading, unpacking and
 * playback finish on other threads, so the tests wait with TemplateFiles.runUntil on a condition
 * instead of a fixed number of looper steps. After each test the repository's load state goes back
 * to idle, because that singleton keeps the list it has read.
 */
package com.video.master.function.joke;

import static com.video.master.function.template.TemplateFiles.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.EditMedia;
import com.video.master.application.EventBusHelper;
import com.video.master.function.edit.event.FloatValueHolder;
import com.video.master.function.edit.event.ThemeTextInfo;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.entry.FaceJokeEntranceActivity;
import com.video.master.function.joke.model.FaceJokeRepository;
import com.video.master.function.joke.result.FaceJokeResultActivity;
import com.video.master.function.joke.result.FaceJokeVideoFragment;
import com.video.master.function.template.TemplateFiles;
import com.cs.bd.utils.DrawUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Face joke: the list kept on the device, a joke's result screen with its downloaded package, and its save. */
@RunWith(RobolectricTestRunner.class)
public class FaceJokeTest {

    @After
    public void forgetTheJokeList() {
        // the repository keeps the list it has read for the app's life; the next test's device has its own
        FaceJokeRepository.getInstance().getLoadState().setValue(FaceJokeRepository.LOAD_IDLE);
    }

    @Test
    public void aDownloadedCoverGifPlaysAgainWhenTheUserComesBackToTheList() throws Exception {
        // The list is read from this cache path, so the entrance needs no network here; it lists
        // only resource 7.
        File list = new File(FaceJokeHelper.getJsonCachePath());
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), "[{\"resource_id\":7,\"name\":\"Dancer\"}]".getBytes(StandardCharsets.UTF_8));
        new File(FaceJokeHelper.getBaseDir(), "gif").mkdirs();
        // ffmpeg's lavfi testsrc makes a 16x16 GIF at 5 frames a second for 0.4 seconds, so two
        // frames, named after resource 7 so that it is that joke's cover.
        EditMedia.ffmpeg("-y", "-f", "lavfi", "-i", "testsrc=s=16x16:r=5:d=0.4", FaceJokeHelper.getBaseDir() + "/gif/7.gif");
        ActivityController<FaceJokeEntranceActivity> screen = Robolectric.buildActivity(FaceJokeEntranceActivity.class).setup();
        // a device's window manager tells the shown window it is visible; the host's does not
        screen.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        ((RecyclerView) screen.get().findViewById(R.id.stuck_recycler_view)).getChildAt(2).findViewById(R.id.content_layout).performClick();
        // Polled condition: the first card's cover is an Animatable that is running. A missing
        // list or an empty list counts as not playing, so the condition can be checked before the
        // list exists.
        BooleanSupplier coverPlays = () -> {
            RecyclerView jokes = screen.get().findViewById(R.id.rv_face_joke);
            Drawable cover = jokes == null || jokes.getChildCount() == 0 ? null
                    : ((ImageView) jokes.getChildAt(0).findViewById(R.id.iv_face_cover)).getDrawable();
            return cover instanceof Animatable && ((Animatable) cover).isRunning();
        };
        runUntil(coverPlays);
        // the user opens a joke and comes back to the list
        screen.pause().stop().restart().resume();
        assertTrue(coverPlays.getAsBoolean());
    }

    @Test
    public void aJokeFromTheListPlaysOnItsResultScreenAndIsSavedToTheSharePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // LinkedHashMap keeps insertion order, so the zip's entries come in the order they are
        // put.
        Map<String, Object> entries = new LinkedHashMap<>();
        // EditMedia makes a 3-second video as the package's video; the total time checked later,
        // 00:03, follows from this length.
        entries.put("video.mp4", EditMedia.video(app.getCacheDir(), "joke.mp4", 3));
        entries.put("face_track.json", "[]");
        entries.put("face_config.json", "{\"face_width\":120}");
        // The zip bytes are built once. The dispatcher serves them for any path ending in .zip and
        // answers 404 to everything else, the cover included.
        byte[] zip = TemplateFiles.zip(entries);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith(".zip") ? new MockResponse().setBody(new Buffer().write(zip))
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        try {
            // the list as the device keeps it
            File list = new File(FaceJokeHelper.getJsonCachePath());
            list.getParentFile().mkdirs();
            // cover_url and zip_url point at the mock server, so the result screen downloads the
            // zip built above.
            Files.write(list.toPath(), ("[{\"resource_id\":7,\"name\":\"Dancer\",\"cover_url\":\"" + server.url("/7.jpg")
                    + "\",\"zip_url\":\"" + server.url("/7.zip") + "\"}]").getBytes(StandardCharsets.UTF_8));
            // The path given is where the package's video.mp4 lands inside resource folder 7 after
            // unpacking.
            TemplateFiles.describeVideo(FaceJokeRepository.getResourceFolder(7) + File.separator + "video.mp4", 3);

            FaceJokeEntranceActivity entrance = Robolectric.buildActivity(FaceJokeEntranceActivity.class).setup().get();
            RecyclerView tabs = entrance.findViewById(R.id.stuck_recycler_view);
            TextView jokeTab = tabs.getChildAt(2).findViewById(R.id.tv_category);
            // The third tab is confirmed to be the joke tab by its title before it is clicked.
            assertEquals(entrance.getString(R.string.face_joke_title), jokeTab.getText().toString());
            tabs.getChildAt(2).findViewById(R.id.content_layout).performClick();
            runUntil(() -> {
                RecyclerView jokes = entrance.findViewById(R.id.rv_face_joke);
                return jokes != null && jokes.getChildCount() == 1;
            });
            // the first visit to the tab tells how it works
            runUntil(() -> entrance.getSupportFragmentManager().findFragmentByTag("FaceJokeGuideDialog") != null);
            // The guide dialog is found by the same tag the wait used; OK must close it before the
            // list is tapped.
            DialogFragment guide = (DialogFragment) entrance.getSupportFragmentManager().findFragmentByTag("FaceJokeGuideDialog");
            TextView ok = guide.getDialog().findViewById(R.id.tv_ok);
            assertEquals("OK", ok.getText().toString());
            ok.performClick();
            runUntil(() -> entrance.getSupportFragmentManager().findFragmentByTag("FaceJokeGuideDialog") == null);

            RecyclerView jokes = entrance.findViewById(R.id.rv_face_joke);
            jokes.getChildAt(0).performClick();
            Intent open = shadowOf(entrance).getNextStartedActivity();
            assertEquals(FaceJokeResultActivity.class.getName(), open.getComponent().getClassName());

            // The result screen is built from the intent the entrance started, so it gets the
            // joke's extras exactly as the entrance put them.
            FaceJokeResultActivity result = Robolectric.buildActivity(FaceJokeResultActivity.class, open).setup().get();
            // the joke's package is downloaded and unpacked; its video goes to the player
            runUntil(() -> "00:03".equals(((TextView) result.findViewById(R.id.tv_video_total_time)).getText().toString()));
            // The renderer hands the player its texture once its GL surface exists; the host runs no GL.
            FaceJokeVideoFragment video = (FaceJokeVideoFragment) result.getVideoHost();
            // The fragment is handed a SurfaceTexture directly, as its renderer does once its GL
            // surface exists; playback is awaited only after this.
            video.onSurfaceCreated(new SurfaceTexture(0));
            runUntil(() -> video.getPlayer().isPlaying());
            // the face layers are laid out on a preview as wide as the screen, in the joke video's 4:3
            assertEquals(DrawUtils.sWidthPixels * EditMedia.HEIGHT / EditMedia.WIDTH,
                    video.getPreviewHeight(result.getVideoStateModel().getVideoSource(7).getValue()));
            // While playing, the model's play state is expected to be 1, the play button gone and
            // the download progress's parent gone.
            assertEquals(Integer.valueOf(1), result.getVideoStateModel().getPlayState().getValue());
            assertEquals(View.GONE, result.findViewById(R.id.iv_video_play_or_pause).getVisibility());
            assertEquals(View.GONE, ((View) result.findViewById(R.id.download_progress_view).getParent()).getVisibility());

            result.findViewById(R.id.tv_save_video).performClick();
            View box = result.findViewById(R.id.fragment_edit_progress_total_view);
            assertEquals(View.VISIBLE, box.getVisibility());
            // The progress box's texts in order are the save title, the keep-open hint and a
            // percentage that starts at 0%.
            assertEquals(Arrays.asList(result.getString(R.string.video_notification_save_title),
                    result.getString(R.string.edit_save_keep_open), "0%"), HomeScreens.texts(box));
            // The composer encodes with MediaCodec and EGL, which the host has not; the fragment
            // posts its progress and its finished file as it would.
            EventBusHelper.postEvent(new FloatValueHolder(0.5f));
            // The posted progress of 0.5f shows as 50%, the third text of the box.
            assertEquals("50%", HomeScreens.texts(box).get(2));
            // index 1 with the unpacked video's path as its text is posted as the finished file,
            // after which the share page is expected to start.
            ThemeTextInfo saved = new ThemeTextInfo();
            saved.index = 1;
            saved.text = FaceJokeRepository.getResourceFolder(7) + File.separator + "video.mp4";
            EventBusHelper.postEvent(saved);
            runUntil(() -> {
                // peek leaves the intent in the queue, so polling does not use it up.
                Intent next = shadowOf(result).peekNextStartedActivity();
                return next != null && VideoEditShareActivity.class.getName().equals(next.getComponent().getClassName());
            });
        } finally {
            // Shut down in finally, so the server's port is released even when an assertion fails.
            server.shutdown();
        }
    }
}
