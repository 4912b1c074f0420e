/*
 * Builds analytics events for the material shop and hands each one to StatisticsTools as soon as
 * it is made. Every method is static and independent, so there is no shared state and no call
 * order. Most methods fill a StatisticsEvent under a fixed key, putting the material name in label
 * and the id as decimal text in value. The two page methods and the back method use other
 * StatisticsTools calls instead, and the load methods put other data in those fields. Keys
 * containing p1 and p2 separate the two shop pages, with sticker and magic variants side by side.
 */
package com.video.master.function.materialstore.stats;

import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;

public class ShopReport {
    /**
     * Sends only the event key through uploadEvent, with no label or value.
     */
    public static void logShopP1Back() {
        StatisticsTools.uploadEvent("c000_shop_p1_back");
    }

    /**
     * Passes pageId directly as the second argument of uploadCount instead of filling a
     * StatisticsEvent.
     */
    public static void logStickerP1Page(int pageId) {
        StatisticsTools.uploadCount("f000_shop_sticker_p1", pageId);
    }

    public static void logStickerP1Down(String materialName, long materialId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_shop_sticker_p1_down");
        statisticsEvent.label = materialName;
        // String.valueOf gives the same text as the materialId + "" form of the page-2 events
        // below, for example 6036 becomes "6036".
        statisticsEvent.value = String.valueOf(materialId);
        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * Same field layout as logStickerP1Down; only the key differs.
     */
    public static void logStickerP1Show(String materialName, long materialId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("f000_shop_sticker_p1_show");
        statisticsEvent.label = materialName;
        statisticsEvent.value = String.valueOf(materialId);

        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * Same layout as the other page-1 sticker events, under the use key.
     */
    public static void logStickerP1Use(String materialName, long materialId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_shop_sticker_p1_use");
        statisticsEvent.label = materialName;
        statisticsEvent.value = String.valueOf(materialId);
        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * Magic counterpart of logStickerP1Page, under its own key.
     */
    public static void logMagicP1Page(int pageId) {
        StatisticsTools.uploadCount("f000_shop_magic_p1", pageId);
    }

    /**
     * The magic page-1 events mirror the sticker ones: name in label, id text in value.
     */
    public static void logMagicP1Down(String materialName, long materialId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_shop_magic_p1_down");
        statisticsEvent.label = materialName;
        statisticsEvent.value = String.valueOf(materialId);
        StatisticsTools.upload(statisticsEvent);
    }

    public static void logMagicP1Show(String materialName, long materialId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("f000_shop_magic_p1_show");
        statisticsEvent.label = materialName;
        statisticsEvent.value = String.valueOf(materialId);

        StatisticsTools.upload(statisticsEvent);
    }

    public static void logMagicP1Use(String materialName, long materialId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_shop_magic_p1_use");
        statisticsEvent.label = materialName;
        statisticsEvent.value = String.valueOf(materialId);
        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * Page-2 sticker use event, with the same label and value layout as the page-1 events.
     */
    public static void logStickerUse(String materialName, long materialId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_shop_sticker_p2_use");
        statisticsEvent.label = materialName;
        statisticsEvent.value = materialId + "";
        StatisticsTools.upload(statisticsEvent);
    }

    public static void logStickerDown(String materialName, long materialId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_shop_sticker_p2_down");
        statisticsEvent.label = materialName;
        statisticsEvent.value = materialId + "";
        StatisticsTools.upload(statisticsEvent);
    }

    public static void logStickerBack(String materialName, long materialId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_shop_sticker_p2_back");
        statisticsEvent.label = materialName;
        statisticsEvent.value = materialId + "";
        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * Adds the position as text in extra, so position 3 becomes "3", and stores isGif unchanged in
     * remark.
     */
    public static void logStickerP2(String materialName, long materialId, int position, String isGif) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("f000_shop_sticker_p2");
        statisticsEvent.label = materialName;
        statisticsEvent.value = materialId + "";
        statisticsEvent.extra = position + "";
        statisticsEvent.remark = isGif;
        StatisticsTools.upload(statisticsEvent);

    }

    /**
     * Same layout as logStickerP2, under the magic key.
     */
    public static void logMagicP2(String materialName, long materialId, int position, String isGif) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("f000_shop_magic_p2");
        statisticsEvent.label = materialName;
        statisticsEvent.value = materialId + "";
        statisticsEvent.extra = position + "";
        statisticsEvent.remark = isGif;
        StatisticsTools.upload(statisticsEvent);
    }

    public static void logMagicUse(String materialName, long materialId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_shop_magic_p2_use");
        statisticsEvent.label = materialName;
        statisticsEvent.value = materialId + "";
        StatisticsTools.upload(statisticsEvent);
    }

    public static void logMagicDown(String materialName, long materialId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_shop_magic_p2_down");
        statisticsEvent.label = materialName;
        statisticsEvent.value = materialId + "";
        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * Page-2 magic back event, built like the other page-2 events.
     */
    public static void logMagicBack(String materialName, long materialId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_shop_magic_p2_back");
        statisticsEvent.label = materialName;
        statisticsEvent.value = materialId + "";
        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * Unlike the other events this one carries no id: label holds the status, value the material
     * name and extra the resource name.
     */
    public static void logMagicLoad(String status, String materialName, String resourceName) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("a000_shop_magic_p2_load");
        statisticsEvent.label = status;
        statisticsEvent.value = materialName;
        statisticsEvent.extra = resourceName;

        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * The magic material's preview video has been downloaded: the name goes in label, the id in
     * value and the download time in extra.
     */
    public static void logMagicVideoLoaded(String materialName, String materialId, String loadTime) {
        // materialId is already text here, so it goes into value as given.
        StatisticsEvent statisticsEvent = new StatisticsEvent("a000_shop_magic_video_load");
        statisticsEvent.label = materialName;
        statisticsEvent.value = materialId;
        statisticsEvent.extra = loadTime;
        StatisticsTools.upload(statisticsEvent);
    }
}
