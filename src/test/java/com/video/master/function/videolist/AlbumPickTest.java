/*
 * Drives the album, VideoListFragmentActivity, on host storage. Before each test a cached static
 * manager instance is cleared, storage permissions are granted, and EditMedia writes two videos
 * and a photo into DCIM/Camera. Each test builds the album from one of its intent builders and
 * waits until the first page's RecyclerView shows the items. It then taps items found by path
 * through the adapter's private items list. What the album hands to other screens is read from
 * Robolectric shadows (started intents, results, toasts) and passed back with receiveResult where
 * a round trip is checked.
 */
package com.video.master.function.videolist;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.video.master.R;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.EditMedia;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.collage.CollageImageHelper;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.home.ThumbnailBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The album as the editor's entrances open it, on two videos and a photo made with ffmpeg in DCIM/Camera. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPickTest {
    private Application app;
    /**
     * The 3-second clip that tests tick and preview by path.
     */
    private File video;
    private File photo;


    /** The album keeps its last scan for 20 s, and each test's storage is a new folder. */
    @Before
    @After
    public void forgetTheLastScan() {
        // Clearing the instance both before and after each test stops a scan of an earlier test's
        // folder, still within its 20 s, from being listed again.
        ReflectionHelpers.setStaticField(VideoListManager.class, "instance", null);
    }

    @Before
    public void makeMedia() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without these grants the album would not read external storage, and the waits below for
        // three items would time out.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        video = EditMedia.video(camera, "clip.mp4", 3);
        // This video is never referred to, but with it the folder holds three items, which the
        // waits for at least three children rely on.
        EditMedia.video(camera, "short.mp4", 2);
        photo = EditMedia.photo(camera, "photo.jpg", 0xffcc3333);
    }

    private static RecyclerView page(VideoListFragmentActivity album, int index) {
        // getChildAt counts the pager's child views, which are the pages it has built, not adapter
        // positions.
        ViewPager pager = album.findViewById(R.id.activity_video_list_viewpager);
        return (RecyclerView) pager.getChildAt(index).findViewById(R.id.fragment_video_list_recycle_view);
    }

    /**
     * Only children that are laid out are searched, so an item scrolled out of view ends in "not
     * listed".
     */
    private static void tick(RecyclerView list, String path) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (path.equals(pathOf(list, item))) {
                item.findViewById(R.id.main_act_gallery_item_selected).performClick();
                return;
            }
        }
        throw new AssertionError("not listed: " + path);
    }

    private static Intent preview(VideoListFragmentActivity album, RecyclerView list, String path) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (path.equals(pathOf(list, list.getChildAt(i)))) {
                // Unlike tick, this loop does not stop at the match. The first started intent for
                // a result is then taken.
                list.getChildAt(i).findViewById(R.id.main_act_gallery_item_img).performClick();
            }
        }
        // If no item was clicked, no intent was recorded, and started is null here.
        ShadowActivity.IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(VideoListPreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private static String pathOf(RecyclerView list, View item) {
        // The adapter's private list maps each child's adapter position to its media path.
        List<ThumbnailBean> items = ReflectionHelpers.getField(list.getAdapter(), "items");
        int position = list.getChildAdapterPosition(item);
        // A child whose position is at or beyond the list's size has no path and yields null,
        // which never equals a requested path.
        return position < items.size() ? items.get(position).getPath() : null;
    }

    /** The album with a pick limit, as the splice and template entrances open it, once it lists the media. */
    private ActivityController<VideoListFragmentActivity> splice(int from, int limit) throws Exception {
        // buildSpliceIntent takes the entrance number and the pick limit, and the tests pass both
        // as given.
        ActivityController<VideoListFragmentActivity> controller = Robolectric.buildActivity(VideoListFragmentActivity.class,
                VideoListFragmentActivity.buildSpliceIntent(app, from, limit, null, "test")).setup();
        runUntil(() -> page(controller.get(), 0).getChildCount() >= 3);
        return controller;
    }

    @Test
    public void tickingAVideoAndAPhotoThenNextOpensTheEditorWithBoth() throws Exception {
        ActivityController<VideoListFragmentActivity> controller = Robolectric.buildActivity(VideoListFragmentActivity.class,
                VideoListFragmentActivity.buildDefaultIntent(app, "test")).setup();
        VideoListFragmentActivity album = controller.get();
        runUntil(() -> page(album, 0).getChildCount() >= 3);
        RecyclerView all = page(album, 0);

        tick(all, video.getAbsolutePath());
        tick(all, photo.getAbsolutePath());
        // The tap handlers may post their updates, so the looper is idled before the bottom bar is
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, album.findViewById(R.id.videolist_bottom_edit_bar).getVisibility());
        assertEquals("2", ((TextView) album.findViewById(R.id.videolist_bottom_select_size)).getText().toString());

        album.findViewById(R.id.videolist_bottom_multi_confirm).performClick();
        // The editor may be started only after the album has copied the picks, so the test waits
        // for it.
        runUntil(() -> shadowOf(album).peekNextStartedActivity() != null);
        Intent editor = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // the picks go to the editor as the album's copies of them, in the order they were ticked
        List<MediaClip> clips = VideoEditDataManager.getInstance().getClips();
        assertEquals(2, clips.size());
        // Lengths are compared rather than paths, because the clip points at the album's copy,
        // which must match the source byte count.
        assertEquals(video.length(), new File(clips.get(0).getVideoInfo().getPath()).length());
        assertTrue(!clips.get(0).isImage() && clips.get(1).isImage());
        assertTrue(new File(clips.get(1).getVideoInfo().getPath()).length() > 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void aVideosPreviewPlaysItAndItsConfirmPicksItWhileAPhotosPreviewGoesBackUnpicked() throws Exception {
        ActivityController<VideoListFragmentActivity> controller = Robolectric.buildActivity(VideoListFragmentActivity.class,
                VideoListFragmentActivity.buildDefaultIntent(app, "test")).setup();
        VideoListFragmentActivity album = controller.get();
        runUntil(() -> page(album, 0).getChildCount() >= 3);
        // the device's player would play the clip; the host's is told its length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(video).toString()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        Intent intent = preview(album, page(album, 0), video.getAbsolutePath());
        ActivityController<VideoListPreviewActivity> screen = Robolectric.buildActivity(VideoListPreviewActivity.class, intent).setup();
        VideoListPreviewActivity preview = screen.get();
        View frame = preview.findViewById(R.id.ly_preview_ctrl);
        // The preview frame keeps EditMedia's WIDTH:HEIGHT ratio, computed in integer arithmetic
        // as the code does.
        assertEquals(frame.getWidth() * EditMedia.HEIGHT / EditMedia.WIDTH, frame.getHeight());
        SurfaceView surface = preview.findViewById(R.id.sv_preview_player);
        SurfaceHolder holder = surface.getHolder();
        // Each registered callback is told the surface exists, as the display would tell it.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder); // as the display makes the surface
        }
        // With a preparation delay of 0, idling lets the player finish preparing before the tap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        surface.performClick();
        MediaPlayer player = ReflectionHelpers.getField(preview, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, preview.findViewById(R.id.video_list_preview_play).getVisibility());
        preview.confirmCheckBox.performClick();
        assertTrue(preview.isFinishing());
        // receiveResult hands the preview's result code and intent back to the album as its
        // activity result.
        shadowOf(album).receiveResult(intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        screen.pause().stop().destroy();
        // The confirmed video is now the album's one pick.
        assertEquals("1", ((TextView) album.findViewById(R.id.videolist_bottom_select_size)).getText().toString());

        intent = preview(album, page(album, 0), photo.getAbsolutePath());
        screen = Robolectric.buildActivity(VideoListPreviewActivity.class, intent).setup();
        preview = screen.get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.video_list_preview_iv).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.sv_preview_player).getVisibility());
        // Going back without confirming leaves the photo unpicked, so the count stays 1.
        preview.findViewById(R.id.common_title_back_and_text).performClick();
        shadowOf(album).receiveResult(intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        screen.pause().stop().destroy();
        assertEquals("1", ((TextView) album.findViewById(R.id.videolist_bottom_select_size)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aTapOnAVideosPreviewBeforeItsPlayerIsReadyKeepsThePlayButtonAndALaterTapPlays() throws Exception {
        ActivityController<VideoListFragmentActivity> controller = Robolectric.buildActivity(VideoListFragmentActivity.class,
                VideoListFragmentActivity.buildDefaultIntent(app, "test")).setup();
        VideoListFragmentActivity album = controller.get();
        runUntil(() -> page(album, 0).getChildCount() >= 3);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(video).toString()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<VideoListPreviewActivity> screen = Robolectric.buildActivity(VideoListPreviewActivity.class,
                preview(album, page(album, 0), video.getAbsolutePath())).setup();
        VideoListPreviewActivity preview = screen.get();
        MediaPlayer player = ReflectionHelpers.getField(preview, "mediaPlayer");
        // the host's player, like a device's, goes to its error state on a call its state does not allow
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        SurfaceView surface = preview.findViewById(R.id.sv_preview_player);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // the player is still preparing when the user taps
        surface.performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.video_list_preview_play).getVisibility());

        // After idling, preparation is done and the next tap plays.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        surface.performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, preview.findViewById(R.id.video_list_preview_play).getVisibility());
        screen.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /** The album as a template's details open it for two photos: the limit's words and Delete all stand apart. */
    @Test
    public void aLimitsWordsAndDeleteAllShowApartAndDeleteAllClearsThePicks() throws Exception {
        // Entrance 18 with a limit of 2, as the comment above describes.
        ActivityController<VideoListFragmentActivity> controller = splice(18, 2);
        VideoListFragmentActivity album = controller.get();
        RecyclerView all = page(album, 0);
        // The first two children are ticked, whatever kind of media they are.
        HomeScreens.tap(all.getChildAt(0).findViewById(R.id.main_act_gallery_item_selected));
        HomeScreens.tap(all.getChildAt(1).findViewById(R.id.main_act_gallery_item_selected));
        TextView limit = album.findViewById(R.id.videolist_select_limit);
        View deleteAll = album.findViewById(R.id.videolist_delete_all);
        assertEquals("Add up to 2 photos (2/2)", limit.getText().toString());
        assertTrue(limit.isShown() && deleteAll.isShown());
        // HomeScreens.place gives each view's area. The limit text, Delete all and the confirm
        // button must not overlap.
        assertFalse(Rect.intersects(HomeScreens.place(limit), HomeScreens.place(deleteAll)));
        assertFalse(Rect.intersects(HomeScreens.place(deleteAll), HomeScreens.place(album.findViewById(R.id.videolist_bottom_multi_confirm))));

        HomeScreens.tap(deleteAll);
        assertEquals(View.GONE, album.findViewById(R.id.videolist_bottom_edit_bar).getVisibility());
        // After Delete all, no item's check box is left checked.
        for (int i = 0; i < all.getChildCount(); i++) {
            assertFalse(((CheckBox) all.getChildAt(i).findViewById(R.id.main_act_gallery_item_ic_selected)).isChecked());
        }
        // A fresh tick after clearing shows the counter restarted at 1 of 2.
        HomeScreens.tap(all.getChildAt(2).findViewById(R.id.main_act_gallery_item_selected));
        assertEquals("Add up to 2 photos (1/2)", limit.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aVideoOfOverAnHourShowsItsHoursInTheGrid() throws Exception {
        // an hour and five minutes of one still colour, one frame a second
        File hour = new File(video.getParentFile(), "hour.mp4");
        // The video is 3900 s long at one frame per second, which keeps a file of over an hour
        // small to encode.
        EditMedia.ffmpeg("-y", "-f", "lavfi", "-i", "color=c=gray:size=" + EditMedia.WIDTH + "x" + EditMedia.HEIGHT + ":rate=1",
                "-t", "3900", "-c:v", "libx264", "-pix_fmt", "yuv420p", hour.getAbsolutePath());
        EditMedia.describe(hour, 3900);
        ActivityController<VideoListFragmentActivity> controller = Robolectric.buildActivity(VideoListFragmentActivity.class,
                VideoListFragmentActivity.buildDefaultIntent(app, "test")).setup();
        RecyclerView all = page(controller.get(), 0);
        // The wait needs four items and a label containing ":00", the seconds part of the expected
        // duration.
        runUntil(() -> all.getChildCount() >= 4 && durationOf(all, hour.getAbsolutePath()).contains(":00"));
        // 3900 s is 1 hour (3600 s) plus 300 s, which is 5 minutes, so the label reads 01:05:00.
        assertEquals("01:05:00", durationOf(all, hour.getAbsolutePath()));
        controller.pause().stop().destroy();
    }

    private static String durationOf(RecyclerView list, String path) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (path.equals(pathOf(list, list.getChildAt(i)))) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.main_act_gallery_item_duration)).getText().toString();
            }
        }
        // An empty string for an unlisted path makes the contains check above fail, so the wait
        // keeps polling.
        return "";
    }

    @Test
    public void aLimitOfOneRefusesASecondTickAndThePhotoPickOffersPhotosOnly() throws Exception {
        // A limit of 1 at entrance 7, as splice builds it.
        ActivityController<VideoListFragmentActivity> controller = splice(7, 1);
        VideoListFragmentActivity album = controller.get();
        tick(page(album, 0), video.getAbsolutePath());
        // This second tick is refused with the one-photo-limit toast.
        tick(page(album, 0), photo.getAbsolutePath());
        assertEquals(app.getString(R.string.select_photo_limit_one), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        // a face joke's photo pick (entrance 15): one page, of photos, and no tabs
        Intent photoPick = VideoListFragmentActivity.buildDefaultIntent(app, "test").putExtra("go_through_entrance", 15);
        controller = Robolectric.buildActivity(VideoListFragmentActivity.class, photoPick).setup();
        VideoListFragmentActivity photos = controller.get();
        runUntil(() -> page(photos, 0).getChildCount() >= 1);
        ViewPager pager = photos.findViewById(R.id.activity_video_list_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, photos.findViewById(R.id.activity_video_list_tab).getVisibility());
        // Only the photo is listed on this page. The two videos in the folder are left out.
        assertEquals(1, page(photos, 0).getChildCount());
        assertEquals(photo.getAbsolutePath(), pathOf(page(photos, 0), page(photos, 0).getChildAt(0)));
        controller.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStickerPhotoThatCannotBeReadClosesTheAlbum() throws Exception {
        File broken = new File(photo.getParentFile(), "broken.jpg");
        // These bytes are not an image, so any decode of the file fails.
        Files.write(broken.toPath(), "not a picture".getBytes());
        ThumbnailBean pick = new ThumbnailBean();
        pick.setPath(broken.getAbsolutePath());
        // the sticker panel's photo pick (entrance 14) hands the tick on to the collage helper
        Intent stickerPick = VideoListFragmentActivity.buildDefaultIntent(app, "test").putExtra("go_through_entrance", 14);
        ActivityController<VideoListFragmentActivity> controller = Robolectric.buildActivity(VideoListFragmentActivity.class, stickerPick).setup();
        assertFalse(controller.get().isFinishing());
        // The tick is handed to the collage helper directly, with the unreadable photo as the only
        // pick.
        CollageImageHelper.startCollage(controller.get(), Collections.singletonList(pick));
        // Failing to read the photo ends with the album finishing, which is what the wait checks.
        runUntil(() -> controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
