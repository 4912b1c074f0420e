/*
 * Shows a detail screen's feed list inside a RecyclerView nested in a NestedScrollView and places
 * at most one native ad into it. The constructor registers strategies, hooks scroll events and the
 * ad loader, then starts a feed load whose results trigger exposure reports and another ad
 * attempt. Scroll changes set a scrolling flag and toggle ad refresh by on-screen share; a delayed
 * ScrollHandler message later calls onScrollIdle, which offers the ad loader another chance and
 * reports fully visible items. Callers must call destroy to unregister the listener and consume
 * held ads.
 */
package com.cs.bd.infoflow.sdk.core.activity.jumpvideo;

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
import com.cs.bd.infoflow.sdk.core.statistic.exposure.ExposureReporter;
import com.cs.bd.infoflow.sdk.core.statistic.StatisticsReporter;
import com.cs.bd.infoflow.sdk.core.util.CollectionUtils;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.WeakHandler;
import com.cs.bd.infoflow.sdk.core.widget.BorderDrawable;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;
import com.cs.bd.infoflow.sdk.core.widget.adapter.info.AdPlaceholderItem;
import com.cs.bd.infoflow.sdk.core.widget.adapter.info.InfoHeaderItem;

import java.util.ArrayList;
import java.util.List;

public class JumpVideoDetailAdapter
        extends StrategyRecyclerAdapter
        implements AdEvents.AdListener2, NestedScrollView.OnScrollChangeListener {
    
    private static final String TAG = "NewsDetailAdapter";
    
    /**
     * Order matters: the header strategy is added first, then the ad placeholder, and this list is
     * handed to setStrategies once in the constructor.
     */
    private final List<Strategy> strategyItems = new ArrayList<>();
    private final InfoHeaderItem infoHeaderItem;
    private AdPlaceholderItem adPlaceholderItem;
    
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    
    private InfoItem dataSource;
    private Context constructorContext;
    private InfoPage infoPage;
    
    /**
     * Maps the adapter position an ad was inserted at to that ad; onAdLoaded refuses a new ad
     * while this holds any entry, so it has at most one entry between destroy calls.
     */
    private final SparseArrayCompat<NativeAd> adSlots = new SparseArrayCompat<>();
    
    /**
     * 上一个广告所在的位置
     */
    private int lastAdPosition = -1;
    
    private final ScrollHandler scrollHandler;
    /**
     * True from any scroll change until the delayed idle message runs; while true, onAdLoaded
     * declines ads.
     */
    private boolean scrolling;
    
    private ReadyChecker readyChecker;
    
    /**
     * The listener is added before tryShow so an ad that is ready right away can be delivered to
     * onAdLoaded; loadMore runs last, after strategies and the scroll listener are in place.
     */
    public JumpVideoDetailAdapter(Context context,
                                  InfoItem dataSource,
                                  InfoPage infoPage,
                                  RecyclerView recyclerView,
                                  NestedScrollView scrollView) {
        
        constructorContext = context;
        this.dataSource = dataSource;
        this.infoPage = infoPage;
        this.recyclerView = recyclerView;
        this.scrollView = scrollView;
        
        infoHeaderItem = new InfoHeaderItem();
        infoHeaderItem.setInfoPage(this.infoPage);
        infoHeaderItem.setAdapter(this);
        strategyItems.add(infoHeaderItem);
        
        adPlaceholderItem = new AdPlaceholderItem();
        strategyItems.add(adPlaceholderItem);
        setStrategies(strategyItems);
        
        scrollHandler = new ScrollHandler(this);
        scrollView.setOnScrollChangeListener(this);
        
        // 初始化广告相关组件
        AdLoaderHolder adLoaderHolder = AdLoaderHolder.getInstance(context);
        adLoaderHolder.addListener(this);
        adLoaderHolder.tryShow(this);
        
        loadMore();
    }
    
    /**
     * Reused buffer for window coordinates; its first allocation also marks that the scroll view's
     * bounds have been measured.
     */
    private int[] location;
    private int containerTop;
    private int containerBottom;
    
    /**
     * Returns the share of the view's height lying inside the scroll view's window bounds, which
     * are measured on the first call only and reused afterwards. Example: container top 100 and
     * height 1000 give bottom 1100; a view at top 1000 with height 200 yields (min(1100,1200) -
     * max(100,1000)) / 200 = 100/200 = 0.5.
     */
    private float getVisiblePct(View view) {
        if (location == null) {
            location = new int[2];
            scrollView.getLocationInWindow(location);
            containerTop = location[1];
            containerBottom = containerTop + scrollView.getHeight();
            Logger.debug(TAG, "getVisiblePct: containerTop:", containerTop);
            Logger.debug(TAG, "getVisiblePct: containerBottom:", containerBottom);
        }
        view.getLocationInWindow(location);
        int top = location[1];
        int bottom = top + view.getHeight();
        Logger.debug(TAG, "getVisiblePct: top:", top);
        Logger.debug(TAG, "getVisiblePct: bottom:", bottom);
        Logger.debug(TAG, "getVisiblePct: view=", view);
        boolean isInvisible = top > containerBottom && bottom < containerTop;
        return isInvisible ? 0f : (float) (Math.min(containerBottom, bottom) - Math.max(containerTop, top)) / view.getHeight();
    }
    
    /**
     * Enables refresh for each tracked ad whose view is laid out, still bound to that same ad
     * object, and at least half visible; otherwise it disables refresh. Ads whose positions have
     * no view are left unchanged.
     */
    private void refreshAdSwitch() {
        Logger.debug(TAG, "refreshAdSwitch: ");
        
        int size = adSlots.size();
        for (int i = 0; i < size; i++) {
            int position = adSlots.keyAt(i);
            View view = recyclerView.getLayoutManager().findViewByPosition(position);
            SimpleRecyclerViewHolder holder;
            if (view != null && (holder = (SimpleRecyclerViewHolder) view.getTag()) != null) {
                final NativeAd adItem = adSlots.valueAt(i);
                Object filledData = holder.getTag();
                // The holder may have been recycled for other data, so the ad is only switched
                // when the holder still carries this exact ad.
                if (filledData == adItem) {
                    final float pct = getVisiblePct(view);
                    if (pct >= .5f) {
                        Logger.debug(TAG, "refreshAdSwitch: 广告展示面积>50%设置广告刷新");
                        adItem.setRefreshEnabled(true);
                    } else {
                        Logger.debug(TAG, "refreshAdSwitch: 广告展示面积<50%禁止广告刷新");
                        adItem.setRefreshEnabled(false);
                    }
                }
            }
        }
    }
    
    /**
     * Finds the first fully visible position, then the next fully visible one after it, and
     * reports exposure for every InfoItem in that inclusive range. Example: positions 1 and 3
     * fully visible report 1, 2 and 3; only position 1 fully visible reports just 1; none reports
     * nothing.
     */
    private void reportVisibleItems() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int count = getItemCount();
        int fullyVisibleIndex = -1;
        int firstVisibleIndex = -1;
        int lastVisibleIndex = -1;
        
        for (int i = 0; i < count; i++) {
            
            View view = layoutManager.findViewByPosition(i);
            float pct = view == null ? .0f : getVisiblePct(view);
            if (pct >= 1f) {
                fullyVisibleIndex = i;
                break;
            }
        }
        
        if (fullyVisibleIndex != -1) {
            firstVisibleIndex = fullyVisibleIndex;
            
            for (int up = fullyVisibleIndex + 1; up < count; up++) {
                View view = layoutManager.findViewByPosition(up);
                float pct = view == null ? .0f : getVisiblePct(view);
                if (pct >= 1f) {
                    lastVisibleIndex = up;
                    break;
                }
            }
            
        }
        
        // Items between the two fully visible ends are assumed to be fully visible too, so they
        // are reported without checking each.
        if (firstVisibleIndex != -1 && lastVisibleIndex != -1) {
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                Object itemSafe = getItemSafe(i);
                if (itemSafe instanceof InfoItem) {
                    InfoItem info = (InfoItem) itemSafe;
                    ExposureReporter.reportExposure(info.getId(),
                            AdSettings.getInstance(getContext()).getSender(),
                            infoPage.getLoader().getSource(),
                            1,
                            1,
                            2);
                }
            }
        } else if (firstVisibleIndex != -1) {
            Object itemSafe = getItemSafe(firstVisibleIndex);
            if (itemSafe instanceof InfoItem) {
                InfoItem info = (InfoItem) itemSafe;
                ExposureReporter.reportExposure(info.getId(),
                        AdSettings.getInstance(getContext()).getSender(),
                        infoPage.getLoader().getSource(),
                        1,
                        1,
                        2);
            }
        }
    }
    
    /**
     * Always requests page 0 from the loader for the data source; a failed request or unparsed
     * response adds nothing and reports nothing.
     */
    public void loadMore() {
        Logger.debug(TAG, "loadMore: ");
        InfoLoader.of(dataSource).load(constructorContext, 0, new InfoCallback<InfoItem>() {
            @Override
            public void onLoadFinish(List<InfoItem> data, boolean isSuccess, boolean isParsed) {
                Logger.debug(TAG, "loadMore:onLoadFinish: size=", CollectionUtils.size(data), " req:", isSuccess, " parse:", isParsed);
                if (isSuccess && isParsed) {
                    addItems(data);
                    // An empty successful result still goes through addItems but skips the
                    // list-loaded report, the ad retry and exposure.
                    if (data.size() > 0) {
                        
                        // 尝试加载展示信息流广告
                        StatisticsReporter.uploadListLoaded(getContext(), infoPage.getSender(), 2);
                        
                        AdLoaderHolder.getInstance(getContext()).tryShow(JumpVideoDetailAdapter.this);
                        
                        // The first two adapter positions are reported right after the load, as
                        // they are taken to be on screen before any scroll has fired.
                        for (int i = 0; i < 2; i++) {
                            Object itemSafe = getItemSafe(i);
                            if (itemSafe instanceof InfoItem) {
                                InfoItem info = (InfoItem) itemSafe;
                                String sender = AdSettings.getInstance(constructorContext).getSender();
                                ExposureReporter.reportExposure(
                                        info.getId(),
                                        sender,
                                        infoPage.getLoader().getSource(),
                                        1,
                                        1,
                                        2);
                            }
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Losing focus disables refresh for every held ad regardless of position; regaining focus
     * restores it only by visibility through refreshAdSwitch.
     */
    public void onFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            Logger.debug(TAG, "onFocusChanged: 当前界面失去焦点，设定广告不刷新");
            int size = adSlots.size();
            for (int i = 0; i < size; i++) {
                NativeAd adItem = adSlots.valueAt(i);
                if (adItem != null) {
                    adItem.setRefreshEnabled(false);
                }
            }
        } else {
            Logger.debug(TAG, "onFocusChanged: 获取界面焦点，按照广告位置设置刷新装填");
            refreshAdSwitch();
        }
    }
    
    /**
     * Runs from ScrollHandler once the scroll delay elapses; clearing the flag first lets the
     * tryShow call that follows insert an ad.
     */
    void onScrollIdle() {
        scrolling = false;
        Logger.debug(TAG, "onScrollIdle: 停止滚动");
        AdLoaderHolder.getInstance(getContext()).tryShow(this);
        reportVisibleItems();
    }
    
    public JumpVideoDetailAdapter setReadyChecker(ReadyChecker readyChecker) {
        this.readyChecker = readyChecker;
        return this;
    }
    
    /**
     * Meant for the host to call when its web content stops loading, giving a pending ad another
     * chance now that readyChecker may report ready.
     */
    public void tryShowAd() {
        Logger.debug(TAG, "tryShowAd: 网页停止加载，尝试处理广告");
        // 网页停止加载，尝试处理广告
        AdLoaderHolder.getInstance(getContext()).tryShow(this);
    }
    
    /**
     * Returning false leaves the ad with the loader for a later chance; returning true means it
     * was placed or consumed. Declines while scrolling, without a LinearLayoutManager, when
     * content is neither ready nor non-empty, or when an ad is already held.
     */
    @Override
    public boolean onAdLoaded(NativeAd adItem) {
        if (scrolling) {
            Logger.debug(TAG, "onAdLoaded: 广告加载完成但是此时列表未处于稳定状态，等待下次展示机会");
            StatisticsReporter.uploadAdSkip(getContext(), "4");
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            Logger.debug(TAG, "onAdLoaded: 当前列表的 LayoutManager 不是线性列表或者为 null，等待下次展示机会");
            return false;
        }
        
        int count = getItemCount();
        ReadyChecker readyChecker = this.readyChecker;
        boolean isNewsReady = readyChecker != null && readyChecker.isReady();
        if (!isNewsReady && count == 0) {
            Logger.debug(TAG, "onAdLoaded: 当前网页未加载完毕，且新闻内容为空，无法加载");
            return false;
        }
        
        // The scan for the first fully visible position still runs, but its result is only used
        // when adSlots is non-empty, which the next check already rejects.
        int firstCompleteShowPosition = -1;
        
        for (int i = 0; i < count; i++) {
            
            View view = layoutManager.findViewByPosition(i);
            float pct = view == null ? .0f : getVisiblePct(view);
            if (pct >= 1f) {
                firstCompleteShowPosition = i;
                break;
            }
        }
        
        if (adSlots.size() >= 1) {
            Logger.debug(TAG, "onAdLoaded: 新闻详情页只能展示一个广告");
            return false;
        }
        
        // Because the method has already returned when adSlots is non-empty, this always yields
        // -1, so nextIndex below becomes 0 and the ad goes to the head of the list.
        int insertPosition = adSlots.size() == 0 ? -1 : firstCompleteShowPosition;
        if (insertPosition == -1 && adSlots.size() != 0) {
            Logger.debug(TAG, "onAdLoaded: 当前列表不存在完全可见的 item，等待下次展示机会");
            return false;
        }
        // Keeps a distance from the previously placed ad: with lastAdPosition at 2, an insert
        // position up to 5 is rejected.
        if (lastAdPosition > -1 && (insertPosition - lastAdPosition) <= 3) {
            Logger.debug(TAG, "insertAd: 上一个广告位置=" + lastAdPosition
                    + "，而当前第一个完全展示的索引 = " + insertPosition
                    + "，间隔未超过 4 个，等待下次展示机会");
            return false;
        }
        
        if (!(adItem instanceof NativeAd)) {
            Logger.debug(TAG, "onAdLoaded: 当前广告类型异常，直接消耗");
            adItem.consume();
            return true;
        }
        
        // An ad that cannot build the detail layout is consumed and reported as handled, so the
        // loader does not offer it again.
        if (!adItem.canInflate(AdLayout.DETAIL)) {
            Logger.debug(TAG, "insertAd: 当前广告无法实例化成视图布局，直接消耗掉此条广告");
            adItem.consume();
            return true;
        }
        int nextIndex = insertPosition + 1;
        
        int validLastPosition = count - 1;
        // nextIndex 0 means the head: an empty list is filled with the ad alone, otherwise it is
        // inserted before the first item.
        if (nextIndex == 0) {
            if (count == 0) {
                addAllItems(adItem);
            } else {
                insertItem(nextIndex, adItem);
            }
            Logger.debug(TAG, "onAdLoaded: 广告插入到首位");
            insertPosition = nextIndex;
        } else if (validLastPosition > 0 && nextIndex < validLastPosition) {
            insertItem(nextIndex, adItem);
            Logger.debug(TAG, "onAdLoaded: 广告植入位置：" + nextIndex);
            insertPosition = nextIndex;
        } else {
            addAllItems(adItem);
            insertPosition = count;
            Logger.debug(TAG, "onAdLoaded: 广告插入到末尾: " + insertPosition);
        }
        
        // Recording the position lets refreshAdSwitch find the ad's view and lets the spacing rule
        // measure later inserts.
        lastAdPosition = insertPosition;
        adSlots.put(lastAdPosition, adItem);
        AdLoaderHolder.getInstance(getContext()).onAdInserted();
        return true;
    }
    
    @Override
    public void onAdClick(NativeAd adItem) {
        StatisticsReporter.uploadAdClick(getContext(), infoPage.getSender(), 2);
    }
    
    /**
     * Unregisters first so no ad arrives during cleanup, then consumes every held ad and clears
     * the map; the adapter shows no new ads after this.
     */
    public void destroy() {
        AdLoaderHolder.getInstance(getContext()).removeListener(this);
        int size = adSlots.size();
        for (int i = 0; i < size; i++) {
            AdBase adItem = adSlots.valueAt(i);
            if (adItem != null) {
                adItem.consume();
            }
        }
        adSlots.clear();
    }
    
    @Override
    protected void onBindItem(SimpleRecyclerViewHolder holder, int position, Object targetItem, int itemViewType) {
        super.onBindItem(holder, position, targetItem, itemViewType);
        Strategy strategy = getStrategy(itemViewType);
        // Only the ad placeholder strategy reports a show and sets refresh; the check compares
        // strategy instances.
        if (adPlaceholderItem == strategy) {
            // 广告添加到界面上，设置刷新
            StatisticsReporter.uploadAdShow(getContext(), infoPage.getSender(), 2);
            final View view = holder.getView();
            // Posting defers the visibility check until the view has been laid out, so its window
            // position and height are measured.
            view.post(new Runnable() {
                @Override
                public void run() {
                    final NativeAd adItem = (NativeAd) targetItem;
                    if (getVisiblePct(view) >= .5f) {
                        Logger.debug(TAG, "bindViewData: 添加广告" + adItem + "到界面，设置成可刷新");
                        adItem.setRefreshEnabled(true);
                    } else {
                        Logger.debug(TAG, "bindViewData: 添加广告" + adItem + "到界面，设置成不刷新");
                        adItem.setRefreshEnabled(false);
                    }
                }
            });
        }
    }
    
    @NonNull
    @Override
    protected SimpleRecyclerViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int strategyIndex) {
        SimpleRecyclerViewHolder holder = super.onCreateItemViewHolder(inflater, parent, strategyIndex);
        // Every created item view, ads included, gets the same border drawable, sized from 1 dip
        // converted to pixels.
        holder.getView().setBackgroundDrawable(new BorderDrawable(DrawUtils.dip2px(1.0F), 0x1A000000, 0, 1));
        return holder;
    }
    
    @Override
    public Context getContext() {
        // Falls back to the constructor's context when the base adapter has none, which lets calls
        // from the constructor and loader callbacks run before attachment.
        Context context = super.getContext();
        return context == null ? constructorContext : context;
    }
    
    /**
     * Each scroll change marks scrolling, updates ad refresh at once, and schedules the idle
     * callback 200 ms later.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        scrolling = true;
        refreshAdSwitch();
        scrollHandler.sendDelayed(200L);
    }
    
    @Override
    protected void onAfterClick(Strategy strategy, View itemView, int position, Object data) {
        super.onAfterClick(strategy, itemView, position, data);
        // Only InfoItem clicks that are marked reportable send a click statistic.
        if (data instanceof InfoItem) {
            InfoItem infoItem = (InfoItem) data;
            if (infoItem.isReportable()) {
                StatisticsReporter.uploadItemClick(getContext(), infoPage.getSender(), 2);
            }
        }
    }
    
    /**
     * 滚动停止后回调 onScrollIdle
     */
    private static final class ScrollHandler extends WeakHandler<JumpVideoDetailAdapter> {
        /**
         * Holds the adapter through WeakHandler and calls onScrollIdle on it when the delayed
         * message is handled.
         */
        public ScrollHandler(JumpVideoDetailAdapter jumpVideoDetailAdapter) {
            super(jumpVideoDetailAdapter);
        }
        
        @Override
        protected void handleMessage(@NonNull JumpVideoDetailAdapter host, Message msg) {
            host.onScrollIdle();
        }
    }
    
    /**
     * Lets the host say its main content is ready, so an ad can be placed even while the list is
     * still empty.
     */
    public interface ReadyChecker {
        boolean isReady();
    }
}
