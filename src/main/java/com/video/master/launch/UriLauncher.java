/*
 * Declares a static launch entry point taking a Context and a Uri; its body performs no work.
 */
package com.video.master.launch;

import android.content.Context;
import android.net.Uri;

public class UriLauncher {
    public static void launch(Context context, Uri uri) {
    }
}
