/*
 * Holds one process-wide record of the feed page in focus, kept in memory, and each page's last
 * focus time, stored in preferences under the page's enum name plus "_viewed".
 */
package com.cs.bd.infoflow.sdk.core.config;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.InfoPage;

/** Which feed page is in view, and when each was last looked at. */
public class InfoPageManager {
    private static final String PREFS = "infoflow_pages";
    private static InfoPageManager sInstance;
    private final Context context;
    /**
     * Volatile so a read on another thread sees the latest focus call without locking.
     */
    private volatile InfoPage focused;

    private InfoPageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized InfoPageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InfoPageManager(context);
        }
        return sInstance;
    }

    public void onPageFocused(InfoPage page) {
        focused = page;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(page.name() + "_viewed", System.currentTimeMillis()).apply();
    }

    public void onPageUnfocused(InfoPage page) {
        // Clears only when the page losing focus is the one held, so a late unfocus of an old page
        // leaves a newer focus in place.
        if (focused == page) {
            focused = null;
        }
    }

    /** The page in view, or null. */
    public InfoPage getFocusedPage() {
        return focused;
    }

    public long getLastViewedTime(InfoPage page) {
        // Gives 0 for a page that was never focused.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(page.name() + "_viewed", 0);
    }
}
