/*
 * Drives one music download against a local mock HTTP server and checks both the item's on-device
 * state and the last event posted on the default EventBus. A Recorder on the bus collects each
 * MusicDownloadEvent in arrival order. The test starts the download through the MusicManager
 * singleton, waits for the item, then reads the final recorded event. Unregistering and shutting
 * down the server sit in finally, so a failed assertion does not leave the recorder on the shared
 * bus.
 */
package com.video.master.function.edit.music;

import static com.video.master.statistics.StatisticsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.volume.MusicDownloadEvent;
import com.video.master.wowhttp.DownloadState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** A music panel's download: the track ends up on the device and its success is reported, even when the
 * downloader drops the last progress report (reports closer than 200 ms apart are dropped). */
@RunWith(RobolectricTestRunner.class)
public class MusicDownloadTest {

    public static class Recorder {
        final List<MusicDownloadEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(MusicDownloadEvent event) {
            events.add(event);
        }
    }

    @Test
    public void aQuickDownloadEndsAsSuccessWithTheTrackOnTheDevice() throws Exception {
        MockWebServer server = new MockWebServer();
        // An 8192-byte body finishes fast enough that the last progress reports fall close
        // together.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[8192])));
        server.start();
        Recorder recorder = new Recorder();
        // Registered before downloadMusic so no event from the download is missed.
        EventBus.getDefault().register(recorder);
        try {
            MusicItemBean item = new MusicItemBean();
            item.setMusicId("301");
            item.setDownloadUrl(server.url("/music/301.mp3").toString());
            MusicManager.getInstance().downloadMusic(item, true, false);

            waitUntil(item::isAvailable);
            // With no event recorded, get(-1) throws IndexOutOfBoundsException instead of failing
            // the assertion.
            MusicDownloadEvent last = recorder.events.get(recorder.events.size() - 1);
            assertEquals(DownloadState.STATE_SUCCESS, last.getDownloadState());
            assertTrue(item.isDownloaded());
        } finally {
            EventBus.getDefault().unregister(recorder);
            server.shutdown();
        }
    }
}
