/*
 * Gives the art filter panel its own lists of categories and filters. They come from
 * ArtFilterConfigManager when it has server categories, and otherwise from a built-in set of two
 * categories. The manager's none entry is inserted at position 0 of the filter list, so adapter
 * positions run one ahead of the per-category filter lists. findCategoryIndex relies on that shift
 * to map visible positions back to a category, and the current selection is read from the manager
 * rather than stored here.
 */
package com.video.master.function.edit.artfilter;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.video.master.function.edit.artfilter.effect.ArtEffectListProvider;
import com.video.master.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtFilterViewModel extends AndroidViewModel {

    private final List<ArtFilterConfig> filterConfigs = new ArrayList<>();
    private final List<ArtCategoryConfig> categoryConfigs = new ArrayList<>();

    public ArtEffectListProvider repository;

    public ArtFilterViewModel(@NonNull Application application) {
        super(application);
        repository = new ArtEffectListProvider(getApplication());
        loadConfigs();
    }

    /**
     * Built-in fallback: three Cartoon filters, then five Timing filters. The flattened list keeps
     * that order so positions line up with category offsets.
     */
    private Pair<List<ArtCategoryConfig>, List<ArtFilterConfig>> createDefaultCategories() {
        List<ArtCategoryConfig> categories = new ArrayList<>();
        List<ArtFilterConfig> cartoonFilters = new ArrayList<>();
        List<ArtFilterConfig> timingFilters = new ArrayList<>();
        //导入本地分类
        {
            ArtCategoryConfig cartoonCategory = new ArtCategoryConfig();
            cartoonCategory.setCategoryName("Cartoon");
            cartoonCategory.setFilterConfigs(cartoonFilters);

            ArtCategoryConfig timingCategory = new ArtCategoryConfig();
            timingCategory.setCategoryName("Timing");
            timingCategory.setFilterConfigs(timingFilters);

            categories.add(cartoonCategory);
            categories.add(timingCategory);
        }
        // 导入本地配置列表
        {
            ArtFilterConfig cartonConfig = new ArtFilterConfig("Carton", "Carton",
                    "http://assets.sample-cdn.example/cddd8-2020-05-15-20/soft/micro/nav/module/icon/o8T4xANR.jpg", 4, false);
            cartoonFilters.add(cartonConfig);

            ArtFilterConfig oilPainting = new ArtFilterConfig("Oil Painting", "Oil Painting",
                    "http://assets.sample-cdn.example/90cbd-2020-05-15-20/soft/micro/nav/module/icon/MItgEOzK.jpg", 4, true);
            cartoonFilters.add(oilPainting);

            ArtFilterConfig BlackBoard = new ArtFilterConfig("Blackboard", "Blackboard",
                    "http://assets.sample-cdn.example/e812d-2020-05-15-20/soft/micro/nav/module/icon/S0SBJVlw.jpg", 4, false);
            cartoonFilters.add(BlackBoard);

            ArtFilterConfig redFlame = new ArtFilterConfig("Red Flame", "Red",
                    "http://assets.sample-cdn.example/8fddd-2020-05-15-20/soft/micro/nav/module/icon/qzMx0p7E.gif", 1, true);
            timingFilters.add(redFlame);

            ArtFilterConfig colorFlame = new ArtFilterConfig("Color Flame", "Color Flame",
                    "http://assets.sample-cdn.example/10d7f-2020-05-15-20/soft/micro/nav/module/icon/txAnvIZG.gif", 1, true);
            timingFilters.add(colorFlame);

            ArtFilterConfig blueFlame = new ArtFilterConfig("Blue Flame", "Blue",
                    "http://assets.sample-cdn.example/3c868-2020-05-15-20/soft/micro/nav/module/icon/NVZfEBhN.gif", 1, false);
            timingFilters.add(blueFlame);

            ArtFilterConfig purpleFlame = new ArtFilterConfig("Purple Flame", "Purple",
                    "http://assets.sample-cdn.example/b9c0f-2020-05-15-20/soft/micro/nav/module/icon/RTHhOEdT.gif", 1, true);
            timingFilters.add(purpleFlame);

            ArtFilterConfig yellowFlame = new ArtFilterConfig("Yellow Flame", "Yellow",
                    "http://assets.sample-cdn.example/c847a-2020-05-15-20/soft/micro/nav/module/icon/JrkARnEl.gif", 1, false);
            timingFilters.add(yellowFlame);
        }

        List<ArtFilterConfig> filterConfigList = new ArrayList<>();
        filterConfigList.addAll(cartoonFilters);
        filterConfigList.addAll(timingFilters);

        return new Pair<>(categories, filterConfigList);
    }

    /**
     * Copies only the list contents; the config objects are shared with the manager, so checked
     * flags and intensities set elsewhere carry over.
     */
    private void loadConfigs() {
        List<ArtCategoryConfig> category;
        List<ArtFilterConfig> filters;

        if (ArtFilterConfigManager.getInstance().hasCategories()) {
            category = ArtFilterConfigManager.getInstance().getCategoryConfigs();
            filters = ArtFilterConfigManager.getInstance().getFilterConfigs();
        } else {
            Pair<List<ArtCategoryConfig>, List<ArtFilterConfig>> pair = createDefaultCategories();
            category = pair.first;
            filters = pair.second;
        }

        categoryConfigs.addAll(category);
        filterConfigs.addAll(filters);
        // Index 0 is reserved for the none entry, which getNoneConfig and findCategoryIndex both
        // depend on.
        filterConfigs.add(0, ArtFilterConfigManager.getInstance().getNoneConfig());

        // If no filter is checked yet, the none entry is checked so the strip always shows one
        // chosen item.
        boolean isNoneSelected = true;
        for (ArtFilterConfig config : filterConfigs) {
            if (config.getViewStatus().isChecked()) {
                isNoneSelected = false;
                break;
            }
        }

        if (isNoneSelected) {
            filterConfigs.get(0).getViewStatus().setChecked(true);
        }
    }

    /**
     * Example with the built-in data (9 items: none plus 3 Cartoon and 5 Timing): first visible 4
     * becomes item 3. That is past Cartoon's 0–2 range, so Timing (1) is returned. If last visible
     * is 8, the end-of-list rule returns Timing directly.
     */
    public int findCategoryIndex(int firstVisiblePosition, int lastVisiblePosition) {
        // none config offset
        int firstVisibleItem = firstVisiblePosition - 1;
        // Seeing the none entry at the start counts as the first category.
        if (firstVisibleItem < 0) {
            return 0;
        }

        int categoryCount = categoryConfigs.size();
        // When the strip is scrolled to its end, the last category wins, even if the first visible
        // item lies in an earlier one.
        if (lastVisiblePosition == filterConfigs.size() - 1) {
            return categoryCount - 1;
        }

        int offset = 0;
        for (int i = 0; i < categoryCount; i++) {
            int size = ListUtils.size(categoryConfigs.get(i).getFilterConfigs());

            if (firstVisibleItem >= offset && firstVisibleItem < offset + size) {
                return i;
            }
            offset += size;
        }

        // Fallback when the position lies past all offsets; with no categories this is -1.
        return categoryCount - 1;
    }

    public List<ArtFilterConfig> getFilterConfigs2() {
        return filterConfigs;
    }

    public List<ArtCategoryConfig> getCategoryConfigs() {
        return categoryConfigs;
    }

    public ArtFilterConfig getCurrentConfig() {
        return ArtFilterConfigManager.getInstance().getSelectedConfig();
    }

    public ArtFilterConfig getNoneConfig() {
        // The none entry, since loadConfigs inserts it at index 0.
        return ListUtils.getOrNull(filterConfigs, 0);
    }

    public boolean isNoneFilter(final ArtFilterConfig config) {
        // A null selection counts as none, so back with nothing selected closes the panel
        // directly.
        return config == null || "none".equals(config.getFilterId());
    }

    /**
     * Clears every category in this list, then selects the given one.
     */
    public void selectCategory(ArtCategoryConfig config) {
        for (ArtCategoryConfig cfg : categoryConfigs) {
            cfg.setSelected(false);
        }
        config.setSelected(true);
    }

}
