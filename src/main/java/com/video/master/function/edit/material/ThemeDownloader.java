package com.video.master.function.edit.material;

import com.video.master.application.WowApplication;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.wowhttp.FileDownloader;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Downloads the shooting themes' zips one at a time: a theme picked while another downloads waits
 * in the queue. Only a download that ends with nothing queued behind it may be applied at once.
 */
public class ThemeDownloader {
    public interface DownloadListener {
        void onDownloadStart();

        void onDownloadProgress(int progress);

        void onDownloadFailed();

        void onDownloadSuccess(String zipFilePath);

        void onDownloadFinished();
    }

    private static final ThemeDownloader INSTANCE = new ThemeDownloader();

    private final Deque<Runnable> queue = new ArrayDeque<>();
    private boolean running;

    public static ThemeDownloader getInstance() {
        return INSTANCE;
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils2.isNetworkAvailable(WowApplication.getAppContext());
    }

    /** A download is running, so a new one would wait. */
    public synchronized boolean shouldQueue() {
        return running;
    }

    /** No download waits behind the one that just ended. */
    public synchronized boolean canApplyTheme() {
        return queue.isEmpty();
    }

    public synchronized void clearQueue() {
        queue.clear();
    }

    public synchronized void startDownload(final String url, final String folder, final String fileName, final DownloadListener listener) {
        Runnable task = () -> download(url, folder, fileName, listener);
        if (running) {
            queue.add(task);
        } else {
            running = true;
            task.run();
        }
    }

    private void download(String url, String folder, String fileName, final DownloadListener listener) {
        final String zipPath = new File(folder, fileName).getAbsolutePath();
        new File(folder).mkdirs();
        listener.onDownloadStart();
        FileDownloader.getInstance().download(new FileDownloader.DownloadRequest()
                .setUrl(url).setSaveFolder(folder).setFileName(fileName), new FileDownloader.DownloadListener() {
            // FileDownloader calls this once the file is written.
            @Override
            public void onStart() {
                listener.onDownloadSuccess(zipPath);
                finish(listener);
            }

            @Override
            public void onProgress(int percentage) {
                listener.onDownloadProgress(percentage);
            }

            @Override
            public void onError(Exception e) {
                listener.onDownloadFailed();
                finish(listener);
            }
        });
    }

    private void finish(DownloadListener listener) {
        Runnable next;
        synchronized (this) {
            next = queue.poll();
            running = next != null;
        }
        listener.onDownloadFinished();
        if (next != null) {
            next.run();
        }
    }
}
