/*
 * Parses a coordinate pair written as two signed decimals joined together, such as "+12.34-56.78".
 * It splits at a sign and converts each half to Location's degree format. Any empty, unsplittable
 * or non-matching input yields null.
 */
package com.video.master.geo;

import android.location.Location;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class CoordinateParser {
    /**
     * Splits a signed coordinate pair such as "+12.34-56.78" into two values
     * formatted by {@link Location#convert(double, int)}; returns null if it cannot be parsed.
     */
    public static String[] parseLatLng(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        } else {
            // Each half must be one or more '+' or one or more '-', then digits, a decimal point
            // and digits; "12-34.5" fails because "12" has no sign or point.
            Pattern pattern = Pattern.compile("^\\++\\d*+\\.+\\d*|^-+\\d*+\\.+\\d*");
            int minusIndex = value.lastIndexOf("-");
            int plusIndex = value.lastIndexOf("+");
            double latitude;
            double longitude;
            // Splits at the last '-' unless there is none or it is the leading sign. Example:
            // "+12.34-56.78" splits at 6 into "+12.34" and "-56.78", while "-12.34+56.78" falls
            // through to the '+' split.
            if (minusIndex != 0 && minusIndex != -1) {
                String first = value.substring(0, minusIndex);
                String second = value.substring(minusIndex, value.length());
                if (!pattern.matcher(first).matches() || !pattern.matcher(second).matches()) {
                    return null;
                }

                latitude = Double.valueOf(value.substring(0, minusIndex));
                longitude = Double.valueOf(value.substring(minusIndex, value.length()));
            } else {
                // A '+' only at the start or nowhere leaves no second value, so the input is
                // rejected.
                if (plusIndex == 0 || plusIndex == -1) {
                    return null;
                }

                String first = value.substring(0, plusIndex);
                String second = value.substring(plusIndex, value.length());
                if (!pattern.matcher(first).matches() || !pattern.matcher(second).matches()) {
                    return null;
                }

                latitude = Double.valueOf(value.substring(0, plusIndex));
                longitude = Double.valueOf(value.substring(plusIndex, value.length()));
            }

            // Format 0 is Location.FORMAT_DEGREES, so each value becomes a plain decimal-degrees
            // string.
            return new String[]{Location.convert(latitude, 0), Location.convert(longitude, 0)};
        }
    }
}
