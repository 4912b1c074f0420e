/*
 * Sticker-store side of BaseMaterialManager. It is a singleton that gives the base class its
 * sticker folder, list URL, bean class, cache file name and function. It also records, in the
 * shared material_store preferences, which sticker categories the user has opened. Loading the
 * list, viewed marks and downloads all run in the base class.
 */
package com.video.master.function.materialstore.manager;

import android.content.Context;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean;
import com.video.master.utils.StoragePaths;
import com.video.master.wowhttp.WowListDataLoader;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The sticker store: its categories, the ones the user has opened, and the downloads. */
public class StickerMaterialManager extends BaseMaterialManager<StickerMaterialBean> {
    /** Cover and show images of sticker 6036, which the server lists without its own. */
    public static final String COVER_URL = "https://materials.example/sticker/6036/cover.png";
    public static final String[] SHOW_IMG_URLS = {
            "https://materials.example/sticker/6036/show_1.png",
            "https://materials.example/sticker/6036/show_2.png"
    };
    /**
     * Lives in the same material_store preferences file the base class uses. The base class builds
     * its keys as sticker_ plus a name, such as sticker_viewed, so this key does not collide with
     * them.
     */
    private static final String CLICKED_KEY = "sticker_clicked_categories";
    /**
     * Created eagerly with the class. Passing false to the base constructor makes its events
     * report the sticker store and its preference keys begin with sticker_.
     */
    private static final StickerMaterialManager INSTANCE = new StickerMaterialManager();

    private StickerMaterialManager() {
        super(false);
    }

    public static StickerMaterialManager getInstance() {
        return INSTANCE;
    }

    @Override
    String getRootDir() {
        return StoragePaths.getStickerDir();
    }

    /** The path setting material_store_sticker_url on the server_config.base_url server. */
    @Override
    String getListUrl() {
        return moduleListUrl(R.string.material_store_sticker_url);
    }

    @Override
    Class<StickerMaterialBean> getBeanClass() {
        return StickerMaterialBean.class;
    }

    @Override
    String getCacheFileName() {
        return "StickerMaterialList.txt";
    }

    @Override
    WowFunction getFunction() {
        return WowFunction.Sticker;
    }

    @Override
    void parse(StickerMaterialBean material) {
        material.parseAll();
    }

    @Override
    String getMaterialDir(StickerMaterialBean material) {
        // The id is appended to the root with no separator added, and no category folder sits
        // between them.
        return getRootDir() + material.getId();
    }

    public List<StickerMaterialBean> getStickerMaterials() {
        return getMaterials();
    }

    public void loadMaterialList(boolean force, WowListDataLoader.ModuleListCallback<StickerMaterialBean> callback) {
        // With force unset, a list that is already loaded and a non-null callback, the callback
        // hears the current list at once and no request is made.
        loadList(force, callback);
    }

    /** relativePath: the category folder and the sticker id, below the sticker folder. */
    public boolean isDownloaded(String relativePath) {
        // True only when the folder exists and lists at least one entry, so a missing or empty
        // folder counts as not downloaded.
        return hasContent(getRootDir() + relativePath);
    }

    private Set<String> clickedCategories() {
        return WowApplication.getApplication().getSharedPreferences("material_store", Context.MODE_PRIVATE)
                .getStringSet(CLICKED_KEY, new HashSet<String>());
    }

    public boolean isCategoryClicked(long id) {
        // Ids are stored as decimal strings, so 12 is looked up as "12".
        return clickedCategories().contains(String.valueOf(id));
    }

    public void markCategoryClicked(Long id) {
        if (id == null) {
            return;
        }
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // written back.
        Set<String> clicked = new HashSet<>(clickedCategories());
        // add returns false for an id already present, so nothing is written in that case.
        if (clicked.add(String.valueOf(id))) {
            WowApplication.getApplication().getSharedPreferences("material_store", Context.MODE_PRIVATE)
                    .edit().putStringSet(CLICKED_KEY, clicked).apply();
        }
    }
}
