/*
 * Fans the callbacks of one okdownload DownloadTask out to every WowHttpDownloadTask registered
 * under the same name. attachListener records tasks in taskListMap, keyed by temp file name and
 * capped per WowFunction. attachAndEnqueueIfNotRun attaches a task first and then starts the
 * download only if okdownload is not already running it, so several tasks can share one transfer.
 * Each UnifiedListener callback looks up a fresh snapshot of the registered tasks and forwards the
 * event to each task's own listener. On a completed download, taskEnd renames the temp file to its
 * final name and can unzip it on an io thread before reporting back on the main thread.
 * detachListener removes a task and drops its key once the list is empty.
 */
package com.video.master.wowhttp;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.video.master.function.WowFunction;
import com.video.master.utils.ZipUtils;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

public class WowUnifiedListenerManager {
    private static String TAG = "WowHttpDownloader.WowTaskManager.WowDownloadListener.WowUnifiedListenerManager";

    /**
     * The one listener handed to enqueue; every download started here reports to it, and it relays
     * through taskListMap rather than to any single task.
     */
    final DownloadListener hostListener = new UnifiedListener();

    /**
     * Keyed by each task's temp file name, values in attach order; detachListener removes a key
     * whose list becomes empty, and getTasks treats an empty list like a missing key.
     */
    final HashMap<String, ArrayList<WowHttpDownloadTask>> taskListMap = new HashMap<>();

    // Upper bound of tasks with the same function that may share one download
    final int maxTasksPerFunction;

    // Forwards every download callback to all tasks registered for the same download
    class UnifiedListener implements DownloadListener {
        UnifiedListener() {
        }

        /**
         * Gives the first non-null element or null; in taskEnd that task alone supplies the save
         * folder, temp name, file name and unzip flag for the whole group.
         */
        private WowHttpDownloadTask firstNonNull(WowHttpDownloadTask[] wowHttpDownloadTaskArr) {
            for (WowHttpDownloadTask wowHttpDownloadTask : wowHttpDownloadTaskArr) {
                if (wowHttpDownloadTask != null) {
                    return wowHttpDownloadTask;
                }
            }
            return null;
        }

        /**
         * Skips null tasks and tasks without a listener; taskEnd uses it both for immediate
         * reporting and for reporting after extraction.
         */
        private void dispatchTaskEnd(@NonNull DownloadTask downloadTask, @NonNull EndCause endCause, @Nullable Exception exc, WowHttpDownloadTask[] wowHttpDownloadTaskArr) {
            for (WowHttpDownloadTask wowHttpDownloadTask : wowHttpDownloadTaskArr) {
                if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                    wowHttpDownloadTask.getDownloadListener().taskEnd(downloadTask, endCause, exc);
                }
            }
        }

        @Override
        public void taskStart(@NonNull DownloadTask downloadTask) {
            // The snapshot is taken per callback, so a task attached mid-download gets only the
            // callbacks that fire after it joined, not earlier ones such as taskStart.
            WowHttpDownloadTask[] tasks = WowUnifiedListenerManager.getTasks(downloadTask, WowUnifiedListenerManager.this.taskListMap);
            if (tasks == null) {
                return;
            }
            for (WowHttpDownloadTask wowHttpDownloadTask : tasks) {
                if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                    wowHttpDownloadTask.getDownloadListener().taskStart(downloadTask);
                }
            }
        }

        @Override
        public void fetchProgress(@NonNull DownloadTask downloadTask, int blockIndex, long increaseBytes) {
            WowHttpDownloadTask[] tasks = WowUnifiedListenerManager.getTasks(downloadTask, WowUnifiedListenerManager.this.taskListMap);
            if (tasks == null) {
                return;
            }
            WowHttpDownloadTask firstTask = firstNonNull(tasks);
            if (firstTask == null) {
                return;
            }
            for (WowHttpDownloadTask wowHttpDownloadTask : tasks) {
                if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                    wowHttpDownloadTask.getDownloadListener().fetchProgress(downloadTask, blockIndex, increaseBytes);
                }
            }
        }

        @Override
        public void connectTrialEnd(@NonNull DownloadTask downloadTask, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            WowHttpDownloadTask[] tasks = WowUnifiedListenerManager.getTasks(downloadTask, WowUnifiedListenerManager.this.taskListMap);
            if (tasks == null) {
                return;
            }
            for (WowHttpDownloadTask wowHttpDownloadTask : tasks) {
                if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                    wowHttpDownloadTask.getDownloadListener().connectTrialEnd(downloadTask, responseCode, responseHeaderFields);
                }
            }
        }

        @Override
        public void downloadFromBreakpoint(@NonNull DownloadTask downloadTask, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info) {
            WowHttpDownloadTask[] tasks = WowUnifiedListenerManager.getTasks(downloadTask, WowUnifiedListenerManager.this.taskListMap);
            if (tasks == null) {
                return;
            }
            for (WowHttpDownloadTask wowHttpDownloadTask : tasks) {
                if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                    wowHttpDownloadTask.getDownloadListener().downloadFromBreakpoint(downloadTask, info);
                }
            }
        }

        /**
         * When unzipping is requested, listeners hear of a completed download only after
         * extraction. A failed extraction is reported as ERROR with a ZipException instead of the
         * original cause.
         */
        @Override
        @SuppressLint({"CheckResult"})
        public void taskEnd(@NonNull DownloadTask downloadTask, @NonNull EndCause endCause, @Nullable Exception exc) {
            WowHttpDownloadTask[] tasks = WowUnifiedListenerManager.getTasks(downloadTask, WowUnifiedListenerManager.this.taskListMap);
            if (tasks == null) {
                return;
            }
            WowHttpDownloadTask firstTask = firstNonNull(tasks);
            if (firstTask == null) {
                return;
            }
            // The rename happens before any listener is told of completion, so listeners see the
            // file under getFileName rather than getTempFileName.
            if (endCause == EndCause.COMPLETED) {
                File file = FileUtils2.getFile(firstTask.getSaveFolder(), firstTask.getTempFileName(), false);
                file.renameTo(FileUtils2.getFile(firstTask.getSaveFolder(), firstTask.getFileName(), true));
            }
            // Any cause other than COMPLETED, or no unzip wanted, is reported at once on the
            // callback thread with the original cause and exception.
            if (!firstTask.isNeedUnzip() || endCause != EndCause.COMPLETED) {
                dispatchTaskEnd(downloadTask, endCause, exc, tasks);
                return;
            }
            DebugLog.debug(WowUnifiedListenerManager.TAG, "文件：fileName=" + firstTask.getFileName() + " 开始解压");
            // Unzip on a background thread, then report the end on the main thread
            Single.just("").subscribeOn(Schedulers.io()).map(input -> {
                // A name without the ".zip" suffix counts as success with no extraction, even
                // though unzip was requested.
                if (!firstTask.getFileName().endsWith(".zip")) {
                    return true;
                }
                File zipFile = FileUtils2.getFile(firstTask.getSaveFolder(), firstTask.getFileName(), false);
                // For example, "pack.zip" gives "pack" here and "packTempUnzip" below. replace
                // removes every ".zip" in the name, not only the suffix.
                String finalFileName = firstTask.getFileName().replace(".zip", "");
                File finalFile = new File(firstTask.getSaveFolder(), finalFileName);
                boolean isZipSuc = true;
                try {
                    String unZipFileName = firstTask.getFileName().replace(".zip", "TempUnzip");
                    File unZipDir = new File(firstTask.getSaveFolder(), unZipFileName);
                    // Extracting into a separate directory means an existing final directory is
                    // removed only after extraction has succeeded.
                    if (!unZipDir.exists()) {
                        unZipDir.mkdirs();
                    }
                    isZipSuc = ZipUtils.unzip(zipFile, unZipDir.getPath());
                    // The archive is deleted whether extraction succeeded or not, so a failed
                    // unzip cannot be retried from this file.
                    zipFile.delete();
                    if (isZipSuc) {
                        DebugLog.debug(WowUnifiedListenerManager.TAG, "文件：unZipFileName=" + unZipFileName + " to  finalFileName=" + finalFileName);
                        // The old final directory is cleared first so the rename has a free
                        // target; if the rename still fails, the extracted copy is removed too.
                        FileUtils2.deleteDir(finalFile.getPath());
                        isZipSuc = unZipDir.renameTo(finalFile);
                        if (!isZipSuc) {
                            FileUtils2.deleteDir(unZipDir.getPath());
                        }
                    }
                    DebugLog.debug(WowUnifiedListenerManager.TAG, "文件：fileName=" + firstTask.getFileName() + " 解压完成...isZipSuc=" + isZipSuc);
                } catch (Exception ex) {
                    FileUtils2.deleteFile(finalFile.getPath());
                    return false;
                } catch (Throwable t) {
                    if (!isZipSuc) {
                        FileUtils2.deleteFile(finalFile.getPath());
                    }
                    throw t;
                }
                if (!isZipSuc) {
                    FileUtils2.deleteFile(finalFile.getPath());
                }
                return isZipSuc;
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(isSuccess -> {
                // Runs on the main thread; on failure the original exc is replaced, so listeners
                // never see the underlying extraction error.
                if (isSuccess) {
                    dispatchTaskEnd(downloadTask, endCause, exc, tasks);
                } else {
                    dispatchTaskEnd(downloadTask, EndCause.ERROR, new ZipException(), tasks);
                }
            });
        }

        @Override
        public void fetchStart(@NonNull DownloadTask downloadTask, int blockIndex, long contentLength) {
            WowHttpDownloadTask[] tasks = WowUnifiedListenerManager.getTasks(downloadTask, WowUnifiedListenerManager.this.taskListMap);
            if (tasks == null) {
                return;
            }
            for (WowHttpDownloadTask wowHttpDownloadTask : tasks) {
                if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                    wowHttpDownloadTask.getDownloadListener().fetchStart(downloadTask, blockIndex, contentLength);
                }
            }
        }

        @Override
        public void fetchEnd(@NonNull DownloadTask downloadTask, int blockIndex, long contentLength) {
            WowHttpDownloadTask[] tasks = WowUnifiedListenerManager.getTasks(downloadTask, WowUnifiedListenerManager.this.taskListMap);
            if (tasks == null) {
                return;
            }
            for (WowHttpDownloadTask wowHttpDownloadTask : tasks) {
                if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                    wowHttpDownloadTask.getDownloadListener().fetchEnd(downloadTask, blockIndex, contentLength);
                }
            }
        }

        @Override
        public void connectTrialStart(@NonNull DownloadTask downloadTask, @NonNull Map<String, List<String>> requestHeaderFields) {
            WowHttpDownloadTask[] tasks = WowUnifiedListenerManager.getTasks(downloadTask, WowUnifiedListenerManager.this.taskListMap);
            if (tasks == null) {
                return;
            }
            for (WowHttpDownloadTask wowHttpDownloadTask : tasks) {
                if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                    wowHttpDownloadTask.getDownloadListener().connectTrialStart(downloadTask, requestHeaderFields);
                }
            }
        }

        @Override
        public void downloadFromBeginning(@NonNull DownloadTask downloadTask, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, @NonNull ResumeFailedCause resumeFailedCause) {
            WowHttpDownloadTask[] tasks = WowUnifiedListenerManager.getTasks(downloadTask, WowUnifiedListenerManager.this.taskListMap);
            if (tasks == null) {
                return;
            }
            for (WowHttpDownloadTask wowHttpDownloadTask : tasks) {
                if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                    wowHttpDownloadTask.getDownloadListener().downloadFromBeginning(downloadTask, info, resumeFailedCause);
                }
            }
        }

        @Override
        public void connectEnd(@NonNull DownloadTask downloadTask, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            WowHttpDownloadTask[] tasks = WowUnifiedListenerManager.getTasks(downloadTask, WowUnifiedListenerManager.this.taskListMap);
            if (tasks == null) {
                return;
            }
            for (WowHttpDownloadTask wowHttpDownloadTask : tasks) {
                if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                    wowHttpDownloadTask.getDownloadListener().connectEnd(downloadTask, blockIndex, responseCode, responseHeaderFields);
                }
            }
        }

        @Override
        public void connectStart(@NonNull DownloadTask downloadTask, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            WowHttpDownloadTask[] tasks = WowUnifiedListenerManager.getTasks(downloadTask, WowUnifiedListenerManager.this.taskListMap);
            if (tasks == null) {
                return;
            }
            for (WowHttpDownloadTask wowHttpDownloadTask : tasks) {
                if (wowHttpDownloadTask != null && wowHttpDownloadTask.getDownloadListener() != null) {
                    wowHttpDownloadTask.getDownloadListener().connectStart(downloadTask, blockIndex, requestHeaderFields);
                }
            }
        }
    }

    public WowUnifiedListenerManager() {
        // With a limit of 1, each key holds at most one task per WowFunction value; another task
        // with the same function is logged and not attached.
        this.maxTasksPerFunction = 1;
    }

    /**
     * Copies the list into a new array, so callbacks loop over a snapshot while tasks attach or
     * detach. Returns null for an unknown key or an empty list. Lookup uses downloadTask.getFilename(), but
     * attachListener keys by temp file name, so tasks are reached only when the two strings match.
     */
    private static WowHttpDownloadTask[] getTasks(DownloadTask downloadTask, HashMap<String, ArrayList<WowHttpDownloadTask>> map) {
        ArrayList<WowHttpDownloadTask> arrayList = map.get(downloadTask.getFilename());
        if (arrayList == null || arrayList.size() <= 0) {
            return null;
        }
        WowHttpDownloadTask[] wowHttpDownloadTaskArr = new WowHttpDownloadTask[arrayList.size()];
        arrayList.toArray(wowHttpDownloadTaskArr);
        return wowHttpDownloadTaskArr;
    }

    /**
     * The task is attached before the status check, so a download already started through this
     * manager reaches the new task via the shared listener. downloadTask.enqueue is called with the host
     * listener only when isTaskPendingOrRunning returns false.
     */
    public synchronized void attachAndEnqueueIfNotRun(@NonNull DownloadTask downloadTask, @NonNull WowHttpDownloadTask wowHttpDownloadTask) {
        attachListener(downloadTask, wowHttpDownloadTask);
        if (!isTaskPendingOrRunning(downloadTask)) {
            downloadTask.enqueue(this.hostListener);
        }
    }

    public synchronized void attachListener(@NonNull DownloadTask downloadTask, @NonNull WowHttpDownloadTask wowHttpDownloadTask) {
        // The task's temp file name is the key, so tasks sharing a temp name share one list and
        // one set of callbacks.
        String tempFileName = wowHttpDownloadTask.getTempFileName();
        ArrayList<WowHttpDownloadTask> arrayList = this.taskListMap.get(tempFileName);
        if (arrayList == null) {
            arrayList = new ArrayList<>();
            this.taskListMap.put(tempFileName, arrayList);
        }
        // A task already in the list, by List.contains, is only logged, so attaching twice never
        // doubles its callbacks.
        if (!arrayList.contains(wowHttpDownloadTask)) {
            WowFunction function = wowHttpDownloadTask.getFunction();
            int sameFunctionCount = 0;
            // Functions are compared with ==. For example, with the list [A with function F]: a
            // new B with F gives count 1, not below 1, so B is rejected; B with G gives count 0
            // and is added.
            for (WowHttpDownloadTask attachedTask : arrayList) {
                if (attachedTask.getFunction() == function) {
                    sameFunctionCount++;
                }
            }
            if (sameFunctionCount < this.maxTasksPerFunction) {
                arrayList.add(wowHttpDownloadTask);
                // Listeners of okdownload's DownloadListener1 type get
                // setAlwaysRecoverAssistModelIfNotSet(true) when added; other listener types are
                // left untouched.
                if (wowHttpDownloadTask.getDownloadListener() != null && (wowHttpDownloadTask.getDownloadListener() instanceof com.liulishuo.okdownload.core.listener.DownloadListener1)) {
                    ((com.liulishuo.okdownload.core.listener.DownloadListener1) wowHttpDownloadTask.getDownloadListener()).setAlwaysRecoverAssistModelIfNotSet(true);
                }
            } else {
                DebugLog.error("WowUnifiedListenerManager", "文件：fileName=" + wowHttpDownloadTask.getFileName() + "  isMultiple=false");
            }
        } else {
            DebugLog.error("WowUnifiedListenerManager", "attachListener contains wowHttpDownloadTask fileName=" + wowHttpDownloadTask.getFileName() + "  Function=" + wowHttpDownloadTask.getFunction());
        }
    }

    /**
     * Package-private hook that asks okdownload's StatusUtil whether an equal task is already
     * pending or running; attachAndEnqueueIfNotRun relies on it to avoid a second enqueue.
     */
    boolean isTaskPendingOrRunning(@NonNull DownloadTask downloadTask) {
        return StatusUtil.isSameTaskPendingOrRunning(downloadTask);
    }

    /**
     * Returns false for a null task, an unknown key, or a task not in the list; when the list
     * empties, its key is removed so later callbacks find no tasks.
     */
    public synchronized boolean detachListener(@NonNull DownloadTask downloadTask, WowHttpDownloadTask wowHttpDownloadTask) {
        if (wowHttpDownloadTask == null) {
            return false;
        }
        String tempFileName = wowHttpDownloadTask.getTempFileName();
        List<WowHttpDownloadTask> list = this.taskListMap.get(tempFileName);
        if (list == null) {
            return false;
        }
        boolean removed = list.remove(wowHttpDownloadTask);
        if (list.isEmpty()) {
            this.taskListMap.remove(tempFileName);
        }
        return removed;
    }
}
