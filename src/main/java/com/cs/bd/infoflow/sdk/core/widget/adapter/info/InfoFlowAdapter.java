/*
 * Feeds a recycler list from an InfoPage loader, using a header placeholder, the page's own
 * strategies and a footer as view types. refreshAll loads page 0 and replaces the list, while
 * loadMore asks for the next page and appends it, falling back to refreshAll when the list is
 * empty. prepareCache shows cached items only if the list is still empty when they arrive. The
 * shared loading flag lets one request run at a time and also backs isIdle, so the parent's
 * refresh trigger waits for requests to finish. Results go to the LoadCallback and to the
 * RefreshController, which shows loading, content or error.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.config.AdSettings;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoCallback;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;
import com.cs.bd.infoflow.sdk.core.statistic.exposure.ExposureReporter;
import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.ResultCallback;
import com.cs.bd.infoflow.sdk.core.widget.BorderDrawable;
import com.cs.bd.infoflow.sdk.core.widget.adapter.FooterStrategy;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;
import com.cs.bd.infoflow.sdk.core.widget.refresh.RefreshController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public class InfoFlowAdapter extends CountableAdapter {
    private final Context defaultContext;
    private final InfoPage infoPage;
    /**
     * Last page appended by loadMore. It is reset to 0 on each replacement and moves forward only
     * when a page brings items.
     */
    private int currentPage = 0;
    private final String adapterTag;
    private AdPlaceholderItem headerStrategy;
    /**
     * Only strategies in this array count in isCountable; the header, the footer and those added
     * by initStrategies do not.
     */
    protected final StrategyRecyclerAdapter.Strategy[] infoStrategies;
    protected final List<StrategyRecyclerAdapter.Strategy> allStrategies = new ArrayList<>();
    private RefreshController refreshController = RefreshController.DEFAULT;
    private final int sourceType;
    /**
     * True while a loader request is in flight; it is set before load and cleared in the load
     * callback.
     */
    private boolean loading;

    public InfoFlowAdapter(Context context, InfoPage infoPage, int sourceType) {
        super("InfoFlowAdapter/" + infoPage);
        this.defaultContext = context;
        this.infoPage = infoPage;
        this.sourceType =sourceType;

        adapterTag = "InfoFlowAdapter/" + infoPage;

        // This order sets the strategy list: header first, then subclass additions, then the
        // page's strategies, then the footer.
        headerStrategy = new AdPlaceholderItem();
        allStrategies.add(headerStrategy);

        // Runs from the constructor, so an override sees infoStrategies still null and its own
        // class's field initializers not yet run.
        initStrategies(allStrategies);

        infoStrategies = infoPage.newStrategies();
        Collections.addAll(allStrategies, infoStrategies);
        allStrategies.add(new FooterStrategy());

        setStrategies(allStrategies);
    }

    protected void initStrategies(List<Strategy> strategies) {

    }

    public void onAttachList() {

    }

    @Override
    public Context getContext() {
        // 没有可用的 Context 时，使用构造时传入的 Context
        Context context = super.getContext();
        return context == null ? defaultContext : context;
    }

    protected boolean isHeaderStrategy(Strategy strategy) {
        return strategy == headerStrategy;
    }

    public boolean prepareCache() {
        // Both checks run up front, so the return value reflects validity at call time, while the
        // cached items come back later through the callback.
        boolean hasCache = infoPage.getLoader().hasCache(defaultContext);
        boolean cacheNotExpired = infoPage.getLoader().isCacheValid(defaultContext);
        if (hasCache) {
            Logger.debug(adapterTag, "prepareCache: \u5b58\u5728\u672c\u6b21\u7f13\u5b58\uff0c\u53d1\u8d77\u7ebf\u7a0b\u52a0\u8f7d");
            infoPage.getLoader().loadCache(defaultContext, new ResultCallback<List>() {
                @Override
                public void onResult(List cacheData) {
                    int count = CollectionUtils.size(cacheData);
                    Logger.debug(adapterTag, "run: \u8bfb\u53d6\u7f13\u5b58\u4e2a\u6570", count);
                    if (count > 0) {
                        // Cache fills the list only while it is empty, so items already present
                        // win. The remaining count is set to the cache size so the refresh trigger
                        // counts down from it.
                        if (isEmpty()) {
                            Logger.debug(adapterTag, "run: \u5f53\u524dAdapter\u4e3a\u7a7a\uff0c\u5c55\u793a\u7f13\u5b58");
                            infoPage.getLoader().markShown(defaultContext);
                            setRemainingCount(CollectionUtils.size(cacheData));
                            replaceItems(cacheData, false);
                        } else {
                            Logger.debug(adapterTag, "run: \u7f13\u5b58\u52a0\u8f7d\u7ed3\u675f\uff0c\u4f46\u662f\u6b64\u65f6 Adapter \u5df2\u7ecf\u5b58\u5728\u6570\u636e");
                        }
                        // Content is shown whenever the cache held items, even when they were not
                        // used.
                        refreshController.showContent();
                    } else if (cacheNotExpired && !loading && isEmpty()) {
                        Logger.debug(adapterTag, "run: \u7f13\u5b58\u8bfb\u53d6\u5931\u8d25\uff0c\u4e14\u8be5\u5931\u8d25\u7684\u7f13\u5b58\u672a\u8fc7\u671f\uff0c\u4e14\u6b64\u65f6\u4e0d\u5904\u4e8e\u52a0\u8f7d\u72b6\u6001\uff0c\u4e14\u5185\u5bb9\u4e3a\u7a7a\uff0c\u5224\u5b9a\u4e3a\u52a0\u8f7d\u5931\u8d25");
                        refreshController.showError();
                    }
                }
            });
        }

        return cacheNotExpired;
    }

    protected void reportExposure() {
        // Reports positions 0 and 1 only, and skips any position that does not hold an InfoItem.
        for (int i = 0; i < 2; i++) {
            Object item = getItemSafe(i);
            if (item instanceof InfoItem) {
                ExposureReporter.report(
                        ((InfoItem) item).getId(),
                        AdSettings.getInstance(defaultContext).getChannel(),
                        infoPage.getLoader().getCategoryId(),
                        1,
                        1,
                        sourceType
                );
            }
        }
    }

    /**
     * Hook for subclasses to insert or rearrange items; by default the loaded list is appended as
     * is. Both appendItems and replaceItems go through it.
     */
    protected void addItems(List toItems, List adsCreations) {
        toItems.addAll(adsCreations);
    }

    protected void clearItems() {

    }

    /** Called before a new list replaces the shown one. */
    protected void beforeDisplayNewList() {
    }

    /** Called once a new list is shown. */
    protected void afterDisplayNewList() {
    }

    /** The page is going away: release what the adapter holds. */
    public void destroy() {
    }

    private void appendItems(List data, int assignPage) {
        // Example: 10 items plus a page of 5 gives an insert notice at position 10 for 5 rows.
        // Null or empty data changes nothing, so currentPage stays put and the next loadMore asks
        // for the same page again.
        if (CollectionUtils.size(data) > 0) {
            List<Object> items = getItems();
            int preCount = items.size();
            addItems(items, data);
            int current = items.size();
            notifyItemRangeInserted(preCount, current - preCount);
            currentPage = assignPage;
        }
    }

    private void replaceItems(List data, boolean notify) {
        // Null or empty data keeps the current list. Otherwise the hooks run around the swap and
        // the first two items are reported as exposed.
        if (CollectionUtils.size(data) > 0) {
            beforeDisplayNewList();
            clearItems();
            List<Object> items = getItems();
            items.clear();
            addItems(items, data);
            notifyDataSetChanged();
            currentPage = 0;
            reportExposure();
            afterDisplayNewList();
        }
    }

    public InfoPage getInfoPage() {
        return infoPage;
    }

    @Override
    protected boolean isCountable(Strategy strategy, int position, Object item) {
        // 只统计 InfoPage 提供的样式
        return CollectionUtils.indexOf(infoStrategies, strategy) >= 0;
    }

    @Override
    protected boolean isIdle() {
        // Lets the parent's refresh trigger fire only when no load is running.
        return !loading;
    }

    public void onVisibilityChanged(boolean visibleToUser) {

    }

    private void notifyLoadResult(boolean success, boolean noMore, int loadCount, LoadCallback callback) {
        if (callback != null) {
            callback.onResult(success, noMore, loadCount, getItemCount());
        }
    }

    public void loadMore(LoadCallback callback) {
        boolean isEmpty = isEmpty();
        if (isEmpty) {
            // 内容为空列表，认为加载更多实际是刷新列表
            refreshAll(callback);
            return;
        }

        // If a request is already running, this call fails at once with a count of -1 and is not
        // queued.
        if (loading) {
            Logger.debug(adapterTag, "loadMore-> \u89e6\u53d1\u52a0\u8f7d\uff0c\u4f46\u662f\u6b64\u65f6\u6b63\u5728\u8bf7\u6c42\u4e2d\uff0c\u6807\u8bb0\u4e3a\u5931\u8d25");
            notifyLoadResult(false, false, -1, callback);
            return;
        }

        loading = true;
        Logger.debug(adapterTag, "loadMore-> \u5f00\u59cb\u52a0\u8f7d");
        int assignPage = currentPage + 1;
        infoPage.getLoader().load(getContext(), assignPage, new InfoCallback() {
            @Override
            public void onLoaded(List d, boolean success, boolean noMore) {
                Logger.debug(adapterTag, "loadMore-> \u52a0\u8f7d\u5185\u5bb9\u6570\u91cf" + CollectionUtils.size(d));
                // Items go in before loading is cleared, so the caller's callback already sees the
                // new total.
                appendItems(d, assignPage);
                loading = false;
                notifyLoadResult(success, noMore, CollectionUtils.size(d), callback);
                increaseRemainingCount(CollectionUtils.size(d));
                if (!isEmpty()) {
                    refreshController.showContent();
                } else {
                    refreshController.showError();
                }
            }
        });
    }

    public void refreshAll(LoadCallback callback) {
        if (loading) {
            Logger.debug(adapterTag, "refreshAll-> \u89e6\u53d1\u5237\u65b0\uff0c\u4f46\u662f\u6b64\u65f6\u6b63\u5728\u8bf7\u6c42\u4e2d\uff0c\u6807\u8bb0\u4e3a\u5931\u8d25");
            notifyLoadResult(false, false, -1, callback);
            return;
        }

        loading= true;
        Logger.debug(adapterTag, "refreshAll-> \u5f00\u59cb\u52a0\u8f7d");

        // The loading view appears only on an empty list; a list with items keeps its content
        // during a refresh.
        boolean isEmpty = isEmpty();
        if (isEmpty) {
            refreshController.showLoading();
        }

        infoPage.getLoader().load(getContext(), 0, new InfoCallback() {
            @Override
            public void onLoaded(List d, boolean success, boolean noMore) {
                Logger.debug(adapterTag, "refreshAll-> \u5237\u65b0\u5185\u5bb9\u6570\uff1a" + CollectionUtils.size(d));
                // loading is cleared first, so isIdle already holds for anything that runs during
                // the replacement.
                loading = false;
                // Dedup and remaining count are reset only for a non-empty result. An empty one
                // leaves the old list, its counts and currentPage untouched, though markShown
                // still runs.
                if (!CollectionUtils.isEmpty(d)) {
                    clearShownItems();
                    setRemainingCount(CollectionUtils.size(d));
                }
                replaceItems(d, true);
                infoPage.getLoader().markShown(defaultContext);
                notifyLoadResult(success, noMore, CollectionUtils.size(d), callback);
                if (!isEmpty()) {
                    refreshController.showContent();
                } else {
                    refreshController.showError();
                }
            }
        });
    }

    @Override
    @NonNull
    protected SimpleRecyclerViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        SimpleRecyclerViewHolder viewHolder = super.onCreateItemViewHolder(inflater, parent, viewType);
        // Each new holder's background is replaced by a 1dp border in black at alpha 0x1a, about
        // 10% opacity.
        BorderDrawable borderDrawable = new BorderDrawable(
                DrawUtils.dip2px(1f),
                0x1a000000,
                0,
                1
        );
        viewHolder.getView().setBackground(borderDrawable);
        return viewHolder;
    }

    public InfoFlowAdapter setRefreshController(RefreshController refreshController) {
        this.refreshController = refreshController;
        return this;
    }

    public interface LoadCallback {
        /**
         * itemCount is the number of items loaded, or -1 when the call was rejected because a
         * request was running; totalCount is the adapter's item count.
         */
        void onResult(boolean success, boolean noMore, int itemCount, int totalCount);
    }
}
