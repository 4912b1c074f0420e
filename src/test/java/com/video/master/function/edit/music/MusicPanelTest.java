/*
 * Robolectric tests that drive the video editor's music tab through taps and then read the
 * editor's pending tracks. song() writes a silent two-second mp3 and registers its 2000 ms
 * duration with the shadow metadata retriever. keepMusicList() writes the list JSON next to the
 * songs. DeviceSongs, registered under MediaStore's authority, answers the local scan. Each test
 * opens the editor, tries a row, then closes or confirms through the bottom bar's children. It
 * ends by destroying its activity controller.
 */
package com.video.master.function.edit.music;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;
import static com.video.master.function.edit.EditorTabs.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.EditorTabs;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.VideoEditActivityStartTest;
import com.video.master.function.edit.music.adapter.LocalMusicListAdapter;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.track.widget.EffectTrackSliderControlView;
import com.video.master.ui.MusicEditInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The music tab as a user works it: the kept music list, songs on the device, the chosen clip's trim and volume. */
@RunWith(RobolectricTestRunner.class)
public class MusicPanelTest {

    /** The device's songs as MediaStore lists them; a song opens as its file. */
    public static class DeviceSongs extends ContentProvider {
        /**
         * Static, so it must be set before the provider is queried or a file is opened; the
         * local-song test sets it before setupContentProvider.
         */
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Each row holds five values, so the caller's projection must list five columns:
            // MatrixCursor.addRow throws IllegalArgumentException on a length mismatch. Selection,
            // arguments and order are ignored, so every query returns the same two songs.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{1L, new File(dir, "1.mp3").getPath(), "Morning", 1L, 2000L});
            cursor.addRow(new Object[]{2L, new File(dir, "2.mp3").getPath(), "Evening", 1L, 2000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI's last segment names the file, so a URI ending in "/2" opens dir/2.mp3
            // read-only, matching ids 1 and 2 from query; a missing file makes open throw
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment() + ".mp3"), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A two-second song (silence made with ffmpeg) at this path. */
    static File song(File file) throws Exception {
        // mkdirs lets the copy go into a fresh folder; Files.copy throws
        // FileAlreadyExistsException if the target exists, so each path can be made only once per
        // test.
        file.getParentFile().mkdirs();
        Files.copy(MusicPanelTest.class.getResourceAsStream("/media/silence.mp3"), file.toPath());
        // The shadow retriever returns only metadata added this way, so any duration read for this
        // path comes back as "2000".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        return file;
    }

    /** The music list kept on the device: one category with a downloaded song and one to download. */
    private static void keepMusicList(String downloadUrl) throws Exception {
        // Only 11.mp3 is written; song 12 gets just a downloadUrl, so in the first test the
        // download is what creates music/12.mp3.
        File dir = new File(WowApplication.getAppContext().getFilesDir(), "music");
        song(new File(dir, "11.mp3"));
        Files.write(new File(dir, "music_list.json").toPath(), ("[{\"categoryId\":\"1\",\"typeId\":\"1\",\"categoryName\":\"Calm\","
                + "\"musicList\":[{\"musicId\":\"11\",\"musicName\":\"Quiet\",\"duration\":\"00:02\"},"
                + "{\"musicId\":\"12\",\"musicName\":\"Still\",\"duration\":\"00:02\",\"downloadUrl\":\"" + downloadUrl + "\"}]}]").getBytes());
    }

    private static List<MusicEditInfo> tracks(VideoEditActivity editor) {
        // The tests poll this list's size with runUntil and never change it.
        return editor.getHost().getPlayerFragment().getEditorUi().getPendingTracks();
    }

    /** The bottom bar's buttons as VideoEditBottomBar adds them: divider, confirm, close. */
    private static void confirm(VideoEditActivity editor, int bar) {
        ((ViewGroup) editor.findViewById(bar)).getChildAt(1).performClick();
    }

    /**
     * Child 2 is close, in the same divider, confirm, close order; performClick bypasses the touch
     * path that HomeScreens.tap goes through.
     */
    private static void close(VideoEditActivity editor, int bar) {
        ((ViewGroup) editor.findViewById(bar)).getChildAt(2).performClick();
    }

    /**
     * findViewHolderForAdapterPosition returns null until the row is laid out and bound, so the
     * wait comes first and the holder is looked up again once it ends.
     */
    private static RecyclerView.ViewHolder row(VideoEditActivity editor, int list, int position) throws InterruptedException {
        runUntil(() -> shown(editor, list) && ((RecyclerView) editor.findViewById(list)).findViewHolderForAdapterPosition(position) != null);
        return ((RecyclerView) editor.findViewById(list)).findViewHolderForAdapterPosition(position);
    }

    /** A finger's tap on the editor's control once it shows. */
    private static void tap(VideoEditActivity editor, int id) throws InterruptedException {
        // A height above zero means layout has run, so the tap lands on a real area.
        runUntil(() -> shown(editor, id) && editor.findViewById(id).getHeight() > 0);
        HomeScreens.tap(editor.findViewById(id));
    }

    @Test
    public void aKeptSongIsDroppedOnCloseAndKeptOnConfirmAndAnotherDownloads() throws Exception {
        MockWebServer server = new MockWebServer();
        // The 4096-byte body is what the later file-length check expects.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[4096])));
        server.start();
        try {
            // Only song 12 points at the server, so only its download icon sends a request.
            keepMusicList(server.url("/music/12.mp3").toString());
            ActivityController<VideoEditActivity> controller = EditorTabs.openFromAlbumOn(EditorTabs.MUSIC);
            VideoEditActivity editor = controller.get();
            tap(editor, R.id.btn_music);

            // the list's bar shows whole in the editor's panel space
            RecyclerView.ViewHolder quiet = row(editor, R.id.musicList, 0);
            // Rect.contains is true only when the bottom bar's whole screen rectangle lies inside
            // the panel space.
            assertTrue(HomeScreens.place(editor.findViewById(R.id.fragment_below_progress))
                    .contains(HomeScreens.place(editor.findViewById(R.id.bottomBar))));
            assertEquals("Quiet", ((TextView) quiet.itemView.findViewById(R.id.tv_music_name)).getText().toString());
            assertEquals("Calm", ((TextView) row(editor, R.id.categoryList, 0).itemView.findViewById(R.id.tv_category_name)).getText().toString());
            // Quiet is already on disk, so trying it needs no network.
            HomeScreens.tap(quiet.itemView.findViewById(R.id.item_layout));
            runUntil(() -> tracks(editor).size() == 1);
            assertTrue(tracks(editor).get(0).getPath().endsWith("music/11.mp3"));

            // the second song is fetched into the music folder; its row then shows its play icon, not the progress bar
            RecyclerView.ViewHolder still = row(editor, R.id.musicList, 1);
            HomeScreens.tap(still.itemView.findViewById(R.id.iv_download_state));
            // takeRequest blocks until a request arrives, so this also waits for the download to
            // start.
            assertEquals("/music/12.mp3", server.takeRequest().getPath());
            File downloaded = new File(WowApplication.getAppContext().getFilesDir(), "music/12.mp3");
            // Both the full file length and the row's icons are awaited, so the check covers the
            // finished write and the updated row.
            runUntil(() -> downloaded.length() == 4096 && still.itemView.findViewById(R.id.iv_download_state).isShown()
                    && !still.itemView.findViewById(R.id.downloading_layout).isShown());

            // closed: the song tried leaves the video
            HomeScreens.tap(((ViewGroup) editor.findViewById(R.id.bottomBar)).getChildAt(2));
            // The panel must be hidden before the tracks are read, or the close may not have been
            // handled yet.
            runUntil(() -> !shown(editor, R.id.musicList));
            assertTrue(tracks(editor).isEmpty());

            // the downloaded song tried, then confirmed: it stays
            tap(editor, R.id.btn_music);
            // Row 1 is Still, now on disk, so a tap adds it without another download.
            HomeScreens.tap(row(editor, R.id.musicList, 1).itemView.findViewById(R.id.item_layout));
            runUntil(() -> tracks(editor).size() == 1);
            // Child 1 of the bottom bar is confirm, tapped through the touch path.
            HomeScreens.tap(((ViewGroup) editor.findViewById(R.id.bottomBar)).getChildAt(1));
            runUntil(() -> !shown(editor, R.id.musicList));
            assertEquals(1, tracks(editor).size());
            assertTrue(tracks(editor).get(0).getPath().endsWith("music/12.mp3"));
            // Besides staying in the pending tracks, the confirmed track must be among
            // VideoEditDataManager's materials.
            assertTrue(VideoEditDataManager.getInstance().getMaterials().contains(tracks(editor).get(0)));
            controller.pause().stop().destroy();
        } finally {
            // Runs even on failure, so the port is freed for later tests.
            server.shutdown();
        }
    }

    @Test
    public void aSecondSongTriedLeavesOnlyItsRowShowingAsPlaying() throws Exception {
        // Both songs are on disk and neither has a downloadUrl, so trying either one needs no
        // server.
        File dir = new File(WowApplication.getAppContext().getFilesDir(), "music");
        song(new File(dir, "11.mp3"));
        song(new File(dir, "12.mp3"));
        Files.write(new File(dir, "music_list.json").toPath(), ("[{\"categoryId\":\"1\",\"typeId\":\"1\",\"categoryName\":\"Calm\","
                + "\"musicList\":[{\"musicId\":\"11\",\"musicName\":\"Quiet\",\"duration\":\"00:02\"},"
                + "{\"musicId\":\"12\",\"musicName\":\"Still\",\"duration\":\"00:02\"}]}]").getBytes());
        ActivityController<VideoEditActivity> controller = EditorTabs.openFromAlbumOn(EditorTabs.MUSIC);
        VideoEditActivity editor = controller.get();
        tap(editor, R.id.btn_music);

        // the first song tried, then the second: only the second's row shows it playing
        HomeScreens.tap(row(editor, R.id.musicList, 0).itemView.findViewById(R.id.item_layout));
        runUntil(() -> tracks(editor).size() == 1);
        HomeScreens.tap(row(editor, R.id.musicList, 1).itemView.findViewById(R.id.item_layout));
        // The size stays 1 while the path changes to song 12, so the second try replaced the first
        // instead of adding a track.
        runUntil(() -> tracks(editor).size() == 1 && tracks(editor).get(0).getPath().endsWith("music/12.mp3"));
        // Lets main-thread work due within 200 ms run before the rows' playing marks are read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(row(editor, R.id.musicList, 1).itemView.findViewById(R.id.playing_layout).isShown());
        assertFalse("the first song's row still shows it playing", row(editor, R.id.musicList, 0).itemView.findViewById(R.id.playing_layout).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void withNoKeptListTheMusicListSaysItCouldNotLoad() throws Exception {
        // No keepMusicList here, so no music_list.json exists under files/music.
        ActivityController<VideoEditActivity> controller = VideoEditActivityStartTest.openFromAlbum();
        VideoEditActivity editor = controller.get();
        EditorTabs.open(editor, EditorTabs.MUSIC);
        runUntil(() -> shown(editor, R.id.btn_music));
        editor.findViewById(R.id.btn_music).performClick();
        // Waits for any toast; the next line requires that its text is the load_fail string.
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(editor.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSongFoundOnTheDeviceIsDroppedOnCloseAndKeptOnConfirm() throws Exception {
        // DeviceSongs.dir points at the external Music folder, so the paths in its cursor rows are
        // real files.
        DeviceSongs.dir = new File(WowApplication.getAppContext().getExternalFilesDir(null), "Music");
        song(new File(DeviceSongs.dir, "1.mp3"));
        song(new File(DeviceSongs.dir, "2.mp3"));
        // From here, content queries the app sends to MediaStore's authority reach DeviceSongs.
        Robolectric.setupContentProvider(DeviceSongs.class, MediaStore.AUTHORITY);
        ActivityController<VideoEditActivity> controller = VideoEditActivityStartTest.openFromAlbum();
        VideoEditActivity editor = controller.get();
        EditorTabs.open(editor, EditorTabs.MUSIC);
        runUntil(() -> shown(editor, R.id.btn_import));
        editor.findViewById(R.id.btn_import).performClick();

        // the scan finds both songs and says so; the panel's bar lies on the bottom of the editor's panel space, over the tools row
        runUntil(() -> shown(editor, R.id.search_layout) && editor.findViewById(R.id.bottom_bar).getHeight() > 0);
        // The bar's bottom edge must equal the panel space's bottom edge on screen.
        assertEquals(HomeScreens.place(editor.findViewById(R.id.fragment_below_progress)).bottom,
                HomeScreens.place(editor.findViewById(R.id.bottom_bar)).bottom);
        editor.findViewById(R.id.search_layout).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView found = ShadowDialog.getLatestDialog().findViewById(R.id.cancel_dialog_title);
        // The "2" matches the two rows every DeviceSongs query returns.
        runUntil(() -> found.getText().toString().equals("2 new songs found"));

        // tried, then closed: the song leaves the video and its row is no longer marked
        row(editor, R.id.local_music_recycler, 0).itemView.findViewById(R.id.item_layout).performClick();
        runUntil(() -> tracks(editor).size() == 1);
        // Close, through performClick, after the first row was tried.
        close(editor, R.id.bottom_bar);
        runUntil(() -> !shown(editor, R.id.local_music_recycler));
        assertTrue(tracks(editor).isEmpty());

        // tried again, then confirmed: it stays
        editor.findViewById(R.id.btn_import).performClick();
        RecyclerView.ViewHolder evening = row(editor, R.id.local_music_recycler, 1);
        RecyclerView list = editor.findViewById(R.id.local_music_recycler);
        // The first entry's isPlaying flag is false after the close, so reopening does not mark
        // the song tried earlier.
        assertFalse(((LocalMusicListAdapter) list.getAdapter()).getEntries().get(0).isPlaying);
        evening.itemView.findViewById(R.id.item_layout).performClick();
        runUntil(() -> tracks(editor).size() == 1);
        // "Evening" comes from the title value of the second cursor row.
        assertEquals("Evening", tracks(editor).get(0).getName());
        confirm(editor, R.id.bottom_bar);
        runUntil(() -> !shown(editor, R.id.local_music_recycler));
        assertEquals("Evening", tracks(editor).get(0).getName());
        // The track path is the cursor's path, dir/2.mp3, which song() wrote, so it is a real
        // file.
        assertTrue(new File(tracks(editor).get(0).getPath()).isFile());
        controller.pause().stop().destroy();
    }

    /** A finger put down on the view at x (in the view) and moved by dx on the screen, then lifted. */
    private static void drag(View view, float x, float dx) {
        // Screen location of the view's top-left corner, used to build screen coordinates.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            float moved = i == 0 ? 0 : dx;
            // Events run at now, now+50 and now+100. DOWN is at x, then one MOVE and the UP are at
            // x+dx. For a view at screen x 100 with x=10 and dx=50, raw x is 110, then 160, 160.
            MotionEvent event = MotionEvent.obtain(now, now + 50 * i, actions[i], at[0] + x + moved, at[1] + y, 0);
            // Shifting by minus the view's screen origin turns the point into view-local
            // coordinates (110 becomes 10), which dispatchTouchEvent on the view expects.
            event.offsetLocation(-at[0], -at[1]);
            view.dispatchTouchEvent(event);
        }
    }

    @Test
    public void theChosenClipOnTheTrackIsTrimmedAndTakesTheVolumeConfirmed() throws Exception {
        // The test tries only the first row, whose song is on disk, so no request to this URL is
        // expected.
        keepMusicList("http://127.0.0.1:1/12.mp3");
        ActivityController<VideoEditActivity> controller = VideoEditActivityStartTest.openFromAlbum();
        VideoEditActivity editor = controller.get();
        EditorTabs.open(editor, EditorTabs.MUSIC);
        runUntil(() -> shown(editor, R.id.btn_music));
        editor.findViewById(R.id.btn_music).performClick();
        row(editor, R.id.musicList, 0).itemView.findViewById(R.id.item_layout).performClick();
        runUntil(() -> tracks(editor).size() == 1);
        confirm(editor, R.id.bottomBar);
        runUntil(() -> shown(editor, R.id.btn_volume));
        // The volume button stays disabled until a clip on the track is chosen.
        assertFalse(editor.findViewById(R.id.btn_volume).isEnabled());

        // a tap on the clip's slider chooses it
        ViewGroup lanes = editor.findViewById(R.id.effect_track);
        // The first lane child is the clip's slider; its width is also the scale for the later
        // drag.
        View slider = lanes.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Coordinates are slider-local because the events go straight to the slider, with no
        // offset from the root.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, slider.getWidth() / 2f, slider.getHeight() / 2f, 0));
        runUntil(() -> editor.findViewById(R.id.btn_volume).isEnabled());

        editor.findViewById(R.id.btn_volume).performClick();
        runUntil(() -> shown(editor, R.id.sb_edit_music_clip_music_volume));
        SeekBar volume = editor.findViewById(R.id.sb_edit_music_clip_music_volume);
        assertEquals(100, volume.getProgress());
        // Calls the SeekBar's own listener with fromUser true; 40 of 100 shows as "40" and, once
        // confirmed, becomes a track volume of 0.4.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 40, true);
        assertEquals("40", ((TextView) editor.findViewById(R.id.tv_volume)).getText().toString());
        confirm(editor, R.id.bottom_bar);
        runUntil(() -> !shown(editor, R.id.sb_edit_music_clip_music_volume));
        assertEquals(0.4f, tracks(editor).get(0).getVolume(), 0.001f);

        // the chosen clip wears the trim bar; its left handle dragged a quarter of the clip to the right trims the song's start
        MusicEditInfo song = tracks(editor).get(0);
        // Once the clip is chosen, the trim bar is the last child of the lanes.
        View bar = lanes.getChildAt(lanes.getChildCount() - 1);
        assertTrue(bar instanceof EffectTrackSliderControlView);
        // The bar must be laid out at least as large as the slider, or the drag would hit nothing.
        runUntil(() -> bar.getWidth() > slider.getWidth() && bar.getHeight() >= slider.getHeight());
        // Starting 10 px in reaches the left handle; a quarter of the slider width over the 2000
        // ms song gives the expected 500 ms, within 50 ms for pixel rounding.
        drag(bar, 10, slider.getWidth() / 4f);
        runUntil(() -> song.getStartPositionMs() > 0);
        assertEquals(500, song.getStartPositionMs(), 50);
        // The trim moves the song's start and the clip's start together, while the clip's end
        // stays at the full 2000 ms.
        assertEquals(song.getStartPositionMs(), song.getClipStartTimeMs());
        assertEquals(2000, song.getClipEndTimeMs());
        // Destroying the controller ends the activity.
        controller.pause().stop().destroy();
    }
}
