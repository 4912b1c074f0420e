// Stand-in for the maker's network-probe library (net.probe.upload), which is not served by any registry.
package net.probe.upload;

public class NumberUtils {
    /** Rounded half-up to two decimals, such as 8.345 to 8.35. */
    public static float roundTo2Float(float value) {
        return new java.math.BigDecimal(Float.toString(value)).setScale(2, java.math.RoundingMode.HALF_UP).floatValue();
    }
}
