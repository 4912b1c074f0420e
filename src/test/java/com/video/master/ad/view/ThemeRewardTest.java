/*
 * Drives the editor's locked-theme flow under Robolectric and also hosts runUntil, the polling
 * helper that other tests import. A MockWebServer serves a 4096-byte body as the theme's music,
 * and a pro theme pointing at it is added to KeyThemeManager's list before the theme fragment
 * opens. Tapping the theme must fetch that file, select the theme and show ThemeRewardMask. A
 * later download event must then select nothing, and the close button hides the mask. The server
 * shuts down in the finally block even when an assertion fails.
 */
package com.video.master.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.VideoEditActivityStartTest;
import com.video.master.function.edit.keytheme.EditThemeFragment;
import com.video.master.function.edit.keytheme.data.OneKeyThemeData;
import com.video.master.function.edit.keytheme.event.ThemeDownloadEvent;
import com.video.master.function.edit.keytheme.resource.KeyThemeManager;
import com.video.master.gpuimage.GPUImageListener;
import com.video.master.utils.StoragePaths;
import com.video.master.wowhttp.DownloadState;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * A locked theme tapped in the editor's theme list: its music downloads while ThemeRewardHelper watches it,
 * the theme is picked again once it is there, and ThemeRewardMask covers the bottom panel until closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeRewardTest {

    /** Moves the clock on with the loop, as the display's frames would. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each round, so a condition that is already true idles
        // nothing; at most 500 rounds, about 5 s of real time and 10 s of looper clock.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // The real sleep lets worker threads, such as the download, make progress between
            // idles.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Fails the test if the condition never became true within the 500 rounds.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Collects every ThemeSelectEvent posted while it is registered on the event bus.
     */
    public static class SelectRecorder {
        final List<EditThemeFragment.ThemeSelectEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(EditThemeFragment.ThemeSelectEvent event) {
            events.add(event);
        }
    }

    @Test
    public void lockedThemeDownloadsThenTheRewardMaskCoversTheBottomPanelUntilClosed() throws Exception {
        MockWebServer server = new MockWebServer();
        // One queued response only: a second request to the server would get no body.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[4096])));
        server.start();
        try {
            ActivityController<VideoEditActivity> controller = VideoEditActivityStartTest.openFromAlbum();
            VideoEditActivity editor = controller.get();
            // the renderer hands the player its texture once its GL surface exists; the host runs no GL
            GPUImageListener renderer = ReflectionHelpers.getField(editor.getHost().getPlayerFragment().getVideoEditor(), "listener");
            // The editor's player starts only once this callback hands it a texture.
            renderer.onSurfaceTextureCreated(new SurfaceTexture(0));
            // a pro theme as the theme list serves it, its music not yet on the device
            OneKeyThemeData theme = new OneKeyThemeData();
            theme.setThemeId(9);
            theme.setThemeName("CHRISTMAS");
            theme.setPro(true);
            theme.setFunction(WowFunction.ThemeChristmas);
            theme.setMusicId("9");
            theme.setMusicName("Bells");
            theme.setMusicUrl(server.url("/themes/bells.mp3").toString());
            KeyThemeManager.getInstance().getThemeList().add(theme);
            // Gives ShadowMediaPlayer a 3000 ms duration and no preparation delay for the path the
            // music downloads to, so the player can prepare that file.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StoragePaths.getMusicDir() + theme.buildMusicFileName()),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));

            // as the bottom bar's theme tab does
            editor.openFragment(EditThemeFragment.class, null);
            // The list's views appear only after the fragment is laid out, so this polls until
            // item 1 has a holder.
            runUntil(() -> editor.findViewById(R.id.rv_edit_theme_tab_recycler) != null
                    && ((RecyclerView) editor.findViewById(R.id.rv_edit_theme_tab_recycler)).findViewHolderForAdapterPosition(1) != null);
            RecyclerView list = editor.findViewById(R.id.rv_edit_theme_tab_recycler);
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ly_edit_theme_cover).performClick();

            runUntil(ThemeRewardMask::isMaskShowing);
            // takeRequest blocks until a request arrives, so this confirms the theme's music URL
            // was fetched.
            assertEquals("/themes/bells.mp3", server.takeRequest().getPath());
            assertTrue(theme.isMusicReady() && theme.isSelected());
            View mask = (View) editor.findViewById(R.id.bg_ad_unlock).getParent();
            assertEquals(View.VISIBLE, mask.getVisibility());

            // the watch ended with that download: a later one picks no theme again
            SelectRecorder recorder = new SelectRecorder();
            EventBusHelper.register(recorder);
            // A success event posted after the watch ended; if ThemeRewardHelper still watched it,
            // a select event would reach the recorder.
            EventBusHelper.postEvent(new ThemeDownloadEvent(1, DownloadState.STATE_SUCCESS));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            assertTrue(recorder.events.isEmpty());
            // Unregistered so the recorder does not outlive this check.
            EventBusHelper.unregister(recorder);

            editor.findViewById(R.id.view_close).performClick();
            runUntil(() -> mask.getVisibility() == View.GONE);
            assertFalse(ThemeRewardMask.isMaskShowing());
            // The editor is torn down before the finally block stops the server it used.
            controller.pause().stop().destroy();
        } finally {
            server.shutdown();
        }
    }
}
