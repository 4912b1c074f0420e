// Stand-in for the maker's commerce utility library (com.cs.bd.commerce.util), which is not served by any registry.
package com.cs.bd.commerce.util;

/**
 * Developer switches, each on when a system property "debug.commerce.&lt;name&gt;" is "true"
 * (set only on a developer's device or in a test).
 */
public class DevHelper {

    public boolean isOpen(String name) {
        return Boolean.parseBoolean(System.getProperty("debug.commerce." + name, "false"));
    }
}
