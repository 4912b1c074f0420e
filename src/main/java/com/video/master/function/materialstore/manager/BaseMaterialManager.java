package com.video.master.function.materialstore.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.materialstore.event.MaterialDownloadEvent;
import com.video.master.function.materialstore.event.MaterialLoadFailEvent;
import com.video.master.function.materialstore.event.MaterialSelectEvent;
import com.video.master.function.materialstore.materialmodel.bean.MaterialLocalInfo;
import com.video.master.function.template.repo.BaseServerConfigFetcher;
import com.video.master.utils.log.DebugLog;
import com.video.master.wowhttp.MaterialDownloadState;
import com.video.master.wowhttp.ProgressCallback;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the magic-pen store and the sticker store share: the material list loaded from the server
 * (through WowListDataLoader, which keeps a copy on the device), the materials the user has looked
 * at, and the downloads, whose progress goes out as MaterialDownloadEvent (0 to 1). A loaded list
 * is announced with MaterialSelectEvent, a failed load with MaterialLoadFailEvent.
 */
abstract class BaseMaterialManager<T extends WowHttpModuleResBean> {
    private static final String PREFS = "material_store";
    private static final String COVER_FILE = "cover.png";

    private final boolean magic;
    private final List<T> materials = new ArrayList<>();
    private boolean loading;
    private boolean loaded;
    private SharedPreferences prefs;

    BaseMaterialManager(boolean magic) {
        this.magic = magic;
    }

    /** The folder of this store's materials, one sub-folder per category. */
    abstract String getRootDir();

    /** The server module list of this store (a format with one place for the client info). */
    abstract String getListUrl();

    /**
     * A module list on the server: its path (a string setting) on the module lists' server
     * (BaseServerConfigFetcher.serverBaseUrl).
     */
    static String moduleListUrl(int pathId) {
        return BaseServerConfigFetcher.getServerBaseUrl()
                + WowApplication.getApplication().getString(pathId);
    }

    abstract Class<T> getBeanClass();

    abstract String getCacheFileName();

    abstract WowFunction getFunction();

    /** Reads a served material's JSON fields (its URLs, cover, price, description). */
    abstract void parse(T material);

    private String key(String name) {
        return (magic ? "magic_" : "sticker_") + name;
    }

    /** Reads what the user has looked at before. */
    public void init() {
        prefs = WowApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            init();
        }
        return prefs;
    }

    /** Drops the list; a later request loads it again. */
    public synchronized void release() {
        materials.clear();
        loaded = false;
        loading = false;
    }

    /** Loads the list unless it is loaded or loading: true when a load was started. */
    public boolean requestConfig() {
        synchronized (this) {
            if (loaded || loading) {
                return false;
            }
            loading = true;
        }
        requestData(false);
        return true;
    }

    /** Forgets the loaded list, so that the next requestConfig loads it again. */
    public synchronized void resetConfig() {
        loaded = false;
    }

    /** Loads the list again, from the server when force is set. */
    public void reload(boolean force) {
        resetConfig();
        requestData(force);
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    /** Loads the list and announces it (MaterialSelectEvent) or the failure (MaterialLoadFailEvent). */
    public void requestData(boolean force) {
        loadList(force, null);
    }

    /** Loads the list; the callback (which may be null) hears the result after the event goes out. */
    void loadList(boolean force, final WowListDataLoader.ModuleListCallback<T> callback) {
        synchronized (this) {
            if (!force && loaded && callback != null) {
                callback.onSuccess(true, getMaterials());
                return;
            }
            loading = true;
        }
        WowListDataLoader.getInstance().loadModuleList(getBeanClass(), WowHttpResourceBean.class, getListUrl(),
                getRootDir(), getCacheFileName(), new WowListDataLoader.ModuleListCallback<T>() {
                    @Override
                    public void onSuccess(boolean isFromLocal, List<T> contents) {
                        if (contents != null) {
                            for (T material : contents) {
                                parse(material);
                            }
                        }
                        synchronized (BaseMaterialManager.this) {
                            materials.clear();
                            if (contents != null) {
                                materials.addAll(contents);
                            }
                            loading = false;
                            loaded = true;
                        }
                        EventBusHelper.postEvent(new MaterialSelectEvent(magic));
                        if (callback != null) {
                            callback.onSuccess(isFromLocal, getMaterials());
                        }
                    }

                    @Override
                    public void onFailure() {
                        synchronized (BaseMaterialManager.this) {
                            loading = false;
                        }
                        EventBusHelper.postEvent(new MaterialLoadFailEvent(magic));
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

    /** The loaded materials, in the server's order (a copy). */
    public synchronized List<T> getMaterials() {
        return new ArrayList<>(materials);
    }

    public synchronized T findById(long id) {
        for (T material : materials) {
            if (material.getId() == id) {
                return material;
            }
        }
        return null;
    }

    /** For each material in list order, where its cover would lie in its downloaded folder. */
    public synchronized List<MaterialLocalInfo> getLocalMaterials() {
        List<MaterialLocalInfo> infos = new ArrayList<>();
        for (T material : materials) {
            infos.add(new MaterialLocalInfo(getMaterialDir(material), COVER_FILE));
        }
        return infos;
    }

    /** The folder that a material's zip unpacks to. */
    abstract String getMaterialDir(T material);

    public boolean hasViewed(long id) {
        return prefs().getStringSet(key("viewed"), new HashSet<String>()).contains(String.valueOf(id));
    }

    public void markViewed(long id) {
        Set<String> viewed = new HashSet<>(prefs().getStringSet(key("viewed"), new HashSet<String>()));
        if (viewed.add(String.valueOf(id))) {
            prefs().edit().putStringSet(key("viewed"), viewed).apply();
        }
    }

    /** The list has been shown: the time is kept, so the store knows when the user last saw it. */
    public void onItemsLoaded() {
        prefs().edit().putLong(key("shown_time"), System.currentTimeMillis()).apply();
    }

    /** A downloaded preview video of the material, if one was kept; else null. */
    public String getCachedPreview(long id, String name) {
        File preview = new File(getRootDir() + "preview" + File.separator + id + ".mp4");
        return preview.isFile() && preview.length() > 0 ? preview.getAbsolutePath() : null;
    }

    /** Downloads the material's zip into folder as fileName and unpacks it there. */
    public void download(String url, String folder, String fileName, final long id) {
        if (url == null || url.isEmpty()) {
            EventBusHelper.postEvent(new MaterialDownloadEvent(id, MaterialDownloadState.DOWNLOAD_FAILED, 0f));
            return;
        }
        ProgressCallback callback = new ProgressCallback() {
            private float lastProgress;

            @Override
            public void onStart() {
                EventBusHelper.postEvent(new MaterialDownloadEvent(id, MaterialDownloadState.DOWNLOADING, 0f));
            }

            @Override
            public void onProgress(float progress) {
                if (progress - lastProgress > 0.01f || progress == 1f) {
                    lastProgress = progress;
                    EventBusHelper.postEvent(new MaterialDownloadEvent(id, MaterialDownloadState.DOWNLOADING, progress));
                }
            }

            @Override
            public void onDownloaded(long size) {
                EventBusHelper.postEvent(new MaterialDownloadEvent(id, MaterialDownloadState.DOWNLOAD_FINISH, 1f));
            }

            @Override
            public void onFailed(int state) {
                DebugLog.debug("material_store", "download of " + id + " failed: " + state);
                EventBusHelper.postEvent(new MaterialDownloadEvent(id, MaterialDownloadState.DOWNLOAD_FAILED, 0f));
            }

            @Override
            public void onFinish() {
            }
        };
        WowHttpDownloadTask.TaskBuilder builder = new WowHttpDownloadTask.TaskBuilder();
        builder.setUrl(url);
        builder.setSaveFolder(folder);
        builder.setFileName(fileName);
        builder.setNeedUnzip(true);
        builder.setUseClick(true);
        builder.setFunction(getFunction());
        builder.setGoDownloadListener(callback);
        WowHttpDownloader.startDownloadTask(builder.build());
    }

    /** A folder that exists and holds something. */
    static boolean hasContent(String path) {
        File[] files = new File(path).listFiles();
        return files != null && files.length > 0;
    }
}
