/*
 * Fetches JSON lists of modules or resources from a server and parses them into beans of the
 * caller's classes. It reports them through ModuleListCallback or ResourceListCallback and also
 * saves the raw JSON to a cache file. All three loaders follow the same path: reject an empty URL,
 * check the network, put client info into the URL with String.format, fetch through
 * WowHttpDownloader, then parse in the response callback. Results go to the callback before the
 * cache write, so the caller has the data before any disk write is tried. The single instance from
 * getInstance holds no other state.
 */
package com.video.master.wowhttp;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.video.master.application.WowApplication;
import com.video.master.utils.clientinfo.ClientInfo;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.wowhttp.bean.WowHttpModuleModuleBean;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.io.IOException;
import java.util.List;

import common.data.base.helper.NetworkHelper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 用来加载模块数据和资源数据的
 * **/
public class WowListDataLoader {

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile WowListDataLoader instance = null;

    private WowListDataLoader() {
    }

    /**
     * Locks only while no instance exists; the inner check stops two threads that both saw null
     * from each creating one.
     */
    public static WowListDataLoader getInstance() {
        if(instance == null) {
            synchronized (WowListDataLoader.class) {
                if (instance == null) {
                    instance = new WowListDataLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 加载模块列表
     * @param clazz 传入具体类型的类对象
     * @param clazzRes 传入具体类型要获取内容的类对象
     * @param moduleUrl 模块列表的url
     * @param cacheFolder 要保存在本地的文件夹地址
     * @param cacheFileName 要保存在本地的文件名
     * @param callback 回调
     */
    public <T extends WowHttpModuleResBean, E extends WowHttpResourceBean> void loadModuleList(
            final Class<T> clazz, final Class<E> clazzRes ,
            String moduleUrl, final String cacheFolder, final String cacheFileName,
            final ModuleListCallback<T> callback) {
        // The empty-URL and no-network failures are reported synchronously on the calling thread
        // before any request is made; later outcomes arrive from the fetch callback.
        if (TextUtils.isEmpty(moduleUrl)) {
            DebugLog.debug("WowListDataLoader", "url为空！");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (!NetworkHelper.isNetworkAvailable(WowApplication.getApplication())) {
            DebugLog.debug("WowListDataLoader", "网络不可用！");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // moduleUrl is a format string whose first %s receives the client info, so "list?%s"
        // becomes "list?" followed by that string. The argument is ignored if the URL has no
        // specifier, and a literal percent sign must be written as %%.
        final String finalUrl = String.format(moduleUrl, ClientInfo.getClientInfo());
        DebugLog.debug("jsmith", finalUrl);
        WowHttpDownloader.fetchWithCallback(finalUrl, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // An IOException from the fetch, such as no connection or a timeout, ends in
                // onFailure; its message only reaches the log.
                DebugLog.debug("WowListDataLoader", "下载子模块列表" + clazz.getSimpleName() + "失败，" + e.getMessage());
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read in full before the status check, so error pages are logged too;
                // string() consumes the body, so it can be read only once.
                String result = response.body().string();
                DebugLog.debug("WowListDataLoader", "返回子模块" +clazz.getSimpleName()+ "列表数据结果: " + result);
                if (response.isSuccessful()) {
                    try {
                        // fromJson declares InstantiationException and IllegalAccessException, the
                        // two checked exceptions caught below, and both of them end in onFailure.
                        WowHttpModuleModuleBean<T> moduleBeen = WowHttpModuleModuleBean.fromJson(result, clazz , clazzRes);
                        // A null bean, null contents and an empty list all count as failure here,
                        // so onSuccess in this method only sees a non-empty list, and nothing is
                        // cached.
                        if (moduleBeen == null ||
                                moduleBeen.getContents() == null ||
                                        moduleBeen.getContents().isEmpty()) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }
                        DebugLog.debug("WowListDataLoader", "成功解析获取到模块\n" +
                                "                        if (!TextUtils.isEmpty(saveFolder)列表数据："+clazz.getSimpleName());
                        if (callback != null) {
                            callback.onSuccess(true, moduleBeen.getContents());
                        }

                        // Caching needs both names to be non-empty and saveStringToFile to return
                        // true. If either condition fails, the code only logs, and the callback
                        // has already been served.
                        if (!TextUtils.isEmpty(cacheFolder) && !TextUtils.isEmpty(cacheFileName)
                                && FileUtils2.saveStringToFile(cacheFolder, cacheFileName, result)) {
                            DebugLog.debug("WowListDataLoader", "模块列表数据缓存到sd卡中：" + cacheFileName);
                        } else {
                            DebugLog.debug("WowListDataLoader", "路径名不合法，不缓存在sd卡");
                        }
                    } catch (InstantiationException e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        e.printStackTrace();
                        DebugLog.debug("WowListDataLoader", "InstantiationException");
                    } catch (IllegalAccessException e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        e.printStackTrace();
                        DebugLog.debug("WowListDataLoader", "IllegalAccessException");
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Same flow as loadModuleList, with two switches: useNativeGaid picks which client-info string
     * fills the URL, and callbackWhileDataEmpty decides how an empty parse is reported.
     */
    public <T extends WowHttpModuleResBean, E extends WowHttpResourceBean> void loadModuleListCached(
            final Class<T> clazz,final Class<E> clazzRes,
            String moduleUrl,
            final String cacheFolder,
            final String cacheFileName,
            final ModuleListCallback<T> callback,
            boolean useNativeGaid,
            final boolean callbackWhileDataEmpty) {
        if (TextUtils.isEmpty(moduleUrl)) {
            DebugLog.debug("WowListDataLoader", "url为空！");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (!NetworkHelper.isNetworkAvailable(WowApplication.getApplication())) {
            DebugLog.debug("WowListDataLoader", "网络不可用！");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // true uses getClientInfoWithSource; false uses the same getClientInfo as loadModuleList.
        final String finalUrl = useNativeGaid ? String.format(moduleUrl, ClientInfo.getClientInfoWithSource()) : String.format(moduleUrl, ClientInfo.getClientInfo());
        DebugLog.debug("jsmith", finalUrl);
        WowHttpDownloader.fetchWithCallback(finalUrl, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                DebugLog.debug("WowListDataLoader", "下载子模块列表" + clazz.getSimpleName() + "失败，" + e.getMessage());
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                DebugLog.debug("WowListDataLoader", "返回子模块" + clazz.getSimpleName() + "列表数据结果: " + result);
                if (response.isSuccessful()) {
                    try {
                        WowHttpModuleModuleBean<T> moduleBeen = WowHttpModuleModuleBean.fromJson(result, clazz , clazzRes);
                        if (moduleBeen == null || moduleBeen.getContents() == null || moduleBeen.getContents().isEmpty()) {
                            // With callbackWhileDataEmpty true, an empty result is a failure, as
                            // in loadModuleList. With false it goes to onSuccess carrying the
                            // parsed contents, so the caller must handle an empty or null list.
                            // Neither case writes the cache.
                            if (callback == null) {
                                return;
                            }
                            if (callbackWhileDataEmpty) {
                                callback.onFailure();
                            } else {
                                callback.onSuccess(true, moduleBeen.getContents());
                            }
                            return;
                        }
                        DebugLog.debug("WowListDataLoader", "成功解析获取到模块列表数据："+clazz.getSimpleName());
                        if (callback != null) {
                            callback.onSuccess(true, moduleBeen.getContents());
                        }
                        if (!TextUtils.isEmpty(cacheFolder) && !TextUtils.isEmpty(cacheFileName)
                                && FileUtils2.saveStringToFile(cacheFolder, cacheFileName, result)) {
                            DebugLog.debug("WowListDataLoader", "模块列表数据缓存到sd卡中：" + cacheFileName);
                        } else {
                            DebugLog.debug("WowListDataLoader", "路径名不合法，不缓存在sd卡");
                        }
                    } catch (InstantiationException e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        e.printStackTrace();
                        DebugLog.debug("WowListDataLoader", "InstantiationException");
                    } catch (IllegalAccessException e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        e.printStackTrace();
                        DebugLog.debug("WowListDataLoader", "IllegalAccessException");
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Loads a flat list of resource beans of class clazz instead of modules. The network check
     * here uses NetworkUtils2 rather than NetworkHelper, and the URL always takes getClientInfo.
     */
    public <T extends WowHttpResourceBean> void loadResourceList(final Class<T> clazz,  String resourceUrl, final String cahceFolder,
                                                                 final String cacheFileName, final ResourceListCallback<T> callback) {
        if (TextUtils.isEmpty(resourceUrl)) {
            DebugLog.debug("WowListDataLoader", "url为空！");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(WowApplication.getApplication())) {
            DebugLog.debug("WowListDataLoader", "网络不可用！");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        final String finalUrl = String.format(resourceUrl, ClientInfo.getClientInfo());
        WowHttpDownloader.fetchWithCallback(finalUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.debug("WowListDataLoader", "下载资源列表："+clazz.getSimpleName()+"失败，" + e.getMessage());
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                DebugLog.debug("WowListDataLoader", "返回资源" + clazz.getSimpleName() + "列表数据结果: " + string);
                if (response.isSuccessful()) {
                    try {
                        // An empty WowHttpModuleResBean is filled in place from the JSON, and its
                        // contents list then decides between success and failure.
                        WowHttpModuleResBean<T> resourceFavoriteModuleBean = new WowHttpModuleResBean<>();
                        WowHttpModuleResBean.fillFromJson(string, resourceFavoriteModuleBean, clazz);
                        // Null or empty contents fail and skip caching, so onSuccess only gets a
                        // non-empty list.
                        if (resourceFavoriteModuleBean.getContents() == null || resourceFavoriteModuleBean.getContents().isEmpty()) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess(true, resourceFavoriteModuleBean.getContents());
                        }
                        DebugLog.debug("WowListDataLoader", "成功解析获取到资源列表数据："+clazz.getSimpleName());
                        if (!TextUtils.isEmpty(cahceFolder) && !TextUtils.isEmpty(cacheFileName)
                                && FileUtils2.saveStringToFile(cahceFolder, cacheFileName, string)) {
                            DebugLog.debug("WowListDataLoader", "资源列表数据成功缓存到sd卡中：" + cacheFileName);
                        } else {
                            DebugLog.debug("WowListDataLoader", "路径名不合法，不能缓存在sd卡");
                        }
                    } catch (InstantiationException e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        e.printStackTrace();
                        DebugLog.debug("WowListDataLoader", "InstantiationException");
                    } catch (IllegalAccessException e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        e.printStackTrace();
                        DebugLog.debug("WowListDataLoader", "IllegalAccessException");
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }


    /**
     * onFailure carries no reason. An empty URL, no network, a failed fetch, a non-2xx reply, an
     * empty parse and either caught parse exception all look the same to the caller.
     */
    public interface ModuleListCallback<T extends WowHttpModuleResBean> {
        void onSuccess(boolean isFromLocal, List<T> contents);

        void onFailure();
    }

    /**
     * Same contract as ModuleListCallback, for element types that extend WowHttpResourceBean
     * rather than module beans.
     */
    public interface ResourceListCallback<T extends WowHttpResourceBean> {
        void onSuccess(boolean isFromLocal, List<T> contents);

        void onFailure();
    }
}
