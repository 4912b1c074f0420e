/*
 * Inserts loaded native ads into a feed list and switches each ad's refreshing on or off according
 * to its on-screen position and the page's focus. setRecyclerView attaches the scroll listener.
 * Ads are then requested from AdLoaderHolder when scrolling stops, when focus returns and 500 ms
 * after a new list is shown, with this adapter passed as the listener. onAdLoaded checks the list
 * state, inserts the ad one slot below the first fully visible item and records it in
 * adsByPosition. On the FOR_YOU page a new list also gets a shop entry and a bring banner, and
 * destroy consumes the ads and reports why none were shown. recyclerView is dereferenced without a
 * null check, so setRecyclerView must run before ads load or bind.
 */
package com.cs.bd.infoflow.sdk.core.activity.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.imagemanager.AsyncImageLoader;
import com.cs.bd.commerce.util.imagemanager.AsyncImageManager;
import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.video.master.R;
import com.cs.bd.infoflow.sdk.core.ad.AdEvents;
import com.cs.bd.infoflow.sdk.core.ad.AdLayout;
import com.cs.bd.infoflow.sdk.core.ad.AdLoaderHolder;
import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.config.AdSettings;
import com.cs.bd.infoflow.sdk.core.config.bring.BringBannerHelper;
import com.cs.bd.infoflow.sdk.core.config.bring.BringBannerPrefs;
import com.cs.bd.infoflow.sdk.core.module.shop.ShopClickStats;
import com.cs.bd.infoflow.sdk.core.statistic.StatisticsReporter;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.widget.adapter.BringStrategyAdapter;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;
import com.cs.bd.infoflow.sdk.core.widget.adapter.info.InfoFlowAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainInfoAdapter extends InfoFlowAdapter implements AdEvents.AdListener {

    /**
     * Ads keyed by the adapter position they were inserted at; clearAds consumes them and empties
     * the map.
     */
    private final SparseArrayCompat<NativeAd> adsByPosition = new SparseArrayCompat<>();

    /**
     * A single listener instance, so setRecyclerView can remove it before adding it and never
     * registers it twice.
     */
    private final VisibilityScrollListener scrollListener = new VisibilityScrollListener();

    /**
     * Mirrors the last onVisibilityChanged value; while false, checkVisibleAds does nothing and
     * newly bound ads are set not refreshable.
     */
    private boolean hasFocus;

    /**
     * Position of the most recently inserted ad, or -1 when none, used by onAdLoaded to keep ads
     * spaced apart.
     */
    private int lastAdPosition = -1;

    /**
     * Read only by destroy to choose which failure reason code to report.
     */
    private boolean adInserted = false;
    private boolean adLoaded = false;
    /**
     * If the bring banner was shown but not clicked, destroy raises the persistent unclicked
     * count.
     */
    private boolean bringShown;
    private boolean bringClicked;
    private Context context;


    /**
     * Created lazily; holds hash strings of ads already seen, so the loaded event is uploaded once
     * per distinct hash.
     */
    private Set<String> shownAdKeys;
    /**
     * Static, so it is built on the first bring view and shared by every adapter instance.
     */
    private static AsyncImageLoader.ImageScaleConfig sImageConfig;

    /**
     * Started when focus is gained and stopped when it is lost, in both cases only if non-null.
     */
    private AnimationDrawable animationDrawable;

    private class VisibilityScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // onScrolled can also fire while idle, so ad visibility is re-evaluated only during
            // dragging or settling.
            int currentState = recyclerView.getScrollState();
            if (currentState != RecyclerView.SCROLL_STATE_IDLE) {
                checkVisibleAds();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // When scrolling settles, another ad is requested with this adapter as the
                // listener.
                AdLoaderHolder.getInstance(getContext()).requestAd(MainInfoAdapter.this);
            }
        }

        /**
         * Ads whose recorded position is outside the visible range become non-refreshable. Inside
         * the range, an ad becomes refreshable when its view's vertical center lies strictly
         * within the list height; e.g. top -100 and height 300 give center 50, so it refreshes,
         * while top -200 gives -50, so it does not.
         */
        private void checkVisibleAds() {
            if (!hasFocus) {
                return;
            }
            // Assumes a LinearLayoutManager; any other manager fails this cast.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            // NO_POSITION means no visible children, so the method returns and leaves every ad's
            // state unchanged.
            if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION || firstVisible > lastVisible) {
                return;
            }
            for (int i = 0, size = adsByPosition.size(); i < size; i ++) {
                int flowPosition = adsByPosition.keyAt(i);
                NativeAd ad = adsByPosition.valueAt(i);
                if (firstVisible <= flowPosition && flowPosition <= lastVisible) {
                    View itemView = layoutManager.findViewByPosition(flowPosition);
                    // The item view's tag holds its holder, and the holder's tag holds the bound
                    // item. The identity check skips positions that now show content other than
                    // the recorded ad.
                    SimpleRecyclerViewHolder holder = itemView != null ? (SimpleRecyclerViewHolder) itemView.getTag() : null;
                    if (holder != null && holder.getTag() == ad) {
                        int itemTop = itemView.getTop();
                        int itemHeight = itemView.getBottom() - itemTop;
                        int itemCenterVerticalLine = itemTop + (itemHeight >> 1);
                        int containerHeight = recyclerView.getHeight();
                        if (itemCenterVerticalLine > 0 && itemCenterVerticalLine < containerHeight) {
                            ad.setRefreshable(true);
                        } else {
                            ad.setRefreshable(false);
                        }
                    }
                } else {
                    ad.setRefreshable(false);
                }
            }
        }
    }

    public MainInfoAdapter(Context context, InfoPage infoPage) {
        super(context, infoPage, 1);
        this.context = context;
    }

    protected RecyclerView recyclerView;
    private BringStrategyAdapter headerStrategyAdapter;

    @Override
    protected void beforeDisplayNewList() {
        super.beforeDisplayNewList();
        Logger.d("MainInfoAdapter", "beforeDisplayNewList: 清空广告数据");
        lastAdPosition = -1;
        clearAds();
    }

    @Override
    protected void afterDisplayNewList() {
        super.afterDisplayNewList();
        Logger.d("MainInfoAdapter", "afterDisplayNewList()");
        // Delays the first ad request by 500 ms on the main thread after the new list is
        // displayed.
        CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdLoaderHolder.getInstance(getContext()).requestAd(MainInfoAdapter.this);
            }
        }, 500);
        String mAdShopMaleUrl = AdSettings.getInstance(context).getShopUrl(0);
        String mAdShopFeMaleUrl = AdSettings.getInstance(context).getShopUrl(1);
        // The shop entry needs the FOR_YOU page and both shop URLs non-empty. It goes at position
        // 0, and shows are reported with codes 2 and 1, the same codes its male and female clicks
        // use.
        if (getInfoPage() == InfoPage.FOR_YOU && (!TextUtils.isEmpty(mAdShopMaleUrl)) && (!TextUtils.isEmpty(mAdShopFeMaleUrl))) {
            Logger.d("MainInfoAdapter", "电商入口");

            insertItem(0, createShopView());

            StatisticsReporter.uploadShopShow(context, 2);
            StatisticsReporter.uploadShopShow(context, 1);

        }
        // Inserted after the shop entry, so index 2 counts that entry. canShowBring requires at
        // least two items, which keeps index 2 within range.
        if (getInfoPage() == InfoPage.FOR_YOU && canShowBring() && isIdle()) {
            Logger.d("MainInfoAdapter", "插入带量");
            insertItem(2, createBringView());
        }
    }


    @Override
    public boolean onAdLoaded(final NativeAd ad) {
        if (shownAdKeys == null) {
            shownAdKeys = new HashSet<>();
        }
        // HashSet.add returns false for a hash already present, so repeat deliveries of the same
        // ad are not counted again.
        if (shownAdKeys.add(String.valueOf(ad.hashCode()))) {
            StatisticsReporter.uploadAdLoaded(getContext(), getInfoPage().getSender());
        }
        adLoaded = true;
        int scrollState = recyclerView.getScrollState();
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            Logger.d("MainInfoAdapter", "onAdLoaded: 广告加载完成但是此时列表未处于稳定状态，等待下次展示机会");
            // Reason code 4 marks an ad refused because the list was scrolling.
            StatisticsReporter.uploadAdFailReason(getContext(), "4");
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            Logger.d("MainInfoAdapter", "onAdLoaded: 当前列表的 LayoutManager 不是线性列表或者为 null，等待下次展示机会");
            return false;
        }
        final int itemCount = getItemCount();
        if (itemCount == 0) {
            Logger.d("MainInfoAdapter", "onAdLoaded: 当前列表为空，等待下次展示机会");
            return false;
        }
        Logger.d("MainInfoAdapter", "onAdLoaded: 当前列表Item Count = " + itemCount);
        // Uses a completely visible item, so the ad lands just below content the user fully sees.
        int firstVisible = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        if (firstVisible == RecyclerView.NO_POSITION) {
            Logger.d("MainInfoAdapter", "onAdLoaded: 当前列表不存在完全可见的 item，等待下次展示机会");
            return false;
        }
        // Requires a gap of more than three; e.g. with lastAdPosition 5, firstVisible 8 gives 3
        // and is refused, while 9 inserts the ad at 10.
        if (lastAdPosition > -1 && firstVisible - lastAdPosition <= 3) {
            Logger.d("MainInfoAdapter", "insertAd: 上一个广告位置=" + lastAdPosition + "，而当前第一个完全展示的索引 = " + firstVisible + "，间隔未超过 4 个，等待下次展示机会");
            return false;
        }
        if (!(ad instanceof NativeAd)) {
            Logger.d("MainInfoAdapter", "onAdLoaded: 当前广告类型异常，直接消耗");
            ad.consume();
            return true;
        }
        NativeAd nativeAd = (NativeAd) ad;
        // An ad that cannot inflate the default layout is consumed so it is not offered again.
        if (!nativeAd.canInflate(AdLayout.DEFAULT)) {
            Logger.d("MainInfoAdapter", "insertAd: 当前广告无法实例化成视图布局，直接消耗掉此条广告");
            nativeAd.consume();
            return true;
        }
        // 插入
        int adPosition = firstVisible + 1;
        // With itemCount 10, firstVisible 7 inserts at 8, but firstVisible 8 gives 9 ≥ 9 and the
        // ad is appended at 10. With itemCount 1 it is always appended.
        if (itemCount - 1 <= 0 || adPosition >= itemCount - 1) {
            // 当前列表缺失或者意图插入的位置位于列表倒数第二个或者最后一个，直接插到列表最后一个
            adPosition = itemCount;
            addAllItems(nativeAd);
            Logger.d("MainInfoAdapter", "onAdLoaded: 广告插入到末尾: " + adPosition);
        } else {
            insertItem(adPosition, nativeAd);
            Logger.d("MainInfoAdapter", "onAdLoaded: 广告植入位置：" + adPosition);
        }
        lastAdPosition = adPosition;
        // The position is recorded after insertion so checkVisibleAds and destroy can reach the
        // ad.
        adsByPosition.put(lastAdPosition, nativeAd);
        adInserted = true;
        // Asks the loader to prepare the next ad once this one is placed.
        AdLoaderHolder.getInstance(getContext()).loadNext();
        return true;
    }

    /**
     * Called before a new list and on destroy; each stored ad is consumed once and then forgotten.
     */
    private void clearAds() {
        for (int i = 0, size = adsByPosition.size(); i < size; i ++) {
            NativeAd ad = adsByPosition.valueAt(i);
            if (ad != null) {
                ad.consume();
            }
        }
        adsByPosition.clear();
    }

    @Override
    protected void onBindItem(SimpleRecyclerViewHolder holder, int position, Object item, int localStrategyIndex) {
        super.onBindItem(holder, position, item, localStrategyIndex);
        Logger.d("MainInfoAdapter", "bindViewData()");
        // Items bound by other strategies stop here; only the header strategy's items are treated
        // as NativeAd.
        if (!isHeaderStrategy(getStrategy(localStrategyIndex))) {
            return;
        }
        final NativeAd ad = (NativeAd) item;
        // Uploaded on every bind, so an ad rebound after scrolling reports its show again.
        StatisticsReporter.uploadAdShow(getContext(), getInfoPage().getSender(), ad.getAdId(), ad.getAdType());
        final View itemView = holder.getView();
        // Posting waits for layout, so top and height reflect the position the view was just bound
        // to.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                int itemTop = itemView.getTop();
                int itemHeight = itemView.getHeight();
                int containerHeight = recyclerView.getHeight();
                int itemCenterVerticalLine = itemTop + (itemHeight >> 1);
                Logger.d("MainInfoAdapter", "bindViewData: 当前绑定到界面上的对象为广告，刷新展示状态: top = " + itemTop + ", height = " + itemHeight + "，中位线：" + itemCenterVerticalLine + ", 容器高度 = " + containerHeight);
                // Reads hasFocus when the runnable runs, not when it was posted.
                if (!hasFocus) {
                    // 窗口尚未获得到焦点
                    Logger.d("MainInfoAdapter", "bindViewData: 添加广告" + ad + "到界面，此时界面未获取到焦点，设置成不刷新");
                    ad.setRefreshable(false);
                    return;
                }
                if (itemCenterVerticalLine > 0 && itemCenterVerticalLine < containerHeight) {
                    Logger.d("MainInfoAdapter", "bindViewData: 添加广告" + ad + "到界面，设置成可刷新");
                    ad.setRefreshable(true);
                } else {
                    Logger.d("MainInfoAdapter", "bindViewData: 添加广告" + ad + "到界面，设置成不刷新");
                    ad.setRefreshable(false);
                }
            }
        });
    }

    @Override
    public void onAdExposed(NativeAd ad) {
        StatisticsReporter.uploadAdExposed(getContext(), getInfoPage().getSender(), ad.getAdId(), ad.getAdType());
    }

    @Override
    public void destroy() {
        // Reason codes are checked in order: 5 means ads disabled, 1 means the loader cannot load
        // and the list is empty, 2 means no ad ever loaded, and 3 means loaded but never inserted.
        // Nothing is reported once an ad was inserted.
        super.destroy();
        Logger.d("MainInfoAdapter", "destroy: 销毁广告数据");
        clearAds();
        if (!AdSettings.getInstance(getContext()).isAdEnabled()) {
            StatisticsReporter.uploadAdFailReason(getContext(), "5");
        } else if (!getInfoPage().getLoader().canLoad(getContext()) && isEmpty()) {
            StatisticsReporter.uploadAdFailReason(getContext(), "1");
        } else if (!adLoaded) {
            StatisticsReporter.uploadAdFailReason(getContext(), "2");
        } else if (!adInserted) {
            StatisticsReporter.uploadAdFailReason(getContext(), "3");
        }
        // createBringView resets this count to 0 once it reaches 2, so each unclicked show
        // increments a value that is reset at 2.
        if (bringShown && !bringClicked) {
            // 展示了带量但是没有点击
            BringBannerPrefs.getInstance(context).setUnclickedCount(BringBannerPrefs.getInstance(context).getUnclickedCount() + 1);
        }
    }

    /**
     * 界面焦点变化时
     */
    @Override
    public void onVisibilityChanged(boolean isVisibility) {
        // Losing focus freezes every recorded ad. Gaining focus re-evaluates ad positions and
        // requests a new ad.
        super.onVisibilityChanged(isVisibility);
        Logger.d("MainInfoAdapter", "onFocusChanged: " + isVisibility + getInfoPage());
        this.hasFocus = isVisibility;
        if (!isVisibility) {
            Logger.d("MainInfoAdapter", "onFocusChanged: 当前界面失去焦点，设定广告不刷新");
            for (int i = 0, size = adsByPosition.size(); i < size; i ++) {
                NativeAd nativeAd = adsByPosition.valueAt(i);
                if (nativeAd != null) {
                    nativeAd.setRefreshable(false);
                }
            }
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        } else {
            Logger.d("MainInfoAdapter", "onFocusChanged: 获取界面焦点，按照广告位置设置刷新装填");
            scrollListener.checkVisibleAds();
            AdLoaderHolder.getInstance(getContext()).requestAd(this);
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        }
    }

    @Override
    protected void initStrategies(List<StrategyRecyclerAdapter.Strategy> list) {
        super.initStrategies(list);
        // Appended after the base strategies; onBindItem identifies ad items through
        // isHeaderStrategy.
        headerStrategyAdapter = new BringStrategyAdapter();
        list.add(headerStrategyAdapter);
    }

    /**
     * 直购
     */
    private View createShopView() {
        Logger.d("MainInfoAdapter", "getShopView: ");
        View rootView = LayoutInflater.from(context).inflate(R.layout.cl_infoflow_layout_shop_view, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gender 0 is male and 1 is anything else, while the statistics code is 2 for male
                // and 1 for female.
                int sex = view.getId() == R.id.tv_male ? 0 : 1;
                StatisticsReporter.uploadShopClick(context, view.getId() == R.id.tv_male ? 2 : 1);
                ShopClickStats.handleGenderClick(getContext(), sex, 1);
            }
        };

        TextView male = rootView.findViewById(R.id.tv_male);
        TextView fMale = rootView.findViewById(R.id.tv_female);
        male.setOnClickListener(listener);
        fMale.setOnClickListener(listener);

        male.setText(getContext().getResources().getString(R.string.cl_infoflow_banner_content));
        fMale.setText(getContext().getResources().getString(R.string.cl_infoflow_pop_title_female));

        return rootView;
    }


    private boolean canShowBring() {
        int type = AdSettings.getInstance(context).getBringType();
        // The controller is created lazily, only when the bring type is 3. Without it, or with
        // fewer than two items, no banner is shown.
        if (type == 3 && bringController == null) {
            bringController = new BringBannerHelper(context);
        }
        return bringController != null && bringController.canShow() && getItemCount() >= 2;
    }

    private BringBannerHelper bringController;

    /**
     * 带量
     */
    private View createBringView() {
        Logger.d("MainInfoAdapter", "getBringView");

        // Creating this view has side effects: it stores the show time, uploads a show, marks
        // bringShown and may reset the unclicked count.
        final String mSenderName = AdSettings.getInstance(context).getBringSenderName();
        View rootView = LayoutInflater.from(context).inflate(R.layout.cl_infoflow_bring_insert, null);
        ImageView banner = rootView.findViewById(R.id.cl_infoflow_banner);
        String bringMaterial = AdSettings.getInstance(context).getBringMaterial();
        if (bringMaterial != null) {
            Logger.d("MainInfoAdapter", "bringMaterial = " + bringMaterial);
            // The target size is fixed at 360 by 291 dp, converted to pixels after resetDensity;
            // it is built once per process.
            if (sImageConfig == null) {
                int maskLayoutHeight;
                int maskLayoutWidth;
                DrawUtils.resetDensity(context);

                maskLayoutWidth = DrawUtils.dip2px(360);
                maskLayoutHeight = DrawUtils.dip2px(291);
                sImageConfig = new AsyncImageLoader.ImageScaleConfig(maskLayoutWidth, maskLayoutHeight, true);
            }
            // On success the placeholder background is cleared and the bitmap replaces it; with a
            // null material the banner keeps its layout default.
            AsyncImageManager.getInstance(context).loadImage(null, bringMaterial, sImageConfig, null, new AsyncImageLoader.SimpleImageLoadResultCallBack() {
                @Override
                public void imageLoadSuccess(String imageUrl, Bitmap bitmap, String localUrl) {
                    banner.setBackground(null);
                    banner.setImageBitmap(bitmap);
                }
            });
        }
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bringController is non-null here because this view is created only after
                // canShowBring returned true.
                bringController.onBannerClicked();
                // A click resets the unclicked streak to 0 and sets bringClicked, so destroy will
                // not increment the streak.
                BringBannerPrefs.getInstance(context).setUnclickedCount(0);
                StatisticsReporter.uploadBringClick(context, mSenderName, 3);
                bringClicked = true;
            }
        });

        BringBannerPrefs.getInstance(context).setLastShowTime(System.currentTimeMillis());

        StatisticsReporter.uploadBringShow(context, mSenderName, 3);
        bringShown = true;
        // E.g. a count of 2 at show time is reset to 0, and destroy then adds 1 if this show goes
        // unclicked.
        if (BringBannerPrefs.getInstance(context).getUnclickedCount() >= 2) {
            //连续2次展示带量没有点击时重置计数
            BringBannerPrefs.getInstance(context).setUnclickedCount(0);
        }

        return rootView;
    }

    /**
     * Removing before adding keeps the listener registered once even if the same view is set
     * repeatedly.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }
}
