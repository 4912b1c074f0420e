package com.video.master.function.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.video.master.R;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.guide.edit.EditGuideView;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.videolist.VideoListFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The editor opened as the album picker opens it: clips loaded first, then VideoEditActivity.start. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityStartTest {

    private static String png(Application app, String name, int w, int h) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    // Blocked: VideoStickerDataManager builds its StickerCommonFragments on the shared worker
    // thread one second after the editor opens; with lifecycle-runtime 2.3.1 (pom) beside fragment 1.2.5, a
    // Fragment's constructor must run on the main thread, so the worker thread dies and every later
    // ThreadUtils.runOnWorker throws. Past that, a repeating scale animation keeps the paused main looper busy.
    /** Opens the editor as the album picker does, with two pictures; the picker is closed again. */
    public static ActivityController<VideoEditActivity> openFromAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> paths = new ArrayList<>();
        paths.add(png(app, "edit_start_1.png", 64, 48));
        paths.add(png(app, "edit_start_2.png", 64, 48));
        return openFromAlbum(paths);
    }

    /** Opens the editor as the album picker does, with the given media; the picker is closed again. */
    public static ActivityController<VideoEditActivity> openFromAlbum(List<String> paths) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // the picker's order: the clips go into the data manager, then the editor is started with the first path
        ActivityController<VideoListFragmentActivity> picker = Robolectric.buildActivity(VideoListFragmentActivity.class,
                VideoListFragmentActivity.buildDefaultIntent(app, "test")).setup();
        VideoEditDataManager.getInstance().initClips(paths);
        VideoEditActivity.start(picker.get(), paths.get(0), "com.video.master.action.MOTION_EDIT_AND_PUBLISH", 701, 0, "2", new Bundle());
        Intent intent = shadowOf(picker.get()).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        picker.pause().stop().destroy();

        // The player's loader waits for the GL renderer, which the host does not run; its wave repeats
        // until then, so frames are drawn only when the clock is moved on.
        ShadowChoreographer.setPaused(true);
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return controller;
    }

    /** The words that a view and the views in it show. */
    private static List<String> shownWords(View view) {
        List<String> words = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            words.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            words.addAll(shownWords(((ViewGroup) view).getChildAt(i)));
        }
        return words;
    }

    @Test
    public void editorOpensFromTheAlbumWithTwoPicturesAndShowsItsPieces() throws Exception {
        ActivityController<VideoEditActivity> controller = openFromAlbum();
        VideoEditActivity editor = controller.get();
        assertFalse(editor.isFinishing());

        VideoEditFragmentHelper host = editor.getHost();
        Fragment[] pieces = {host.getTopFragment(), host.getPlayerFragment(), host.getProgressFragment(), host.getBottomFragment()};
        for (Fragment piece : pieces) {
            assertNotNull(piece);
            assertTrue(piece.getClass().getSimpleName(), piece.isVisible());
        }
        assertEquals(2, VideoEditDataManager.getInstance().getClips().size());
        View player = editor.findViewById(R.id.fragment_edit_center_video_player);
        assertEquals(View.VISIBLE, player.getVisibility());

        // no words over the player; an unpaid user's video carries the watermark, which shows on the player
        assertEquals(new ArrayList<String>(), shownWords(player));
        int[] playerAt = new int[2], logoAt = new int[2];
        player.getLocationInWindow(playerAt);
        View logo = editor.findViewById(R.id.edit_watermark_logo);
        logo.getLocationInWindow(logoAt);
        assertTrue(logo.isShown() && logo.getWidth() > 0 && logo.getHeight() > 0);
        assertTrue(logoAt[0] >= playerAt[0] && logoAt[0] + logo.getWidth() <= playerAt[0] + player.getWidth()
                && logoAt[1] >= playerAt[1] && logoAt[1] + logo.getHeight() <= playerAt[1] + player.getHeight());

        // the top bar reads Back and Save; once the guide that the editor opens with the first time is tapped away, a
        // tap on Save offers the video's sizes, and (after the system Back closed them) a tap on Back is taken
        TextView back = editor.findViewById(R.id.fragment_edit_top_back);
        TextView save = editor.findViewById(R.id.fragment_edit_top_save);
        assertEquals(Arrays.asList("Back", "Save"), shownWords(editor.findViewById(R.id.activity_edit_top_fragment)));
        // the renderer's callback, once the first frame is drawn, hides the player's loader, which holds back the
        // editor's touches until then; the host runs no GL thread
        host.getPlayerFragment().showLoading(false);
        // the guide that the editor opens with the first time dims the window and draws its bubble, whose hand and
        // words lie on the screen; a tap ends it
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        EditGuideView guide = (EditGuideView) decor.getChildAt(decor.getChildCount() - 1);
        Object decoder = ((List<?>) ReflectionHelpers.getField(guide, "decoders")).get(0);
        ViewGroup bubble = ReflectionHelpers.callInstanceMethod(decoder, "getGuideView");
        PointF at = new PointF(Float.NaN, 0);
        guide.draw(new Canvas(Bitmap.createBitmap(guide.getWidth(), guide.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                if (Float.isNaN(at.x)) {
                    at.set(dx, dy);
                }
                super.translate(dx, dy);
            }
        });
        for (int i = 0; i < bubble.getChildCount(); i++) {
            View part = bubble.getChildAt(i);
            Rect place = new Rect(part.getLeft(), part.getTop(), part.getRight(), part.getBottom());
            place.offset((int) at.x, (int) at.y);
            assertTrue(place + " off the screen", new Rect(0, 0, guide.getWidth(), guide.getHeight()).contains(place));
        }
        assertEquals(editor.getString(R.string.guide_edit_function), ((TextView) bubble.getChildAt(1)).getText().toString());
        HomeScreens.tap(guide);
        assertEquals(null, guide.getParent());
        HomeScreens.tap(save);
        assertTrue(editor.findViewById(R.id.low_resolution).isShown());
        editor.onBackPressed();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(editor.findViewById(R.id.low_resolution).isShown());
        assertFalse(editor.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
        HomeScreens.tap(back);
        // Back took the tap: the editor leaves, or first asks whether to (it counts this project as changed)
        assertTrue(editor.isFinishing() || ShadowDialog.getLatestDialog().isShowing());

        controller.pause().stop().destroy();
    }

    @Test
    public void editorOpenedFromTheAlbumWithNoPathSaysItCannotOpenAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VideoListFragmentActivity> picker = Robolectric.buildActivity(VideoListFragmentActivity.class,
                VideoListFragmentActivity.buildDefaultIntent(app, "test")).setup();
        VideoEditActivity.start(picker.get(), "", "com.video.master.action.MOTION_EDIT_AND_PUBLISH", 701, 0, "2", new Bundle());
        Intent intent = shadowOf(picker.get()).getNextStartedActivity();
        picker.pause().stop().destroy();

        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).create().get();
        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.video_edit_open_failed_outside), ShadowToast.getTextOfLatestToast());
    }
}
