/*
 * Builds the categories for the effect picker in two modes. Type 0 turns the art-filter categories
 * from ArtFilterConfigManager into categories and adds one glitch category. If the manager has no
 * categories, a built-in sample category is used instead. Type 1 splits every FilterManager filter
 * into categories by filter type. Each source object is wrapped in an EffectItem, which picks the
 * matching adapter. Results are built anew on every call, and the only state held is the context
 * used for localized names.
 */
package com.video.master.function.edit.artfilter.effect

import android.content.Context
import com.video.master.R
import com.video.master.function.edit.artfilter.ArtCategoryConfig
import com.video.master.function.edit.artfilter.ArtFilterConfig
import com.video.master.function.edit.artfilter.ArtFilterConfigManager
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.image.filter.FilterBean
import com.video.master.image.filter.FilterManager

class ArtEffectListProvider(private val context: Context) {
    /**
     * 处理分类列表
     * @param type 0:特效类型, 1:滤镜风格
     */
    fun getCategories(type: Int): List<EffectCategory> {
        // Only 0 and 1 are accepted; any other type throws IllegalArgumentException instead of
        // returning an empty list.
        return when (type) {
            0 -> {
                buildArtCategories()
            }
            1 -> { // 滤镜列表
                buildFilterCategories()
            }
            else -> {
                throw IllegalArgumentException("type = $type, Not Found!")
            }
        }
    }

    /**
     * Each category config becomes one EffectCategory whose items keep the config order and carry
     * the category's name; the glitch category is inserted afterwards.
     */
    private fun buildArtCategories(): List<EffectCategory> {
        val categories = fetchCategoryConfigs()
        val results = ArrayList<EffectCategory>()
        for (categoryConfig in categories) {
            val effects = ArrayList<EffectItem>()
            for (config in categoryConfig.filterConfigs) {
                effects.add(EffectItem(categoryConfig.categoryName, config))
            }
            results.add(EffectCategory(categoryConfig.categoryName, effects))
        }

        // Glitch 插槽的位置
        val glitchCategoryIndex = if (results.size <= 1) {
            0
        } else {
            1
        }
        // With three art categories the glitch category goes in at index 1, so the result has four
        // categories with glitch second; with only one art category it goes in front of it.
        results.add(glitchCategoryIndex, buildGlitchCategory())

        return results
    }

    /**
     * Only runs of neighbouring beans with the same filterType are grouped, so FilterManager's
     * order decides the groups, and a type that comes back after another type opens a second
     * category; for example, types 0, 0, 2, 0 give portrait (2 items), color (1), portrait (1).
     */
    private fun buildFilterCategories(): List<EffectCategory> {
        val results = ArrayList<EffectCategory>()
        val filterBeans = getFilterBeans()
        // The first bean opens a group because filterItems is null, not because of the starting
        // curType.
        var curType: Int = -1
        var categoryName: String = ""
        var filterItems: ArrayList<EffectItem>? = null
        filterBeans.forEachIndexed { index, it ->
            // Close the current group when the filter type changes
            if (!(curType == it.filterType || filterItems == null)) {
                // categoryName still holds the name of the group being closed.
                // filterItems is non-null here: the condition requires it.
                results.add(EffectCategory(categoryName, filterItems!!))
                filterItems = null
            }
            if (filterItems == null) {
                filterItems = ArrayList()
                // The name is taken from the bean that opens the group. Type 1 and unknown types
                // are named "NULL".
                categoryName =
                    when (it.filterType) {
                        0 -> {
                            context.getString(R.string.portrait)
                        }
                        2 -> {
                            context.getString(R.string.color)
                        }
                        3 -> {
                            context.getString(R.string.landscape)
                        }
                        4 -> {
                            context.getString(R.string.film)
                        }
                        else -> "NULL"
                    }
            }
            // Set after any group change, so the next bean is compared with this one.
            curType = it.filterType
            filterItems?.add(
                EffectItem(
                    categoryName,
                    it
                )
            )
            // Close the last group once its last bean has been added
            if (index == filterBeans.size - 1) {
                // An empty bean list never gets here, so it yields no categories at all.
                results.add(EffectCategory(categoryName, filterItems!!))
            }
        }
        return results
    }

    /**
     * The name comes from a string resource, with one item for each glitch type.
     */
    private fun buildGlitchCategory(): EffectCategory {
        val categoryName = context.getString(R.string.glitch_glitch)
        return EffectCategory(categoryName, buildGlitchItems(categoryName))
    }

    private fun buildGlitchItems(categoryName: String): List<EffectItem> =
        getGlitchTypes().map { EffectItem(categoryName, it) }

    /**
     * Builds a new sample category with five flame configs on each call.
     */
    private fun createSampleCategory(): ArtCategoryConfig {
        val configs = ArrayList<ArtFilterConfig>()
        val config = ArtCategoryConfig()
        config.categoryName = "Timing"
        config.filterConfigs = configs

        configs.add(
            ArtFilterConfig(
                "Red Flame",
                "Red",
                "http://resource.cdn.example/8fddd-2020-05-15-20/soft/micro/nav/module/icon/qzMx0p7E.gif",
                1,
                true
            )
        )

        configs.add(
            ArtFilterConfig(
                "Color Flame",
                "Color Flame",
                "http://resource.cdn.example/10d7f-2020-05-15-20/soft/micro/nav/module/icon/txAnvIZG.gif",
                1,
                true
            )
        )
        configs.add(
            ArtFilterConfig(
                "Blue Flame",
                "Blue",
                "http://resource.cdn.example/3c868-2020-05-15-20/soft/micro/nav/module/icon/NVZfEBhN.gif",
                1,
                false
            )
        )
        configs.add(
            ArtFilterConfig(
                "Purple Flame",
                "Purple",
                "http://resource.cdn.example/b9c0f-2020-05-15-20/soft/micro/nav/module/icon/RTHhOEdT.gif",
                1,
                true
            )
        )
        configs.add(
            ArtFilterConfig(
                "Yellow Flame",
                "Yellow",
                "http://resource.cdn.example/c847a-2020-05-15-20/soft/micro/nav/module/icon/JrkARnEl.gif",
                1,
                false
            )
        )

        return config
    }

    /**
     * The sample category is used only when the manager reports that it has no categories.
     */
    private fun fetchCategoryConfigs(): List<ArtCategoryConfig> {
        return if (ArtFilterConfigManager.getInstance().hasCategories()) {
            ArtFilterConfigManager.getInstance().categoryConfigs
        } else {
            arrayListOf(createSampleCategory())
        }
    }

    private fun getFilterBeans(): List<FilterBean> = FilterManager.getAllFilters()

    /**
     * Every enum constant, in declaration order.
     */
    private fun getGlitchTypes(): List<GlitchType> = GlitchType.values().toList()
}
