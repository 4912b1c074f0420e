/*
 * Loads the sticker category list through StickerMaterialManager and turns each material into a
 * category. Each category is then filled with sticker beans built from files already on disk under
 * the sticker root directory. loadCategories blocks overlapping requests with mLoading and can
 * answer from the in-memory cache without making a request. downloadCategory fetches a category
 * archive into the directory tree that loadCategoryFiles later reads. Dynamic categories get beans
 * that carry frame image paths; other categories get plain text beans.
 */
package com.video.master.function.edit.data2;

import android.content.Context;
import android.text.TextUtils;

import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.text.bean.DynamicStickerBean;
import com.video.master.function.edit.text.bean.FrameTypeFile;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.bean.TextStickerCategoryBean;
import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.wowhttp.ProgressCallback;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerCategoryManager {
    private Context mContext;
    private String mRootDir;
    private boolean mLoading;

    private List<TextStickerCategoryBean> mCategories; // 全部的分类
    /**
     * After the first successful load this points at the same list object as mCategories, so later
     * reloads refill the list callers were given.
     */
    private List<TextStickerCategoryBean> mCachedCategories;

    private boolean mMemoryCached;

    private static volatile StickerCategoryManager sInstance;

    private StickerCategoryManager() {
        mCategories = new ArrayList<>();
        mCachedCategories = new ArrayList<>();

        // Creates the sticker root directory, with any missing parents, when it does not exist
        // yet.
        mContext = WowApplication.getApplication();
        mRootDir = StoragePaths.getStickerDir();
        File file = new File(mRootDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static StickerCategoryManager getInstance() {
        if (sInstance == null) {
            synchronized (StickerCategoryManager.class) {
                sInstance = new StickerCategoryManager();
            }
        }

        return sInstance;
    }

    /**
     * 分类是否已下载
     */
    public boolean isDownloaded(TextStickerCategoryBean categoryBean) {
        // A null bean or id 0 counts as not downloaded. Otherwise the folder built from root,
        // category dir, separator and id must exist and hold at least one entry.
        if (categoryBean == null || categoryBean.getId() == 0L) {
            return false;
        }

        String categoryDirPath = mRootDir +
                categoryBean.getCategoryDir() +
                File.separator +
                categoryBean.getId();

        return FileUtils2.exists(categoryDirPath) && !FileUtils2.isFolderEmpty(categoryDirPath);
    }

    public void clearCache() {
        mCategories.clear();
        mCachedCategories.clear();
    }

    /**
     * Builds a 90 dp square bean, then looks for frames in a sibling folder. For filePath
     * .../cat/heart.png the frame folder is .../cat/dynamic/heart, and each entry there whose name
     * ends in png becomes a frame path, in listFiles order, which the File API leaves unspecified.
     */
    public DynamicStickerBean buildDynamicSticker(String categoryName, String fileName, String filePath, long categoryId) {
        DynamicStickerBean dynamicStickerBean = new DynamicStickerBean();
        dynamicStickerBean.setWidth(DensityUtils.dp2px(mContext, 90.0F));
        dynamicStickerBean.setHeight(DensityUtils.dp2px(mContext, 90.0F));
        dynamicStickerBean.setFileName(fileName);
        dynamicStickerBean.setCategoryName(categoryName);
        dynamicStickerBean.setCategoryId(categoryId);
        dynamicStickerBean.setFilePath(filePath);

        File fold = new File(filePath);
        String parent = fold.getParentFile().getAbsolutePath();
        // replace removes every occurrence of .png in the name, not only a trailing one.
        String name = fileName.replace(".png", "");
        parent = parent + File.separator + "dynamic" +
                File.separator + name;
        FrameTypeFile frameFold = new FrameTypeFile(parent);
        if (frameFold.exists() && !frameFold.isFile()) {
            File[] files = frameFold.listFiles();
            for (File file : files) {
                if (file.getName().endsWith("png")) {
                    dynamicStickerBean.addFramePath(file.getAbsolutePath());
                }
            }
        }

        return dynamicStickerBean;
    }

    /**
     * Static sticker with the same 90 dp square size as the dynamic case, but no frame lookup.
     */
    public TextBean buildTextBean(String categoryName, String fileName, String filePath, long categoryId) {
        TextBean textBean = new TextBean();
        textBean.setWidth(DensityUtils.dp2px(mContext, 90.0F));
        textBean.setHeight(DensityUtils.dp2px(mContext, 90.0F));

        textBean.setFilePath(filePath);
        textBean.setFileName(fileName);
        textBean.setCategoryName(categoryName);
        textBean.setCategoryId(categoryId);

        return textBean;
    }

    /**
     * Does nothing for a null bean or an empty URL. The archive is saved as folderName.zip under
     * root plus category dir and unzipped after download. Progress and completion are reported
     * only through the given callback.
     */
    public void downloadCategory(TextStickerCategoryBean categoryBean, ProgressCallback httpProgressListener) {
        if (categoryBean == null) {
            return;
        }

        if (!TextUtils.isEmpty(categoryBean.getDownloadUrl())) {
            WowHttpDownloadTask.TaskBuilder builder = new WowHttpDownloadTask.TaskBuilder();
            builder.setUrl(categoryBean.getDownloadUrl());
            builder.setSaveFolder(mRootDir + categoryBean.getCategoryDir());
            builder.setFileName(categoryBean.getFolderName() + ".zip");
            builder.setNeedUnzip(true);
            builder.setUseClick(true);
            builder.setFunction(WowFunction.Sticker);
            builder.setGoDownloadListener(httpProgressListener);
            WowHttpDownloader.startDownloadTask(builder.build());
        }
    }

    public interface CategoryCallback {

        void onSuccess(boolean isFromHttp, List<TextStickerCategoryBean> categories);

        void onFailure();
    }

    /**
     * Refuses to run while a load is in flight, and serves mCachedCategories when not forced and
     * non-empty. Otherwise it requests materials and rebuilds the list. mLoading is cleared on the
     * cache hit, on success and on failure.
     */
    public void loadCategories(boolean forceLoadService, CategoryCallback callback) {
        if (mLoading) {
            DebugLog.debug("TextSticker", "正在请求数据，不再重复请求了");
            return;
        }

        mLoading = true;

        if (!forceLoadService && !mCachedCategories.isEmpty()) {
            DebugLog.debug("TextSticker", "不用强制刷新，并且之前已经有请求到数据，直接使用内存缓存");
            mLoading = false;
            if (callback != null) {
                callback.onSuccess(false, mCachedCategories);
            }
            return;
        }

        StickerMaterialManager.getInstance().loadMaterialList(forceLoadService, new WowListDataLoader.ModuleListCallback<StickerMaterialBean>() {
            @Override
            public void onSuccess(boolean isFromHttp, List<StickerMaterialBean> contents) {
                mLoading = false;

                // An empty result is reported as failure and leaves the previous categories
                // untouched.
                if (contents.size() <= 0) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }

                if (!mCategories.isEmpty()) {
                    mCategories.clear();
                }

                System.currentTimeMillis();
                // Each material is parsed with parseAll and then wrapped in a category bean, in
                // the order received.
                for (StickerMaterialBean materialBean : contents) {
                    materialBean.parseAll();
                    mCategories.add(new TextStickerCategoryBean(materialBean));
                }

                // Attaches locally available sticker files to each category; a category whose
                // folder is missing or empty gets no setStickers call.
                for (TextStickerCategoryBean categoryBean : mCategories) {
                    loadCategoryFiles(categoryBean);
                    DebugLog.debug("TextSticker", "服务器下发的数据bean：" + categoryBean.toString());
                }

                if (!mMemoryCached) {
                    cacheCategories();
                }

                if (callback != null) {
                    callback.onSuccess(isFromHttp, mCachedCategories);
                }
            }

            @Override
            public void onFailure() {
                mLoading = false;

                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Reads root plus category dir plus folderName, and does nothing unless that path exists,
     * reports a non-zero length and can be listed. Dynamic categories take only regular files, so
     * the dynamic frame folder is skipped. Other categories take every child entry, folders
     * included.
     */
    public void loadCategoryFiles(TextStickerCategoryBean categoryBean) {
        File categoryFile = new File(mRootDir + categoryBean.getCategoryDir(), categoryBean.getFolderName());
        if (categoryFile.exists() && categoryFile.length() > 0L) {
            File[] childFiles = categoryFile.listFiles();
            if (childFiles == null) {
                return;
            }

            List<TextBean> stickers = new ArrayList<>();

            if (categoryBean.isDynamic()) {  // 支持带帧动画的贴纸
                for (File file : childFiles) {
                    if (file.isFile()) {
                        DynamicStickerBean dynamicStickerBean = buildDynamicSticker(categoryBean.getName(),
                                file.getName(),
                                file.getPath(),
                                categoryBean.getId());
                        stickers.add(dynamicStickerBean);
                    }
                }
            } else { // 不支持带帧动画的贴纸
                for (File file : childFiles) {
                    TextBean textBean = buildTextBean(categoryBean.getName(),
                            file.getName(),
                            file.getPath(),
                            categoryBean.getId());
                    stickers.add(textBean);
                }
            }
            categoryBean.setStickers(stickers);
        }
    }

    /**
     * Shares the list reference instead of copying it, so clearCache or the next rebuild also
     * empties or refills what callers hold.
     */
    public void cacheCategories() {
        mCachedCategories = mCategories;
    }

    /**
     * Overrides the in-flight guard checked by loadCategories; setting it to true makes each later
     * load return at once until it is cleared.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
    }
}
