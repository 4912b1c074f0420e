package com.video.master.function.materialstore.manager;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.utils.StoragePaths;
import com.video.master.wowhttp.WowListDataLoader;

import java.io.File;
import java.util.List;

/** The magic-pen material store: its list, what the user has seen, and the downloads. */
public class MaterialStoreManager extends BaseMaterialManager<MagicMaterialBean> {
    private static final MaterialStoreManager INSTANCE = new MaterialStoreManager();

    private MaterialStoreManager() {
        super(true);
    }

    public static MaterialStoreManager getInstance() {
        return INSTANCE;
    }

    @Override
    String getRootDir() {
        return StoragePaths.getMagicDir();
    }

    /** The path setting material_store_magic_url on the server_config.base_url server. */
    @Override
    String getListUrl() {
        return moduleListUrl(R.string.material_store_magic_url);
    }

    @Override
    Class<MagicMaterialBean> getBeanClass() {
        return MagicMaterialBean.class;
    }

    @Override
    String getCacheFileName() {
        return "MagicMaterialList.txt";
    }

    @Override
    WowFunction getFunction() {
        return WowFunction.Magic;
    }

    @Override
    void parse(MagicMaterialBean material) {
        material.parseAll();
    }

    @Override
    String getMaterialDir(MagicMaterialBean material) {
        return getRootDir() + material.getCategory() + File.separator + material.getId();
    }

    /** Loads the list when it is not loaded yet. */
    public void refresh() {
        requestConfig();
    }

    public List<MagicMaterialBean> getMagicMaterials() {
        return getMaterials();
    }

    public void loadMagicMaterials(boolean force, WowListDataLoader.ModuleListCallback<MagicMaterialBean> callback) {
        loadList(force, callback);
    }

    /** The material with this id, or whose old id it is; null when the list has none. */
    public MagicMaterialBean findMaterial(long id) {
        MagicMaterialBean material = findById(id);
        if (material != null) {
            return material;
        }
        for (MagicMaterialBean bean : getMaterials()) {
            if (bean.getOldId() == id) {
                return bean;
            }
        }
        return null;
    }

    public MagicMaterialBean getMaterial(long id) {
        return findMaterial(id);
    }

    /** A material is the user's once it has been downloaded from the store. */
    public boolean isPurchased(long id) {
        MagicMaterialBean material = findMaterial(id);
        return material != null && isDownloaded(material);
    }

    public void clearNewMark(long id) {
        markViewed(id);
    }

    public boolean isDownloaded(MagicMaterialBean material) {
        return material != null && hasContent(getMaterialDir(material));
    }

    /** source tells the statistics where the download was started. */
    public void download(String url, String folder, String fileName, long id, String name, String source) {
        download(url, folder, fileName, id);
    }
}
