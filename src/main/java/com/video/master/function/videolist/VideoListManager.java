/*
 * Scans external storage for videos and photos, merges them with MediaStore rows, groups them by
 * parent folder and hands the folders to a ScanCallback. startScan first gathers folder paths
 * through parallel ScanFolderTasks and queries MediaStore. It then rebuilds only when the total
 * item count differs from recordedCount. A rebuild loads each folder on the shared pool. The last
 * load to reach onFolderFinished merges, sorts and groups the items, then runs notifyUpdate and
 * publishFolders. The singleton's lists, counters and callback are shared by all these threads.
 */
package com.video.master.function.videolist;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.FileUtil2;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.time.TimeFormat;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoListManager {

    /**
     * Runs once per folder path queued by startScan. It also runs when loading failed, because it
     * is called from a finally block. It is synchronized on this instance so that concurrent
     * folder tasks neither interleave list additions nor lose counter increments. With 5 folder
     * paths, the fifth call does the merge, sort and publish.
     */
    private synchronized void onFolderFinished(VideoPhotoFolderBean folderBean, int folderSize,
            List<ThumbnailBean> mediaStoreList, List<ThumbnailBean> mMediaStorePhotoList) {
        // A null folderBean means FileUtil2.loadFolder threw. The folder still counts as finished
        // below, so the final merge is not blocked.
        if (folderBean != null && folderBean.getVideos().size() > 0) {
            videoList.addAll(folderBean.getVideos());
        }
        if (folderBean != null && folderBean.getPhotos().size() > 0) {
            photoList.addAll(folderBean.getPhotos());
        }
        finishedCount++;
        DebugLog.warn(TAG, "finish count = " + finishedCount + ", folder size = " + folderSize);
        // The equality test makes the merge run on exactly one call per scan: the one that brings
        // the count up to the folder total.
        if (finishedCount == folderSize) {
            // mergeList appends into the MediaStore list and returns it. After these two lines,
            // videoList and photoList refer to the MediaStore lists with scan-only items appended.
            videoList = mergeList(videoList , mediaStoreList);
            photoList = mergeList(photoList ,mMediaStorePhotoList);
            List<ThumbnailBean> all = new ArrayList<>();
            all.addAll(videoList);
            all.addAll(photoList);
            // The combined list is ordered by ThumbnailBean's own Comparable ordering before
            // sortFolders groups it, so each folder keeps that order.
            Collections.sort(all);
            DebugLog.error(TAG, "finish Collections.sort(mAllVideoPhotoList) size=" + all.size());
            // sortFolders must rebuild folderList before notifyUpdate and publishFolders, because
            // both of them read folderList.
            sortFolders(all);
            DebugLog.error(TAG, "finish sortFolderList mAllVideoPhotoList.size= " + all.size());
            notifyUpdate();
            publishFolders();
        }
    }

    /**
     * For each non-null scanned bean, searches the media list linearly for an equal path and
     * appends the bean only if none is found. Scan [a, b] against media [b, c] yields [b, c, a].
     * Appended beans are searched too, so a path repeated in the scan list is added once. Media
     * entries with a null or empty path never match.
     */
    private List<ThumbnailBean> mergeList(List<ThumbnailBean> mScanList, List<ThumbnailBean> mMediaList) {
        DebugLog.error(TAG, "before mScanList.size=" + mScanList.size() + "  mMediaList.size=" + mMediaList.size());
        for (ThumbnailBean bean : mScanList) {
            boolean isContaint = false;
            if (bean == null) {
                continue;
            }
            for (int i = 0; i < mMediaList.size(); i++) {
                ThumbnailBean item = mMediaList.get(i);
                if (item != null && !TextUtils.isEmpty(item.getPath()) && item.getPath().equals(bean.getPath())) {
                    isContaint = true;
                    break;
                }
            }

            if (!isContaint) {
                mMediaList.add(bean);
                DebugLog.debug(TAG, "mScanList isContaint=false add to list bean.getPath()=" + bean.getPath());
            }
        }
        DebugLog.error(TAG, "after mScanList.size=" + photoList.size() + "  mMediaStorePhotoList.size=" + mMediaList.size());
        return mMediaList;
    }

    /**
     * Double-checked locking: the volatile instance field makes the fully constructed object
     * visible to threads that skip the synchronized block.
     */
    public static VideoListManager getInstance() {
        if (instance == null) {
            synchronized (VideoListManager.class) {
                if (instance == null) {
                    instance = new VideoListManager();
                }
            }
        }
        return instance;
    }

    /**
     * onStart and the permission-denied onError run on the thread calling startScan. onFinish,
     * onUpdate and the onError for a failed scan are delivered on the main thread.
     */
    public interface ScanCallback {
        void onStart();

        void onFinish(List<VideoPhotoFolderBean> folderList);

        void onUpdate();

        void onError(String message);
    }


    private static final String TAG = "VideoListManager";

    /**
     * CORE_POOL_SIZE and MAX_POOL_SIZE are derived from the CPU count. With 8 CPUs, the core size
     * is max(2, min(12, 8)) = 8 and the maximum is max(8, 18) = 18.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT + 4, 8));
    private static final int MAX_POOL_SIZE = Math.max(CORE_POOL_SIZE, CPU_COUNT * 2 + 2);

    /**
     * Names pool threads "VideoListManager #1", "#2" and so on, from a counter starting at 1.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "VideoListManager #" + this.threadCounter.getAndIncrement());
        }
    };

    /**
     * This queue is unbounded. A ThreadPoolExecutor only adds threads beyond the core size when
     * its queue refuses a task, so extra tasks wait here instead.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue();

    private static final ThreadPoolExecutor executor;

    static {
        // The 300 ms keep-alive, together with allowCoreThreadTimeOut, lets even core threads exit
        // when idle. getActiveCount in startScan is read from this same pool.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 300L, TimeUnit.MILLISECONDS, workQueue, threadFactory);
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    private List<File> scanFolders;
    private String excludePattern;
    private ScanCallback callback;
    /**
     * scanStartTime and scanEndTime are used for logged costs and the 20-second reuse window.
     * updateEndTime is only logged.
     */
    private long scanStartTime;
    private long updateEndTime;
    private long scanEndTime;

    // 第一条为全部媒体的文件夹
    private List<VideoPhotoFolderBean> folderList = (List<VideoPhotoFolderBean>) Collections.EMPTY_LIST;
    /**
     * A temporary index from parent directory path to folder, used while sortFolders groups items.
     * It is emptied again at the end of that method.
     */
    private HashMap<String, VideoPhotoFolderBean> folderMap = new HashMap<>();

    /**
     * Reset in startScan before folder tasks are queued, and incremented only inside the
     * synchronized onFolderFinished.
     */
    private int finishedCount;
    /**
     * Guards the callback field between startScan, which replaces it, and the main-thread delivery
     * in notifyUpdate.
     */
    private final Object lock = new Object();

    /**
     * Loaded from preferences in the constructor and written back by notifyUpdate, so the
     * once-a-day limit holds across restarts.
     */
    private long lastStatisticsTime;
    private int sortType = -1;

    /**
     * Starts as the immutable empty list. startScan replaces it with a new ArrayList before
     * anything is added. Its emptiness also stops the 20-second shortcut from firing before a scan
     * has produced videos.
     */
    private List<ThumbnailBean> videoList = (List<ThumbnailBean>) Collections.EMPTY_LIST;
    private List<ThumbnailBean> photoList;
    /**
     * The item total from the latest scan. publishFolders copies it into recordedCount, and the
     * next startScan compares against that copy.
     */
    private int fileCount;

    private static volatile VideoListManager instance;
    /**
     * When the next scan's total equals this value, folder loading is skipped and the existing
     * folderList is republished.
     */
    private int recordedCount = 0;

    /**
     * Construction happens on the first getInstance call. It restores the last statistics time and
     * fixes the scan roots and exclude pattern.
     */
    private VideoListManager() {
        lastStatisticsTime = AppCore.getInstance().getPrefs()
                .getLong("KEY_VIDEO_LIST_LAST_STATISTICS_TIME", 0L);
        initScanFolders();
    }

    /**
     * Without read permission, asks the activity for it and returns an empty list at once, without
     * waiting for the answer. Otherwise it returns MP4 rows with positive duration and size,
     * outside excludePattern, newest first. Each row is then checked against the file system.
     */
    private ArrayList<ThumbnailBean> queryMediaStoreVideos(Activity pActivity) {
        ArrayList<ThumbnailBean> mMediaStoreList = new ArrayList<>();
        String[] perms = {
                permission.READ_EXTERNAL_STORAGE
        };
        int permission = ContextCompat.checkSelfPermission(WowApplication.getApplication(),perms[0]);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(pActivity,perms,0);
            return mMediaStoreList;
        }
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[]{MediaColumns.DATA,
                MediaColumns.DURATION, MediaColumns.SIZE,
                MediaColumns.DATE_MODIFIED, MediaColumns._ID};
        String selection =
                "mime_type=? and _data not like ? and duration > 0 and _size > 0";
        // excludePattern ends in % and is bound to a LIKE clause, so every path under that folder
        // is excluded.
        String[] selectionArgs = new String[]{"video/mp4", excludePattern};
        String sortOrder = MediaColumns.DATE_MODIFIED + " desc";
        ContentResolver cr = WowApplication.getApplication().getContentResolver();
        Cursor cursor = cr.query(uri, columns, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
                long id = cursor
                        .getLong(cursor.getColumnIndex(MediaColumns._ID));
                // MediaStore stores DATE_MODIFIED in seconds, so it is scaled to milliseconds; 90
                // s becomes 90000 ms.
                long lastDate = cursor.getLong(cursor.getColumnIndex(MediaColumns.DATE_MODIFIED)) * 1000L;
                int size = cursor.getInt(cursor.getColumnIndex(MediaColumns.SIZE));
                File file = new File(path);
                // The index can list files that were deleted or emptied since indexing, so each
                // path is checked on disk before use.
                if (!file.exists() || !file.isFile() || file.length() == 0) {
                    continue;
                }
                Uri uRi = ContentUris.withAppendedId(uri, id);
                ThumbnailBean thumbnailBean = new ThumbnailBean();
                thumbnailBean.setPath(path);
                thumbnailBean.setUri(uRi);
                thumbnailBean.setSize(size);
                // Type 4 marks a video; sortFolders uses the same value to send beans to a
                // folder's video list.
                thumbnailBean.setType(4);
                thumbnailBean.setDate(lastDate);
                // Duplicate rows are dropped according to ThumbnailBean.equals.
                if (!mMediaStoreList.contains(thumbnailBean)) {
                    mMediaStoreList.add(thumbnailBean);
                }
            }
            DebugLog.debug(TAG, "mMediaStoreList.size()=" + mMediaStoreList.size());
            cursor.close();
        }
        return mMediaStoreList;
    }

    /**
     * Returns JPG, JPEG and PNG images of at least 1024 bytes, newest first, typed 0. Only when
     * isFiltered is true are paths matching excludePattern left out. Unlike videos, rows are not
     * checked on disk. An exception while reading leaves the rows read so far in the returned
     * list, and the cursor is closed in every case.
     */
    public ArrayList<ThumbnailBean> queryMediaStorePhotos(boolean isFiltered) {
        ArrayList<ThumbnailBean> mMediaStorePhotoList = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[]{MediaColumns.DATA,
                MediaColumns.DATE_MODIFIED, MediaColumns.SIZE, MediaColumns._ID};
        String selection;
        String[] selectionArgs;
        String sortOrder = MediaColumns.DATE_MODIFIED + " desc";
        Cursor cursor;
        if (isFiltered) {
            selection =
                    "(mime_type=? or mime_type=? or mime_type=? ) and _size>= 1024 and _data not like ?";
            selectionArgs = new String[]{
                    "image/jpg", "image/jpeg", "image/png", excludePattern};
            cursor = WowApplication.getApplication().getContentResolver()
                    .query(uri, columns, selection, selectionArgs, sortOrder);
        } else {
            selection =
                    "(mime_type=? or mime_type=? or mime_type=? ) and _size>= 1024";
            selectionArgs = new String[]{"image/jpg", "image/jpeg", "image/png"};
            cursor = WowApplication.getApplication().getContentResolver()
                    .query(uri, columns, selection, selectionArgs, sortOrder);
        }
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
                    Long id = cursor.getLong(cursor.getColumnIndex(MediaColumns._ID));
                    int size = cursor.getInt(cursor.getColumnIndex(MediaColumns.SIZE));
                    Uri uRi = ContentUris.withAppendedId(uri, id);
                    long datemodify = cursor
                            .getLong(cursor
                                    .getColumnIndex(MediaColumns.DATE_MODIFIED));
                    ThumbnailBean thumbnailBean = new ThumbnailBean();
                    thumbnailBean.setPath(path);
                    thumbnailBean.setUri(uRi);
                    thumbnailBean.setSize(size);
                    thumbnailBean.setType(0);
                    thumbnailBean.setDate(datemodify * 1000L);
                    mMediaStorePhotoList.add(thumbnailBean);
                }
                DebugLog.debug(TAG, "mMediaStorePhotoList.size()=" + mMediaStorePhotoList.size());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return mMediaStorePhotoList;
    }

    public void setSortType(int pSortType) {
        this.sortType = pSortType;
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Queues one ScanFolderTask per root on the shared pool. All tasks share a synchronized result
     * list and a latch sized to the root count. The wait is capped at 4000 ms. After a timeout,
     * whatever paths have been collected are returned, and slower tasks may still append to the
     * same list.
     */
    private List<String> collectPaths(List<File> pRootFolderList, int pDepth) {
        List<String> result = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch countDownLatch = new CountDownLatch(pRootFolderList.size());
        for (int i = 0; i < pRootFolderList.size(); ++i) {
            VideoListManager.executor.execute(new VideoListManager.ScanFolderTask(pRootFolderList.get(i), result, countDownLatch, pDepth));
        }
        try {
            countDownLatch.await(4000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * A fixed set of roots under external storage, DCIM and Movies among them. Missing roots are
     * tolerated, because ScanFolderTask checks exists() first.
     */
    private void initScanFolders() {
        scanFolders = new ArrayList();
        scanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM"));
        scanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "Tumblr"));
        scanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "inshort"));
        scanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "AzRecorderFree"));
        scanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "recordmaster"));
        scanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "Mobizen"));
        scanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "PowerDirector" + File.separator + "projects"));
        scanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "Movies"));
        scanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "Snapchat"));
        excludePattern = Environment.getExternalStorageDirectory() + File.separator + "WonderVideo%";
    }

    /**
     * Without read permission, reports onError synchronously and returns before storing the
     * callback. Otherwise the callback is stored before the busy check. A call made while another
     * scan is running therefore returns early, yet still receives that scan's results through the
     * replaced field.
     */
    public void startScan(final ScanCallback callback, boolean refresh, Activity pActivity) {
        String[] perms = {
                permission.READ_EXTERNAL_STORAGE
        };
        int permission = ContextCompat.checkSelfPermission(WowApplication.getApplication(),perms[0]);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            callback.onError(pActivity.getString(R.string.edit_permission_deny_tip));
            return;
        }
        synchronized (lock) {
            this.callback = callback;
        }
        if (callback != null) {
            callback.onStart();
        }
        // Any active task on the shared pool counts as a running scan, including ScanFolderTasks
        // and folder loaders.
        if (executor.getActiveCount() != 0) {
            DebugLog.debug(TAG, "videoListSearch is running time = " + TimeFormat.formatDateTime(scanStartTime));
            return;
        }
        // With no root present, the current folderList is republished without scanning.
        if (!anyFolderExists()) {
            publishFolders();
            return;
        }
        // scanEndTime is only set when publishFolders delivers to a non-null callback. It starts
        // at 0, so the first call never takes the reuse shortcut below.
        scanStartTime = System.currentTimeMillis();
        finishedCount = 0;
        DebugLog.debug(TAG, "start time = " + TimeFormat.formatDateTime(scanStartTime));
        // 20 秒内已扫描过且不要求刷新时，直接返回已有结果
        if (20000L > System.currentTimeMillis() - scanEndTime && !refresh && !videoList.isEmpty()) {
            publishFolders();
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long mScanFolders = System.currentTimeMillis();
                    DebugLog.warn(TAG, "start mScanFolders time = " + TimeFormat.formatDateTime(mScanFolders));
                    List<String> foldersList = new ArrayList<>();
                    // Depth 3 collects each existing root plus up to three levels of subfolders
                    // beneath it.
                    foldersList.addAll(collectPaths(scanFolders, 3));
                    long mScanFoldersEnd = System.currentTimeMillis();
                    DebugLog.warn(TAG, "end mScanFoldersEnd time = " + TimeFormat.formatDateTime(mScanFoldersEnd) + " cost = " + (mScanFoldersEnd - mScanFolders));
                    int size = 0;
                    // Sums the direct children of every collected folder as a cheap fingerprint of
                    // storage contents. A null path is removed, and i-- stops the next entry from
                    // being skipped.
                    for (int i = 0; i < foldersList.size(); ++i) {
                        String folderPath = foldersList.get(i);
                        if (folderPath != null) {
                            File[] files = new File(folderPath).listFiles();
                            size += files == null ? 0 : files.length;
                        } else {
                            foldersList.remove(i--);
                        }
                    }
                    DebugLog.warn(TAG, "newFileCount size = " + size);
                    long mScanMediaStoreListStart = System.currentTimeMillis();
                    DebugLog.warn(TAG, "start mScanMediaStoreList time = " + TimeFormat.formatDateTime(mScanMediaStoreListStart));

                    final List<ThumbnailBean> mediaStoreList = VideoListManager.this.queryMediaStoreVideos(pActivity);
                    long mScanMediaStoreListEnd = System.currentTimeMillis();
                    DebugLog.warn(TAG, "end mScanMediaStoreListEnd time = " + TimeFormat.formatDateTime(mScanMediaStoreListEnd) + " cost = " + (mScanMediaStoreListEnd - mScanMediaStoreListStart));

                    long mMediaStorePhotoListStart = System.currentTimeMillis();
                    DebugLog.warn(TAG, "start mMediaStorePhotoList time = " + TimeFormat.formatDateTime(mMediaStorePhotoListStart));
                    final List<ThumbnailBean> mMediaStorePhotoList = VideoListManager.this.queryMediaStorePhotos(true);
                    long mMediaStorePhotoListEnd = System.currentTimeMillis();
                    DebugLog.warn(TAG, "end mMediaStorePhotoList time = " + TimeFormat.formatDateTime(mMediaStorePhotoListEnd) + " cost = " + (mMediaStorePhotoListEnd - mMediaStorePhotoListStart));
                    // Example: 120 folder children, 30 MediaStore videos and 200 photos give 350.
                    // If the last publish recorded 350, the rebuild is skipped.
                    int totalItemCount = size + mediaStoreList.size() + mMediaStorePhotoList.size();
                    DebugLog.warn(TAG, "文件数量:" + totalItemCount + ",记录的数量:" + recordedCount);
                    if (totalItemCount != recordedCount) {
                        // Fresh lists are created rather than cleared, so folders already handed
                        // to a callback are not mutated while the rebuild runs.
                        videoList = new ArrayList<>();
                        photoList = new ArrayList<>();
                        folderList = new ArrayList<>();
                        fileCount = totalItemCount;

                        videoList.clear();
                        finishedCount = 0;
                        // Each folder loads on its own pool task and reports with
                        // foldersList.size() as the total. With an empty foldersList, no task is
                        // queued, so this scan sends neither onUpdate nor onFinish.
                        for (final String path: foldersList) {
                            VideoListManager.executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        VideoPhotoFolderBean folderBean = null;
                                        try {
                                            folderBean = FileUtil2.loadFolder(path);
                                        } finally {
                                            // Running in finally means a folder that fails to load
                                            // still advances the count. The exception itself then
                                            // reaches the catch below.
                                            VideoListManager.this.onFolderFinished(folderBean, foldersList.size(), mediaStoreList, mMediaStorePhotoList);
                                        }
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            // Attaches StatisticsTools.drainRecords() to the crash
                                            // log before recording the exception. An
                                            // IllegalStateException from these calls is only
                                            // printed.
                                            FirebaseCrashlytics.getInstance().log(StatisticsTools.drainRecords());
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }catch (IllegalStateException ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                }
                            });
                        }
                    } else {
                        // Counts match, so the previous folderList is pruned and delivered again
                        // without reloading any folder.
                        VideoListManager.this.publishFolders();
                    }
                } catch (final Exception ex) {
                    DebugLog.warn(TAG, ex.toString());
                    FirebaseCrashlytics.getInstance().log(StatisticsTools.drainRecords());
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                    if (callback != null) {
                        ThreadUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(ex.toString());
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Returns true as soon as one root exists, and false when every root is missing or the list is
     * empty.
     */
    private boolean anyFolderExists() {
        boolean flag = false;
        for (int i = 0; i < scanFolders.size(); ++i) {
            if (scanFolders.get(i).exists()) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * On an io thread, prunes folderList in place and sets recordedCount from fileCount. It does
     * this even after an exception, so the next scan compares against this total. Then, on the
     * main thread, it passes the folderList field to onFinish and records scanEndTime.
     */
    private void publishFolders() {
        Flowable.just(folderList).subscribeOn(Schedulers.io())
                .map(new Function<List<VideoPhotoFolderBean>, List<VideoPhotoFolderBean>>() {
                    @Override
                    public List<VideoPhotoFolderBean> apply(List<VideoPhotoFolderBean> strings) throws Exception {
                        try {
                            if (folderList == null || folderList.isEmpty()) {
                                recordedCount = fileCount;
                                return folderList;
                            }
                            // Index 0 is the all-media folder. Clearing multi-selection on its
                            // thumbnails resets selection state for every item before the list is
                            // shown again.
                            ArrayList<ThumbnailBean> thumbns = folderList.get(0).getAllThumbnails();
                            if (thumbns != null && !thumbns.isEmpty()) {
                                for (ThumbnailBean bean : thumbns) {
                                    if (bean == null) {
                                        continue;
                                    }
                                    bean.setMultiSelected(false);
                                }
                            }
                            // The loop starts at 1 so the all-media folder is never removed. The
                            // i-- after each removal revisits the index that the next folder
                            // shifted into.
                            for (int i = 1; i < folderList.size(); ++i) {
                                boolean flag = true;
                                VideoPhotoFolderBean folder = folderList.get(i);
                                if (folder == null) {
                                    folderList.remove(i--);
                                } else {
                                    File file = new File(folder.getPath());
                                    // Folders left with no thumbnails, or hidden ones such as a
                                    // directory named ".thumbnails", are dropped.
                                    flag = folder.getAllThumbnails().isEmpty() || file.isHidden();
                                    if (flag) {
                                        folderList.remove(i--);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.error(TAG, e.toString());
                            e.printStackTrace();
                        }
                        recordedCount = fileCount;
                        return folderList;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<VideoPhotoFolderBean>>() {
            @Override
            public void accept(List<VideoPhotoFolderBean> strings) throws Exception {
                if (callback != null) {
                    callback.onFinish(folderList);
                    scanEndTime = System.currentTimeMillis();
                    DebugLog.warn(TAG, "scan cost time = " + (scanEndTime - scanStartTime));
                }
            }
        });
    }

    /**
     * Clears folderList, then groups every bean by its parent directory into folders named after
     * that directory. It also fills a single all-media folder with all beans. The per-directory
     * folders are sorted by NAME_ORDER, and the all-media folder is inserted at index 0.
     * folderList must already be the mutable ArrayList created in startScan, because clear() and
     * add() modify it.
     */
    private void sortFolders(List<ThumbnailBean> mAllVideoPhotoList) {
        folderList.clear();
        if (folderMap == null) {
            folderMap = new HashMap<>();
        }
        folderMap.clear();
        VideoPhotoFolderBean allFolder = new VideoPhotoFolderBean(WowApplication.getApplication().getString(R.string.video_list_title_all), null);
        allFolder.getAllThumbnails().addAll(mAllVideoPhotoList);
        DebugLog.error(TAG, "start ***for sortFolderList mAllVideoPhotoList.size= " + mAllVideoPhotoList.size() + "  mFolderList.size=" + folderList.size());
        for (ThumbnailBean bean : mAllVideoPhotoList) {
            if (bean == null) {
                return;
            }
            File file = new File(bean.getPath());
            // Grouping by absolute path keeps same-named directories apart. /a/Camera and
            // /b/Camera become two folders that are both titled "Camera".
            String key = file.getParentFile().getAbsolutePath();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Type 4 is the value queryMediaStoreVideos assigns. Every other type is filed as a
            // photo.
            if (bean.getType() == 4) {
                allFolder.getVideos().add(bean);
            } else {
                allFolder.getPhotos().add(bean);
            }

            VideoPhotoFolderBean folder = folderMap.get(key);
            if (folder != null) {
                if (bean.getType() == 4) {
                    folder.getVideos().add(bean);
                } else {
                    folder.getPhotos().add(bean);
                }
                folder.getAllThumbnails().add(bean);
            } else {
                folder = new VideoPhotoFolderBean(file.getParentFile().getName(), key);
                if (bean.getType() == 4) {
                    folder.getVideos().add(bean);
                } else {
                    folder.getPhotos().add(bean);
                }
                folder.getAllThumbnails().add(bean);
                folderList.add(folder);
                folderMap.put(key, folder);
            }
        }
        DebugLog.error(TAG, "end ***for sortFolderList mFolderList.size= " + folderList.size());
        Collections.sort(folderList, VideoPhotoFolderBean.NAME_ORDER);
        DebugLog.error(TAG, "finish Collections sortFolderList mFolderList.size= " + folderList.size());
        folderList.add(0, allFolder);
        folderMap.clear();
    }

    // 扫描目录下 depth 层以内的子目录，结果写入 resultPaths
    static class ScanFolderTask implements Runnable {
        final List<String> resultPaths;
        final CountDownLatch latch;
        final File folder;
        final int depth;

        public ScanFolderTask(File folder, List<String> resultPaths, CountDownLatch latch, int depth) {
            this.resultPaths = resultPaths;
            this.latch = latch;
            this.folder = folder;
            this.depth = depth;
        }

        /**
         * Expands the folder breadth-first. The first listSubPaths call gives level one, and the
         * folder itself is added too. Each of the depth - 1 passes lists the children of the
         * previous level only. With depth 3 the result holds the folder and levels one, two and
         * three.
         */
        @Override
        public void run() {
            try {
                if (folder.exists()) {
                    String parentPath = folder.getAbsolutePath();
                    List<String> childList = FileUtils2.listSubPaths(parentPath, true);
                    List<String> subList = new ArrayList();
                    List<String> tempList = new ArrayList();
                    subList.addAll(childList);
                    childList.add(parentPath);
                    for (int i = 0; i < depth - 1; ++i) {
                        tempList.clear();
                        for (String childPath : subList) {
                            List<String> subChildList = FileUtils2.listSubPaths(childPath, true);
                            tempList.addAll(subChildList);
                        }
                        childList.addAll(tempList);
                        subList.clear();
                        subList.addAll(tempList);
                    }
                    resultPaths.addAll(childList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Counting down in finally releases collectPaths' latch even when the folder is
                // missing or listing throws.
                latch.countDown();
            }
        }
    }

    /**
     * On an io thread, fetches a duration for every video whose stored value is not -1.
     * getMp4DurationMs is tried first, with retrieveDurationFromUri as the fallback when it
     * returns 0 or less. At most once per 24 hours, it then uploads counts and the average length.
     * Finally it calls onUpdate on the main thread.
     */
    private void notifyUpdate() {

        Flowable.just(folderList).subscribeOn(Schedulers.io())
                .map(new Function<List<VideoPhotoFolderBean>, List<VideoPhotoFolderBean>>() {
                    @Override
                    public List<VideoPhotoFolderBean> apply(List<VideoPhotoFolderBean> strings) throws Exception {
                        DebugLog.debug(TAG, "start update session");
                        try {
                            if (videoList != null && videoList.size() > 0) {
                                float videolistNum = 0;
                                for (int i = 0; i < videoList.size(); i++) {
                                    ThumbnailBean bean = videoList.get(i);
                                    if (bean.getDurationMs() != -1L) {
                                        DebugLog.debug(TAG, "fetch start:" + i);
                                        int row = MediaUtil.getMp4DurationMs(WowApplication.getApplication(),
                                                bean.getUri());
                                        DebugLog.debug(TAG, "fetch end------:" + i);
                                        if (row <= 0) {
                                            int len = MediaUtil.retrieveDurationFromUri(WowApplication.getApplication(),
                                                    bean.getUri());
                                            row = len;
                                        }
                                        bean.setDurationMs(row);
                                        // row / 1000 is integer division, so whole seconds are
                                        // summed. Durations of 2500 and 4000 ms add 2 + 4 = 6, and
                                        // over two videos the detail becomes "3.0".
                                        videolistNum += row / 1000;
                                    }
                                }
                                // 每天最多上报一次
                                if (lastStatisticsTime == 0 ||
                                        System.currentTimeMillis() - lastStatisticsTime
                                                > 86400000L) {
                                    // The new time goes to preferences as well as the field, so
                                    // the constructor restores the 86,400,000 ms window after a
                                    // restart.
                                    final long currentTime = System.currentTimeMillis();
                                    AppCore.getInstance().getPrefs()
                                            .putLong("KEY_VIDEO_LIST_LAST_STATISTICS_TIME", currentTime);
                                    lastStatisticsTime = currentTime;
                                    StatisticsEvent event = new StatisticsEvent("c000_edit_video_num");
                                    // The value reads as "videos_photos", for example "12_80".
                                    // photoList is set here because notifyUpdate is only called
                                    // after onFolderFinished has assigned both lists.
                                    event.value = videoList.size() + "_" + photoList.size();
                                    event.detail = "" + (videolistNum / (float) videoList.size());

                                    StatisticsTools.upload(event);
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.error(TAG, e.toString());
                            e.printStackTrace();
                        }
                        DebugLog.debug(TAG, "end update session");
                        return folderList;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<VideoPhotoFolderBean>>() {
            @Override
            public void accept(List<VideoPhotoFolderBean> strings) throws Exception {
                DebugLog.debug(TAG, "begin notify");
                // Holding lock keeps startScan from swapping the callback between the null check
                // and the call.
                synchronized (lock) {
                    if (callback != null) {
                        callback.onUpdate();
                    }
                }
                DebugLog.debug(TAG, "finish notify");
                // The logged gap measures from the last scanEndTime, which may come from an
                // earlier publish.
                updateEndTime = System.currentTimeMillis();
                DebugLog.warn(TAG, "update time = " + (updateEndTime - scanEndTime));
            }
        });
    }
}
