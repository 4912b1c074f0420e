package com.video.master.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 用浏览器或指定应用打开链接
 */
public class BrowserUtils {

    public static boolean openUrl(Context context, String url) {
        return openUri(context, Intent.ACTION_VIEW, url, null);
    }

    /**
     * @param packageName the app that must open it, or null for any
     * @return false when no app can open it
     */
    public static boolean openUri(Context context, String action, String uri, String packageName) {
        if (context == null || uri == null) {
            return false;
        }
        Intent intent = new Intent(action, Uri.parse(uri));
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
