/*
 * Downloads one URL into a file through an asynchronous OkHttp call and reports progress and
 * errors to an optional listener on the main thread. download builds the request and enqueues it
 * on the shared client. Its response callback then streams the body into saveFolder/fileName in
 * 2048-byte chunks. Every listener call goes through the wrapper from wrapListener, which posts to
 * mainHandler and thins out progress reports. getInstance hands out one lazily created shared
 * instance, so its client and handler are reused across downloads.
 */
package com.video.master.wowhttp;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    /**
     * One client serves every download made through this instance, so its connection pool and
     * dispatcher threads are shared.
     */
    @NonNull
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every listener callback posted through it runs on the UI
     * thread, whichever OkHttp thread produced it.
     */
    @NonNull
    private final Handler mainHandler;
    @Nullable
    private static FileDownloader instance;

    /**
     * Reads without locking first and locks only while no instance exists; the second null check
     * inside the lock stops two racing threads from each creating one.
     */
    @NonNull
    public static FileDownloader getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (FileDownloader.class) {
            if(instance == null) {
                instance = new FileDownloader();
            }
            return instance;
        }
    }

    public FileDownloader() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The chained setters fill the three values download reads, and nothing supplies defaults, so
     * all three must be set first; the file is written to new File(saveFolder, fileName).
     */
    public static class DownloadRequest {
        @NonNull
        private String url;
        @NonNull
        private String saveFolder;
        @NonNull
        private String fileName;

        public DownloadRequest setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        public DownloadRequest setSaveFolder(@NonNull String saveFolder) {
            this.saveFolder = saveFolder;
            return this;
        }

        public DownloadRequest setFileName(@NonNull String fileName) {
            this.fileName = fileName;
            return this;
        }
    }

    /**
     * Listener passed to download; through the wrapper all three methods run on the main thread,
     * and onProgress gets a whole percentage.
     */
    public interface DownloadListener {
        void onStart();
        void onProgress(@IntRange(from = 0, to = 100) int percentage);
        void onError(Exception e);
    }

    // 回调切换到主线程执行，进度回调至少间隔200毫秒（100%除外）
    private DownloadListener wrapListener(@Nullable DownloadListener listener) {
        return new DownloadListener() {

            // Time of the last delivered progress report; it starts at 0, so the first report
            // always passes the 200 ms check. Each download gets its own wrapper, so the throttle
            // applies per download.
            private long lastReportTime;

            @Override
            public void onStart() {
                if (listener == null) return;
                mainHandler.post(listener::onStart);
            }

            @Override
            public void onProgress(int progress) {
                if (listener == null) return;
                long timeStamp = System.currentTimeMillis();
                // Reports below 100 that arrive within 200 ms of the last delivered one are dropped,
                // not queued. Reports at t, t+150 and t+260 deliver only t and t+260.
                if (progress < 100 && timeStamp - lastReportTime < 200) return;
                lastReportTime = timeStamp;
                mainHandler.post(() -> listener.onProgress(progress));
            }

            @Override
            public void onError(Exception e) {
                if (listener == null) return;
                mainHandler.post(() -> listener.onError(e));
            }
        };
    }

    /**
     * Returns at once and the outcome arrives only through the listener. A URL that OkHttp cannot
     * parse makes builder.url throw, and that exception goes to onError instead of reaching the
     * caller.
     */
    public void download(@NonNull DownloadRequest requestData, @Nullable DownloadListener l) {
        final DownloadListener wrapped = wrapListener(l);
        Request request;
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(requestData.url);
            request = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            wrapped.onError(e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Connection, DNS and timeout failures arrive here before any response, and no
                // file has been created at that point.
                wrapped.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        // A 404 reply, for example, reports IOException "HTTP 404" and writes
                        // nothing to disk.
                        wrapped.onError(new IOException("HTTP " + response.code()));
                        return;
                    }
                    // contentLength is -1 when the server sends no length, and then the guard
                    // below skips every progress report.
                    long total = response.body().contentLength();
                    File file = new File(requestData.saveFolder, requestData.fileName);
                    // Creates missing parent folders first, because FileOutputStream can create
                    // the file but not its folders.
                    ensureFileExists(file);
                    // Opening without append truncates an existing file, so a repeated download
                    // overwrites it rather than extending it.
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    byte[] buf = new byte[2048];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Dividing as float first: 1500 of 4000 bytes gives 0.375 * 100 =
                            // 37.5, truncated to 37. When sum reaches total the result is exactly
                            // 100, the one value the throttle never drops.
                            int progress = (int) (1.0f * sum / total * 100);
                            wrapped.onProgress(progress);
                        }
                    }
                    fos.flush();
                    wrapped.onStart();
                } catch (Exception e) {
                    wrapped.onError(e);
                } finally {
                    closeQuietly(is, fos);
                }
            }
        });
    }


    /**
     * Closes each stream in its own try, so a failure closing the input still lets the output
     * close; either stream is null when the callback left before opening it.
     */
    private void closeQuietly(@Nullable InputStream is, @Nullable OutputStream fos) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the file already exists or was just created, running mkdirs first when the
     * parent folder is missing. Returns false when the path has no parent or when either step
     * fails.
     */
    private boolean ensureFileExists(@NonNull File file) {
        if (file.exists()) {
            return true;
        }
        File parentFolder = file.getParentFile();
        if (parentFolder == null) {
            return false;
        }
        if (parentFolder.exists()) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        if (parentFolder.mkdirs()) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
