/*
 * Uploads analytics events through StatisticsTools, each under a fixed event name. Name-only
 * events go through uploadEvent. The others build a StatisticsEvent and fill some of its entrance,
 * tab, position and remark fields before upload. The two guide-picture reports pass their source
 * through mapChannelCode. The open-app, open-home and update-box reports send their int as a plain
 * decimal string. The first-open APK report checks an in-memory flag and a stored preference, so
 * it is sent at most once while the stored value stays false.
 */
package com.video.master.function.home;

import android.content.SharedPreferences;

import com.video.master.application.WowApplication;
import com.video.master.camera.CameraPrefs;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.ApkInfoUtils;

public class HomeStatistics {
    public static void reportShootClick() {
        StatisticsTools.uploadEvent("c000_hp_shoot");
    }

    public static void reportEditClick() {
        StatisticsTools.uploadEvent("c000_hp_edit");
    }

    /**
     * The raw source goes through mapChannelCode into entrance, so 2 is sent as "1". The picture
     * name goes into tab unchanged.
     */
    public static void reportGuidePic(int guideFrom, String guidePic){
        StatisticsEvent event = new StatisticsEvent("c000_hp_guide_pic");
        event.entrance = mapChannelCode(guideFrom);
        event.tab = guidePic;
        StatisticsTools.upload(event);
    }

    public static void reportArtEntrance() {
        StatisticsEvent event = new StatisticsEvent("c000_hp_art_ent");
        StatisticsTools.upload(event);
    }

    public static void reportGlitchEntrance() {
        StatisticsEvent event = new StatisticsEvent("c000_hp_glitch_ent");
        StatisticsTools.upload(event);
    }

    public static void reportMagicEntrance() {
        StatisticsEvent event = new StatisticsEvent("c000_hp_magic_ent");
        StatisticsTools.upload(event);
    }

    public static void reportMusicEntrance() {
        StatisticsEvent event = new StatisticsEvent("c000_hp_music_ent");
        StatisticsTools.upload(event);
    }

    public static void reportRateNotUs(){
        StatisticsTools.uploadEvent("c000_option_rate_usnot");
    }

    public static void reportRateUsLove(){
        StatisticsTools.uploadEvent("c000_option_rate_uslove");
    }

    /**
     * Unlike the guide reports, the channel is not mapped: 3 is sent as "3".
     */
    public static void reportOpenApp(int fromChannel){
        StatisticsEvent event = new StatisticsEvent("f000_active_open_app");
        event.entrance = String.valueOf(fromChannel);
        StatisticsTools.upload(event);
    }

    public static void reportOpenHome(int fromChannel){
        StatisticsEvent event = new StatisticsEvent("f000_open_hp");
        event.entrance = String.valueOf(fromChannel);
        StatisticsTools.upload(event);
    }

    public static void reportSettings(){
        StatisticsEvent event = new StatisticsEvent("c000_settings");
        StatisticsTools.upload(event);
    }

    public static void reportComingSoon(){
        StatisticsEvent event = new StatisticsEvent("c000_hp_coming");
        StatisticsTools.upload(event);
    }

    public static void reportIntro() {
        StatisticsEvent event = new StatisticsEvent("c000_hp_intro");
        StatisticsTools.upload(event);
    }

    /**
     * Per-process guard. It is set only after the preference reports a first open, and it stays
     * false when preferences are unavailable.
     */
    private static boolean apkInfoReported = false;

    public static void reportFirstOpenAppInfo() {
        SharedPreferences sharedPreferences = CameraPrefs.getPreferences();
        // With no preferences the method returns before the guard is set, so a later call can try
        // again.
        if (sharedPreferences == null) {
            return;
        }
        if (apkInfoReported) {
            return;
        }
        // A missing key reads as true, so a fresh install counts as first open.
        boolean first = sharedPreferences.getBoolean("first_time_open_app", true);
        if (first) {
            // The guard is set and the stored flag turned false before the APK lookup. If
            // getApkInfo returns null, this launch sends nothing and later calls do not retry.
            apkInfoReported = true;
            // 进行一次上报后清除标志位
            sharedPreferences.edit().putBoolean("first_time_open_app", false).apply();
            ApkInfoUtils.ApkInfo apkInfo = ApkInfoUtils.getApkInfo(WowApplication.getApplication());
            if (apkInfo != null) {
                StatisticsEvent event = new StatisticsEvent("c000_hp_apk_info");
                // The version code goes to entrance and the channel to tab. The sem channel goes
                // to position as a decimal string, and the sem group goes to remark.
                event.entrance = apkInfo.getVersionCode();
                event.tab = apkInfo.getChannel();
                event.position = String.valueOf(apkInfo.getSemChannel());
                event.remark = apkInfo.getSemGroup();
                StatisticsTools.upload(event);
            }
        }
    }

    public static void reportGuidePicShow(int guideFrom, String guidePic) {
        StatisticsEvent event = new StatisticsEvent("f000_hp_guide_pic_show");
        event.entrance = mapChannelCode(guideFrom);
        event.tab = guidePic;
        StatisticsTools.upload(event);
    }

    /**
     * Unlisted values, such as 1 or 5, keep the default "8". Two pairs share a code: -1 and 8 both
     * give "5", and 0 and 7 both give "6". Trace: 3 reaches the case that sets "2", the break
     * leaves the switch, and "2" is returned. -100 gives "7".
     */
    public static String mapChannelCode(int guideFrom) {
        String guideFromValue = "8";
        switch (guideFrom) {
            case -100:
                guideFromValue = "7";
                break;
            case -1:
            case 8:
                guideFromValue = "5";
                break;
            case 0:
            case 7:
                guideFromValue = "6";
                break;
            case 2:
                guideFromValue = "1";
                break;
            case 3:
                guideFromValue = "2";
                break;
            case 4:
                guideFromValue = "3";
                break;
            case 6:
                guideFromValue = "4";
                break;
            default:
                break;
        }
        return guideFromValue;
    }

    /**
     * The code string is sent as given, with no mapping.
     */
    public static void reportRateGui(String code) {
        StatisticsEvent event = new StatisticsEvent("f000_option_rate_gui");
        event.entrance = code;
        StatisticsTools.upload(event);
    }

    public static void reportRateUsGui(String code) {
        StatisticsEvent event = new StatisticsEvent("f000_option_rate_usgui");
        event.entrance = code;
        StatisticsTools.upload(event);
    }

    public static void reportUpBoxClick() {
        StatisticsTools.uploadEvent("c000_up_box_cli");
    }

    public static void reportUpBoxPop(int type) {
        StatisticsEvent event = new StatisticsEvent("f000_up_box_pop");
        event.entrance = String.valueOf(type);
        StatisticsTools.upload(event);
    }
}
