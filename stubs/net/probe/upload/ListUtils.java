// Stand-in for the maker's network-probe library (net.probe.upload), which is not served by any registry.
package net.probe.upload;

import java.util.List;

public class ListUtils {
    /** Empties the list so that it holds nothing more. */
    public static void release(List<?> list) {
        if (list != null) {
            list.clear();
        }
    }
}
