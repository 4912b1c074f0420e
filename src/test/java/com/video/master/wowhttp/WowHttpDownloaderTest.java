/*
 * Runs WowHttpDownloader.downloadMp4 on a task built with TaskBuilder, as the material store
 * detail page starts it, and checks the file on disk. First it starts the okdownload content
 * providers named in the package's manifest and registers free space for the temporary folder with
 * ShadowStatFs, because under Robolectric neither happens by itself. The server's dispatcher
 * answers HEAD with only a Content-Length and any other request with the 5000-byte body. Callbacks
 * are recorded in a CopyOnWriteArrayList because they may arrive on download threads while the
 * test thread reads the list.
 */
package com.video.master.wowhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class WowHttpDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void materialVideoIsDownloadedUnderItsNameAndReported() throws Exception {
        // Byte i holds the low eight bits of i*7, so the content does not repeat every 256 bytes
        // and misplaced chunks show up.
        final byte[] content = new byte[5000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        // Android starts the providers that the manifest declares (okdownload takes its context from
        // its own) and tells the free space; here the test does.
        Application app = RuntimeEnvironment.getApplication();
        // Reads the providers that the manifest declares for this package. okdownload's providers
        // among them are set up the way Android would start them at launch.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Only okdownload's own providers are started, so no other provider's setup runs in
            // this test.
            if (provider.name.startsWith("com.liulishuo.okdownload.")) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
            }
        }
        // Gives the temporary folder 1000 free and 1000 available blocks, enough for the 5000-byte
        // file.
        ShadowStatFs.registerStats(folder.getRoot(), 1000, 1000, 1000);
        MockWebServer server = new MockWebServer();
        // A dispatcher, unlike a response queue, answers any number and order of HEAD and GET
        // requests the same way each time.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("HEAD".equals(request.getMethod())) {
                    // The HEAD answer announces the size without a body.
                    return new MockResponse().setHeader("Content-Length", content.length);
                }
                return new MockResponse().setBody(new Buffer().write(content));
            }
        });
        server.start();
        try {
            final List<String> events = new CopyOnWriteArrayList<>();
            File dir = new File(folder.getRoot(), "material");
            // The file name is given without an extension. The final assertion expects clip.mp4,
            // so downloadMp4 adds .mp4.
            WowHttpDownloadTask.TaskBuilder builder = new WowHttpDownloadTask.TaskBuilder()
                    .setUrl(server.url("/m/clip").toString())
                    .setSaveFolder(dir.getAbsolutePath())
                    .setFileName("clip")
                    .setUseClick(true)
                    .setGoDownloadListener(new ProgressCallback() {
                        @Override public void onStart() { events.add("start"); }
                        @Override public void onProgress(float progress) { }
                        @Override public void onDownloaded(long size) { events.add("done"); }
                        @Override public void onFailed(int code) { events.add("failed " + code); }
                        @Override public void onFinish() { events.add("paused"); }
                    });
            // as the material store detail page starts it
            WowHttpDownloader.downloadMp4(builder.build());

            // Waits until two events are recorded (start followed by done, failed or paused) or
            // about five seconds pass. The main looper is idled so posted callbacks can run.
            for (int i = 0; i < 250 && events.size() < 2; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(events.toString(), events.contains("start") && events.contains("done"));
            // The saved file must match the served bytes exactly, under the name with .mp4
            // appended.
            assertArrayEquals(content, Files.readAllBytes(new File(dir, "clip.mp4").toPath()));
        } finally {
            server.shutdown();
        }
    }
}
