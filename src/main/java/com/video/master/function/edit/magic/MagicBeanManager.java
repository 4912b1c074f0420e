/*
 * Singleton that keeps the in-memory list of magic-pen beans, fills it from the material store and
 * starts downloads of their effect files. loadMagicBeans either hands back the cached list after
 * each bean rechecks its download state, or asks MaterialStoreManager and wraps every returned
 * material in a MagicGifBean, which becomes the new list. When the store returns nothing or fails,
 * callers get a fresh placeholder list from createDefaultBeans, usingDefault is set, and the cache
 * stays empty, so the next call asks the store again. Lookups by paint key search the list first,
 * then the fire-ball bean that createDefaultBeans keeps.
 */
package com.video.master.function.edit.magic;

import android.text.TextUtils;

import com.video.master.function.WowFunction;
import com.video.master.function.materialstore.manager.MaterialStoreManager;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.LogUtils2;
import com.video.master.wowhttp.ProgressCallback;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MagicBeanManager {
    /**
     * Replaced as a whole on each successful load and emptied by clearCache; getBeans returns this
     * field, so a caller holding an older list does not see a later replacement.
     */
    private List<MagicGifBean> beans = new ArrayList<>();
    /**
     * loading stops overlapping loads; usingDefault is set whenever a placeholder list is handed
     * out and is never cleared in this class; needsSync is set by addBeanById or the setter and,
     * while true, stops a successful load from calling onBeansUpdated.
     */
    private boolean loading, usingDefault, needsSync;
    private static volatile MagicBeanManager instance;
    /**
     * Created lazily by the first createDefaultBeans call with a count above zero and never
     * cleared, so lookups still find it after clearCache or when the list is empty.
     */
    private MagicGifBean fireBallBean;
    private String saveDir;

    private MagicBeanManager() {
        // Creates the magic storage directory and its parents up front when it is absent.
        saveDir = StoragePaths.getMagicDir();
        File dir = new File(saveDir);
        if(!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static MagicBeanManager getInstance() {
        // Double-checked locking; the volatile field makes other threads see a fully constructed
        // instance once it is non-null.
        if (instance == null) {
            synchronized (MagicBeanManager.class) {
                if (instance == null) {
                    instance = new MagicBeanManager();
                }
            }
        }
        return instance;
    }

    public void clearCache() {
        beans.clear();
    }

    /**
     * 下载素材包
     */
    public void downloadEffectQueued(String url, String saveFolder, String filename, ProgressCallback callback) {
        // An empty or null url, folder or file name only logs and returns, so the callback is
        // never invoked in that case.
        if (TextUtils.isEmpty(url)) {
            LogUtils2.debug("MagicEffect", "url为空");
            return;
        }
        if (TextUtils.isEmpty(saveFolder) || TextUtils.isEmpty(filename)) {
            LogUtils2.debug("MagicEffect", "save path 为空");
            return;
        }
        // Same task setup as downloadEffect except that the file is unzipped after download and
        // the zip path of the downloader is used.
        WowHttpDownloadTask.TaskBuilder builder = new WowHttpDownloadTask.TaskBuilder();
        builder.setUrl(url);
        builder.setSaveFolder(saveFolder);
        builder.setFileName(filename);
        builder.setNeedUnzip(true);
        builder.setUseClick(true);
        builder.setFunction(WowFunction.Magic);
        builder.setGoDownloadListener(callback);
        WowHttpDownloader.downloadZip(builder.build());
    }

    public void downloadEffect(String url, String saveFolder, String filename, ProgressCallback callback) {

        // Same guards as downloadEffectQueued: an empty or null url, folder or file name logs and
        // returns without starting anything.
        if (TextUtils.isEmpty(url)) {
            LogUtils2.debug("MagicEffect", "url为空");
            return;
        }
        if (TextUtils.isEmpty(saveFolder) || TextUtils.isEmpty(filename)) {
            LogUtils2.debug("MagicEffect", "save path 为空");
            return;
        }
        // The file is saved as is, with no unzip step, through the GIF path of the downloader.
        WowHttpDownloadTask.TaskBuilder builder = new WowHttpDownloadTask.TaskBuilder();
        builder.setUrl(url);
        builder.setSaveFolder(saveFolder);
        builder.setFileName(filename);
        builder.setNeedUnzip(false);
        builder.setUseClick(true);
        builder.setFunction(WowFunction.Magic);
        builder.setGoDownloadListener(callback);
        WowHttpDownloader.downloadGif(builder.build());
    }

    /**
     * 根据 key 查找魔术bean
     * @param beanId bean id
     */
    public MagicGifBean findBeanById(String beanId) {
        // Linear scan by paint key in which the first match wins, so duplicate keys resolve to the
        // earliest entry; the fire-ball bean is checked only after the list.
        for (MagicGifBean item: beans) {
            if (item.getPaintKey().equals(beanId)) {
                return item;
            }
        }
        if (fireBallBean != null) {
            if (fireBallBean.getPaintKey().equals(beanId)) {
                return fireBallBean;
            }
        }
        return null;
    }

    public List<MagicGifBean> getBeans() {
        return beans;
    }

    /**
     * Receives the cached list, a freshly built list or a new placeholder list of eight beans,
     * depending on the path loadMagicBeans takes.
     */
    public interface BeansCallback {
        void onResult(List<MagicGifBean> beans);
    }

    public void loadMagicBeans(BeansCallback callback) {
        // While a request is in flight a second call returns at once, and its callback is never
        // invoked.
        if (loading) {
            LogUtils2.debug("MagicEffect", "正在加载数据中,不再加载啦");
            return;
        }
        loading = true;
        // Cache hit: each bean rechecks its download state before the list is returned, but only
        // when a callback was given.
        if (!beans.isEmpty()) {
            LogUtils2.debug("MagicEffect", "之前有请求到数据，直接使用内存缓存...");
            loading = false;
            if (callback != null) {
                for (MagicGifBean item: beans) {
                    item.checkDownload();
                }
                callback.onResult(beans);
            }
            return;
        }
        MaterialStoreManager.getInstance().loadMagicMaterials(false, new WowListDataLoader.ModuleListCallback<MagicMaterialBean>(){

            @Override
            public void onSuccess(boolean from_local, List<MagicMaterialBean> list) {
                loading = false;
                List<MagicGifBean> tmpList = new ArrayList<>();
                // An empty result is treated like a failure: the placeholder list goes to the
                // callback and beans stays unchanged.
                if(list.size() == 0) {
                    LogUtils2.debug("MagicEffect", "生成默认的列表数据返回...");
                    if (callback != null) {
                        usingDefault = true;
                        callback.onResult(createDefaultBeans(8));
                    }
                    return;
                }
                // Each material is parsed before it is wrapped, and the wrapped beans keep the
                // store's order.
                MagicMaterialBean[] buffer = new MagicMaterialBean[list.size()];
                list.toArray(buffer);
                for(MagicMaterialBean item: buffer) {
                    item.parseAll();
                    tmpList.add(new MagicGifBean(item));
                }
                // The new list replaces the old one, so beans added earlier through addBeanById
                // are dropped here.
                beans = tmpList;
                if(!needsSync) {
                    onBeansUpdated();
                }
                LogUtils2.debug("MagicEffect", "成功获取到魔术笔列表数据...");
                if (callback != null) {
                    callback.onResult(beans);
                }
            }

            @Override
            public void onFailure() {
                // The loading flag is cleared before the fallback so that later calls can retry.
                loading = false;
                if (callback != null) {
                    usingDefault = true;
                    callback.onResult(createDefaultBeans(8));
                }
                LogUtils2.debug("MagicEffect", "生成默认的列表数据返回...");
            }

        });
    }

    public void onBeansUpdated() {
        // no implement
    }

    /**
     * Same search as findBeanById: the list first, then the fire-ball bean.
     */
    public MagicGifBean getBeanById(String beanId) {
        for (MagicGifBean bean : beans) {
            if (bean.getPaintKey().equals(beanId)) {
                return bean;
            }
        }
        if (fireBallBean != null) {
            if (fireBallBean.getPaintKey().equals(beanId)) {
                return fireBallBean;
            }
        }
        return null;
    }

    public boolean addBeanById(String beanId) {
        // The bean is found through findBeanById, so the same object is appended again and then
        // counts twice in the list; setting needsSync keeps the next successful load from calling
        // onBeansUpdated.
        MagicGifBean bean = findBeanById(beanId);
        if (bean != null) {
            bean.checkDownload();
            beans.add(bean);
            needsSync = true;
            return true;
        }
        return false;
    }

    public boolean isUsingDefault() {
        return usingDefault;
    }

    public List<MagicGifBean> createDefaultBeans(int count) {
        // Slot 0 always holds the shared fire-ball bean, which is built once with its paths and
        // download check; the other slots get new blank beans. For example, count 8 gives the fire
        // ball plus seven blanks, and count 0 gives an empty list.
        List<MagicGifBean> result = new ArrayList<>();
        MagicGifBean bean;
        for (int i = 0; i < count; ++i) {
            if (i == 0) {
                if (fireBallBean == null) {
                    fireBallBean = new MagicGifBean("6004", "Fire Ball");
                    fireBallBean.initPaths();
                    fireBallBean.checkDownload();
                }
                bean = fireBallBean;
            } else {
                bean = new MagicGifBean("", "");
            }
            result.add(bean);
        }
        return result;
    }

    public void downloadDefaultBean() {
        // Loads or reuses the list and queues a zip download, with no progress callback, for the
        // first bean whose key is "6008", saved as that key plus ".zip"; nothing happens if a load
        // is already running.
        getInstance().loadMagicBeans(beans -> {
            for (MagicGifBean bean : beans) {
                if (TextUtils.equals("6008", bean.getPaintKey())) {
                    getInstance().downloadEffectQueued(bean.getPaintFrameUrl(), bean.getSaveFolder(), bean.getPaintKey() + ".zip", null);
                    break;
                }
            }
        });
    }

    public void resetSelection() {
        // Only beans in the list are cleared; the fire-ball bean is affected only when it is also
        // in the list.
        for (MagicGifBean bean : beans) {
            bean.setSelected(false);
        }
    }

    public boolean isNeedsSync() {
        return needsSync;
    }

    public void setNeedsSync(boolean needsSync) {
        this.needsSync = needsSync;
    }

}
