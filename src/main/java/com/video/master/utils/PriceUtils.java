/*
 * Formats a price with two decimals, and null shows as 0.00.
 */
package com.video.master.utils;

import java.util.Locale;

/**
 * 价格的显示写法（保留两位小数，如 4.99、0.33）
 */
public class PriceUtils {

    public static String formatPrice(Float price) {
        // Locale.US keeps a dot as the decimal separator.
        return String.format(Locale.US, "%.2f", price == null ? 0f : price);
    }
}
