package com.cs.bd.infoflow.sdk.core.activity.base;

import com.cs.bd.infoflow.sdk.core.activity.main.MainActivityProxy;
import com.cs.bd.infoflow.sdk.core.activity.news.NewsActivityProxy;

/** What the info flow's pages tell the pages they open. */
public class ActivityUtils {
    public static final int SOURCE_OTHER = 0;
    public static final int SOURCE_MAIN = 1;
    public static final int SOURCE_NEWS = 2;

    /** Where the settings page was opened from, by the opening page's tag (ViewUtils.getPageTag). */
    public static int getSettingSource(String pageTag) {
        if (MainActivityProxy.class.getName().equals(pageTag)) {
            return SOURCE_MAIN;
        }
        if (NewsActivityProxy.class.getName().equals(pageTag)) {
            return SOURCE_NEWS;
        }
        return SOURCE_OTHER;
    }
}
