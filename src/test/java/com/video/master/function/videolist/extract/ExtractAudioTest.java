/*
 * Drives the music tab's Extract flow from end to end under Robolectric. A clip is placed in the
 * emulated camera folder, and the editor is opened from the album. The test follows the Extract
 * button's intent into ExtractActivity, feeds the shadow media extractor the clip's tracks and
 * picks the first row. It then waits until the editor's pending music list holds one non-empty
 * file. Several steps are asynchronous, so each one is followed by a runUntil poll on the state
 * the next step needs.
 */
package com.video.master.function.videolist.extract;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.EditorTabs;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.VideoEditActivityStartTest;
import com.video.master.function.videolist.VideoListManager;
import com.video.master.ui.MusicEditInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The music tab's Extract: a video on the device is picked, its sound is taken out and the music tab puts it on the video. */
@RunWith(RobolectricTestRunner.class)
public class ExtractAudioTest {

    /** The album keeps its storage folders and last scan for the process; each test has storage of its own. */
    @Before
    @After
    public void forgetTheLastScan() {
        // Runs both before and after each test: before, so the album scans this test's storage
        // from scratch, and after, so no later test starts from this test's scan.
        ReflectionHelpers.setStaticField(VideoListManager.class, "instance", null);
    }

    @Test
    public void theSoundOfAPickedVideoBecomesTheVideosMusic() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4");
        clip.getParentFile().mkdirs();
        // Files.copy fails if the target already exists, so this relies on the emulated external
        // storage starting empty for each test.
        Files.copy(getClass().getResourceAsStream("/media/clip.mp4"), clip.toPath());
        ActivityController<VideoEditActivity> controller = VideoEditActivityStartTest.openFromAlbum();
        VideoEditActivity editor = controller.get();
        EditorTabs.open(editor, EditorTabs.MUSIC);
        // The button is polled for, not looked up once, because it need not exist or be shown the
        // moment the tab is opened.
        runUntil(() -> editor.findViewById(R.id.btn_extract) != null && editor.findViewById(R.id.btn_extract).isShown());
        editor.findViewById(R.id.btn_extract).performClick();
        // Robolectric starts no activity itself; the intent is taken off the shadow's queue and
        // replayed into a built ExtractActivity below.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ExtractActivity.class.getName(), intent.getComponent().getClassName());

        ExtractActivity extract = Robolectric.buildActivity(ExtractActivity.class, intent).setup().get();
        RecyclerView videos = extract.findViewById(R.id.rv_video);
        // The list fills after the album scan, so row 0 has no view holder until that scan is
        // done.
        runUntil(() -> videos.findViewHolderForAdapterPosition(0) != null);
        // the host's extractor is told the clip's tracks: its picture, then its sound
        DataSource source = DataSource.toDataSource(extract, ((AudioExtractAdapter) videos.getAdapter()).getItem(0).getUri(), null);
        // The track data is zero bytes: 512 for the picture and 1024 for the sound, which is 8000
        // Hz with one channel.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 64, 48), new byte[512]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), new byte[1024]);

        // Picking a row is what brings up the Extract button, so the test waits for the button to
        // show before clicking it.
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        View button = extract.findViewById(R.id.btn_extract);
        runUntil(button::isShown);
        button.performClick();
        // The screen calls finish once its work is done, and the music reaches the editor only
        // after that.
        runUntil(extract::isFinishing);

        // One reference is kept and polled, so the test passes only if the editor adds the track
        // to this same list.
        List<MusicEditInfo> tracks = editor.getHost().getPlayerFragment().getEditorUi().getPendingTracks();
        runUntil(() -> tracks.size() == 1);
        File sound = new File(tracks.get(0).getPath());
        // Storage is fresh, so the first extraction is expected to be numbered 1.
        assertEquals("Extract_1.mp3", sound.getName());
        assertTrue(sound.length() > 0);
        // Takes the editor down through its lifecycle so no screen outlives the test.
        controller.pause().stop().destroy();
    }
}
