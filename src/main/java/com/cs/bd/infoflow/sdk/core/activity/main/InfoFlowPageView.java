/*
 * One pager page of the info feed: a pull-to-refresh list whose adapter loads items, plus exposure
 * reporting for visible rows and an optional promotional banner. create inflates the layout and
 * calls setup, which relies on onFinishInflate having found the list and tip views. Focus changes
 * from the pager drive the first load, taken either from the adapter's cache or from a refresh.
 * Scroll triggers, pulls and retries lead to loadMore or refresh, whose callbacks share one result
 * classification, toast choice and report. Banner close counts and the handled flag live in the
 * BringBannerPrefs instance, which is shared across pages.
 */
package com.cs.bd.infoflow.sdk.core.activity.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.imagemanager.AsyncImageLoader;
import com.cs.bd.commerce.util.imagemanager.AsyncImageManager;
import com.cs.bd.infoflow.sdk.core.InfoFlowDimenRes;
import com.cs.bd.infoflow.sdk.core.InfoFlowIdRes;
import com.cs.bd.infoflow.sdk.core.InfoFlowLayoutRes;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.StringRes2;
import com.cs.bd.infoflow.sdk.core.config.AdSettings;
import com.cs.bd.infoflow.sdk.core.config.InfoPageManager;
import com.cs.bd.infoflow.sdk.core.config.bring.BringBannerHelper;
import com.cs.bd.infoflow.sdk.core.config.bring.BringBannerPrefs;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;
import com.cs.bd.infoflow.sdk.core.statistic.StatisticsReporter;
import com.cs.bd.infoflow.sdk.core.statistic.exposure.ExposureReporter;
import com.cs.bd.infoflow.sdk.core.util.Callback2;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.ToastUtils;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;
import com.cs.bd.infoflow.sdk.core.widget.adapter.info.InfoFlowAdapter;
import com.cs.bd.infoflow.sdk.core.widget.refresh.NestedRecyclerLayout;
import com.cs.bd.infoflow.sdk.core.widget.refresh.RefreshListener;
import com.cs.bd.infoflow.sdk.core.widget.refresh.RetryAbleLayout;

public class InfoFlowPageView extends RetryAbleLayout implements NestedRecyclerLayout.LoadListener, RefreshListener {

    private InfoPage infoPage;
    private MainInfoAdapter adapter;
    private TextView updateTipView;
    private NestedRecyclerLayout recyclerLayout;
    /**
     * Shared by all pages and filled lazily by getTipHeight; 0 means it has not been read yet.
     */
    private static int cachedTipHeight;
    /**
     * Set true on the first focus and never cleared in this class, so the first-focus load runs
     * once per view.
     */
    private boolean pageFocused;
    /**
     * Visible range from the last idle scroll or requestVisibleItems call; -1 when no row is
     * visible.
     */
    private int startPosition;
    private int endPosition;
    private String logTag = "InfoFlowPageView";

    private BringBannerHelper bringBannerHelper;
    private View bringBannerView;
    /**
     * True while the banner should be visible; the scroll listener uses it to hide the banner
     * during scrolling and restore it when the list is idle.
     */
    private boolean bringBannerShown;
    /**
     * Decode size for the banner image, built once on first use and reused by every page.
     */
    private static AsyncImageLoader.ImageScaleConfig bannerScaleConfig;

    private Context context;

    public InfoFlowPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoFlowPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Must run after onFinishInflate because it reads recyclerLayout; create calls it only after
     * inflating.
     */
    private void setup(InfoPage infoPage) {
        this.infoPage = infoPage;
        logTag = "InfoFlowPageView/" + infoPage;

        RecyclerView recyclerView = recyclerLayout.getRecyclerView();

        // The adapter's trigger fires this callback, which loads more with action 4; because that
        // action is nonzero, its result is reported.
        Callback2<Void> loadMore = new Callback2<Void>() {
            @Override
            public void onCall(Void data) {
                loadMore(4);
            }
        };
        (adapter = new MainInfoAdapter(getContext(), infoPage) {
            @Override
            protected void onAfterClick(StrategyRecyclerAdapter.Strategy clickedStrategy, View clickedView, int position, Object data) {
                super.onAfterClick(clickedStrategy, clickedView, position, data);
                StatisticsReporter.reportItemClick(getContext(), position);
                if (InfoFlowPageView.this.getInfoPage() == InfoPage.FOR_YOU) {
                    if (data instanceof InfoItem) {
                        // 上报点击来自“For you”的item
                        StatisticsReporter.reportForYouClick(getContext());
                    }
                }
            }
        }).setRefreshTrigger(5, loadMore);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Exposure is reported only when scrolling settles, so rows passed over during a
                // fling are not counted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    startPosition = llm.findFirstVisibleItemPosition();
                    endPosition = llm.findLastVisibleItemPosition();
                    Logger.debug("InfoFlowPageView", "startPos =  " + startPosition + ", endPos = " + endPosition);
                    // LinearLayoutManager gives -1 when no row is visible, and there is nothing to
                    // report in that case.
                    if(startPosition == -1 || endPosition == -1){
                        return;
                    }
                    // Both ends are inclusive: a range of 3 to 6 checks four positions and reports
                    // only those holding an InfoItem.
                    for(int position = startPosition; position <= endPosition; position++){
                        Object data = adapter.getItemSafe(position);
                        if(data instanceof InfoItem){
                            ExposureReporter.reportExposure(((InfoItem) data).getAdKey(), AdSettings.getInstance(getContext()).getScene(), getInfoPage().getLoader().getKey(),
                                     1, 1, 1);
                        }
                    }
                    // The banner is hidden while the list moves and shown again once it rests, but
                    // only while it has not been closed or clicked.
                    if (bringBannerView != null && bringBannerShown) {
                        showBringBanner();
                    }
                } else {
                    if (bringBannerView != null && bringBannerShown) {
                        bringBannerView.setVisibility(GONE);
                    }
                }
            }

        });

        adapter.setRecyclerView(recyclerView);
        adapter.setRefreshController(this);

        recyclerLayout.setLoadListener(this);
        recyclerLayout.setRefreshListener(this);

    }

    /**
     * Inflates the page layout without a parent, then runs setup, which needs the views found in
     * onFinishInflate.
     */
    public static InfoFlowPageView create(InfoPage page, Context context, @Nullable ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(context);
        InfoFlowPageView pageView = (InfoFlowPageView) inflater.inflate(InfoFlowLayoutRes.cl_infoflow_page, null, false);
        pageView.setup(page);
        return pageView;
    }

    public void onPageFocusChanged(boolean isFocused) {
        // Only the change from unfocused to focused loads data; later calls with true skip this
        // block because pageFocused stays true.
        if (!pageFocused && isFocused) {
            hideRetry();
            boolean hasCache = adapter.prepareCache();
            if (!hasCache) {
                Logger.debug(logTag, "onPageFocusChanged-> 缓存数据不存在或者已经过期，发起新的请求");
                // Action 0 marks this automatic load, so its result is not reported.
                refresh(0);
            } else {
                Logger.debug(logTag, "onPageFocusChanged-> 未过期的数据存在，无需发起新的请求");
            }
        }
        if (isFocused) {
            pageFocused = true;
        }
        // Focus and unfocus are forwarded to InfoPageManager and to the adapter on every call, not
        // only on the first focus.
        if (isFocused) {
            InfoPageManager.getInstance(getContext()).onPageFocused(infoPage);
        } else {
            InfoPageManager.getInstance(getContext()).onPageUnfocused(infoPage);
        }
        adapter.onVisibilityChanged(isFocused);

        // shouldShowBringBanner builds its helper at most once, so canShow is evaluated only on
        // the first focus made while bring mode is 1.
        if (isFocused && shouldShowBringBanner()) {
            showBringBanner();
        }

        // If another page instance has already closed or clicked the banner, the shared handled
        // flag hides it here too.
        if (isFocused && bringBannerView != null && bringBannerShown) {
            if (BringBannerPrefs.getInstance(context).isBannerHandled()) {
                bringBannerShown = false;
                bringBannerView.setVisibility(GONE);
            }
        }
    }

    /**
     * Reports exposure for the rows on screen right now, in the same way as the idle-scroll
     * listener, without waiting for a scroll.
     */
    public void requestVisibleItems() {
        LinearLayoutManager llm = (LinearLayoutManager) recyclerLayout.getRecyclerView().getLayoutManager();
        startPosition = llm.findFirstVisibleItemPosition();
        endPosition = llm.findLastVisibleItemPosition();
        Logger.debug("requestWhenPageChanged", "startPos =  " + startPosition + ", endPos = " + endPosition);
        if(startPosition == -1 || endPosition == -1){
            return;
        }
        for(int position = startPosition; position <= endPosition; position++){
            Object data = adapter.getItemSafe(position);
            if(data instanceof InfoItem){
               ExposureReporter.reportExposure(((InfoItem) data).getAdKey(), AdSettings.getInstance(getContext()).getScene(), getInfoPage().getLoader().getKey(),
                          1, 1, 1);
            }
        }
    }

    public boolean isPageFocused() {
        return pageFocused;
    }

    public void scrollToTopAndRefresh() {
        // Smooth-scrolls only when there are rows, then switches the layout into its refreshing
        // state with the second argument true.
        if (!adapter.isEmpty()) {
            recyclerLayout.getRecyclerView().smoothScrollToPosition(0);
        }
        recyclerLayout.switchState(NestedRecyclerLayout.State.DRAG_REFRESHING, true);
    }

    @Override
    public void onLoad(int contentCount, boolean hasMoreData) {
        String tip;
        // The tip shows the count only when hasMoreData is true; otherwise INVISIBLE keeps its
        // space in the layout, so the list does not shift.
        if (hasMoreData) {
            tip = getResources().getString(StringRes2.cl_infoflow_news_updated_format, contentCount);
            updateTipView.setVisibility(VISIBLE);
            updateTipView.setText(tip);
        } else {
            updateTipView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void loadMore(int action) {
        StatisticsReporter.reportLoadMore(getContext(), infoPage.getSender());
        adapter.loadMore(new InfoFlowAdapter.LoadCallback() {
            @Override
            public void onResult(boolean isSuccess, boolean hasData, int itemCount, int errorCode) {
                // Classification: a failure gives 0 and a success without data gives 1, and both
                // show the network-error toast. A success with itemCount 0 gives 3 and the
                // already-latest toast, itemCount -1 gives 2 with no toast, and itemCount 8 leaves
                // null with refreshSuccess true.
                boolean refreshSuccess = isSuccess && hasData && itemCount > 0;
                Integer refreshResult = null;
                if (!isSuccess) {
                    refreshResult = 0;
                } else {
                    if (!hasData) {
                        refreshResult = 1;
                    } else if (itemCount < 0) {
                        refreshResult = 2;
                    } else if (itemCount == 0) {
                        refreshResult = 3;
                    }
                }
                if (refreshResult != null && refreshResult <= 1) {
                    ToastUtils.show(getContext(), StringRes2.cl_infoflow_net_err);
                } else if (refreshResult != null && refreshResult == 3) {
                    ToastUtils.show(getContext(), StringRes2.cl_infoflow_already_the_latest);
                }
                // loadIdle receives the raw count in every outcome, including zero or negative
                // counts.
                recyclerLayout.loadIdle(itemCount);
                // Action 0 is never reported, while action 4 from the adapter trigger and action 1
                // from retry are.
                if (action != 0) {
                    StatisticsReporter.reportRefreshResult(getContext(), refreshSuccess, refreshResult, infoPage.getSender(), action);
                }
            }
        });
    }

    public InfoFlowAdapter getAdapter() {
        return adapter;
    }

    public InfoPage getInfoPage() {
        return infoPage;
    }

    public int getTipHeight() {
        // The size is resolved once for all pages; 0 also means not loaded, so a zero dimension
        // would be read again on each call.
        if (cachedTipHeight == 0) {
            cachedTipHeight = getResources().getDimensionPixelSize(InfoFlowDimenRes.cl_infoflow_updated_news_count_tip_h);
        }
        return cachedTipHeight;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // A retry tap reloads the whole list with action 1, so its result is reported.
        refresh(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // adapter is null when setup has not run for this view.
        if (adapter != null) {
            adapter.onAttachList();
        }
        // Clearing the shared handled flag means a page focused later does not hide its banner
        // because of an earlier close or click.
        BringBannerPrefs.getInstance(context).setBannerHandled(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateTipView = findViewById(InfoFlowIdRes.cl_infoflow_updateTip);
        recyclerLayout = findViewById(InfoFlowIdRes.cl_infoflow_nestedRecyclerLayout);
    }

    @Override
    public void refresh(int action) {
        // The full refresh sends the same reportLoadMore event as loadMore before reloading
        // everything, and its callback classifies results the same way.
        StatisticsReporter.reportLoadMore(getContext(), infoPage.getSender());
        adapter.refreshAll(new InfoFlowAdapter.LoadCallback() {
            @Override
            public void onResult(boolean isSuccess, boolean hasData, int itemCount, int errorCode) {
                boolean refreshSuccess = isSuccess && hasData && itemCount > 0;
                Integer refreshResult = null;
                if (!isSuccess) {
                    refreshResult = 0;
                } else {
                    if (!hasData) {
                        refreshResult = 1;
                    } else if (itemCount < 0) {
                        refreshResult = 2;
                    } else if (itemCount == 0) {
                        refreshResult = 3;
                    }
                }
                if (refreshResult != null && refreshResult <= 1) {
                    ToastUtils.show(getContext(), StringRes2.cl_infoflow_net_err);
                } else if (refreshResult != null && refreshResult == 3) {
                    ToastUtils.show(getContext(), StringRes2.cl_infoflow_already_the_latest);
                }
                recyclerLayout.loadIdle(itemCount);
                if (action != 0) {
                    StatisticsReporter.reportRefreshResult(getContext(), refreshSuccess, refreshResult, infoPage.getSender(), action);
                }
            }
        });
    }

    private boolean shouldShowBringBanner() {
        // The helper exists only in bring mode 1 and is built once; after that this returns the
        // cached canShow result, which is cleared when the banner is handled.
        if (AdSettings.getInstance(context).getBringMode() == 1 && bringBannerHelper == null) {
            bringBannerHelper = new BringBannerHelper(context);
            bringBannerShown = bringBannerHelper.canShow();
        }
        return bringBannerHelper != null && bringBannerShown;
    }

    private void showBringBanner() {

        Logger.debug("InfoFlowPageView", "showBringBanner");
        // A banner that was only hidden by scrolling becomes visible again without sending another
        // show report.
        if (bringBannerView != null) {
            bringBannerView.setVisibility(VISIBLE);
        } else {
            final String bringId = AdSettings.getInstance(context).getBringId();
            bringBannerView = LayoutInflater.from(context).inflate(InfoFlowLayoutRes.cl_infoflow_bring_banner, null);
            final RelativeLayout bannerView = bringBannerView.findViewById(InfoFlowIdRes.cl_infoflow_banner_view);
            final ImageView bannerImage = bringBannerView.findViewById(InfoFlowIdRes.cl_infoflow_banner);
            final ImageView closeView = bringBannerView.findViewById(InfoFlowIdRes.cl_infoflow_close);

            String bringMaterial = AdSettings.getInstance(context).getBringMaterial();
            if (bringMaterial != null) {
                Logger.debug("InfoFlowPageView", "bringMaterial = " + bringMaterial);
                // The static config fixes the decode size at 360 by 58 dp, converted once with the
                // density read from this context.
                if (bannerScaleConfig == null) {
                    DrawUtils.resetDensity(context);
                    int width = DrawUtils.dip2px(360);
                    int height = DrawUtils.dip2px(58);
                    bannerScaleConfig = new AsyncImageLoader.ImageScaleConfig(width, height, true);
                }
                // The bitmap is set only when the load succeeds; until then, or after a failure,
                // the image view keeps its layout content.
                AsyncImageManager.getInstance(context).loadImage(null, bringMaterial, bannerScaleConfig, null,
                        new AsyncImageLoader.SimpleImageLoadResultCallBack() {
                            @Override
                            public void imageLoadSuccess(String imageUrl, Bitmap bitmap, String adInfo) {
                                bannerImage.setImageBitmap(bitmap);
                            }
                        });
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A close adds one to the stored close count, while a tap on the banner resets
                    // the count to 0 and notifies the helper.
                    if (v == closeView) {
                        int clickCount = BringBannerPrefs.getInstance(context).getCloseCount();
                        BringBannerPrefs.getInstance(context).setCloseCount(clickCount + 1);
                        StatisticsReporter.reportBannerClose(context, bringId, 1);
                    } else {
                        bringBannerHelper.onBannerClicked();
                        BringBannerPrefs.getInstance(context).setCloseCount(0);
                        StatisticsReporter.reportBannerClick(context, bringId, 1);
                    }
                    // Both actions record the time, mark the banner as handled and drop the view
                    // reference, so a later show inflates a new banner.
                    BringBannerPrefs.getInstance(context).setLastActionTime(System.currentTimeMillis());
                    BringBannerPrefs.getInstance(context).setBannerHandled(true);
                    bringBannerShown = false;
                    bringBannerView.setVisibility(GONE);
                    bringBannerView = null;
                }
            };
            closeView.setOnClickListener(listener);
            bannerView.setOnClickListener(listener);

            addView(bringBannerView);

            // Once the close count reaches 2, showing the banner resets it to 0, so a banner
            // closed twice starts counting from zero again.
            int clickCount = BringBannerPrefs.getInstance(context).getCloseCount();
            if (clickCount >= 2){
                BringBannerPrefs.getInstance(context).setCloseCount(0);
            }
            // The show report is sent only when a banner view is newly inflated.
            StatisticsReporter.reportBannerShow(context, bringId, 1);
        }
    }
}
