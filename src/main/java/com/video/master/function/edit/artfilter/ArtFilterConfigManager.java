/*
 * Holds the app-wide art filter catalogue. A server-config fetcher parses module resources into
 * categories of filters. A main-thread LiveData observer copies each result into two shared
 * copy-on-write lists: the categories, and all their filters flattened. A resource downloader
 * fetches filter zips and logs success or failure per filter. fetchCategories attaches that
 * observer, and until it has run and data has arrived both lists stay empty; refreshCategories
 * only asks for remote data, which then comes back through the same observer.
 */
package com.video.master.function.edit.artfilter;

import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.video.master.R;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.template.repo.BaseResourceDownloader;
import com.video.master.function.template.repo.BaseServerConfigFetcher;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.ListUtils;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.StoragePaths;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ArtFilterConfigManager {
    private static final ArtFilterConfigManager INSTANCE = new ArtFilterConfigManager();

    private final ArtCategoryFetcher categoryFetcher = new ArtCategoryFetcher();
    private final ArtResourceDownloader resourceDownloader = new ArtResourceDownloader();
    /**
     * Flattened filters of every kept category, in category order, rebuilt together with
     * categoryConfigs on each emission. Copy-on-write lets UI code iterate while a new emission
     * replaces the contents.
     */
    private final List<ArtFilterConfig> filterConfigs = new CopyOnWriteArrayList<>();
    private final List<ArtCategoryConfig> categoryConfigs = new CopyOnWriteArrayList<>();

    /**
     * Shared "none" entry. ArtFilterViewModel puts it at index 0 and isNoneFilter recognises it by
     * the id "none". It is built while the singleton is constructed, so the application must
     * already exist when getInstance is first touched.
     */
    private final ArtFilterConfig noneConfig = createNoneConfig();
    /**
     * Null until resetFilters sets it to noneConfig. The editing fragment reads it to decide
     * paid-filter gating and intensity updates.
     */
    private ArtFilterConfig selectedConfig;

    private ArtFilterConfig createNoneConfig() {
        ArtFilterConfig config = new ArtFilterConfig();
        config.setFilterId("none");
        config.setFilterName(WowApplication.getApplication().getString(R.string.filter_original));
        config.setNeedPay(false);
        return config;
    }

    /**
     * 下架 Bling 分类
     */
    private void removeBlingCategory() {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing from the live list inside
        // the loop does not throw. Only the first category named exactly "Bling" is dropped.
        Iterator<ArtCategoryConfig> iterator = categoryConfigs.iterator();
        while (iterator.hasNext()) {
            ArtCategoryConfig categoryConfig = iterator.next();
            if ("Bling".equals(categoryConfig.getCategoryName())) {
                categoryConfigs.remove(categoryConfig);
                break;
            }
        }
    }

    public static ArtFilterConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must run on the main thread because observeForever requires it; fetchCategories takes care
     * of that.
     */
    private void observeCategories() {
        getCategoriesLiveData().observeForever(artCategories -> {
            // Both lists are cleared first so each emission fully replaces the catalogue instead
            // of appending. The Bling removal runs before flattening, so its filters never reach
            // filterConfigs.
            categoryConfigs.clear();
            filterConfigs.clear();

            categoryConfigs.addAll(artCategories);

            removeBlingCategory();

            for (ArtCategoryConfig category : categoryConfigs) {
                filterConfigs.addAll(category.getFilterConfigs());
            }

            // Reports the request outcome: "2" for an empty category list, "1" otherwise.
            if (artCategories.isEmpty()) {
                StatisticsTools.uploadEventDetail("c000_newedit_effect_request", "2");
            } else {
                StatisticsTools.uploadEventDetail("c000_newedit_effect_request", "1");
            }
        });
    }

    /**
     * Only filters whose art class type is 3 are matched; others are skipped even with an equal
     * URL. Iterates a copy and returns the first match, or null.
     */
    public ArtFilterConfig findFilterByUrl(String artFilterUrl) {
        for (ArtFilterConfig filter : new ArrayList<>(filterConfigs)) {
            if (filter.getArtClassType() != 3) {
                continue;
            }

            if (TextUtils.equals(filter.getResUrl(), artFilterUrl)) {
                return filter;
            }
        }
        return null;
    }


    public ArtFilterConfig getSelectedConfig() {
        return selectedConfig;
    }

    public ArtResourceDownloader getResourceDownloader() {
        return resourceDownloader;
    }

    public List<ArtFilterConfig> getFilterConfigs() {
        return filterConfigs;
    }

    public List<ArtCategoryConfig> getCategoryConfigs() {
        return categoryConfigs;
    }

    public LiveData<List<ArtCategoryConfig>> getCategoriesLiveData() {
        return categoryFetcher.getLiveData(false);
    }

    public ArtFilterConfig getNoneConfig() {
        return noneConfig;
    }

    /**
     * Posts to the main thread when called from another thread, otherwise observes immediately.
     */
    public void fetchCategories() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.runOnMain(this::observeCategories);
        } else {
            observeCategories();
        }
    }

    public boolean hasCategories() {
        return !categoryConfigs.isEmpty();
    }

    /**
     * Only triggers the request; results arrive through the observer attached by fetchCategories.
     */
    public void refreshCategories() {
        categoryFetcher.requestRemoteData();
    }

    /**
     * Returns every filter to full intensity (1.0) and unchecked, clears category selection, and
     * makes the none entry the selected one.
     */
    public void resetFilters() {
        for (ArtFilterConfig filter : filterConfigs) {
            filter.setIntensity(1.0f);
            filter.getViewStatus().setChecked(false);
        }
        for (ArtCategoryConfig category : categoryConfigs) {
            category.setSelected(false);
        }
        selectedConfig = noneConfig;
    }

    /**
     * Downloads filter resource archives into the shared download directory; needsRefresh answers
     * false for every URL.
     */
    public static class ArtResourceDownloader extends BaseResourceDownloader {

        @Override
        public WowFunction getFunction() {
            return WowFunction.ArtFilter;
        }

        @Override
        public String getDownloadDir() {
            return StoragePaths.getDownloadDir();
        }

        @Override
        public void onDownloadResult(boolean success, String url) {
            // Lookup goes through findFilterByUrl, so results for URLs not belonging to a type-3
            // filter are ignored. Success and failure log separate events keyed by filter name.
            ArtFilterConfig config = ArtFilterConfigManager.getInstance().findFilterByUrl(url);
            if (config == null) {
                return;
            }
            String name = config.getFilterName();
            if (success) {
                StatisticsTools.uploadEventField("a000_edit_art_suc",
                        name);
            } else {
                StatisticsTools.uploadEventField("u000_edit_art_fail",
                        name);
            }
        }

        @Override
        public boolean needsRefresh(String url) {
            return false;
        }

    }

    private static class ArtCategoryFetcher extends BaseServerConfigFetcher<ArtCategoryConfig> {

        @Override
        public List<ArtCategoryConfig> parseResponse(List<? extends WowHttpModuleResBean<?>> list) {
            List<ArtCategoryConfig> artCategoryConfigs = new ArrayList<>();
            for (WowHttpModuleResBean<?> moduleBean : list) {
                ArtCategoryConfig config = new ArtCategoryConfig();
                config.setCategoryName(moduleBean.getName());
                config.setId(moduleBean.getId());

                List<?> contents = moduleBean.getContents();
                if (ListUtils.isEmpty(contents)) {
                    continue;
                }
                List<ArtFilterConfig> filterList = new ArrayList<>();
                config.setFilterConfigs(filterList);
                // Unchecked cast: contents are assumed to be WowHttpResourceBean items.
                for (WowHttpResourceBean wowResourceBean : (List<WowHttpResourceBean>) contents) {
                    ArtFilterConfig filter = new ArtFilterConfig();
                    filter.setFilterId(wowResourceBean.getName());
                    filter.setOriginId(String.valueOf(wowResourceBean.getId()));

                    // Extra and description are JSON strings. If either fails to parse, the
                    // exception is logged and the filter keeps whatever was set before the
                    // failure; for example, a bad description leaves type and pay flag set but no
                    // name.
                    try {
                        JSONObject extra = new JSONObject(wowResourceBean.getExtra());
                        filter.setArtClassType(extra.optInt("artclass"));
                        filter.setNeedPay(extra.optInt("price") == 1);

                        JSONObject des = new JSONObject(wowResourceBean.getDescription());
                        filter.setFilterName(des.optString("intro"));
                    } catch (Exception e) {
                        DebugLog.debug("ArtFilterConfigManager", "error " + filter.getFilterId() + ", " + e);
                    }
                    // Falls back to the resource name, already stored as the filter id, when no
                    // intro was parsed.
                    if (TextUtils.isEmpty(filter.getFilterName())) {
                        filter.setFilterName(filter.getFilterId());
                    }

                    filter.setCoverUrl(wowResourceBean.getIcon());
                    List<String> urls = wowResourceBean.getUrls();
                    String zipUrl = findZipUrl(urls);
                    filter.setResUrl(zipUrl);
                    filterList.add(filter);
                }
                artCategoryConfigs.add(config);
            }
            return artCategoryConfigs;
        }

        /**
         * Returns the first non-null URL ending in "zip", or null when the list is null or holds
         * none.
         */
        private String findZipUrl(List<String> list) {
            String zipUrl = null;
            if (list == null) {
                return zipUrl;
            }
            for (String it : list) {
                if (it == null) {
                    continue;
                }
                if (it.endsWith("zip")) {
                    zipUrl = it;
                    break;
                }
            }
            return zipUrl;
        }

        @Override
        public Class<ArtCategoryConfig> getItemClass() {
            return ArtCategoryConfig.class;
        }

        @Override
        public int getModuleId() {
            return 31247;
        }

        @Override
        public String getAssetPath() {
            return "31247_97_en_request_data";
        }

    }
}
