/*
 * Drives a news detail screen's list: a header strategy shows news items and a placeholder
 * strategy shows a single native ad, both registered with the strategy base adapter. News comes
 * from InfoLoader; ads arrive through AdLoaderHolder callbacks, and onAdLoaded decides whether and
 * where to insert one. Scroll events from the surrounding NestedScrollView set a scrolling flag,
 * turn ad refresh on or off by how much of each ad view is on screen, and schedule onScrollIdle
 * 200 ms later. onScrollIdle asks for another ad and reports exposure for the fully visible news
 * items. destroy unregisters the listener and consumes every placed ad.
 */
package com.cs.bd.infoflow.sdk.core.activity.news;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.ad.AdBase;
import com.cs.bd.infoflow.sdk.core.ad.AdEvents;
import com.cs.bd.infoflow.sdk.core.ad.AdLayout;
import com.cs.bd.infoflow.sdk.core.ad.AdLoaderHolder;
import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.config.AdSettings;
import com.cs.bd.infoflow.sdk.core.data.loader.InfoCallback;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;
import com.cs.bd.infoflow.sdk.core.data.loader.InfoLoader;
import com.cs.bd.infoflow.sdk.core.statistic.StatisticsReporter;
import com.cs.bd.infoflow.sdk.core.statistic.exposure.ExposureReporter;
import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.WeakHandler;
import com.cs.bd.infoflow.sdk.core.widget.BorderDrawable;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;
import com.cs.bd.infoflow.sdk.core.widget.adapter.info.AdPlaceholderItem;
import com.cs.bd.infoflow.sdk.core.widget.adapter.info.InfoHeaderItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the ad listener for AdLoaderHolder and as the scroll listener of the outer
 * NestedScrollView, so visibility is measured against that scroll view rather than the
 * RecyclerView.
 */
public class NewsDetailAdapter extends StrategyRecyclerAdapter implements AdEvents.AdListener2, NestedScrollView.OnScrollChangeListener {

    private static final String TAG = "NewsDetailAdapter";
    private Context constructorContext;
    /**
     * Holds the InfoItem passed in, which InfoLoader.of uses for loading and getAdType reads for
     * the ad type.
     */
    private InfoItem infoLoader;
    private InfoPage infoPage;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    private final InfoHeaderItem2 infoHeader;
    private final List<Strategy> strategyItems = new ArrayList<>();
    private AdPlaceholderItem adPlaceholder;

    /**
     * True from any scroll change until the delayed idle message runs; onAdLoaded declines ads
     * while it is set.
     */
    private boolean scrolling;
    private final ScrollIdleHandler scrollHandler;
    /**
     * Maps the adapter position an ad was inserted at to that ad; onAdLoaded allows at most one
     * entry.
     */
    private final SparseArrayCompat<NativeAd> adSlots = new SparseArrayCompat<>();
    /**
     * Position of the last inserted ad, or -1 before any insertion.
     */
    private int lastAdPosition = -1;
    private PageLoadChecker loadedChecker;

    public NewsDetailAdapter(Context context, InfoItem infoItem, InfoPage infoPage,
                             RecyclerView recyclerView, NestedScrollView scrollView) {
        this.constructorContext = context;
        this.infoLoader = infoItem;
        this.infoPage = infoPage;
        this.recyclerView = recyclerView;
        this.scrollView = scrollView;

        //顶部的新闻 item
        infoHeader = new InfoHeaderItem2(2);
        infoHeader.setInfoPage(this.infoPage);
        infoHeader.attachAdapter(this);
        strategyItems.add(infoHeader);

        //广告的占位 item
        adPlaceholder = new AdPlaceholderItem();
        strategyItems.add(adPlaceholder);
        // Strategies must be registered before loadMore adds items, so each item can be matched to
        // the header or ad placeholder strategy.
        setStrategies(strategyItems);

        scrollHandler = new ScrollIdleHandler(this);
        scrollView.setOnScrollChangeListener(this);

        AdLoaderHolder holder = AdLoaderHolder.getInstance(context);
        // The adapter registers as a listener and then requests an ad; destroy removes the
        // registration.
        holder.addListener(this);
        holder.requestAd(this);

        loadMore();
    }

    /**
     * Finds the first item whose view is fully inside the scroll view and then the next fully
     * visible one after it, and reports exposure for every InfoItem from the first to the second
     * inclusive. With only one fully visible item, just that one is reported; with none, nothing
     * is.
     */
    private void reportVisibleExposure() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int itemCount = getItemCount();
        int top = -1;
        for (int i = 0; i < itemCount; i++) {
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView != null) {
                float pct = getVisibleFraction(itemView);
                if (pct >= 1f) {
                    top = i;
                    break;
                }
            }
        }

        if (top != -1) {
            int bottom = -1;
            for (int i = top + 1; i < itemCount; i++) {
                View itemView = layoutManager.findViewByPosition(i);
                if (itemView != null) {
                    float pct = getVisibleFraction(itemView);
                    if (pct >= 1f) {
                        bottom = i;
                        break;
                    }
                }
            }

            if (bottom != -1) {
                //有一个完整的范围
                for (int i = top; i <= bottom; i++) {
                    Object data = getItemSafe(i);
                    if (data instanceof InfoItem) {
                        InfoItem infoItem = (InfoItem) data;
                        ExposureReporter.reportExposure(
                                infoItem.getId(),
                                AdSettings.getInstance(getContext()).getCdType(),
                                infoPage.getLoader().getChannelId(),
                                1, 1, 2
                        );
                    }
                }
            } else {
                //只有一个完全可见
                Object data = getItemSafe(top);
                if (data instanceof InfoItem) {
                    InfoItem infoItem = (InfoItem) data;
                    ExposureReporter.reportExposure(
                            infoItem.getId(),
                            AdSettings.getInstance(getContext()).getCdType(),
                            infoPage.getLoader().getChannelId(),
                            1, 1, 2
                    );
                }
            }
        }

    }

    /**
     * Returns 3 when the item uses the alternate ad type and 1 otherwise; the value is passed to
     * every statistics report here.
     */
    public int getAdType() {
        return infoLoader.usesAltAdType() ? 3 : 1;
    }

    public void loadMore() {
        Logger.debug(TAG, "loadMore: ");
        // Loads from offset 0; the callback adds items only when both flags are true, so a result
        // where either flag is false is dropped.
        InfoLoader.of(infoLoader).load(constructorContext, 0, new InfoCallback<InfoItem>() {
            @Override
            public void onLoadFinish(List<InfoItem> items, boolean isNet, boolean notyNok) {
                Logger.debug(TAG, "loadMore:onLoadFinish: size=", CollectionUtils.size(items), " req:", isNet, " parse:", notyNok);
                if (isNet && notyNok) {
                    addItems(items);
                    // A non-empty load also triggers a new ad request, since onAdLoaded declines
                    // when the page is unfinished and the list is empty.
                    if (items.size() > 0) {
                        StatisticsReporter.reportNewsLoaded(getContext(), infoPage.getSender(), getAdType());

                        AdLoaderHolder.getInstance(getContext()).requestAd(NewsDetailAdapter.this);

                        // Reports exposure for positions 0 and 1 only, skipping any that do not
                        // hold an InfoItem.
                        for (int i = 0; i < 2; i++) {
                            Object data = getItemSafe(i);
                            if (data instanceof InfoItem) {
                                InfoItem infoItem = (InfoItem) data;
                                String cdType = AdSettings.getInstance(constructorContext).getCdType();
                                ExposureReporter.reportExposure(infoItem.getId(), cdType, infoPage.getLoader().getChannelId(), 1, 1, 2);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Losing focus switches refresh off for every placed ad; regaining it lets refreshAdSwitch
     * decide per ad by its on-screen area.
     */
    public void onFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            Logger.debug(TAG, "onFocusChanged: 当前界面失去焦点，设定广告不刷新");
            for (int i = 0, size = adSlots.size(); i < size; i++) {
                NativeAd adBase = adSlots.valueAt(i);
                if (adBase != null) {
                    adBase.setRefreshEnabled(false);
                }
            }
        } else {
            Logger.debug(TAG, "onFocusChanged: 获取界面焦点，按照广告位置设置刷新装填");
            refreshAdSwitch();
        }

    }

    /**
     * Runs from ScrollIdleHandler after the delay set in onScrollChange; clearing the flag first
     * lets the ad requested here be inserted.
     */
    void onScrollIdle() {
        scrolling = false;
        Logger.debug(TAG, "onScrollIdle: 停止滚动");
        AdLoaderHolder.getInstance(getContext()).requestAd(this);

        reportVisibleExposure();
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public NewsDetailAdapter setLoadedChecker(PageLoadChecker loadedChecker) {
        this.loadedChecker = loadedChecker;
        return this;
    }

    /**
     * Meant to be called when the web page stops loading, giving a previously declined ad another
     * chance now that the page-loaded check can pass.
     */
    public void tryShowAd() {
        Logger.debug(TAG, "tryShowAd: 网页停止加载，尝试处理广告");
        AdLoaderHolder.getInstance(getContext()).requestAd(this);
    }

    @Override
    public boolean onAdLoaded(NativeAd adBase) {
        if (scrolling) {
            Logger.debug(TAG, "onAdLoaded: 广告加载完成但是此时列表未处于稳定状态，等待下次展示机会");
            StatisticsReporter.reportAdSkipped(getContext(), "4");
            return false;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            Logger.debug(TAG, "onAdLoaded: 当前列表的 LayoutManager 不是线性列表或者为 null，等待下次展示机会");
            return false;
        }

        int length = getItemCount();
        // Without a checker the page counts as not loaded, so an ad can only go into a non-empty
        // list.
        boolean loadFinish = loadedChecker != null && loadedChecker.isPageLoaded();
        if (!loadFinish && length == 0) {
            Logger.debug(TAG, "onAdLoaded: 当前网页未加载完毕，且新闻内容为空，无法加载");
            return false;
        }

        int top = -1;
        for (int i = 0; i < length; i++) {
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView != null) {
                float pct = getVisibleFraction(itemView);
                if (pct >= 1f) {
                    top = i;
                    break;
                }
            }
        }

        if (adSlots.size() >= 1) {
            Logger.debug(TAG, "onAdLoaded: 新闻详情页只能展示一个广告");
            return false;
        }

        // Any ad reaching this point finds adSlots empty, so top becomes -1 and insert becomes 0:
        // the ad goes to the first position.
        if (adSlots.size() == 0) {
            //还没有广告时插入到首位
            top = -1;
        } else if (top == -1) {
            Logger.debug(TAG, "onAdLoaded: 当前列表不存在完全可见的 item，等待下次展示机会");
            return false;
        }

        // Requires the first fully visible position to be more than 3 past the last ad; with
        // lastAdPosition 2 and top 5 the gap is 3 and the ad is declined.
        if (lastAdPosition > -1) {
            if (top - lastAdPosition <= 3) {
                Logger.debug(TAG, "insertAd: 上一个广告位置=" + lastAdPosition
                        + "，而当前第一个完全展示的索引 = " + top
                        + "，间隔未超过 4 个，等待下次展示机会");
                return false;
            }
        }

        if (!(adBase instanceof NativeAd)) {
            Logger.debug(TAG, "onAdLoaded: 当前广告类型异常，直接消耗");
            adBase.consume();
            return true;
        }

        // An ad that cannot build a DETAIL layout is consumed and reported as handled, so it is
        // not offered again.
        if (!adBase.canBuildView(AdLayout.DETAIL)) {
            Logger.debug(TAG, "insertAd: 当前广告无法实例化成视图布局，直接消耗掉此条广告");
            adBase.consume();
            return true;
        }

        // Insert goes right after the first fully visible item. In a 10-item list, insert 0 goes
        // first, insert 4 goes in the middle, and insert 9 or more is appended with insert reset
        // to 10.
        int insert = top + 1;
        int lastRealPos = length - 1;
        if (insert == 0) {
            //插入到首位
            if (length == 0) {
                // An empty list cannot take an insert at index 0, so the ad is appended instead.
                addAllItems(adBase);
            } else {
                insertItem(insert, adBase);
            }
            Logger.debug(TAG, "onAdLoaded: 广告插入到首位");
        } else if (lastRealPos > 0 && insert < lastRealPos) {
            //在中间某个位置
            insertItem(insert, adBase);
            Logger.debug(TAG, "onAdLoaded: 广告植入位置：" + insert);
        } else {
            //末尾
            addAllItems(adBase);
            insert = length;
            Logger.debug(TAG, "onAdLoaded: 广告插入到末尾: " + insert);
        }

        lastAdPosition = insert;
        // Recording the slot here is what blocks a second ad and what refreshAdSwitch and destroy
        // iterate over.
        adSlots.put(insert, adBase);

        AdLoaderHolder.getInstance(getContext()).preloadNext();
        return true;
    }

    @Override
    public void onAdShown(NativeAd adBase) {
        StatisticsReporter.reportAdShown(getContext(), infoPage.getSender(), getAdType());
    }

    /**
     * Returns how much of the view's height lies inside the scroll view's window bounds, measured
     * in window coordinates. Example: container 100 to 900, view top 850 with height 100, so
     * bottom 950; min(900, 950) minus max(100, 850) gives 50, and 50 / 100 = 0.5.
     */
    private float getVisibleFraction(@NonNull View view) {
        // The container bounds are measured on the first call only and reused afterwards; the same
        // array then holds each view's location.
        if (location == null) {
            location = new int[2];

            scrollView.getLocationInWindow(location);
            containerTop = location[1];
            containerBottom = containerTop + scrollView.getHeight();

            Logger.debug(TAG, "getVisiblePct: containerTop:", containerTop);
            Logger.debug(TAG, "getVisiblePct: containerBottom:", containerBottom);
        }

        view.getLocationInWindow(location);
        final int top = location[1];
        int bottom = top + view.getHeight();

        Logger.debug(TAG, "getVisiblePct: top:", top);
        Logger.debug(TAG, "getVisiblePct: bottom:", bottom);
        Logger.debug(TAG, "getVisiblePct: view=", view);

        if (top > containerBottom && bottom < containerTop) {
            return 0f;
        } else {
            int visibleMin = Math.min(containerBottom, bottom);
            int visibleMax = Math.max(containerTop, top);
            return (float) (visibleMin - visibleMax) / view.getHeight();
        }
    }

    /**
     * Lazily created by getVisibleFraction and shared as the location buffer for all later calls.
     */
    private int[] location;
    private int containerTop;
    private int containerBottom;

    /**
     * For each placed ad, finds the view at its recorded position and the holder stored in that
     * view's tag. Refresh is turned on when at least half the view is visible and off otherwise,
     * but only if the holder's tag is that same ad object.
     */
    private void refreshAdSwitch() {
        Logger.debug(TAG, "refreshAdSwitch: ");

        for (int i = 0, len = adSlots.size(); i < len; i++) {
            int pos = adSlots.keyAt(i);
            View itemView = recyclerView.getLayoutManager().findViewByPosition(pos);
            SimpleRecyclerViewHolder holder = null;
            if (itemView != null) {
                holder = (SimpleRecyclerViewHolder) itemView.getTag();
            }

            if (holder != null) {
                NativeAd adBase = adSlots.valueAt(i);
                // The identity check keeps a view now bound to other data at this position from
                // toggling the stored ad.
                if (holder.getTag() == adBase) {
                    float pct = getVisibleFraction(itemView);
                    if (pct >= 0.5f) {
                        Logger.debug(TAG, "refreshAdSwitch: 广告展示面积>50%设置广告刷新");
                        adBase.setRefreshEnabled(true);
                    } else {
                        Logger.debug(TAG, "refreshAdSwitch: 广告展示面积<50%禁止广告刷新");
                        adBase.setRefreshEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * After this, placed ads are consumed and the slot map is empty, so the adapter no longer
     * receives ad callbacks.
     */
    public void destroy() {
        AdLoaderHolder.getInstance(getContext()).removeListener(this);

        for (int i = 0, len = adSlots.size(); i < len; i++) {
            AdBase base = adSlots.valueAt(i);
            if (base != null) {
                base.consume();
            }
        }

        adSlots.clear();
    }

    @Override
    protected void onBindItem(final SimpleRecyclerViewHolder holder, final int type, final Object item, int position) {
        super.onBindItem(holder, type, item, position);

        // The item at an ad placeholder position is the NativeAd that onAdLoaded inserted, which
        // is why the runnable casts it.
        Strategy strategy = getStrategy(position);

        if (adPlaceholder == strategy) {
            StatisticsReporter.reportAdBound(getContext(), infoPage.getSender(), getAdType());

            View view = holder.getView();
            // Measurement is posted so it runs after the view has been laid out and has a real
            // position and height; the same 50% threshold as refreshAdSwitch decides refresh.
            view.post(new Runnable() {
                @Override
                public void run() {
                    NativeAd nativeAd = (NativeAd) item;
                    float pct = getVisibleFraction(view);
                    if (pct >= 0.5f) {
                        Logger.debug(TAG, "bindViewData: 添加广告" + nativeAd +
                                "到界面，设置成可刷新");
                        nativeAd.setRefreshEnabled(true);
                    } else {
                        Logger.debug(TAG, "bindViewData: 添加广告" + nativeAd +
                                "到界面，设置成不刷新");
                        nativeAd.setRefreshEnabled(false);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    protected SimpleRecyclerViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int type) {
        SimpleRecyclerViewHolder holder = super.onCreateItemViewHolder(inflater, parent, type);

        // Every row gets a 1 dp border drawable in black at 0x1A alpha, whatever the item type.
        holder.getView().setBackgroundDrawable(new BorderDrawable(
                DrawUtils.dip2px(1.0F),
                0x1A000000,
                0,
                1
        ));

        return holder;
    }

    @Override
    public Context getContext() {
        // Falls back to the constructor context when the base class returns null, so reports and
        // ad calls always get a context.
        Context result = super.getContext();

        if (result == null) {
            result = constructorContext;
        }
        return result;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        scrolling = true;

        refreshAdSwitch();
        scrollHandler.sendDelayed(200L);
    }

    @Override
    protected void onAfterClick(Strategy strategy, View itemView, int position, Object item) {
        super.onAfterClick(strategy, itemView, position, item);

        if (item instanceof InfoItem) {
            InfoItem infoItem = (InfoItem) item;
            // Only promoted news items produce a click report; other items and ads only get the
            // base class handling.
            if (infoItem.isPromoted()) {
                StatisticsReporter.reportNewsClicked(getContext(), infoPage.getSender(), getAdType());
            }
        }
    }

    /**
     * Lets the host say whether the web page has finished loading; onAdLoaded treats a missing
     * checker as not loaded.
     */
    public interface PageLoadChecker {
        boolean isPageLoaded();
    }


    /**
     * Forwards every message it handles to onScrollIdle on the adapter it was built with.
     */
    private static final class ScrollIdleHandler extends WeakHandler<NewsDetailAdapter> {
        public ScrollIdleHandler(NewsDetailAdapter adapter) {
            super(adapter);
        }

        @Override
        protected void handleMessage(@NonNull NewsDetailAdapter adapter, Message msg) {
            adapter.onScrollIdle();
        }
    }
}
