package com.video.master.banner;

import com.video.master.utils.log.DebugLog;

/**
 * The app's debug switch as the ad SDK reads it (its business info's debug flag): open while the
 * app's debug logging is on.
 */
public class BannerSwitch {

    public static boolean isOpen() {
        return DebugLog.enabled;
    }
}
