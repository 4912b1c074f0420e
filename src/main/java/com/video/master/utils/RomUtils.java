/*
 * Tells from the device's manufacturer name which of five vendor families the phone belongs to.
 */
package com.video.master.utils;

import android.os.Build;

import java.util.Locale;

/**
 * 识别厂商ROM（权限设置页的位置因厂商而异）：一到五依次为小米、华为、OPPO、vivo、魅族
 */
public class RomUtils {

    private static boolean isManufacturer(String... names) {
        // Lower-cased in Locale.US and matched as a substring, so "HUAWEI" or "Xiaomi" match. A
        // null manufacturer becomes empty and matches nothing.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        for (String name : names) {
            if (manufacturer.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFirstVendorRom() {
        return isManufacturer("xiaomi");
    }

    public static boolean isSecondVendorRom() {
        // Either brand name counts as the second vendor.
        return isManufacturer("huawei", "honor");
    }

    public static boolean isThirdVendorRom() {
        return isManufacturer("oppo");
    }

    public static boolean isFourthVendorRom() {
        return isManufacturer("vivo");
    }

    public static boolean isFifthVendorRom() {
        return isManufacturer("meizu");
    }
}
