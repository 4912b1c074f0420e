/*
 * Defines the fixed set of feed sections and, for each, a title string resource, a sender code,
 * the loader that fetches its items and the adapter strategy classes that render them. Static
 * helpers work across every section: they pick the sections for the main screen, ask each loader
 * about cached data, and start cache loads for loaders that have not failed within the last hour.
 * A section also passes itself to its loader and to page-aware strategies so those objects know
 * which section they serve.
 */
package com.cs.bd.infoflow.sdk.core;

import android.content.Context;

import com.video.master.R;

import androidx.annotation.StringRes;

import com.cs.bd.infoflow.sdk.core.data.loader.InfoLoader;
import com.cs.bd.infoflow.sdk.core.data.loader.InfoLoaders;
import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter.Strategy;
import com.cs.bd.infoflow.sdk.core.widget.adapter.info.InfoContentItem;
import com.cs.bd.infoflow.sdk.core.widget.adapter.info.InfoExtraItem;
import com.cs.bd.infoflow.sdk.core.widget.adapter.info.InfoHeaderItem;
import com.cs.bd.infoflow.sdk.core.widget.adapter.info.InfoHeaderItem2;
import com.cs.bd.infoflow.sdk.core.widget.adapter.info.InfoPageAware;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 信息流的板块：如“for you”、“funny”、“entertainment”、“lifestyle”、“horo”
 */
public enum InfoPage {
    /**
     * Every section lists the same four strategy classes in the same order; only HORO passes false
     * for the main-screen flag.
     */
    FOR_YOU(R.string.cl_infoflow_for_you, "1", InfoLoaders.FOR_YOU,
            new Class[] {
                    InfoContentItem.class,
                    InfoHeaderItem2.class,
                    InfoExtraItem.class,
                    InfoHeaderItem.class,
            },
            true),
    FUNNY(R.string.cl_infoflow_funny, "2", InfoLoaders.FUNNY,
            new Class[] {
                    InfoContentItem.class,
                    InfoHeaderItem2.class,
                    InfoExtraItem.class,
                    InfoHeaderItem.class,
            },
            true),
    ENTERTAINMENT(R.string.cl_infoflow_entertainment,"3", InfoLoaders.ENTERTAINMENT,
            new Class[] {
                    InfoContentItem.class,
                    InfoHeaderItem2.class,
                    InfoExtraItem.class,
                    InfoHeaderItem.class,
            },
            true),
    LIFESTYLE(R.string.cl_infoflow_lifestyle, "4", InfoLoaders.LIFESTYLE,
            new Class[] {
                    InfoContentItem.class,
                    InfoHeaderItem2.class,
                    InfoExtraItem.class,
                    InfoHeaderItem.class,
            },
            true),
    HORO(R.string.cl_infoflow_horo, "5", InfoLoaders.HORO,
            new Class[] {
                    InfoContentItem.class,
                    InfoHeaderItem2.class,
                    InfoExtraItem.class,
                    InfoHeaderItem.class,
            },
            false);

    public static final String TAG = "InfoPage";
    private final int nameRes;
    private final String sender;
    private final InfoLoader loader;
    private final Class[] strategyClasses;
    private final boolean showInMain;

    private static List<InfoPage> canShowInMainCache;
    /**
     * One hour, that is 3,600,000 ms; requestAllCache skips a loader whose last failure is more
     * recent than this.
     */
    private static final long retryIntervalMillis = TimeUnit.HOURS.toMillis(1);

    InfoPage(@StringRes int nameRes, String sender, InfoLoader loader, Class[] strategyClasses, boolean showInMain) {
        this.nameRes = nameRes;
        this.sender = sender;
        this.loader = loader;
        this.strategyClasses = strategyClasses;
        this.showInMain = showInMain;
    }

    /**
     * Built once, on the first call, by filtering values() in declaration order, so with the
     * current flags it holds FOR_YOU, FUNNY, ENTERTAINMENT and LIFESTYLE; later calls return the
     * same list object, so a change a caller makes to it is seen by every later caller.
     */
    public static List<InfoPage> getCanShowInMain() {
        if (canShowInMainCache == null) {
            canShowInMainCache = new ArrayList<>();
            for (InfoPage page : InfoPage.values()) if (page.showInMain) canShowInMainCache.add(page);
        }
        return canShowInMainCache;
    }

    /**
     * 是否存在任何缓存
     */
    public static boolean hasAnyCache(Context context) {
        // Stops at the first section whose loader reports a cache and returns false only when no
        // loader does.
        for (InfoPage page : InfoPage.values()) {
            if (page.getLoader().hasCache(context)) return true;
        }
        return false;
    }

    /**
     * 是否存在任何可用缓存
     */
    public static boolean hasAnyRecentCache(Context context) {
        // Same early-exit scan as hasAnyCache, but it asks each loader for a recent cache instead.
        for (InfoPage page : InfoPage.values()) {
            if (page.getLoader().hasRecentCache(context)) return true;
        }
        return false;
    }

    public static void requestAllCache(Context context) {
        final long now = System.currentTimeMillis();
        for (InfoPage page : InfoPage.values()) {
            Logger.debug(TAG, "requestAllCache-> loading cache of " + page.loader.name);
            InfoLoader loader = page.getLoader();
            // Example: a failure 30 minutes ago gives 1,800,000 ms, which is below 3,600,000, so
            // this section is skipped; the loop still goes on to the remaining sections.
            if (now - loader.getLastFailTime(context) < retryIntervalMillis) {
                Logger.debug(TAG, "requestAllCache: " + loader.name + " 距离上次失败时间不足" + retryIntervalMillis + "毫秒，忽略此次缓存请求");
            } else {
                loader.load(context, 0, null);
            }
        }
    }

    public InfoLoader getLoader() {
        // The page is set on the loader on every call, just before it is returned, so a loader
        // taken from here has this section set at that moment.
        InfoLoader loader = this.loader;
        loader.setInfoPage(this);
        return loader;
    }

    public int getName() {
        return this.nameRes;
    }

    public String getSender() {
        return sender;
    }

    /**
     * Creates new strategy objects on each call, in the listed order, through each class's
     * no-argument constructor, and gives this section to those implementing InfoPageAware; any
     * failure, including a class that is not a Strategy, is rethrown as IllegalStateException.
     */
    public Strategy[] newStrategies() {
        try {
            int count = CollectionUtils.size(strategyClasses);
            Strategy[] strategies = new Strategy[count];
            for (int i = 0; i < count; i++) {
                strategies[i] = (Strategy) strategyClasses[i].newInstance();
                if (strategies[i] instanceof InfoPageAware) ((InfoPageAware) strategies[i]).setInfoPage(this);
            }
            return strategies;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverse of ordinal(): valueOf(4) returns HORO, while valueOf(5) or a negative value throws
     * IndexOutOfBoundsException.
     */
    public static InfoPage valueOf(int ordinal) {
        if (ordinal >= 0 && ordinal < values().length) {
            return values()[ordinal];
        } else {
            throw new IndexOutOfBoundsException("Invalid ordinal");
        }
    }
}
