package com.video.master.function.edit.magic;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.EditorTabs;
import com.video.master.function.edit.EditorToolsTest;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.view.MagicEffectGuideView1;
import com.video.master.function.guide.edit.EditGuideView;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.materialstore.manager.MaterialStoreManager;
import com.video.master.function.track.base.TrackParent;
import com.video.master.function.track.widget.TrackMagicPenSlider;
import com.video.master.utils.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The magic tab: its first-run guide over the whole screen until skipped, the pens of the material
 * store's list (served from this machine, where the setting server_config.base_url points), one on
 * the device drawn on the video, a paid one leading to the reward path, the drawn one kept on
 * confirm and resized by the size tool. A phone-sized screen, so the preview has room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MagicPanelTest {

    private static final String PENS = "{\"id\":1,\"contents\":["
            + "{\"id\":7001,\"name\":\"Glow\",\"description\":\"{\\\"category\\\":\\\"Light\\\"}\","
            + "\"contents\":[{\"id\":1,\"name\":\"material\",\"url\":\"http://127.0.0.1:1/7001.zip\"}]},"
            + "{\"id\":7002,\"name\":\"Sparkle\",\"extra\":\"{\\\"price\\\":\\\"1\\\"}\",\"description\":\"{\\\"category\\\":\\\"Light\\\"}\","
            + "\"contents\":[{\"id\":2,\"name\":\"material\",\"url\":\"http://127.0.0.1:1/7002.zip\"},"
            + "{\"id\":3,\"name\":\"show\",\"icon\":\"http://127.0.0.1:1/7002.gif\"}]}]}";

    private static void png(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffff5722);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Glow as a download leaves it: its frames with their config, and its cover. */
    private static void downloadGlow(VideoEditActivity editor) throws Exception {
        File frames = new File(StoragePaths.getMagicDir() + "7001/7001");
        frames.mkdirs();
        Files.write(new File(frames, "config.json").toPath(), ("{\"itemList\":[\"f1\"],\"durations\":[100],\"scale\":1.0,"
                + "\"status\":\"s\",\"penTouchLoc\":\"CENTER\",\"cirStart\":0,\"cirEnd\":0,\"mode\":1}").getBytes());
        png(new File(frames, "f1.png"));
        png(new File(frames, "icon.png"));
        Files.copy(editor.getResources().openRawResource(R.drawable.glitch_blend1), new File(StoragePaths.getMagicDir() + "7001/7001.gif").toPath());
    }

    private static RecyclerView.ViewHolder pen(VideoEditActivity editor, int position) throws InterruptedException {
        runUntil(() -> editor.findViewById(R.id.rvMagicList) != null
                && ((RecyclerView) editor.findViewById(R.id.rvMagicList)).findViewHolderForAdapterPosition(position) != null);
        return ((RecyclerView) editor.findViewById(R.id.rvMagicList)).findViewHolderForAdapterPosition(position);
    }

    private static void touch(VideoEditActivity editor, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The first-run guide, while it is on the editor. */
    private static MagicEffectGuideView1 firstGuide(VideoEditActivity editor) {
        ViewGroup parent = editor.getParentLayout();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof MagicEffectGuideView1) {
                return (MagicEffectGuideView1) parent.getChildAt(i);
            }
        }
        return null;
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** A newly started app has no pens' list yet (the managers outlive a test). */
    @Before
    public void noListYet() {
        MagicBeanManager.getInstance().clearCache();
        MaterialStoreManager.getInstance().release();
    }

    /**
     * Serves the magic pens' list from this machine, where server_config.base_url points ("SERVER" in it standing for
     * the server's address), and nothing else; what is asked for goes into asked.
     */
    private static MockWebServer serve(String pens, List<String> asked) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked.add(request.getPath());
                return "magic".equals(request.getRequestUrl().queryParameter("module"))
                        ? new MockResponse().setBody(pens.replace("SERVER", server.url("").toString()))
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("server_config.base_url", server.url("/").toString().replaceAll("/$", ""));
        return server;
    }

    /** The names that the pens' list shows, in order. */
    private static List<String> penNames(VideoEditActivity editor, int count) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(((TextView) pen(editor, i).itemView.findViewById(R.id.tv_magic_paint_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void theFirstGuideIsSkippedThenAPenIsDrawnOnTheVideoAPaidOneLeadsToTheRewardPathAndTheDrawnOneIsKeptAndResized() throws Exception {
        MockWebServer server = serve(PENS, new ArrayList<>());
        try {
            // the video plays (the renderer has its texture), so a pen drawn while a finger stays on it lasts
            ActivityController<VideoEditActivity> controller = EditorToolsTest.openWithVideoAndPhoto();
            VideoEditActivity editor = controller.get();
            downloadGlow(editor);
            // the renderer's callback, once the first frame is drawn, hides the player's loader, which holds back
            // the editor's touches until then; the host runs no GL thread
            editor.getHost().getPlayerFragment().showLoading(false);
            EditorTabs.open(editor, EditorTabs.MAGIC);

            RecyclerView.ViewHolder glow = pen(editor, 0);
            RecyclerView.ViewHolder sparkle = pen(editor, 1);
            assertEquals("Glow", ((TextView) glow.itemView.findViewById(R.id.tv_magic_paint_name)).getText().toString());
            assertEquals("Sparkle", ((TextView) sparkle.itemView.findViewById(R.id.tv_magic_paint_name)).getText().toString());
            assertTrue(sparkle.itemView.findViewById(R.id.edit_magic_pro).isShown());

            // the first-run guide lies over the whole screen, the video still shown under it, its hand on the first pen
            runUntil(() -> firstGuide(editor) != null && firstGuide(editor).findViewById(R.id.magic_guide_hand).isShown());
            MagicEffectGuideView1 guide = firstGuide(editor);
            assertEquals(onScreen(editor.findViewById(android.R.id.content)), onScreen(guide));
            View surface = editor.findViewById(R.id.fragment_video_player_surface_view);
            Rect video = new Rect();
            assertTrue(surface.getGlobalVisibleRect(video));
            assertTrue(video.height() > 0 && video.height() == surface.getHeight());
            Rect hand = onScreen(guide.findViewById(R.id.magic_guide_hand));
            assertTrue(onScreen(glow.itemView.findViewById(R.id.rl_magic_paint)).contains(hand.centerX(), hand.centerY()));
            // the editor's own guide (on its first clip) dims the window until tapped; then a finger's tap on Skip
            // ends this one
            ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
            for (int i = decor.getChildCount() - 1; i >= 0; i--) {
                if (decor.getChildAt(i) instanceof EditGuideView) {
                    decor.getChildAt(i).performClick();
                }
            }
            Rect skip = onScreen(guide.findViewById(R.id.magic_guide_skip));
            touch(editor, MotionEvent.ACTION_DOWN, skip.centerX(), skip.centerY());
            touch(editor, MotionEvent.ACTION_UP, skip.centerX(), skip.centerY());
            runUntil(() -> firstGuide(editor) == null);

            HomeScreens.tap(glow.itemView.findViewById(R.id.rl_magic_paint));
            runUntil(() -> MagicEffectManager.getInstance().getCurrentEffect() != null
                    && "7001".equals(MagicEffectManager.getInstance().getCurrentBean().getPaintKey()));

            GifFragment layer = (GifFragment) editor.getSupportFragmentManager().findFragmentByTag(GifFragment.class.getName());
            float x = surface.getLeft() + surface.getWidth() / 2f;
            float y = surface.getTop() + surface.getHeight() / 2f;
            // a finger stays on the video for a while as it plays (on the player's own thread, in real time)
            touch(editor, MotionEvent.ACTION_DOWN, x, y);
            for (int i = 1; i <= 20; i++) {
                touch(editor, MotionEvent.ACTION_MOVE, x + i, y);
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            touch(editor, MotionEvent.ACTION_UP, x + 20, y);
            runUntil(() -> ((ViewGroup) layer.getView()).getChildCount() == 1);
            MagicGifImageView drawn = (MagicGifImageView) ((ViewGroup) layer.getView()).getChildAt(0);
            assertFalse(editor.getHost().getPlayerFragment().getTrackFragment().getTrackOperator().hasNoWrappers());

            pen(editor, 1).itemView.findViewById(R.id.rl_magic_paint).performClick();
            EditorToolsTest.leaveRewardGuide(editor);

            // confirm: the panel closes, the pen stays on the video
            ViewGroup bar = editor.findViewById(R.id.bottomBar);
            HomeScreens.tap(bar.getChildAt(1));
            assertEquals(null, editor.findViewById(R.id.rvMagicList));
            assertTrue(drawn.isShown());
            // the guide that then points at the size tool is tapped away; a finger chooses the pen on the track, then
            // the size tool, whose page's slider resizes the pen; the page's confirm ends it
            runUntil(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof EditGuideView
                    && decor.getChildAt(decor.getChildCount() - 1).getWidth() > 0);
            HomeScreens.tap(decor.getChildAt(decor.getChildCount() - 1));
            TrackParent track = editor.findViewById(R.id.effect_track);
            for (int i = 0; i < track.getChildCount(); i++) {
                if (track.getChildAt(i) instanceof TrackMagicPenSlider) {
                    HomeScreens.tap(track.getChildAt(i));
                }
            }
            RecyclerView tools = editor.findViewById(R.id.toolsList);
            HomeScreens.tap(tools.getChildAt(1));
            runUntil(() -> editor.findViewById(R.id.filterSeekBar) != null && editor.findViewById(R.id.filterSeekBar).getWidth() > 0);
            SeekBar slider = editor.findViewById(R.id.filterSeekBar);
            // the page lies over the tools: a finger where Delete is lands on the page
            HomeScreens.tap(tools.getChildAt(2));
            assertTrue(slider.isShown() && drawn.isShown());
            Rect place = onScreen(slider);
            touch(editor, MotionEvent.ACTION_DOWN, place.left + place.width() * 0.9f, place.centerY());
            touch(editor, MotionEvent.ACTION_UP, place.left + place.width() * 0.9f, place.centerY());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            float size = 0.2f + 0.016f * slider.getProgress();
            assertTrue(slider.getProgress() > 80);
            assertEquals(size, drawn.getScaleX(), 1e-6f);
            assertEquals(String.format("%.1f", size), ((TextView) editor.findViewById(R.id.progressText)).getText().toString());
            HomeScreens.tap(((ViewGroup) editor.findViewById(R.id.bottomBar)).getChildAt(1));
            assertEquals(null, editor.findViewById(R.id.filterSeekBar));
            assertEquals(size, drawn.getScaleX(), 1e-6f);

            // a size set to 63, kept; opened again, the size tool shows 63 and leaves the pen that size
            HomeScreens.tap(tools.getChildAt(1));
            runUntil(() -> editor.findViewById(R.id.filterSeekBar) != null && editor.findViewById(R.id.filterSeekBar).getWidth() > 0);
            SeekBar again = editor.findViewById(R.id.filterSeekBar);
            float at = onScreen(again).left + again.getPaddingLeft()
                    + (again.getWidth() - again.getPaddingLeft() - again.getPaddingRight()) * 0.63f;
            touch(editor, MotionEvent.ACTION_DOWN, at, onScreen(again).centerY());
            touch(editor, MotionEvent.ACTION_UP, at, onScreen(again).centerY());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(63, again.getProgress());
            float kept = drawn.getScaleX();
            HomeScreens.tap(((ViewGroup) editor.findViewById(R.id.bottomBar)).getChildAt(1));
            assertEquals(null, editor.findViewById(R.id.filterSeekBar));
            HomeScreens.tap(tools.getChildAt(1));
            runUntil(() -> editor.findViewById(R.id.filterSeekBar) != null && editor.findViewById(R.id.filterSeekBar).getWidth() > 0);
            assertEquals(63, ((SeekBar) editor.findViewById(R.id.filterSeekBar)).getProgress());
            assertEquals(kept, drawn.getScaleX(), 1e-6f);
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("server_config.base_url");
            server.shutdown();
        }
    }

    /** A pen of the store's list: its id, name, category, and its material's place. */
    private static String entry(int id, String name, String category, String material) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"description\":\"{\\\"category\\\":\\\"" + category + "\\\"}\","
                + "\"contents\":[{\"id\":" + id + ",\"name\":\"material\",\"url\":\"" + material + "\"}]}";
    }

    @Test
    public void pensOfACategoryStandTogetherUnderItsTab() throws Exception {
        // the server lists a light pen, a fire pen, then another light pen
        MockWebServer server = serve("{\"id\":1,\"contents\":[" + entry(7001, "Glow", "Light", "http://127.0.0.1:1/7001.zip") + ","
                + entry(7003, "Blaze", "Fire", "http://127.0.0.1:1/7003.zip") + "," + entry(7004, "Beam", "Light", "http://127.0.0.1:1/7004.zip") + "]}",
                new ArrayList<>());
        try {
            ActivityController<VideoEditActivity> controller = EditorTabs.openFromAlbumOn(EditorTabs.MAGIC);
            VideoEditActivity editor = controller.get();
            // each category's tab once, in the order the server first names it, and its pens side by side after it
            assertEquals(Arrays.asList("Glow", "Beam", "Blaze"), penNames(editor, 3));
            RecyclerView tabs = editor.findViewById(R.id.titleList);
            assertEquals(Arrays.asList("Light", "Fire"), HomeScreens.texts(tabs));
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("server_config.base_url");
            server.shutdown();
        }
    }

    @Test
    public void aPenWithoutACoverIsDownloadedWhenTapped() throws Exception {
        // Glow has no cover on the server (no "show" content) and is not on the device yet; the device's downloader
        // (okdownload, which takes its context from its provider) has its providers started and free space
        HomeScreens.device();
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        MockWebServer server = serve("{\"id\":1,\"contents\":[" + entry(7001, "Glow", "Light", "SERVER7001.zip") + "]}", asked);
        try {
            ActivityController<VideoEditActivity> controller = EditorTabs.openFromAlbumOn(EditorTabs.MAGIC);
            VideoEditActivity editor = controller.get();
            // its row tapped (under the first-run guide, as the paid pen is above): its material is fetched
            pen(editor, 0).itemView.findViewById(R.id.rl_magic_paint).performClick();
            runUntil(() -> asked.contains("/7001.zip"));
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("server_config.base_url");
            server.shutdown();
        }
    }

    @Test
    public void aPenWithoutANameIsListed() throws Exception {
        MockWebServer server = serve("{\"id\":1,\"contents\":[" + entry(7001, "Glow", "Light", "http://127.0.0.1:1/7001.zip") + ","
                + entry(7003, "", "Light", "http://127.0.0.1:1/7003.zip") + "]}", new ArrayList<>());
        try {
            ActivityController<VideoEditActivity> controller = EditorTabs.openFromAlbumOn(EditorTabs.MAGIC);
            VideoEditActivity editor = controller.get();
            assertEquals(Arrays.asList("Glow", ""), penNames(editor, 2));
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("server_config.base_url");
            server.shutdown();
        }
    }
}
