/*
 * Joins strings with commas and no spaces. A null list gives null, an empty list gives an empty
 * string, and null elements appear as "null".
 */
package app.util;

import java.util.List;

public class ListJoiner  {
    public static String join(List<String> arr) {
        if (arr ==null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String i : arr) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(i);
        }
        return sb.toString();

    }

}
