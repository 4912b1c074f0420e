package com.base.health.plugin.timing;

import android.webkit.JavascriptInterface;

/**
 * The object that a timing page's JavaScript calls as "android": onTiming with the page's
 * performance.timing as JSON, or onError with what went wrong.
 */
public abstract class AndroidObject {
    @JavascriptInterface
    public abstract void onTiming(String timing);

    @JavascriptInterface
    public abstract void onError(String error);
}
