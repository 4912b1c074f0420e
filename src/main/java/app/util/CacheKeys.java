package app.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.base.http.util.AppInfo;

import java.util.Locale;
import java.util.TimeZone;

/** The names of the default push topics: one each for channel, country, language, version and time zone. */
public class CacheKeys {

    public static String channelKey(Context context) {
        return "channel_" + AppUtils2.getFirebaseChannel(context);
    }

    public static String countryKey(Context context) {
        return "country_" + AppInfo.getCountry(context);
    }

    public static String languageKey(Context context) {
        return "language_" + Locale.getDefault().getLanguage().toLowerCase(Locale.US);
    }

    public static String versionKey(Context context) {
        return "version_" + AppInfo.getVersionCode(context);
    }

    /** The zone's whole-hour offset from GMT, such as "GMT8" or "GMT-5". */
    public static String gmtTimezoneKey() {
        return "GMT" + TimeZone.getDefault().getRawOffset() / DateUtils.HOUR_IN_MILLIS;
    }
}
