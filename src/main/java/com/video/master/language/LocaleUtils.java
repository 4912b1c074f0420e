/*
 * Static conversions between language codes and Locale objects.
 */
package com.video.master.language;

import java.util.Locale;

/**
 * 语言代码与Locale互转：代码为"语言"或"语言_地区"
 */
public class LocaleUtils {

    /**
     * Always two entries: language and country ("" when absent). Null or empty gives {"", ""}.
     */
    public static String[] split(String code) {
        if (code == null) {
            return new String[]{"", ""};
        }
        // Only the first underscore splits, so anything after it becomes the country part.
        int index = code.indexOf('_');
        if (index < 0) {
            return new String[]{code, ""};
        }
        return new String[]{code.substring(0, index), code.substring(index + 1)};
    }

    public static Locale toLocale(String code) {
        String[] parts = split(code);
        // A null code gives Locale("", "").
        return new Locale(parts[0], parts[1]);
    }

    public static String toCode(Locale locale) {
        if (locale == null) {
            return "";
        }
        String country = locale.getCountry();
        // E.g. language en with country US gives "en_US"; with no country just "en".
        return country == null || country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
