/*
 * Keeps the font style list for text editing in memory, filling it from the network, from a cached
 * StickerText.txt file or from memory, and downloads single font files. refresh() is the entry
 * point: it sets the mLoading guard and lets loadFonts pick a source. On success it replaces
 * mFontList and parses each bean. Download progress is posted as DownloadEvent on the default
 * EventBus, keyed by font id and list position, while mDownloadingIds filters repeat requests.
 */
package com.video.master.function.edit.data2;

import android.content.Context;
import android.text.TextUtils;

import com.video.master.application.AppCore;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.text.bean.DownloadEvent;
import com.video.master.function.edit.text.bean.StickerFontBean;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.wowhttp.DownloadState;
import com.video.master.wowhttp.ProgressCallback;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;
import com.video.master.wowhttp.bean.WowHttpModuleModuleBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文字编辑的样式数据管理器
 */
public class StickerFontManager {
    private static final String TAG = "e";

    private List<StickerFontBean> mFontList;        // 内存缓存当前字体样式列表数据
    /**
     * Ids of fonts whose download has started, stored as decimal strings. An id is added in
     * onStart and removed on success, finish or failure.
     */
    private List<String> mDownloadingIds;

    private Context mContext;
    private String mCacheDir;
    private boolean mLoading;                       // 标识当前是否正在请求数据

    // 单例
    private static final class InstanceHolder {
        private static final StickerFontManager INSTANCE = new StickerFontManager();
    }

    /**
     * A missing timestamp defaults to now, so a list never saved by a network load is not expired.
     * Otherwise the list expires after 8 hours, which is 28,800,000 ms.
     */
    private boolean isCacheExpired() {
        long lastUpdateTime = AppCore.getInstance().getPrefs().getLong("sticker_font_list_last_update_time", System.currentTimeMillis());
        return System.currentTimeMillis() - lastUpdateTime > 8 * 60 * 60 * 1000;
    }

    public static StickerFontManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private StickerFontManager() {
        mFontList = new ArrayList<>();
        mDownloadingIds = new ArrayList<>();

        mContext = WowApplication.getApplication();
        mCacheDir = StoragePaths.getStickerFontDir();
        // 创建一级目录
        File dir = new File(mCacheDir);
        if (!dir.exists())
            dir.mkdirs();
    }

    /**
     * 获取列表数据
     */
    private void loadFonts(boolean isForceNetworkRefresh, final WowListDataLoader.ModuleListCallback<StickerFontBean> callback) {
        // Full source order: a forced refresh with network, then memory, then the network if the
        // saved list is over 8 hours old and a network is available, then the disk file, then the
        // network. A forced refresh while offline falls through to memory or disk instead.
        if (isForceNetworkRefresh && NetworkUtils2.isNetworkAvailable(mContext)) {     // 需要强制通过网络刷新，并且目前有网络，则直接加载网络数据
            DebugLog.debug(TAG, "强制网络刷新获取列表数据......");
            loadFromNetwork(callback);
        } else if (mFontList.size() > 0) {                      // 当前内存中存在列表数据，则直接使用
            DebugLog.debug(TAG, "从内存缓存中获取列表数据......");
            if (callback != null)
                callback.onSuccess(false, mFontList);
        } else {                                                // 如果内存中未缓存，则再从磁盘中获取
            if (isCacheExpired() && NetworkUtils2.isNetworkAvailable(mContext)) {
                DebugLog.debug(TAG, "超时，从网络刷新列表数据......");
                loadFromNetwork(callback);
            } else {
                // StickerText.txt is the same file name passed to the network loader in
                // loadFromNetwork.
                File cacheFile = new File(mCacheDir, "StickerText.txt");
                if (cacheFile.exists()) {
                    DebugLog.debug(TAG, "从sd卡缓存中获取列表数据.....");
                    loadFromFile(cacheFile, callback);
                } else {
                    DebugLog.debug(TAG, "sd卡没有缓存数据，从网络获取......");
                    loadFromNetwork(callback);
                }
            }
        }
    }

    private void loadFromNetwork(WowListDataLoader.ModuleListCallback<StickerFontBean> callback) {
        // The cache directory and file name go to the loader together with the bean and resource
        // classes used to parse the module response.
        String serviceUrl = "http://api.example/api/v1/website/navigations/module?product_id=YOUR_PRODUCT_ID&module_id=19066&client=%s";
        WowListDataLoader.getInstance().loadModuleList(StickerFontBean.class, WowHttpResourceBean.class,
                serviceUrl, mCacheDir, "StickerText.txt", callback);
    }

    private void loadFromFile(final File cacheFile, final WowListDataLoader.ModuleListCallback<StickerFontBean> callback) {
        // The file read and parse run on a worker thread, so the callback also fires there. Lines
        // are joined without newlines before parsing.
        ThreadUtils.runOnWorker(() -> {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                DebugLog.debug(TAG, "从sd卡读取列表文件结果：" + builder.toString());
                try {
                    // Reflection errors while building beans report failure, while a read error
                    // instead falls back to the network.
                    List dataList = WowHttpModuleModuleBean.fromJson(builder.toString(), StickerFontBean.class, WowHttpResourceBean.class).getContents();
                    DebugLog.debug(TAG, "从sd卡中获取贴图素材列表数据成功......");
                    if (callback != null)
                        callback.onSuccess(false, dataList);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onFailure();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onFailure();
                }
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog.debug(TAG, "从sd卡获取数据失败，改为网络加载......");
                loadFromNetwork(callback);
            } finally {
                // Closes the reader on every path; a close error is only printed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 根据id获取对应字体资源是否在缓存中已存在
     */
    public boolean isFileCached(long id, String format) {
        // Id 0 is never treated as cached. The path joins the cache dir, id and format with no
        // separator, matching getFilePath; for example, id 42 with .ttf gives the cache dir plus
        // 42.ttf.
        if (id == 0) {
            return false;
        } else {
            String filePath = mCacheDir + id + format;
            return FileUtils2.exists(filePath);
        }
    }

    /**
     * Skips a null bean, an empty URL, or an id already in mDownloadingIds. The id is marked only
     * in onStart, so the check covers downloads the downloader has already begun. position is
     * passed unchanged into each event.
     */
    public void downloadFont(final TextBean textBean, final int position) {
        if (textBean == null || TextUtils.isEmpty(textBean.getDownloadUrl()))
            return;
        // Ids are compared as strings, matching how onStart stores them.
        if (mDownloadingIds.contains(String.valueOf(textBean.getId()))) {
            DebugLog.error(TAG, "任务正在下载中id：" + textBean.getId());
            return;
        }
        ProgressCallback progressListener = new ProgressCallback() {
            @Override
            public void onStart() {
                mDownloadingIds.add(String.valueOf(textBean.getId()));
                EventBus.getDefault().post(new DownloadEvent(textBean.getId(), position, DownloadState.STATE_INITIAL));
            }

            @Override
            public void onDownloaded(long size) {
                EventBus.getDefault().post(new DownloadEvent(textBean.getId(), position, DownloadState.STATE_SUCCESS));
                mDownloadingIds.remove(String.valueOf(textBean.getId()));
            }

            @Override
            public void onFinish() {
                // onFinish is reported as a paused state, not as success.
                EventBus.getDefault().post(new DownloadEvent(textBean.getId(), position, DownloadState.STATE_PAUSE));
                mDownloadingIds.remove(String.valueOf(textBean.getId()));
            }

            @Override
            public void onFailed(int progress) {
                EventBus.getDefault().post(new DownloadEvent(textBean.getId(), position, DownloadState.STATE_FAIL));
                mDownloadingIds.remove(String.valueOf(textBean.getId()));
            }

            @Override
            public void onProgress(float speed) {
                DownloadEvent event = new DownloadEvent(textBean.getId(), position, DownloadState.STATE_DOWNLOADING);
                // Converts the fraction to a truncated percent; 0.427 becomes 42.
                event.setProgress((int) (speed * 100));
                EventBus.getDefault().post(event);
            }
        };

        WowHttpDownloadTask.TaskBuilder builder = new WowHttpDownloadTask.TaskBuilder();
        builder.setUrl(textBean.getDownloadUrl());
        builder.setSaveFolder(mCacheDir);
        // The saved name is the id followed by the bean's suffix; for example, 42 plus .ttf gives
        // 42.ttf in the cache folder.
        builder.setFileName(textBean.getId() + textBean.getFileSuffix());
        // A font file is kept as it comes, not unpacked; the user asked for it.
        builder.setNeedUnzip(false);
        builder.setUseClick(true);
        builder.setFunction(WowFunction.StickerFont);
        builder.setGoDownloadListener(progressListener);
        WowHttpDownloader.startDownloadTask(builder.build());
    }

    public String getFilePath(long id, String suffix) {
        return mCacheDir + id + suffix;
    }

    public List<StickerFontBean> getFontList() {
        return mFontList;
    }

    /**
     * No-op while a load is running. The result is visible only through getFontList, since refresh
     * takes no callback.
     */
    public void refresh(boolean isForceNetworkRefresh) {
        if (mLoading)
            return;
        mLoading = true;
        loadFonts(isForceNetworkRefresh, new WowListDataLoader.ModuleListCallback<StickerFontBean>() {
            @Override
            public void onSuccess(boolean isHttpRefresh, List<StickerFontBean> dataList) {

                // Copied before clearing because in the memory-cache path dataList is mFontList
                // itself, so clearing first would wipe the data being loaded.
                List<StickerFontBean> newList = new ArrayList<>(dataList);
                mFontList.clear();
                DebugLog.debug(TAG, "获取列表数据成功......");
                // Only network results reset the 8-hour expiry clock.
                if (isHttpRefresh)
                    AppCore.getInstance().getPrefs().putLong("sticker_font_list_last_update_time",
                            System.currentTimeMillis());
                mFontList.addAll(newList);

                for (StickerFontBean bean : mFontList) {
                    bean.parseData();
                }

                mLoading = false;
            }

            @Override
            public void onFailure() {
                DebugLog.debug(TAG, "获取列表数据失败......");
                // Failure leaves the previous mFontList untouched.
                mLoading = false;
            }
        });
    }
}
