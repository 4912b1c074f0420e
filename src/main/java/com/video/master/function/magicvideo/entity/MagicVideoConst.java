/*
 * Static helpers for the magic video feature: paths under the magic directory, display names and
 * cover drawables for the known theme ids, and flags kept through SpUtils for the guide page and
 * for when the list was last fetched.
 */
package com.video.master.function.magicvideo.entity;

import com.video.master.R;
import com.video.master.utils.SpUtils;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.log.DebugLog;

public class MagicVideoConst {
    public static String getMagicVideoJsonPath() {
        return getMagicDir() + "magic_video.json";
    }

    /**
     * Ids 20868 to 20871 and 0 map to fixed names; any other id yields "UnknownTheme:" followed by
     * the id, for example "UnknownTheme:5".
     */
    public static String getThemeName(int themeId) {
        String themeName;
        switch (themeId) {
            case 20868:
                themeName = "Flame";
                break;

            case 20869:
                themeName = "Round color";
                break;

            case 20870:
                themeName = "Round scatter";
                break;

            case 20871:
                themeName = "Star";
                break;

            case 0:
                themeName = "NoneTheme";
                break;

            default:
                themeName = "UnknownTheme:" + themeId;
                break;
        }
        return themeName;
    }

    public static String getMagicDir() {
        return StoragePaths.getMagicVideoDir();
    }

    public static boolean hasShownGuide() {
        return SpUtils.getBoolean("key_has_show_magic_guide_page", false);
    }

    public static void markGuideShown() {
        SpUtils.putBoolean("key_has_show_magic_guide_page", true);
    }

    public static boolean needRefreshList() {
        long last = SpUtils.getLong("key_last_get_list_time_magic", 0L);
        // 8 * 3600_000 is 28,800,000 ms, eight hours. With no stored time the default 0 makes the
        // difference the whole current epoch time, so the answer is true. A stored time in the
        // future gives a negative difference and false. This method only reads the stamp and never
        // stores one.
        boolean needRefresh = System.currentTimeMillis() - last > 8 * 3600_000;
        if (needRefresh) {
            DebugLog.debug("MagicVideoConst", "距离上次拉取超过8小时，重新拉取数据");
        }
        return needRefresh;
    }

    public static int getThemeCoverRes(int themeId) {
        int coverUrl;
        switch (themeId) {
            case 20868:
                coverUrl = R.drawable.magic_1_cover;
                break;

            case 20869:
                coverUrl = R.drawable.magic_2_cover;
                break;

            case 20870:
                coverUrl = R.drawable.magic_3_cover;
                break;

            case 20871:
                coverUrl = R.drawable.magic_4_cover;
                break;

            case 0:
                coverUrl = R.drawable.magic_none_cover;
                break;

            default:
                // Unknown ids give 0, which is not a valid resource id, so callers must check for
                // it before loading a drawable.
                coverUrl = 0;
                break;
        }
        return coverUrl;
    }
}
