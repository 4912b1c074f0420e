// Stand-in for the maker's utility library (com.cs.bd.utils), which is not served by any registry.
package com.cs.bd.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /** Shows the text; longTime picks the long duration. */
    public static void makeEventToast(Context context, String text, boolean longTime) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
