/*
 * Tests FileDownloader against a local MockWebServer. A served 10000-byte body must land byte for
 * byte in the named file under a folder that does not yet exist. A 404 answer must reach the
 * listener as an error and leave no file behind. Both tests record listener callbacks as strings
 * in a list and then poll for up to 250 rounds of 20 ms, about five seconds. Between polls they
 * idle the main looper so that callbacks posted there get to run. The server is shut down in
 * finally whatever the outcome.
 */
package com.video.master.wowhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadsTheServedFileAndReportsDone() throws Exception {
        // Each byte holds its index modulo 256 (0..255, then 0 again), so a dropped, repeated or
        // shifted chunk makes the array comparison fail.
        byte[] content = new byte[10000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        MockWebServer server = new MockWebServer();
        // Only one response is queued, matching the single GET the download is expected to make.
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        server.start();
        try {
            final List<String> events = new ArrayList<>();
            // A one-element array lets the anonymous listener store the exception, because
            // captured locals must be effectively final.
            final Exception[] error = new Exception[1];
            // The folder is not created here. The later read of t1.mp4 succeeds only if the
            // download makes the folder itself.
            File dir = new File(folder.getRoot(), "templates");
            FileDownloader.DownloadRequest request = new FileDownloader.DownloadRequest()
                    .setUrl(server.url("/files/t1.mp4").toString())
                    .setSaveFolder(dir.getAbsolutePath())
                    .setFileName("t1.mp4");
            new FileDownloader().download(request, new FileDownloader.DownloadListener() {
                @Override
                public void onStart() {
                    events.add("done");
                }

                @Override
                public void onProgress(int percentage) {
                    events.add("progress " + percentage);
                }

                @Override
                public void onError(Exception e) {
                    error[0] = e;
                    events.add("error");
                }
            });
            // Stops as soon as either outcome is recorded, or after about five seconds. Idling the
            // main looper runs listener calls that were posted to it.
            for (int i = 0; i < 250 && !events.contains("done") && !events.contains("error"); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertNull(error[0]);
            assertTrue(events.toString(), events.contains("done"));
            // Confirms the downloader asked for the exact path given in the URL.
            assertEquals("/files/t1.mp4", server.takeRequest().getPath());
            assertArrayEquals(content, Files.readAllBytes(new File(dir, "t1.mp4").toPath()));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void anHttpErrorIsReportedAsAnErrorAndNotAsADownloadedFile() throws Exception {
        MockWebServer server = new MockWebServer();
        // The 404 carries a body so that a downloader which saved any response body would leave a
        // file for the last assertion to catch.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        server.start();
        try {
            final List<String> events = new ArrayList<>();
            File dir = new File(folder.getRoot(), "templates");
            FileDownloader.DownloadRequest request = new FileDownloader.DownloadRequest()
                    .setUrl(server.url("/files/missing.mp4").toString())
                    .setSaveFolder(dir.getAbsolutePath())
                    .setFileName("missing.mp4");
            new FileDownloader().download(request, new FileDownloader.DownloadListener() {
                @Override
                public void onStart() {
                    events.add("done");
                }

                @Override
                public void onProgress(int percentage) {
                    events.add("progress " + percentage);
                }

                @Override
                public void onError(Exception e) {
                    events.add("error");
                }
            });
            for (int i = 0; i < 250 && !events.contains("done") && !events.contains("error"); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(events.toString(), events.contains("error"));
            assertFalse(events.toString(), events.contains("done"));
            // After a failed download no file may exist under the requested name.
            assertFalse(new File(dir, "missing.mp4").exists());
        } finally {
            server.shutdown();
        }
    }
}
