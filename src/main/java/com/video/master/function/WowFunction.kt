/*
 * Enumerates the trackable editing features as TrackedFunction values, each with a string id, a
 * display name and an optional parent. The parent groups child entries, such as individual
 * filters, under a category entry whose id ends in _0. Entries given a string resource id go
 * through the secondary constructor, which resolves the name through the application context when
 * the enum class is first initialized, so that context must be ready before any entry is touched.
 * The overridden properties expose the constructor values, and create builds a TrackedFunction
 * outside the enum for ids that have no entry.
 */
package com.video.master.function

import androidx.annotation.StringRes
import com.video.master.R
import com.video.master.application.WowApplication
import com.video.master.utils.StringUtils2

/**
 * parentFunction is typed TrackedFunction, so a parent may also be a value outside this enum, such
 * as one returned by create.
 */
enum class WowFunction(
    val id: String,
    var nameStr: String,
    val parentFunction: TrackedFunction? = null
) : TrackedFunction {

    /**
     * Category entry with no parent. The entries after it pass Theme as parentFunction, which
     * works only because Theme is declared above them; an entry referring to one declared later
     * would receive null during enum initialization.
     */
    Theme("theme_0", R.string.subscribe_opp_func_style),
    /**
     * A literal String selects the primary constructor, so "Tender" is used verbatim rather than
     * looked up per locale.
     */
    ThemeTender("theme_2", "Tender", Theme),
    ThemeFresh("theme_3", "FRESH", Theme),
    ThemeRising("theme_4", "RISING", Theme),
    ThemeJolly("theme_5", "JOLLY", Theme),
    ThemePast("theme_6", "PAST", Theme),
    ThemeActive("theme_7", "ACTIVE", Theme),
    ThemeMemory("theme_8", "MEMORY", Theme),
    ThemeChristmas("theme_9", "CHRISTMAS", Theme),
    ThemeExtreme("theme_10", "EXTREME", Theme),
    ThemeEaster("theme_11", "EASTER", Theme),
    ThemeFoodies("theme_12", "FOODIES", Theme),
    ThemeWedding("theme_13", "WEDDING", Theme),
    ThemeLove("theme_14", "LOVE", Theme),
    ThemeUrban("theme_15", "URBAN", Theme),
    ThemeShort1("theme_16", "SHORT1", Theme),
    ThemeShort2("theme_17", "SHORT2", Theme),
    ThemeShort3("theme_18", "SHORT3", Theme),
    ThemeShort4("theme_19", "SHORT4", Theme),
    ThemePunk("theme_20", "PUNK", Theme),

    /**
     * Children here name Filter as parent and take their names from StringUtils2.getStringResId,
     * which is called once per entry while the enum initializes.
     */
    Filter("filter_0", R.string.subscribe_opp_func_filter),
    FilterLips("filter_2", StringUtils2.getStringResId("filter_lips"), Filter),
    Filter1970s("filter_3", StringUtils2.getStringResId("filter_1970s"), Filter),
    FilterMovieStar("filter_4", StringUtils2.getStringResId("filter_movie_star"), Filter),
    FilterVintage("filter_5", StringUtils2.getStringResId("filter_vintage"), Filter),
    FilterGentle("filter_6", StringUtils2.getStringResId("filter_gentle"), Filter),
    FilterHighEnd("filter_7", StringUtils2.getStringResId("filter_high_end"), Filter),
    FilterProPortrait("filter_8", StringUtils2.getStringResId("filter_pro_portrait"), Filter),
    FilterVampire("filter_9", StringUtils2.getStringResId("filter_vampire"), Filter),
    FilterTanned("filter_10", StringUtils2.getStringResId("filter_tanned"), Filter),
    FilterVast("filter_11", StringUtils2.getStringResId("filter_vast"), Filter),
    FilterOcean("filter_12", StringUtils2.getStringResId("filter_ocean"), Filter),
    FilterCinerama("filter_13", StringUtils2.getStringResId("filter_cinerama"), Filter),
    FilterProColor("filter_14", StringUtils2.getStringResId("filter_pro_color"), Filter),
    FilterPolariod("filter_15", StringUtils2.getStringResId("filter_polaroid"), Filter),
    FilterCountry("filter_16", StringUtils2.getStringResId("filter_country"), Filter),
    FilterProBw("filter_17", StringUtils2.getStringResId("filter_pro_bw"), Filter),
    FilterSunny("filter_18", StringUtils2.getStringResId("filter_sunny"), Filter),
    FilterBlueOnly("filter_19", StringUtils2.getStringResId("filter_blue_only"), Filter),
    FilterHulk("filter_20", StringUtils2.getStringResId("filter_hulk"), Filter),
    FilterYellow("filter_21", StringUtils2.getStringResId("filter_yellow_only"), Filter),
    FilterAllure("filter_22", StringUtils2.getStringResId("filter_allure"), Filter),
    FilterDevil("filter_23", StringUtils2.getStringResId("filter_devil"), Filter),
    FilterThriller("filter_24", StringUtils2.getStringResId("filter_thriller"), Filter),
    FilterHorror("filter_25", StringUtils2.getStringResId("filter_horror"), Filter),
    FilterAlien("filter_26", StringUtils2.getStringResId("filter_alien"), Filter),
    FilterCyan("filter_27", StringUtils2.getStringResId("filter_cyan"), Filter),
    FilterFilmR1("filter_28", StringUtils2.getStringResId("filter_film_r1"), Filter),
    FilterSubtleFade("filter_29", StringUtils2.getStringResId("filter_subtle_fade"), Filter),
    FilterFilmR2("filter_30", StringUtils2.getStringResId("filter_film_r2"), Filter),
    FilterColorFilm("filter_31", StringUtils2.getStringResId("filter_color_film"), Filter),
    FilterCinemaR3("filter_32", StringUtils2.getStringResId("filter_cinema_r3"), Filter),
    FilterFilmR3("filter_33", StringUtils2.getStringResId("filter_film_r3"), Filter),
    FilterCoffee("filter_34", StringUtils2.getStringResId("filter_coffee"), Filter),
    FilterMemory("filter_35", StringUtils2.getStringResId("filter_memory"), Filter),
    FilterField("filter_36", StringUtils2.getStringResId("filter_field"), Filter),
    FilterBlueSky("filter_37", StringUtils2.getStringResId("filter_blue_sky"), Filter),
    FilterCinemaR2("filter_38", StringUtils2.getStringResId("filter_cinema_r2"), Filter),
    FilterNatural("filter_39", StringUtils2.getStringResId("filter_natural"), Filter),
    FilterSweetPink("filter_40", StringUtils2.getStringResId("filter_sweet_pink"), Filter),
    FilterTint("filter_41", StringUtils2.getStringResId("filter_tint"), Filter),
    FilterVibrantOg("filter_42", StringUtils2.getStringResId("filter_vibrant_og"), Filter),
    FilterImpression("filter_43", StringUtils2.getStringResId("filter_impression"), Filter),
    FilterStreet("filter_44", StringUtils2.getStringResId("filter_street"), Filter),
    FilterVibrant("filter_45", StringUtils2.getStringResId("filter_vibrant"), Filter),
    FilterBrown("filter_46", StringUtils2.getStringResId("filter_brown"), Filter),
    FilterMint("filter_47", StringUtils2.getStringResId("filter_mint"), Filter),
    FilterAnalogStory("filter_48", StringUtils2.getStringResId("filter_analog_story"), Filter),
    FilterClean("filter_49", StringUtils2.getStringResId("filter_clean"), Filter),
    FilterAlchemy("filter_50", StringUtils2.getStringResId("filter_alchemy"), Filter),

    /**
     * ArtFilter's children repeat the Filter pattern, with ids art_filter_1 to art_filter_9 under
     * art_filter_0.
     */
    ArtFilter("art_filter_0", R.string.edit_art),
    ArtFilterSmoothToon("art_filter_1", StringUtils2.getStringResId("art_filter_smoothtoon"), ArtFilter),
    ArtFilterToon("art_filter_2", StringUtils2.getStringResId("art_filter_toon"), ArtFilter),
    ArtFilterKuwahara("art_filter_3", StringUtils2.getStringResId("art_filter_kuwahara"), ArtFilter),
    ArtFilterSketch("art_filter_4", StringUtils2.getStringResId("art_filter_sketch"), ArtFilter),
    ArtFiltersobelEdge("art_filter_5", StringUtils2.getStringResId("art_filter_sobel_edge"), ArtFilter),
    ArtFilterthresholdEdge("art_filter_6", StringUtils2.getStringResId("art_filter_threshold_edge"), ArtFilter),
    ArtFilterPosterize("art_filter_7", StringUtils2.getStringResId("art_filter_posterize"), ArtFilter),
    ArtFilterEmboss("art_filter_8", StringUtils2.getStringResId("art_filter_emboss"), ArtFilter),
    ArtFilterConvolution("art_filter_9", StringUtils2.getStringResId("art_filter_convolution"), ArtFilter),

    /**
     * Adjust children pass resource ids directly, so each name is resolved through getString in
     * the secondary constructor.
     */
    Adjust("adjust_0", R.string.subscribe_opp_func_adjust),
    AdjustBrightness("adjust_1", R.string.adjust_brightness, Adjust),
    AdjustContrast("adjust_2", R.string.adjust_contrast, Adjust),
    AdjustWarmth("adjust_3", R.string.adjust_warmth, Adjust),
    AdjustSaturation("adjust_4", R.string.adjust_saturation, Adjust),
    AdjustShadows("adjust_5", R.string.adjust_shadows, Adjust),
    AdjustHighlights("adjust_6", R.string.adjust_highlights, Adjust),
    AdjustHue("adjust_7", R.string.adjust_hue, Adjust),
    AdjustVignette("adjust_8", R.string.adjust_vignette, Adjust),
    AdjustSharpen("adjust_9", R.string.adjust_sharpen, Adjust),
    AdjustFade("adjust_10", R.string.adjust_fade, Adjust),

    /**
     * Glitch children reference Glitch as parent, with ids glitch_1 to glitch_25. Several entries
     * near the end share one name resource, so they report the same funcName and only their funcId
     * tells them apart.
     */
    Glitch("glitch_0", R.string.subscribe_opp_func_glitch),
    GlitchGlitchFilter("glitch_1", R.string.glitch_glitch, Glitch),
    GlitchGlitch2Filter("glitch_2", R.string.glitch_glitch2, Glitch),
    GlitchLinesFilter("glitch_3", R.string.glitch_lines, Glitch),
    GlitchColorize("glitch_4", R.string.glitch_colorize, Glitch),
    GlitchInterferenceFilter("glitch_5", R.string.glitch_interference, Glitch),
    GlitchSpectrumFilter("glitch_6", R.string.glitch_spectrum, Glitch),
    GlitchLensFilter("glitch_7", R.string.glitch_lens, Glitch),
    GlitchPlazaFilter("glitch_8", R.string.glitch_plaza, Glitch),
    GlitchGb("glitch_9", R.string.glitch_gb, Glitch),
    GlitchShamPainFilter("glitch_10", R.string.glitch_sham_pain, Glitch),
    GlitchRgb("glitch_11", R.string.glitch_rgb, Glitch),
    GlitchRb("glitch_12", R.string.glitch_rb, Glitch),
    GlitchHotLineFilter("glitch_13", R.string.glitch_hot_line, Glitch),
    GlitchVaporFilter("glitch_14", R.string.glitch_vapor, Glitch),
    GlitchCrt1("glitch_15", R.string.glitch_crt1, Glitch),
    GlitchArtifacts("glitch_16", R.string.glitch_artifacts, Glitch),
    GlitchRg("glitch_17", R.string.glitch_rg, Glitch),
    GlitchRippleFilter("glitch_18", R.string.glitch_ripple, Glitch),
    GlitchSinWaveFilter("glitch_19", R.string.glitch_sin_wave, Glitch),
    GPUImageCGAColorspaceFilter("glitch_20", R.string.glitch_sin_wave, Glitch),
    GPUImageColorInvertFilter("glitch_21", R.string.glitch_sin_wave, Glitch),
    GPUImageCrosshatchFilter("glitch_22", R.string.glitch_sin_wave, Glitch),
    GPUImagePosterizeFilter("glitch_23", R.string.glitch_sin_wave, Glitch),
    GPUImageSobelEdgeDetection("glitch_24", R.string.glitch_sin_wave, Glitch),
    GPUImageSwirlFilter("glitch_25", R.string.glitch_sin_wave, Glitch),



    /**
     * These four entries pass no parent, so parentFunc is null for the low, medium and high
     * variants as well as for AgeCamera, and all four share the same resource name.
     */
    AgeCamera("old_0", R.string.age_camera),
    AgeCameraLow("old_1", R.string.age_camera),
    AgeCameraMedium("old_2", R.string.age_camera),
    AgeCameraHigh("old_3", R.string.age_camera),


    /**
     * BgBlur and BgColor get localized names from resources, while BgPhoto uses the literal
     * "Photo"; all three report Bg as parent.
     */
    Bg("bg_0", R.string.bg_video_pre_edit),
    BgBlur("bg_1", R.string.frag_edit_background_blur, Bg),
    BgColor("bg_2", R.string.frag_edit_background_color, Bg),
    BgPhoto("bg_3", "Photo", Bg),


    /**
     * From here on every entry is top level: none passes a parent, so parentFunc is null, and the
     * literal names such as "volume" are not localized.
     */
    Sticker("sticker_0", R.string.subscribe_opp_func_sticker),
    Water("water_0", R.string.subscribe_opp_func_watermark),
    Volume("volume_0", "volume"),

    Camera("camera_0", "shoot"),
    Debug("debug_0", "Debug"),



    Magic("magic_0", R.string.subscribe_opp_func_magic),

    Music("music_0", R.string.edit_music),
    FXCamera("fx_camera_0", R.string.home_power),
    Ratio("ratio_0", "ratio"),

    Trim("trim_0", "trim"),
    Dura("dura_0", "dura"),
    Text("text_0", "text"),
    Split("split_0", "split"),
    StickerFont("sticker_font_0", "sticker_font"),
    FaceJoke("joke_0", "joke"),

    MagicVideo("magic_video_0", "magicVideo"),
    Template("template_0", "template"),
    Speed("speed_0", R.string.video_edit_speed_content),

    /**
     * The semicolon ends the entry list; it is required because members follow.
     */
    ;

    /**
     * Resolves nameId through WowApplication.getAppContext() at construction, that is, during enum
     * class initialization. A getString failure here is therefore thrown while the class
     * initializes, which leaves every entry unusable, not only this one.
     */
    constructor(id: String, @StringRes nameId: Int, parentFunction: TrackedFunction? = null) : this(
        id,
            WowApplication.getAppContext().getString(nameId),
        parentFunction
    )

    override val funcId: String
        get() = id

    /**
     * Reads nameStr on each access, so a reassigned name is reported immediately.
     */
    override val funcName: String
        get() = nameStr

    override val parentFunc: TrackedFunction?
        get() = parentFunction

    /**
     * create wraps an arbitrary id and name in an anonymous TrackedFunction that does not override
     * equals, so two calls with the same id give objects that compare unequal. Its parent is
     * limited to a WowFunction or null.
     */
    companion object {
        /**
         * Exposes create as a static method on WowFunction for Java callers.
         */
        @JvmStatic
        fun create(
            id: String,
            nameStr: String,
            parentFunction: WowFunction?
        ): TrackedFunction {
            // The getters return the captured arguments, so the object's values never change after
            // creation.
            return object : TrackedFunction {
                override val funcId: String
                    get() = id

                override val funcName: String
                    get() = nameStr

                override val parentFunc: TrackedFunction?
                    get() = parentFunction
            }
        }
    }

}
