// Stand-in for the maker's commerce utility library (com.cs.bd.commerce.util), which is not served by any registry.
// The real one shares preferences across processes; this one hands on to the plain SharedPreferences.
package com.cs.bd.commerce.util.io.mp;

import android.content.Context;
import android.content.SharedPreferences;

public class MPSPImpl {
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
