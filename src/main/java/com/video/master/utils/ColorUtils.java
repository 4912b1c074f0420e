package com.video.master.utils;

/**
 * 颜色的文字写法
 */
public class ColorUtils {

    /**
     * @return the colour as #AARRGGBB, e.g. 0xFFFF0000 gives "#FFFF0000"
     */
    public static String toHexString(int color) {
        return String.format("#%08X", color);
    }
}
