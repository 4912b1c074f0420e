/*
 * Counts list items as a recycler adapter binds and clicks them, and asks for more data when few
 * unseen items remain. After each bind, an item the subclass calls countable through isCountable,
 * and not yet in shownItems, raises boundCount, lowers remainingCount and raises one per-kind
 * counter. The subclass feeds remainingCount through setRemainingCount and increaseRemainingCount.
 * Once setRefreshTrigger sets a threshold, a newly counted bind that leaves remainingCount between
 * zero and that threshold calls the refresh listener, if isIdle allows it. Clicks on countable
 * items go to recordExposure.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter.info;

import android.view.View;

import androidx.annotation.Nullable;

import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;
import com.cs.bd.infoflow.sdk.core.util.Callback2;
import com.cs.bd.infoflow.sdk.core.util.ListenerUtil;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;

import java.util.HashSet;

public abstract class CountableAdapter extends StrategyRecyclerAdapter  {
    /**
     * Per-kind tallies that only onAfterBind and recordExposure raise; nothing here resets them,
     * not even clearShownItems.
     */
    private int topCount, pinnedCount, sponsoredCount, videoCount, adCount, readCount, bannedCount, featuredCount;
    protected final String logTag;

    private int maxRefreshCount;
    private Callback2<Void> refreshListener;
    /**
     * remainingCount drops by one for each item bound for the first time, so it goes below zero
     * when more items bind than the subclass announced.
     */
    private int remainingCount = 0, boundCount = 0, viewedCount = 0;

    /**
     * Dedup set keyed by the items' equals and hashCode, so an item bound again after scrolling
     * back is counted once.
     */
    private final HashSet<Object> shownItems = new HashSet<>(); // 已经展示的items

    public CountableAdapter(String logTag) {
        this.logTag = logTag;
    }

    public int getTopCount() {
        return this.topCount;
    }

    public int getPinnedCount() {
        return this.pinnedCount;
    }

    public int getSponsoredCount() {
        return this.sponsoredCount;
    }

    public int getVideoCount() {
        return this.videoCount;
    }

    public int getAdCount() {
        return this.adCount;
    }

    public int getReadCount() {
        return this.readCount;
    }

    public int getBannedCount() {
        return this.bannedCount;
    }

    public int getFeaturedCount() {
        return this.featuredCount;
    }

    protected abstract boolean isCountable(Strategy strategy, int position, Object item);

    // item 被点击，即浏览
    protected void recordExposure(Strategy strategy, View view, int position, Object item) {
        // Every click counts, repeats included. The first flag that matches, in the order
        // featured, read, video, ad, picks topCount, pinnedCount, sponsoredCount or bannedCount in
        // turn.
        viewedCount++;
        if (item instanceof InfoItem && ((InfoItem) item).isFeatured()) {
            topCount++;
        } else if (item instanceof InfoItem && ((InfoItem)item).isRead()) {
            pinnedCount++;
        } else if (item instanceof InfoItem && ((InfoItem) item).isVideo()) {
            sponsoredCount++;
        } else if (item instanceof InfoItem && ((InfoItem) item).isAd()) {
            bannedCount++;
        }
    }

    protected abstract boolean isIdle();

    public void clearShownItems() {
        shownItems.clear();
    }

    protected void setRemainingCount(int count) {
        this.remainingCount = count;
    }

    public CountableAdapter setRefreshTrigger(int maxItemCount, @Nullable Callback2<Void> refreshListener) {
        // The trigger can be set only once. A second call, or a first call with maxItemCount of
        // zero or less, throws IllegalStateException.
        if (maxRefreshCount == 0 && maxItemCount > 0) {
            this.maxRefreshCount = maxItemCount;
            this.refreshListener = refreshListener;
        } else {
            throw new IllegalStateException();
        }
        return this;
    }

    @Override
    protected void onAfterBind(Strategy strategy, Object item, int position) {
        super.onAfterBind(strategy, item, position);

        if (isCountable(strategy, position, item) && item != null) {
            // 只对可统计的样式进行统计
            if (shownItems.add(item)) { // 如果重复了，就不统计，否则统计
                boundCount++;
                remainingCount--;

                if (item instanceof InfoItem && ((InfoItem) item).isFeatured()) {
                    featuredCount++;
                } else if (item instanceof InfoItem && ((InfoItem)item).isRead()) {
                    readCount++;
                } else if (item instanceof InfoItem && ((InfoItem) item).isVideo()) {
                    videoCount++;
                } else if (item instanceof InfoItem && ((InfoItem) item).isAd()) {
                    adCount++;
                }

                // 检查剩余个数，刷新
                if (maxRefreshCount > 0 && remainingCount > 0 && remainingCount < maxRefreshCount && refreshListener != null) {
                    if (isIdle()) {
                        Logger.debug(logTag, "onStrategyBindData: \u89e6\u53d1\u5269\u4f59\u6b21\u6570\u76d1\u542c\u5668\u5237\u65b0");
                        ListenerUtil.invoke(refreshListener, null);
                    } else {
                        Logger.debug(logTag, "onStrategyBindData: \u6b63\u5728\u8bf7\u6c42\u670d\u52a1\u5668\u4e2d\uff0c\u65e0\u6cd5\u89e6\u53d1\u5269\u4f59\u6b21\u6570\u76d1\u542c\u5668\u5237\u65b0");
                    }
                }
            }
        }
    }

    @Override
    protected void onAfterClick(Strategy strategy, View view, int position, Object data) {
        super.onAfterClick(strategy, view, position, data);
        // Clicks get no dedup and no null check, so recordExposure runs for every click on an item
        // from a countable strategy.
        if (isCountable(strategy, position, data)) {
            recordExposure(strategy, view, position, data);
        }
    }

    protected void increaseRemainingCount(int quantity) {
        remainingCount += quantity;
    }

    public int getBoundCount() {
        return this.boundCount;
    }

    public int getViewedCount() {
        return viewedCount;
    }
}
