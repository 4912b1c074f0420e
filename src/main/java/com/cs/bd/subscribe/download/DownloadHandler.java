/*
 * Runs one download task on a worker thread. run() takes the per-id lock from TaskLocks, restores
 * saved byte counts from the downloadinfo table or inserts a new row, then calls download() until
 * the task completes, is paused or stopped, or runs out of retries. download() resumes with an
 * HTTP Range request when the server answers 206, falls back to a full fetch on 200, streams the
 * body to the file and reports progress. The paused and stopped flags are set from other threads
 * through pause() and stop() and checked between reads. The callbacks that end a run persist or
 * delete the row and remove this handler from DownloadManager.
 */
package com.cs.bd.subscribe.download;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.NetUtil;
import com.cs.bd.commerce.util.io.DataBaseHelper;
import com.cs.bd.commerce.util.io.FileUtil;
import com.cs.bd.subscribe.log.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHandler implements Runnable, DownloadListener {

    private static final String TAG = "dydownload";

    private Context context;
    private DataBaseHelper database;
    private DownloadTask task;
    private Object lock = new Object();
    /**
     * Set under lock by pause(), or directly by download() when a Wi-Fi-only task loses Wi-Fi; it
     * ends both the read loop and the retry loop in run().
     */
    private boolean paused = false;
    /**
     * Set by stop(); once the read loop ends it leads to onCancel, which deletes the task's row
     * instead of keeping it for a resume.
     */
    private boolean stopped = false;
    DownloadManager manager;


    public DownloadHandler(Context context, DataBaseHelper database, DownloadManager manager, DownloadTask task) {
        this.context = context;
        this.task = task;
        this.database = database;
        this.manager = manager;
    }

    // 开始下载
    private void download() {
        // The append argument is true only when an earlier run saved a nonzero byte count for this
        // task.
        boolean append = task.downloadedBytes > 0;
        File file = FileUtil.createNewFile(task.filePath, append);
        if (file == null || !file.exists() || !file.isFile()) {
            handleError(task, -3, "fail to create file");
            return;
        }

        // 文件长度与记录的已下载字节数不一致时，从头开始下载
        if (file.length() != task.downloadedBytes) {
            // Example: the row says 500 bytes but the file holds 300; resuming at 500 would leave
            // a gap, so the count drops to 0 and createNewFile is called again with append false.
            task.downloadedBytes = 0L;
            if (file.length() != 0) {
                file = FileUtil.createNewFile(task.filePath, false);
            }
        }

        // A saved count equal to a nonzero fileSize means an earlier run already finished, so
        // completion is reported without touching the network.
        if (task.downloadedBytes == task.fileSize && task.downloadedBytes > 0) {
            onProgress(task, 1);
            onComplete(task);
            return;
        }


        // These early failures go through handleError like HTTP failures, so each one uses up a
        // retry and run() may call download() again at once.
        if (!NetUtil.isNetWorkAvailable(context)) {
            handleError(task, -4, "network is not unvailable");
            return;
        }

        if (isWifiBlocked()) {
            handleError(task, -6, "wifi is unavailable");
            return;
        }


        onWaiting(task);


        float progress = 0;
        HttpURLConnection connection;
        InputStream downloadStream = null;
        FileOutputStream writer = null;
        try {
            URL url = new URL(task.url);
            // The Range header below asks for bytes from the saved count onward, which is bytes=0-
            // when nothing is saved.
            connection = openConnection(url);

            // 设置用户端的文件开始位置
            connection.setRequestProperty("Range", "bytes=" + Math.max(0, task.downloadedBytes) + "-");
            // 设置请求头信息
            if (task.headers != null && task.headers.headers != null) {
                for (RequestConfig.Header header : task.headers.headers) {
                    connection.setRequestProperty(header.name, header.value);
                }
            }

            int responseCode = connection.getResponseCode();

            // 206 means the server honoured Range. 200 means it sent the whole file, so the
            // connection is reopened through openConnection, which sets no Range header, and the
            // body is written from byte 0. Any other code is reported as error -5.
            boolean isAcceptRanges = responseCode == HttpURLConnection.HTTP_PARTIAL;
            if (!isAcceptRanges) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 重新建立连接
                    connection.disconnect();
                    connection = openConnection(url);
                    connection.getResponseCode();
                } else {
                    String msg = String.format("http connect error with responseCode=%d!", responseCode);
                    handleError(task, -5, msg);
                    return;
                }
            }

            // 当返回contentLength小于等于0的情况下，表示服务器异常
            long contentLength = connection.getContentLength();
            // getContentLength() returns -1 when the length is unknown, and that is rejected here
            // too, so a response without a length always ends in error -5.
            if (contentLength <= 0) {
                String msg = String.format("service error with contentLength=%d!", contentLength);
                handleError(task, -5, msg);
                return;
            }

            if (isAcceptRanges) {//判断是否走断点下载
                // On resume the saved total must equal saved bytes plus the remaining length.
                // Example: fileSize 1000, downloadedBytes 400, server returns 700; 400 + 700 =
                // 1100, not 1000, so the remote file has changed and the download restarts from
                // byte 0 with bytes=0-.
                if (task.downloadedBytes != 0 && task.fileSize != task.downloadedBytes + contentLength) {
                    task.downloadedBytes = 0;
                    if (file.length() != 0) {
                        file = FileUtil.createNewFile(task.filePath, false);
                    }
                    connection.disconnect();
                    connection = openConnection(url);
                    String Range = "bytes=0-";
                    connection.setRequestProperty("Range", Range);
                    connection.getResponseCode();
                    contentLength = connection.getContentLength();
                }
            } else {
                LogUtils.i(TAG, String.format("[DownloadHandler#run] url不支持断点续传，%s", task));
                // Without range support the file is emptied so that the full body is written from
                // its start.
                task.downloadedBytes = 0;
                file.delete();
                file.createNewFile();
            }

            // 连接成功
            onConnected(task);


            // 得到文件的总长度（已经下载完的+服务器返回的contentLength）
            task.fileSize = task.downloadedBytes + contentLength;
            // 磁盘空间不足
            if (contentLength >= FileSizeUtil.getAvailableSpace(task.filePath)) {
                // 说明磁盘空间已经不足
                handleError(task, -2, "outofspace");
                return;
            }

            // A resumed download reports its current fraction once before reading, so listeners do
            // not see it start again from 0.
            if (task.downloadedBytes > 0) {
                // 说明是断点续传
                onProgress(task, task.getProgress());
            }

            downloadStream = connection.getInputStream();
            // Append only for ranged responses; otherwise the stream overwrites the file. In the
            // restart case above the file was emptied or already empty, so appending also begins
            // at byte 0.
            writer = new FileOutputStream(file, isAcceptRanges);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int read;
            float lastProgress = -1;
            while (true) {
                // The flags are read under lock once per 1 KB chunk, so pause() or stop() takes
                // effect after at most one more blocking read.
                synchronized (lock) {
                    if (paused || stopped) {
                        break;
                    }
                }

                read = downloadStream.read(buffer);
                if (-1 == read) {
                    break;
                }
                writer.write(buffer, 0, read);
                // 更新进度
                task.downloadedBytes += read;
                progress = task.getProgress();

                // 当下载进度到达下一个百分比的时候进行频率控制，降低更新聚集出现的概率
                if (progress > task.minProgressStep && progress > (task.minProgressStep + lastProgress)) {
                    onProgress(task, progress);
                    if (isWifiBlocked()) {
                        paused = true;
                    }
                    lastProgress = progress;
                }
            }
            writer.flush();

            // Pause keeps the row and its byte count for a later resume; stop ends in onCancel,
            // which deletes the row; reaching end of stream counts as completion.
            if (paused) {
                onProgress(task, progress);
                onPause(task);
            } else if (stopped) {
                onProgress(task, progress);
                onCancel(task);
            } else {
                onProgress(task, 1);
                onComplete(task);
            }
        } catch (IOException e) {
            // Any I/O failure, including a read failing mid-stream, costs one retry;
            // downloadedBytes keeps what was written, and the next download() checks it against
            // the file length before resuming.
            handleError(task, -5, "http connection exception");
            LogUtils.v(TAG, "[DownloadHandler#download] [" + task + "] -->", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            // 输入流在另外一个线程中关闭
            if (downloadStream != null) {
                final InputStream streamToClose = downloadStream;
                Thread closeThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            streamToClose.close();
                            LogUtils.d(TAG, "[DownloadHandler#run] close handler, " + task);
                        } catch (IOException ioException) {
                        }

                    }
                };
                closeThread.start();
            }
        }
    }

    private boolean isWifiBlocked() {
        // True only for a Wi-Fi-only task while Wi-Fi is off; other tasks run on any network.
        return task.isOnlyWifi() && !NetUtil.isWifiEnable(context);
    }


    /**
     * Range and the task's custom headers are set by the caller; the connections reopened inside
     * download() carry no custom headers.
     */
    private HttpURLConnection openConnection(URL url) throws IOException {
        //设置一下Http Header
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setConnectTimeout(task.getConnectTimeout());
        connection.setReadTimeout(task.getReadTimeout());
        connection.setAllowUserInteraction(true);
        return connection;
    }


    @Override
    public void onWaiting(DownloadTask task) {
        NotifyUtil.onConnecting(this.task);
    }

    @Override
    public void onConnecting(DownloadTask task) {
        // Status 2 marks the task as connecting; run() calls this before it loads the stored
        // record.
        task.setStatus(2);
        NotifyUtil.onStart(this.task);
    }

    @Override
    public void onProgress(DownloadTask task, float progress) {
        LogUtils.d(TAG, "[DownloadHandler#onDownloadProgress] progress:" + progress + ", [" + task + "]");
        // Each progress callback rewrites the whole row, so the stored downloadedBytes follows the
        // last reported progress rather than every chunk.
        DownloadTable.update(database, this.task);
        if (this.task.progressEnabled) {
            // One ProgressNotifier is created lazily and reused; its value is overwritten on each
            // call, so whenever it runs it delivers the progress set last.
            if (progressNotifier == null) {
                progressNotifier = new ProgressNotifier(progress);
            } else {
                progressNotifier.setProgress(progress);
            }
            if (!paused && !stopped) {
                NotifyUtil.dispatch(this.task, progressNotifier);
            }
        }
    }

    @Override
    public void onPause(DownloadTask task) {
        // Status 4 is shared with onError, so isPaused() is also true after a final failure.
        task.setStatus(4);
        DownloadTable.update(database, this.task);
        manager.removeHandler(this);
    }

    @Override
    public void onStart(DownloadTask task) {
        task.setStatus(1);
        NotifyUtil.onWait(task);
    }

    @Override
    public void onCancel(DownloadTask task) {
        // The row is deleted, so a later run() for this id finds no saved progress and inserts a
        // fresh row.
        task.setStatus(-1);
        DownloadTable.delete(database, this.task.id);
        manager.removeHandler(this);
    }

    @Override
    public void onRetry(DownloadTask task, int errCode, String errMsg) {
        NotifyUtil.onRetry(this.task, errCode, errMsg);
    }

    @Override
    public void onComplete(DownloadTask task) {
        // Status 3 is what isCompleted() checks, which ends the retry loop in run().
        task.setStatus(3);
        DownloadTable.update(database, this.task);
        manager.removeHandler(this);
        NotifyUtil.onComplete(this.task);
    }

    @Override
    public void onError(DownloadTask task, int errCode, String errMsg) {
        // A final failure records status 4, the same as a pause, and the row keeps its byte count.
        task.setStatus(4);
        task.setErrorCode(errCode);
        task.setErrorMessage(errMsg);
        DownloadTable.update(database, this.task);
        manager.removeHandler(this);
        NotifyUtil.onFail(this.task, errCode, errMsg);
    }

    @Override
    public void onConnected(DownloadTask task) {
        NotifyUtil.onConnected(this.task);
    }

    public long getId() {
        return task.id;
    }

    public void handleError(DownloadTask task, int errCode, String errMsg) {
        // The count grows before the check: with maxRetries 3, failures one to three go to onRetry
        // and run() tries again, and the fourth goes to onError.
        this.task.retryCount++;
        if (this.task.canRetry()) {
            onRetry(task, errCode, errMsg);
        } else {
            onError(task, errCode, errMsg);
        }
    }

    public void pause() {
        LogHelper.log(TAG, "DownloadHandler#pause() called");
        // Runs on the caller's thread: it sets the flag for the read loop and updates the status
        // and the manager's list at once, and the worker calls onPause when it next checks the
        // flag.
        synchronized (lock) {
            paused = true;
        }
        task.setStatus(4);
        NotifyUtil.onPause(task);
        manager.removeHandler(this);
    }

    public void stop() {
        LogHelper.log(TAG, "DownloadHandler#stop() called");
        synchronized (lock) {
            stopped = true;
        }
        task.setStatus(4);
        NotifyUtil.onStop(task);
        manager.removeHandler(this);
    }

    private ProgressNotifier progressNotifier;

    @Override
    public void run() {
        // Blocks until no other handler holds this task id, so two handlers for the same id never
        // download at the same time.
        TaskLocks.getInstance().acquire(task.id);
        synchronized (lock) {
            // 防止在排队的时候被取消了
            if (paused || stopped) {
                // The id lock must be released on this early exit too, or the next handler for
                // this id would wait on it forever.
                TaskLocks.getInstance().release(this.task.id);
                return;
            }
        }
        onConnecting(task);


        DownloadTask taskFromDb = DownloadTable.query(database, this.task.id);
        // 说明该下载记录已经存在了...
        // 那么它分为2种情况：
        // 1.上次下载完成，并且文件没有丢失
        // 2.上次下载过程中暂停了
        if (taskFromDb != null) {
            // The saved counts replace the in-memory ones so that download() can compare them with
            // the file on disk.
            this.task.fileSize = taskFromDb.fileSize;
            this.task.downloadedBytes = taskFromDb.downloadedBytes;//文件已经下载的数据字节数
        } else {
            DownloadTable.insert(database, task);
        }

        // 如果该任务失败了，那么需要进行重试，当然用户可能会主动的pause该任务
        do {
            download();
        } while (!task.isCompleted() && task.canRetry() && !paused && !stopped);

        // Reset so a later start of the same task gets its full retry allowance again.
        task.setRetryCount(0);
        TaskLocks.getInstance().release(this.task.id);
    }

    class ProgressNotifier implements Runnable {
        float progress;

        ProgressNotifier(float progress) {
            this.progress = progress;
        }

        void setProgress(float progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            for (DownloadListener downloadListener : task.listeners) {
                downloadListener.onProgress(task, progress);
            }
        }
    }
}
