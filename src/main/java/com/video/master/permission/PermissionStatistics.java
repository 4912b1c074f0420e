/*
 * Builds and uploads analytics events about permission prompts, grants and settings visits through
 * StatisticsTools. Camera-access and prompt events are full StatisticsEvent objects, while grant
 * and settings events use uploadCount with a numeric type. uploadFirstPermissionGrant keeps a
 * persisted flag for each type, so the first grant of each type is counted only once.
 */
package com.video.master.permission;

import android.os.Build;

import com.video.master.application.AppCore;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.log.DebugLog;

/**
 * Describe：权限申请统计
 *
 */
public class PermissionStatistics {
    /**
     * 相机权限统计
     */
    public static void uploadCameraAccess(boolean isYes) {
        StatisticsEvent ev = new StatisticsEvent("f000_shoot_cam_access");
        // tab records the answer as "2" when access was granted and "1" otherwise; entrance is "1"
        // on Android 6.0 and above and "2" below.
        if (isYes) {
            ev.tab = "2";
        } else {
            ev.tab = "1";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ev.entrance = "1";
        } else {
            ev.entrance = "2";
        }

        DebugLog.info("PERM "," uploadCameraPermissionClick---> mTab=" + ev.tab + "mEntrance=" + ev.entrance);
        StatisticsTools.upload(ev);
    }

    /**
     * 权限请求统计
     *
     * @param entrance 权限开启入口
     * @param mTab     开启权限权限类型
     */
    public static void uploadPermissionAsk(String entrance, String mTab, String mip) {
        StatisticsEvent ev = new StatisticsEvent("f000_per_ask");
        ev.entrance = entrance;
        ev.tab = mTab;
        // mip is carried in the event's extra field.
        ev.extra = mip;
        StatisticsTools.upload(ev);
    }

    /**
     * 权限开启统计
     */
    public static void uploadPermissionOpen(int type) {
        StatisticsTools.uploadCount("a000_per_open", type);
    }

    /***
     * 每类权限首次开启时统计一次
     */
    public static void uploadFirstPermissionGrant(int type) {
        switch (type) {
            case 1: // 存储
                // The flag is saved before the count is uploaded, so a repeat call finds it set
                // and uploads nothing; any type other than 1, 2 or 3 does nothing.
                boolean hasSote = AppCore.getInstance().getPrefs().getBoolean("key_has_per_storage", false);
                if (!hasSote) {
                    AppCore.getInstance().getPrefs().saveBooleanNow("key_has_per_storage", true);
                    uploadPermissionOpen(1);
                }
                break;
            case 2: // 相机
                boolean hasCamera = AppCore.getInstance().getPrefs().getBoolean("key_has_per_camera", false);
                if (!hasCamera) {
                    AppCore.getInstance().getPrefs().saveBooleanNow("key_has_per_camera", true);
                    uploadPermissionOpen(2);
                }
                break;
            case 3: // 录音
                boolean hasAudio = AppCore.getInstance().getPrefs().getBoolean("key_has_per_audio", false);
                if (!hasAudio) {
                    AppCore.getInstance().getPrefs().saveBooleanNow("key_has_per_audio", true);
                    uploadPermissionOpen(3);
                }
                break;

        }

    }

    /**
     * 权限设置统计
     */
    public static void uploadPermissionSetting(int type) {
        // Uses the same counter shape as uploadPermissionOpen, under its own event name.
        StatisticsTools.uploadCount("f000_per_setting", type);
    }


}
