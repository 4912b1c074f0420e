/*
 * Resolves the user's country once from the application context: the SIM country first, then the
 * default locale. The result is cached upper-case in a static field. isSpecialCountry compares it
 * with "US".
 */
package com.video.master.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.video.master.application.WowApplication;

import java.util.Locale;

/**
 * 用户所在国家（大写ISO代码）：SIM卡国家优先，其次系统地区
 */
public class CountryUtils {

    /**
     * An empty result isn't treated as cached, so it is resolved again on the next call.
     */
    private static String country;

    public static String getCountry() {
        if (TextUtils.isEmpty(country)) {
            country = resolveCountry(WowApplication.getApplication());
        }
        return country;
    }

    /** The high-rating country of the rate guide (the US), which gets RateUsDialog. */
    public static boolean isSpecialCountry() {
        return "US".equals(getCountry());
    }

    private static String resolveCountry(Context context) {
        String result = null;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                result = tm.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = Locale.getDefault().getCountry();
        }
        // Uppercasing with Locale.US avoids locale-specific case rules; for example "us" becomes
        // "US".
        return result == null ? "" : result.toUpperCase(Locale.US);
    }
}
