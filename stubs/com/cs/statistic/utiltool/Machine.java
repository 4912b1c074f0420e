// Stand-in for the maker's statistics SDK (com.cs.statistic), which is not served by any registry.
package com.cs.statistic.utiltool;

import android.content.Context;

import java.util.Locale;

/** Device facts that the statistics records carry. */
public class Machine {

    /** The system language and country, such as "en_US". */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getLanguage().toLowerCase(Locale.US) + "_" + locale.getCountry().toUpperCase(Locale.US);
    }

    public static String getAndroidId(Context context) {
        return com.cs.bd.commerce.util.Machine.getAndroidId(context);
    }
}
