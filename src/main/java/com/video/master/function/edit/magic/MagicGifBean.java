/*
 * Represents one magic-pen material: it carries the material's id, name and URLs, works out where
 * its files live on disk, tracks download state and whether the material is unlocked, and finds a
 * dominant colour for its seek icon. The material constructor runs its steps in a fixed order.
 * initPaths builds the folder and file paths, checkDownload reads the frame folder those paths
 * name and may set seekIconPath, and loadDominantColor then samples that icon in the background.
 * The reward methods build the unlock key from paintId, and getPaintKey returns the same id that
 * the loader tasks use as the prefix of their bitmap cache keys.
 */
package com.video.master.function.edit.magic;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.palette.graphics.Palette;

import com.video.master.ad.data.RewardItem2;
import com.video.master.ad.data.RewardUnlockType;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.subscribe.data.SubscribeProductIds;
import com.video.master.utils.HashUtils;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.file.FileUtils2;
import com.video.master.wowhttp.MaterialDownloadState;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class MagicGifBean implements RewardItem2, Cloneable {
    private String paintId;//后台定义的魔法id
    private String paintName;
    private String paintCoverUrl; //魔法封面URL
    private String paintFrameUrl;
    /**
     * saveFolder, gifCoverPath, gifFramePath and seekIconPath stay null until initPaths runs, and
     * initPaths skips them when the id or name is empty.
     */
    private String saveFolder;
    private String gifCoverPath;
    private String gifFramePath;
    private String seekIconPath;
    private boolean selected;
    /**
     * Set by checkDownload. Once it is true and an icon path is known, later checks return without
     * scanning the folder again.
     */
    private boolean hasDownload;
    private boolean hasQueueHistory;

    private boolean newPaint;

    private MaterialDownloadState downloadState; // 素材下载状态
    private int downloadProgress; // 下载百分比进度.
    private int loadCoverCount;// 加载封面的次数
    private String oldId; // 魔法老id
    private String extra;
    /**
     * Final and decided once in a constructor. It is true when paintId is a promo product id or,
     * for material-built beans, when the material is free.
     */
    private final boolean subscribed;
    /**
     * Stays 0 until the background Palette pass in loadDominantColor writes it from a computation
     * thread.
     */
    private int dominantColor = 0;
    /**
     * Set only on the copy that withLoadTime returns.
     */
    private long loadTime;
    public MagicGifBean() {
        paintId = "";
        paintName = "";
        downloadState = MaterialDownloadState.HAVE_NOT_DOWNLOAD;
        downloadProgress = 0;
        subscribed = false;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setDownloadState(MaterialDownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public void setHasQueueHistory(boolean hasQueueHistory) {
        this.hasQueueHistory = hasQueueHistory;
    }

    public void setLoadCoverCount(int loadCoverCount) {
        this.loadCoverCount = loadCoverCount;
    }

    public void setNewPaint(boolean newPaint) {
        this.newPaint = newPaint;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The material constructor calls this last, after the paths and download state are set.
     */
    public void openMagicFunction() {
        WowFunction.create(paintId, paintName, WowFunction.Magic);
    }

    /**
     * Counts the material as downloaded when gifFramePath exists as a non-empty folder. The first
     * test uses !"".equals, so a null seekIconPath also passes it.
     */
    public boolean checkDownload() {
        if (hasDownload && !"".equals(this.seekIconPath)) {
            return true;
        }
        if (FileUtils2.exists(gifFramePath) && !FileUtils2.isFolderEmpty(gifFramePath)) {
            hasDownload = true;
            downloadState = MaterialDownloadState.DOWNLOAD_FINISH;
            // While scanning, every file whose name starts with "icon" overwrites seekIconPath, so
            // the last such entry in listFiles order is the one kept.
            File[] tempF = new File(gifFramePath).listFiles();
            if (tempF == null) {
                hasDownload = false;
                return false;
            }
            for (File file : tempF) {
                if (file.getName().startsWith("icon")) {
                    this.seekIconPath = file.getPath();
                } else if (file.getName().endsWith(".json")) {
                }
            }
            return true;
        }
        hasDownload = false;
        return false;
    }

    public MagicGifBean(String paintId, String paintName) {
        this.paintId = paintId;
        this.paintName = paintName;
        downloadState = MaterialDownloadState.HAVE_NOT_DOWNLOAD;
        downloadProgress = 0;
        // Beans built from an id and name get no paths and no download check; initPaths must be
        // called for that.
        subscribed = SubscribeProductIds.promoProductIds.contains(paintId);
    }

    public MagicGifBean(MagicMaterialBean bean) {
        if (bean != null) {
            //用旧id
            this.oldId = String.valueOf(bean.getOldId());
            this.paintId = String.valueOf(bean.getId());
            this.paintName = bean.getName();
            this.paintCoverUrl = bean.getCoverUrl();
            this.paintFrameUrl = bean.getMaterialUrl();
            subscribed = SubscribeProductIds.promoProductIds.contains(paintId) || bean.isFree();
            this.newPaint = bean.isNewMagic();
            downloadState = MaterialDownloadState.HAVE_NOT_DOWNLOAD;
            downloadProgress = 0;
            extra = bean.getCategory();
            // Must run before checkDownload, because checkDownload reads gifFramePath, which is
            // null until initPaths sets it.
            initPaths();

            checkDownload();
            openMagicFunction();
            // Runs after checkDownload so that seekIconPath has been filled in from the frame
            // folder, when an icon exists.
            loadDominantColor();
        } else {
            subscribed = false;
        }
    }

    public String getExtra() {
        return extra;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    @Override
    public String getRewardType() {
        return "edit_magic_pen";
    }

    @Override
    public RewardUnlockType getUnlockType() {
        return RewardUnlockType.UNLOCK_WHOLE_DAY;
    }

    @Override
    public String convertUnlockKey() {
        // Joins the reward type and the id, so paintId "12" gives the key "edit_magic_pen_12".
        return getRewardType() + "_" + paintId;
    }

    /**
     * Returns a field-by-field copy with only loadTime changed, so the original bean keeps its own
     * loadTime. The class implements Cloneable, so the catch branch that returns null is not
     * reached by Object.clone.
     */
    public MagicGifBean withLoadTime(long loadTime) {
        try {
            MagicGifBean bean = (MagicGifBean) clone();
            bean.loadTime = loadTime;
            return bean;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public MaterialDownloadState getDownloadState() {
        return downloadState;
    }

    public String getGifCoverPath() {
        return gifCoverPath;
    }

    public String getGifFramePath() {
        return gifFramePath;
    }

    public int getLoadCoverCount() {
        return loadCoverCount;
    }

    public String getOldId() {
        return oldId;
    }

    public String getPaintCoverUrl() {
        return paintCoverUrl;
    }

    public String getPaintFrameUrl() {
        return paintFrameUrl;
    }

    /**
     * Returns the same value as getPaintId. The loader tasks prefix their cached bitmap keys with
     * it.
     */
    public String getPaintKey() {
        return paintId;
    }

    public String getPaintId() {
        return paintId;
    }

    public String getPaintName() {
        return paintName;
    }

    public int getDominantColor() {
        return dominantColor;
    }

    public String getSaveFolder() {
        return saveFolder;
    }

    public String getSeekIconPath() {
        return seekIconPath;
    }

    public long getLoadTime() {
        return loadTime;
    }

    @Override
    public String toString() {
        return "MagicGifViewBean{" +
                "mOldId='" + oldId + '\'' +
                ", mPaintId='" + paintId + '\'' +
                ", mPaintName='" + paintName + '\'' +
                ", mPaintCoverUrl='" + paintCoverUrl + '\'' +
                ", mPaintFrameUrl='" + paintFrameUrl + '\'' +
                ", mSaveFolder='" + saveFolder + '\'' +
                ", mGifCoverPath='" + gifCoverPath + '\'' +
                ", mGifFramePath='" + gifFramePath + '\'' +
                ", mSeekIconPath='" + seekIconPath + '\'' +
                ", mSelected=" + selected +
                ", mHasDownload=" + hasDownload +
                ", mHasQueueHistory=" + hasQueueHistory +
                ", mDownloadState=" + downloadState +
                ", mDownloadProgress=" + downloadProgress +
                ", mIsNewPaint=" + newPaint +
                ", mLoadCoverCount=" + loadCoverCount +
                '}';
    }

    /**
     * Reads the seek icon through Glide's blocking get() at 100x100. Palette skips fully
     * transparent pixels so an empty background cannot become the dominant colour. Failures are
     * only printed, so getDominantColor stays 0 until this has run and also when no swatch is
     * found.
     */
    void loadDominantColor() {
        // The path is null when initPaths never ran, for example after the no-arg constructor or
        // with an empty id or name.
        if (getSeekIconPath() == null) {
            return;
        }
        Observable.just(getSeekIconPath())
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .flatMap(s -> Observable.just(com.bumptech.glide.Glide.with(WowApplication.getApplication())
                        .asBitmap()
                        .load(s)
                        .submit(100, 100)))
                .doOnNext(target -> {
                    try {
                        Bitmap bitmap = target.get();
                        dominantColor = Palette.from(bitmap)
                                .addFilter((i, floats) -> i != Color.TRANSPARENT)
                                .generate()
                                .getDominantColor(0);
                    } finally {
                        com.bumptech.glide.Glide.with(WowApplication.getApplication()).clear(target);
                    }
                })
                .subscribe(target -> {
                }, e -> {
                    e.printStackTrace();
                });
    }

    /**
     * Does nothing unless both paintId and paintName are non-empty. It creates the save folder if
     * it is missing and resets seekIconPath to "" so that checkDownload fills it in again.
     */
    public void initPaths() {
        if (TextUtils.isEmpty(paintId) || TextUtils.isEmpty(paintName))
            return;

        if ("6004".equals(paintId)) {
            saveFolder = StoragePaths.getMagicDir() + "6004";
        } else {
            saveFolder = StoragePaths.getMagicDir() + getPaintId();
        }
        File saveF = new File(saveFolder);
        if (!saveF.exists()) {
            saveF.mkdirs();
        }

        // The cover file name is paintId for "6004", otherwise a hash of the cover URL, and
        // paintId again when the URL is empty. With paintId "12" and no URL, the cover path is
        // <magicDir>12/12.gif and the frame folder is <magicDir>12/12.
        String iconName = "6004".equals(paintId) ? paintId :
                (TextUtils.isEmpty(paintCoverUrl) ? paintId : HashUtils.hash(paintCoverUrl));
        gifCoverPath = saveFolder + File.separator + iconName + ".gif";
        gifFramePath = saveFolder + File.separator + paintId;
        seekIconPath = "";
    }

    public boolean hasQueueHistory() {
        return hasQueueHistory;
    }

    public boolean isNewPaint() {
        return newPaint;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
