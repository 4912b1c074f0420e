/*
 * Runs the download manager against a local MockWebServer that is started before each test and
 * shut down after it. Each test builds a task with a target file, UI-thread notification and a
 * Recorder listener, starts it, then waits on the Recorder through await. One test starts a second
 * task for the same URL and file while the first is running: the second fails with -7 and the
 * first writes the served body into the file. The other queues three 500 answers and checks for
 * two retries and then a failure with -5.
 */
package com.cs.bd.dyload.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Collects what the tests check. ended drops to zero on the first complete or fail. failCode
     * stays 0 unless onDownloadFail runs, so 0 means no failure was reported. retries counts each
     * onDownloadRetry call.
     */
    private static class Recorder implements IDownloadListener {
        final CountDownLatch ended = new CountDownLatch(1);
        final AtomicInteger failCode = new AtomicInteger();
        final AtomicInteger retries = new AtomicInteger();

        public void onDownloadWait(DownloadTask task) {}
        public void onDownloadStart(DownloadTask task) {}
        public void onDownloadConnecting(DownloadTask task) {}
        public void onDownloadConnected(DownloadTask task) {}
        public void onDownloadProgress(DownloadTask task, float progress) {}
        public void onDownloadPause(DownloadTask task) {}
        public void onDownloadStop(DownloadTask task) {}

        public void onDownloadComplete(DownloadTask task) {
            ended.countDown();
        }

        public void onDownloadRetry(DownloadTask task, int errorCode, String errorMsg) {
            retries.incrementAndGet();
        }

        public void onDownloadFail(DownloadTask task, int errorCode, String errorMsg) {
            failCode.set(errorCode);
            ended.countDown();
        }
    }

    /**
     * Polls up to 250 rounds of 20 ms, about 5 seconds. Each round runs the main looper, because
     * the tasks notify on the UI thread. On timeout it returns without failing, and the assertions
     * after it report the problem.
     */
    private static void await(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 250 && recorder.ended.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void pluginIsDownloadedToItsFileAndADuplicateIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.enqueue(new MockResponse().setBody("plugin-bytes"));
        File file = new File(app.getFilesDir(), "plugins/cl.apk");
        Recorder recorder = new Recorder();
        DownloadManager manager = DownloadManager.getsInstance(app);
        DownloadTask task = manager.create(server.url("/cl.apk").toString()).setFilePath(file.getPath())
                .setNotifyOnUIThread(true).addListener(recorder);
        task.start(app);
        // Started while the first task for the same URL and file is still running.
        Recorder duplicate = new Recorder();
        manager.create(task.getUrl()).setFilePath(file.getPath()).setNotifyOnUIThread(true).addListener(duplicate).start(app);

        // The duplicate's failure only ends its own latch, so the first task is awaited separately
        // afterwards.
        await(duplicate);
        assertEquals(-7, duplicate.failCode.get());
        await(recorder);
        assertEquals(0, recorder.failCode.get());
        assertTrue(task.isDownloaded());
        assertEquals("plugin-bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void serverErrorIsRetriedThenFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One first try plus setMaxRetryTimes(2) retries is three requests, so three 500 answers
        // cover every one of them.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        Recorder recorder = new Recorder();
        DownloadTask task = DownloadManager.getsInstance(app).create(server.url("/gone.apk").toString())
                .setFilePath(new File(app.getFilesDir(), "plugins/gone.apk").getPath())
                .setMaxRetryTimes(2).setNotifyOnUIThread(true).addListener(recorder);
        task.start(app);

        await(recorder);
        assertEquals(-5, recorder.failCode.get());
        assertEquals(2, recorder.retries.get());
        // Three requests, 1 + 2 retries, confirm that no fourth attempt was made after the last
        // retry.
        assertEquals(3, server.getRequestCount());
    }
}
