/*
 * A fixed catalogue of per-slot theme functions, each tied to a DefaultType and a duration.
 * Entries are grouped by theme family. Within a family, the single-picture, double-picture and
 * video variants are separate constants. Code elsewhere picks an entry per clip, as
 * ThemeDataConverter does with DefaultPic and DefaultVideo.
 */
package com.video.master.function.edit.keytheme.theme

/**
 * Every VIDEO entry leaves duration at the default 0. Every PIC, DOUBLE_PIC and PIC_OR_VIDEO entry
 * gives a positive value, so a zero duration means a video slot.
 */
enum class KeyThemeFunctionType(val defaultType: DefaultType, val duration: Long = 0L) {
    /**
     * Fallback entries that ThemeDataConverter assigns when preparing clips.
     */
    DefaultPic(DefaultType.PIC, 3_000),
    DefaultDoublePic(DefaultType.DOUBLE_PIC, 3_000),
    DefaultVideo(DefaultType.VIDEO),
    VideoFunctionOne(DefaultType.VIDEO),
    VideoFunctionTwo(DefaultType.VIDEO),
    ExtremeVideoFunctionOne(DefaultType.VIDEO),
    ExtremeVideoFunctionTwo(DefaultType.VIDEO),
    ChristmasVideoSnow(DefaultType.VIDEO),
    ChristmasVideoStart(DefaultType.VIDEO),
    ChristmasVideoHalo(DefaultType.VIDEO),

    /**
     * The last single-picture entry here is longer than the other three.
     */
    PicFunctionOne(DefaultType.PIC, 3_000),
    PicFunctionTwo(DefaultType.PIC, 3_000),
    PicFunctionThree(DefaultType.PIC, 3_000),
    PicFunctionFour(DefaultType.PIC, 4_000),

    /**
     * All four entries in this group share one duration.
     */
    ExtremePicFunctionOne(DefaultType.PIC,1_870),
    ExtremePicFunctionTwo(DefaultType.PIC,1_870),
    ExtremePicFunctionThree(DefaultType.PIC,1_870),
    ExtremePicFunctionFour(DefaultType.PIC,1_870),

    ChristmasPicFunctionSnow(DefaultType.PIC, 4_000),
    ChristmasPicFunctionStart(DefaultType.PIC, 4_000),
    ChristmasPicFunctionHalo(DefaultType.PIC, 4_000),

    /**
     * The two double-picture entries in this group do not share a duration.
     */
    DoublePicFunctionOne(DefaultType.DOUBLE_PIC,5_000),
    DoublePicFunctionTwo(DefaultType.DOUBLE_PIC,3_000),

    /**
     * Again, unlike durations within one group.
     */
    ExtremeDoublePicFunctionOne(DefaultType.DOUBLE_PIC,3_730),
    ExtremeDoublePicFunctionTwo(DefaultType.DOUBLE_PIC,1_870),

    EasterPicFunctionOne(DefaultType.PIC, 4_000),//复活节
    EasterPicFunctionTwo(DefaultType.PIC, 4_000),//复活节
    EasterPicFunctionThree(DefaultType.PIC, 4_000),//复活节
    EasterPicFunctionFour(DefaultType.PIC, 4_000),//复活节

    EasterDoublePicFunctionOne(DefaultType.DOUBLE_PIC, 4_000),//复活节
    EasterDoublePicFunctionTwo(DefaultType.DOUBLE_PIC, 4_000),//复活节

    EasterVideoFunctionOne(DefaultType.VIDEO),//复活节
    EasterVideoFunctionTwo(DefaultType.VIDEO),//复活节

    /**
     * Every Foodies picture entry, single or double, uses the same duration.
     */
    FoodiesPicFunctionOne(DefaultType.PIC, 5_000),//吃货节
    FoodiesPicFunctionTwo(DefaultType.PIC, 5_000),//吃货节
    FoodiesPicFunctionThree(DefaultType.PIC, 5_000),//吃货节
    FoodiesPicFunctionFour(DefaultType.PIC, 5_000),//吃货节

    FoodiesDoublePicFunctionOne(DefaultType.DOUBLE_PIC, 5_000),
    FoodiesDoublePicFunctionTwo(DefaultType.DOUBLE_PIC, 5_000),

    FoodiesVideoFunctionOne(DefaultType.VIDEO),//吃货节
    FoodiesVideoFunctionTwo(DefaultType.VIDEO),//吃货节

    /**
     * The head entry sits beside the numbered wedding entries and uses the same duration.
     */
    WeddingPicFunctionHead(DefaultType.PIC,4_000),
    WeddingPicFunctionOne(DefaultType.PIC,4_000),//婚礼
    WeddingPicFunctionTwo(DefaultType.PIC,4_000),//婚礼
    WeddingPicFunctionThree(DefaultType.PIC,4_000),//婚礼
    WeddingPicFunctionFour(DefaultType.PIC,4_000),//婚礼

    WeddingDoublePicFunctionOne(DefaultType.DOUBLE_PIC,4_000),//婚礼
    WeddingDoublePicFunctionTwo(DefaultType.DOUBLE_PIC,4_000),//婚礼

    WeddingVideoFunctionOne(DefaultType.VIDEO),//婚礼
    WeddingVideoFunctionTwo(DefaultType.VIDEO),//婚礼

    /**
     * The Four slot is split into two constants with equal durations.
     */
    LoveSceneOne(DefaultType.PIC,4_000),
    LoveSceneTwo(DefaultType.PIC,4_650),
    LoveSceneThree(DefaultType.PIC,3_650),
    LoveSceneFour1(DefaultType.PIC,3_550),
    LoveSceneFour2(DefaultType.PIC,3_550),
    LoveSceneFive(DefaultType.PIC,3_700),

    /**
     * Each single-picture urban entry has its own duration.
     */
    UrbanSceneSingleOne(DefaultType.PIC,4_600),
    UrbanSceneSingleTwo(DefaultType.PIC,4_300),
    UrbanSceneSingleThree(DefaultType.PIC,5_500),
    UrbanSceneSingleFour(DefaultType.PIC,5_400),

    UrbanSceneDoubleOne(DefaultType.DOUBLE_PIC,4_600),
    UrbanSceneDoubleTwo(DefaultType.DOUBLE_PIC,4_700),

    UrbanSceneVideoOne(DefaultType.VIDEO),
    UrbanSceneVideoTwo(DefaultType.VIDEO),

    /**
     * The only entries that accept either media kind. They still carry a duration.
     */
    PunkSceneHead(DefaultType.PIC_OR_VIDEO,  4_200),
    PunkSceneEffect1(DefaultType.PIC_OR_VIDEO,4_720),
    PunkSceneEffect2(DefaultType.PIC_OR_VIDEO,4_720),
    /**
     * The shortest durations in the catalogue.
     */
    PunkSceneEffectPic1(DefaultType.PIC ,920),
    PunkSceneEffectPic2(DefaultType.PIC,560),
    PunkSceneEffectPic3(DefaultType.PIC,560),
    PunkSceneEffectPic4(DefaultType.PIC,560)
    ;
}
