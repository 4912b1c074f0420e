/*
 * Writes a byte count in the largest unit that keeps the number below 1024, up to TB.
 */
package com.video.master.utils;

import java.util.Locale;

/**
 * 文件大小的可读写法（B、KB、MB、GB，保留一位小数）
 */
public class FormatUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static CharSequence formatSize(long bytes) {
        if (bytes < 1024) {
            // Sizes below 1024 are shown in whole bytes without decimals, and a negative size
            // shows as "0B".
            return Math.max(bytes, 0) + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        // For example, 1536 gives 1.5KB and 1572864 gives 1.5MB. Division stops at TB, so 2048 TB
        // prints "2048.0TB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }

    public static CharSequence formatFileSize(long bytes) {
        return formatSize(bytes);
    }

    public static CharSequence format(long bytes) {
        return formatSize(bytes);
    }
}
