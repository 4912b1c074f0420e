/*
 * Runs two downloads against one local server and records each listener's callbacks as strings for
 * exact comparison. The first download is started, shouldQueue is checked while it is still under
 * way, and the second is started then. The second's log must still be empty at that point. After
 * the second reports finished, both logs are compared and shouldQueue must be false again.
 */
package com.video.master.function.edit.material;

import static com.video.master.statistics.StatisticsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.video.master.application.WowApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** Shooting themes' zips download one at a time: a second one waits for the first, and each ends as a
 * success once its file is written. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloaderTest {

    private static ThemeDownloader.DownloadListener recordTo(List<String> log) {
        // Progress is not logged, so the logs match however many progress callbacks arrive.
        // Success keeps only the file name, so the absolute folder path stays out of the expected
        // strings.
        return new ThemeDownloader.DownloadListener() {
            @Override public void onDownloadStart() { log.add("start"); }
            @Override public void onDownloadProgress(int progress) { }
            @Override public void onDownloadFailed() { log.add("failed"); }
            @Override public void onDownloadSuccess(String zipFilePath) { log.add("success " + new File(zipFilePath).getName()); }
            @Override public void onDownloadFinished() { log.add("finished"); }
        };
    }

    @Test
    public void aThemePickedDuringADownloadWaitsThenBothSucceed() throws Exception {
        MockWebServer server = new MockWebServer();
        // MockWebServer answers in the order requests arrive, so each request gets one 8192-byte
        // zero-filled body, whichever of /a.zip and /b.zip it asks for.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[8192])));
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[8192])));
        server.start();
        try {
            String folder = new File(WowApplication.getAppContext().getFilesDir(), "themes").getAbsolutePath();
            ThemeDownloader downloader = ThemeDownloader.getInstance();
            List<String> first = new ArrayList<>();
            List<String> second = new ArrayList<>();
            downloader.startDownload(server.url("/a.zip").toString(), folder, "a.zip", recordTo(first));
            assertTrue(downloader.shouldQueue());
            downloader.startDownload(server.url("/b.zip").toString(), folder, "b.zip", recordTo(second));
            assertTrue(second.isEmpty());

            // Waiting only on the second's finish is enough: the first's log is asserted complete
            // afterwards, which holds because the second began after it.
            waitUntil(() -> second.contains("finished"));
            assertEquals("[start, success a.zip, finished]", first.toString());
            assertEquals("[start, success b.zip, finished]", second.toString());
            assertFalse(downloader.shouldQueue());
        } finally {
            server.shutdown();
        }
    }
}
