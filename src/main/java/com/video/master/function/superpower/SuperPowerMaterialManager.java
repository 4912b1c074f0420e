/*
 * Keeps the in-memory list of super-power effect entries and maps each entry to files under a
 * storage root: an unpacked material folder, an .mp4 video and per-scene shot folders.
 * refreshMaterialList loads the list through loadMaterialList, which picks the network, the
 * in-memory list or a cached list file on disk, and reports the outcome with a
 * MaterialListLoadedEvent. Downloads are handed to WowHttpDownloader. Material zip progress is
 * written both to the bean and to SuperPowerBean.progressMap and posted as MaterialProgressEvent.
 * A loading flag, shared by the refresh path and resetLoading, stops a second refresh from
 * starting while one is running.
 */
package com.video.master.function.superpower;

import android.text.TextUtils;

import app.util.NetworkUtils2;

import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.shot.supershot.SuperShotPathBean;
import com.video.master.function.superpower.bean.SuperPowerBean;
import com.video.master.function.superpower.event.MaterialListLoadedEvent;
import com.video.master.function.superpower.event.MaterialProgressEvent;
import com.video.master.function.template.repo.BaseServerConfigFetcher;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.wowhttp.MaterialDownloadState;
import com.video.master.wowhttp.ProgressCallback;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;
import com.video.master.wowhttp.bean.WowHttpModuleModuleBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SuperPowerMaterialManager {

    /**
     * The one shared manager, created by getInstance when first asked for.
     */
    private static volatile SuperPowerMaterialManager instance = null;

    static {
        String testOnePieceZip = "super" + File.separator + "onepiece.zip";
        String testImageZip = "super" + File.separator + "image.zip";
        String testImageData = StoragePaths.getRootPath() + "9666" + File.separator + "cover.jpg";
    }

    /**
     * File name of the cached list under baseDir; fetchMaterialList hands it to the list loader,
     * and loadMaterialList looks for it before going to the network.
     */
    private static final String MATERIAL_LIST_CACHE = "SuperPowerMaterialList.txt";

    private static final String LABEL = "material_store_magic_load";

    /**
     * Root of every path this class builds; folder names are appended straight onto this string
     * with no separator in between.
     */
    private String baseDir = StoragePaths.getRootPath();


    /**
     * True while a refresh started by refreshMaterialList has not yet reported success or failure;
     * further refresh calls are ignored until then.
     */
    private boolean loading = false;

    /**
     * Current effect list; setMaterialList or a successful disk read replace it as a whole, and
     * this class never edits it in place.
     */
    private List<SuperPowerBean> materialList = new ArrayList();


    /**
     * Creates the storage root on first use so later downloads and the cache file have a folder to
     * go in.
     */
    private SuperPowerMaterialManager() {
        File file = new File(baseDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Every caller gets the same manager, so the list and the loading flag are shared app-wide.
     */
    public static SuperPowerMaterialManager getInstance() {
        if (instance == null) {
            synchronized (SuperPowerMaterialManager.class) {
                instance = new SuperPowerMaterialManager();
            }
        }
        return instance;
    }

    /** Loads the effect list at the start, from the device copy or the server. */
    public void init() {
        // A non-forced refresh uses the network only if the list has expired or nothing is cached
        // in memory or on disk.
        refreshMaterialList(false);
    }

    public boolean isMaterialListExpired() {
        // When no update time has been stored, the default is the current time, so the difference
        // is about zero and the list counts as fresh.
        long lastUpdateTime = AppCore.getInstance().getPrefs().getLong("super_power_material_list_last_update_time", System.currentTimeMillis());
        // 28800000 ms is 8 hours; a list saved 8 h 1 min ago gives 28860000 > 28800000 and is
        // expired.
        return System.currentTimeMillis() - lastUpdateTime > 28800000;
    }

    public boolean isMaterialDownloaded(SuperPowerBean bean) {
        String dst = null;
        if (bean != null) {
            // The material counts as downloaded when baseDir + folder name + separator + id
            // exists, and deleteMaterial removes this same path; a null bean leaves dst null and
            // the method returns false.
            dst = baseDir + bean.getFolderName() + File.separator + bean.getId();
        }
        if (!TextUtils.isEmpty(dst)) {
            return FileUtils2.exists(dst);
        }

        return false;
    }

    /**
     * 删除对应的
     */
    public void deleteMaterial(SuperPowerBean bean) {
        if (bean != null) {
            // Targets the same directory that isMaterialDownloaded tests for.
            FileUtils2.deleteDir(this.baseDir + bean.getFolderName() + File.separator + bean.getId());
        }
    }

    public List<SuperPowerBean> getMaterialList() {
        // Returns the live list reference, not a copy; a later refresh swaps in a new list that
        // callers only see if they call again.
        return this.materialList;
    }

    public String getVideoPath(SuperPowerBean bean) {
        String path = null;
        if (bean != null) {
            // Same folder and file name that downloadVideo saves to; folder "fx" and id 7 give
            // baseDir + "fx" + separator + "7.mp4". Returns null for a null bean.
            path = this.baseDir + bean.getFolderName() + File.separator + bean.getId() + ".mp4";
        }
        return path;
    }


    /**
     * 获取超能界拍摄素材路径
     */
    public List<SuperShotPathBean> getShotPathBeans(SuperPowerBean bean) {
        List<SuperShotPathBean> beanList = new ArrayList();
        if (bean != null) {
            // Shot folders sit in a folder named like the material folder inside itself; for
            // folder "fx" this is baseDir + "fx/fx/".
            String superMaterialPath = this.baseDir + bean.getFolderName() + File.separator + bean.getFolderName() + File.separator;
            // Each listed name is treated as one scene folder; the result stays empty when the
            // listing is null or empty.
            List<String> fileList = FileUtils2.listFileNames(superMaterialPath);
            if (fileList != null && fileList.size() > 0) {
                ArrayList<String> tempList = new ArrayList();

                int listIndex = 0;

                int listLength = fileList.size();

                // Full paths are built first; the second loop then drops any that are empty or do
                // not exist.
                while (listIndex < listLength) {
                    tempList.add(superMaterialPath + fileList.get(listIndex));
                    listIndex++;
                }
                Iterator<String> iterator = tempList.iterator();
                while (iterator.hasNext()) {
                    String targetPath = iterator.next();
                    if (!TextUtils.isEmpty(targetPath) && FileUtils2.exists(targetPath)) {
                        SuperShotPathBean pathBean = new SuperShotPathBean();
                        // Only the scene folder itself is checked for existence; the animBg, music
                        // and holder.png entries inside it are not.
                        pathBean.setAnimBgPath(targetPath + File.separator + "animBg");
                        pathBean.setMusicPath(targetPath + File.separator + "music");
                        pathBean.setHolderPath(targetPath + File.separator + "holder.png");
                        // Every scene of one material carries that material's id and name.
                        pathBean.setId(String.valueOf(bean.getId()));
                        pathBean.setName(bean.getName());
                        beanList.add(pathBean);
                    }
                }
            }
        }
        return beanList;
    }

    /**
     * 重置loading标识
     */
    public void resetLoading() {
        // Clears the guard in refreshMaterialList so a new refresh can start even if the previous
        // one never called back.
        this.loading = false;
    }

    public void fetchMaterialList(WowListDataLoader.ModuleListCallback<SuperPowerBean> callback) {
        // Loads the list from the server; the loader also gets baseDir and the cache file name,
        // the same file that loadMaterialList and loadListFromSdCard read. The "%s" in the URL is
        // passed on unfilled.
        WowListDataLoader.getInstance()
                .loadModuleList(SuperPowerBean.class, WowHttpResourceBean.class,
                        BaseServerConfigFetcher.getServerBaseUrl()
                                + "/api/v1/website/navigations/module?product_id=1556&module_id=5984&client=%s",
                        this.baseDir, MATERIAL_LIST_CACHE, callback);
    }

    /**
     * 下载界面的素材
     */
    public void downloadMaterialZip(SuperPowerBean bean, long id, int position) {
        // One listener per download; its lastProgress starts at 0 and belongs to this task only.
        ProgressCallback goDownloadListener = new ProgressCallback() {

            //当前进度
            float lastProgress;

            @Override
            public void onStart() {
                // Start and failure write fixed negative markers into the bean; failure also
                // stores its marker in progressMap, start does not.
                bean.setProgress(-100);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onDownloaded(long size) {
                // Completion writes 100 to the bean and progressMap before posting the event, so a
                // subscriber reading either sees the finished state.
                bean.setProgress(100);
                SuperPowerBean.progressMap.put(id, 100);
                EventBusHelper.postEvent(new MaterialProgressEvent(bean.getName(), id, MaterialDownloadState.DOWNLOAD_FINISH, 100, size, position));
            }

            @Override
            public void onFailed(int state) {
                bean.setProgress(-200);
                SuperPowerBean.progressMap.put(id, -200);
                EventBusHelper.postEvent(new MaterialProgressEvent(bean.getName(), id, MaterialDownloadState.DOWNLOAD_FAILED, 0, position));

            }

            @Override
            public void onProgress(float progress) {
                // Reports only after progress rose by more than 0.01 since the last report, or at
                // exactly 1.0, which limits events to roughly one per percent.
                if (progress - this.lastProgress > 0.01f || progress == 1.0f) {
                    // Maps the 0..1 fraction to 1..100: 0.004 gives 0 and is raised to 1, 0.503
                    // gives 50, and anything above 1.0 is capped at 100.
                    int currentProgress = Math.min(Math.max((int) (100.0f * progress), 1), 100);
                    bean.setProgress(currentProgress);
                    SuperPowerBean.progressMap.put(id, currentProgress);
                    EventBusHelper.postEvent(new MaterialProgressEvent(bean.getName(), id, MaterialDownloadState.DOWNLOADING, currentProgress, position));
                    this.lastProgress = progress;
                }
            }
        };
        WowHttpDownloadTask.TaskBuilder builder = new WowHttpDownloadTask.TaskBuilder();
        // Saves id.zip under baseDir + folder name and asks the downloader to unpack it; position
        // is only carried into the posted events.
        builder.setUrl(bean.getDownloadUrl());
        builder.setSaveFolder(this.baseDir + bean.getFolderName());
        builder.setFileName(bean.getId() + ".zip");
        builder.setNeedUnzip(true);
        builder.setUseClick(true);
        builder.setFunction(WowFunction.FXCamera);
        builder.setGoDownloadListener(goDownloadListener);
        WowHttpDownloader.startDownloadTask(builder.build());
    }

    /**
     * 下载超能界视频
     */
    public void downloadVideo(String srcUrl, SuperPowerBean bean, ProgressCallback callback) {
        // Does nothing, and never calls the callback, when the bean is null, its folder name is
        // empty or srcUrl is empty.
        if (bean != null && !TextUtils.isEmpty(bean.getFolderName())) {
            if (TextUtils.isEmpty(srcUrl)) return;

            // When the downloader reports the URL as downloadable, the callback is attached
            // through downloadWithListener and no new task is built.
            if (WowHttpDownloader.isDownloadable(srcUrl)) {
                DebugLog.info("material_store_magic_load", "continue download video");
                WowHttpDownloader.downloadWithListener(srcUrl, false, callback);
                return;
            }
            DebugLog.info("material_store_magic_load", "start download video");

            WowHttpDownloadTask.TaskBuilder builder = new WowHttpDownloadTask.TaskBuilder();
            builder.setUrl(srcUrl);
            builder.setSaveFolder(this.baseDir + bean.getFolderName());
            // Writes to the path that getVideoPath returns for the same bean.
            builder.setFileName(bean.getId() + ".mp4");
            builder.setNeedUnzip(false);
            builder.setUseClick(true);
            builder.setFunction(WowFunction.FXCamera);
            builder.setGoDownloadListener(callback);
            WowHttpDownloader.downloadMp4(builder.build());
        }
    }

    public void loadListFromSdCard(final File file, final WowListDataLoader.ModuleListCallback<SuperPowerBean> callback) {
        // Runs on a worker thread, so the callback and the list assignment happen off the caller's
        // thread.
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Lines are joined without their line breaks; JSON does not depend on line breaks
                // between tokens.
                StringBuilder json = new StringBuilder("");
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    while (true) {
                        String jsonStr = bufferedReader.readLine();
                        if (jsonStr == null) {
                            break;
                        }
                        json.append(jsonStr);
                    }
                    DebugLog.debug(SuperPowerMaterialManager.LABEL, "从sd卡读取列表文件结果：" + json.toString());

                    try {
                        WowHttpModuleModuleBean bean = WowHttpModuleModuleBean.fromJson(json.toString(), SuperPowerBean.class, WowHttpResourceBean.class);
                        // A parsed list with entries replaces materialList and goes to onSuccess
                        // with fromNetwork false; a null or empty contents list falls back to the
                        // network fetch.
                        if (bean.getContents() != null && !bean.getContents().isEmpty()) {
                            SuperPowerMaterialManager.this.materialList = bean.getContents();
                            if (callback != null) {
                                callback.onSuccess(false, SuperPowerMaterialManager.this.materialList);
                            }
                        } else {
                            DebugLog.debug(SuperPowerMaterialManager.LABEL, "sd卡读取失败，改为从网络加载");
                            SuperPowerMaterialManager.this.fetchMaterialList(callback);
                        }
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                    DebugLog.debug(SuperPowerMaterialManager.LABEL, "从SD卡获取列表数据成功...");
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.debug(SuperPowerMaterialManager.LABEL, "从SD卡获取列表数据失败,改为从网络加载...");
                    SuperPowerMaterialManager.this.fetchMaterialList(callback);
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                } catch (Throwable th) {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                    throw th;
                }
            }
        });
    }

    public void refreshMaterialList(boolean forceRefresh) {
        // A call made while a load is running returns at once and posts no event.
        if (!this.loading) {
            this.loading = true;
            loadMaterialList(forceRefresh, new WowListDataLoader.ModuleListCallback<SuperPowerBean>() {
                @Override
                public void onSuccess(boolean fromNetwork, List<SuperPowerBean> list) {
                    DebugLog.debug(SuperPowerMaterialManager.LABEL, "获取列表数据成功...");
                    if (fromNetwork) {
                        // The update time is stored only for network results, so disk or memory
                        // loads do not reset the 8 hour expiry.
                        AppCore.getInstance().getPrefs().putLong("super_power_material_list_last_update_time", System.currentTimeMillis());
                    }
                    for (SuperPowerBean bean : list) {
                        // Each bean is prepared before the list is published, so readers of
                        // getMaterialList get prepared beans.
                        bean.prepare();
                        DebugLog.debug(SuperPowerMaterialManager.LABEL, "解析得到超能界素材数据bean：" + bean.getName() + " " + bean.toString());
                    }
                    SuperPowerMaterialManager.this.setMaterialList(list);
                    // The flag is cleared before the event is posted, so a subscriber may start
                    // another refresh at once.
                    SuperPowerMaterialManager.this.loading = false;
                    EventBusHelper.postEvent(new MaterialListLoadedEvent(true));
                }

                @Override
                public void onFailure() {
                    DebugLog.debug(SuperPowerMaterialManager.LABEL, "获取超能界列表数据失败...");
                    SuperPowerMaterialManager.this.loading = false;
                    EventBusHelper.postEvent(new MaterialListLoadedEvent(false));
                }
            });
        }
    }

    /**
     * 加载材料列表
     */
    public void loadMaterialList(boolean forceRefresh, WowListDataLoader.ModuleListCallback moduleListCallback) {
        File file = new File(this.baseDir, MATERIAL_LIST_CACHE);
        // Sources are tried in order: forced network, expired network, memory, disk cache, then
        // network. A forced or expired refresh without a connection falls through to memory or
        // disk, and if both are empty it still tries the network.
        if (forceRefresh && NetworkUtils2.isNetworkConnected(WowApplication.getApplication())) {
            DebugLog.debug(LABEL, "强制网络刷新获取列表数据...");
            fetchMaterialList(moduleListCallback);
        } else if (isMaterialListExpired() && NetworkUtils2.isNetworkConnected(WowApplication.getApplication())) {
            DebugLog.debug(LABEL, "超时，从网络更新列表数据...");
            fetchMaterialList(moduleListCallback);
        } else if (this.materialList.size() > 0) {
            DebugLog.debug(LABEL, "从内存缓存中获取列表数据...");
            // A memory hit calls back synchronously on the caller's thread.
            moduleListCallback.onSuccess(false, this.materialList);
        } else if (file.exists()) {
            loadListFromSdCard(file, moduleListCallback);
            DebugLog.debug(LABEL, "从sd卡缓存中获取数据...");
        } else {
            fetchMaterialList(moduleListCallback);
            DebugLog.debug(LABEL, "sd卡没有缓存，直接从网络加载...");
        }
    }

    public void release() {
    }

    public void setMaterialList(List<SuperPowerBean> list) {
        // Replaces the reference; the list is not copied.
        this.materialList = list;
    }
}
