/*
 * Rounds a float half up to scale decimals and returns plain text.
 */
package com.video.master.utils;

import java.math.BigDecimal;

/**
 * 数值工具
 */
public class MathUtil {

    /**
     * 四舍五入保留scale位小数，返回文本，如 12.345f, 2 -> "12.35"
     */
    public static String roundTo(float value, int scale) {
        // Float.toString makes the rounding act on the shown decimal digits.
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
