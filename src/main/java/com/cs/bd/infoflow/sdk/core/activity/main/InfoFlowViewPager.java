/*
 * Hosts one swipeable page for each InfoPage that can show in the main screen, and relays
 * visibility and ad events to those pages. The constructor builds every page up front into
 * pageViews, which both the adapter and the lookup methods index by pager position. While
 * attached, the pager is registered with AdLoaderHolder so loaded and exposed ads reach the
 * current page's list adapter. On attach it may also show a full-screen bring banner dialog, whose
 * show time and close count are kept in BringBannerPrefs. Activity pause and resume are passed on
 * as focus changes for the current page.
 */
package com.cs.bd.infoflow.sdk.core.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.imagemanager.AsyncImageLoader;
import com.cs.bd.commerce.util.imagemanager.AsyncImageManager;
import com.cs.bd.infoflow.sdk.core.InfoFlowIdRes;
import com.cs.bd.infoflow.sdk.core.InfoFlowLayoutRes;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.ad.AdEvents;
import com.cs.bd.infoflow.sdk.core.ad.AdLoaderHolder;
import com.cs.bd.infoflow.sdk.core.ad.NativeAd;
import com.cs.bd.infoflow.sdk.core.config.AdSettings;
import com.cs.bd.infoflow.sdk.core.config.bring.BringBannerHelper;
import com.cs.bd.infoflow.sdk.core.config.bring.BringBannerPrefs;
import com.cs.bd.infoflow.sdk.core.statistic.StatisticsReporter;
import com.cs.bd.infoflow.sdk.core.util.CSdkUtils;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.widget.adapter.ViewViewPagerAdapter;

import java.util.List;

public class InfoFlowViewPager
        extends ViewPager
        implements AdEvents.AdListener2 {

    /**
     * Owns the page views built in the constructor; getCachedView may return null for a position
     * whose view is not instantiated.
     */
    private final ViewViewPagerAdapter pagerAdapter;
    private Context context;
    private BringBannerHelper enterChecker;
    /**
     * Set only while the bring dialog is up, so detaching dismisses it only when this view showed
     * it.
     */
    private boolean bringDialogShowing;
    private Dialog enterDialog;


    public InfoFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.addOnPageChangeListener(new OnPageChangeListener() {
            // Starts at 0 because the pager opens on the first page, so the first swipe unfocuses
            // page 0.
            private int lastPosition = 0;


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageSelected(int position) {
                // Reports the newly selected page; the first page is reported from
                // onAttachedToWindow instead, since ViewPager does not fire this for its initial
                // item.
                StatisticsReporter.uploadPageShow(getContext(), getInfoPage(position).getSender());

                {// 以前页面状态切换为不可见
                    // The old page loses focus before the new one gains it, so at most one page is
                    // focused at a time.
                    InfoFlowPageView pageView = (InfoFlowPageView) pagerAdapter.getCachedView(lastPosition);
                    if (pageView != null) {
                        pageView.onPageFocusChanged(false);
                    }
                }
                lastPosition = position;
                {// 当前页面状态切换为可见
                    InfoFlowPageView pageView = (InfoFlowPageView) pagerAdapter.getCachedView(position);
                    if (pageView != null) {
                        pageView.onPageFocusChanged(true);
                        // 请求可见信息
                        pageView.requestVisibleItems();
                    }
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        final List<InfoPage> pageList = InfoPage.getCanShowInMain();
        // Pages are created eagerly, one per entry, so positions here match the order of
        // getCanShowInMain.
        pageViews = new InfoFlowPageView[pageList.size()];
        for (int i = 0, s = pageList.size(); i < s; i++) {
            InfoPage page = pageList.get(i);
            pageViews[i] = InfoFlowPageView.create(page, context, this);
        }

        pagerAdapter = new ViewViewPagerAdapter(pageViews);
        this.setAdapter(pagerAdapter);

        this.context = context;
    }

    public int getAdapterCount() {
        return pagerAdapter.getCount();
    }


    @Override
    public boolean dispatchInfoEvent(NativeAd nativeAd) {
        // Hands the loaded ad to the visible page's list and returns whether that list took it.
        return ((MainInfoAdapter) this.getCurrentView().getAdapter()).onAdLoaded(nativeAd);
    }


    @Override
    public void forwardInfoEvent(NativeAd nativeAd) {
        ((MainInfoAdapter) this.getCurrentView().getAdapter()).onAdExposed(nativeAd);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration must be undone in onDetachedFromWindow, which also releases the holder.
        AdLoaderHolder.getInstance(getContext()).register(this);
        // 信息流初始化 更新主界面统计
        InfoPage infoPage = getInfoPage(0);
        StatisticsReporter.uploadPageShow(getContext(), infoPage.getSender());

        Activity activity = CSdkUtils.findActivity(this);
        if (canShowBringEnter() && activity != null) {
            showBringEnterDialog(activity);
        }
    }

    private static AsyncImageLoader.ImageScaleConfig bringImageConfig;

    private boolean canShowBringEnter() {
        // The helper is created lazily and only while bring status is 0; once created it is kept
        // even if the status later changes, and with no helper the banner never shows.
        if (AdSettings.getInstance(context).getBringStatus() == 0 && enterChecker == null) {
            enterChecker = new BringBannerHelper(context);
        }

        return enterChecker != null && enterChecker.canShow();
    }

    private void showBringEnterDialog(Activity activity) {
        Logger.debug("InfoFlowViewPager", "showBringEnterDialog");
        final String bringKey = AdSettings.getInstance(context).getBringKey();

        // Translucent, untitled dialog over the activity, also allowed above the lock screen.
        enterDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        Window dialogWindow = enterDialog.getWindow();

        if (dialogWindow != null) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        View contentView = LayoutInflater.from(context).inflate(InfoFlowLayoutRes.cl_infoflow_bring_enter, null);
        final ImageView bannerView = (ImageView) contentView.findViewById(InfoFlowIdRes.cl_infoflow_banner);
        final ImageView closeView = (ImageView) contentView.findViewById(InfoFlowIdRes.cl_infoflow_close);

        String bringMaterial = AdSettings.getInstance(context).getBringMaterial();
        // With no material URL the banner image stays empty but the dialog still shows.
        if (bringMaterial != null) {
            Logger.debug("InfoFlowViewPager", "bringMaterial = " + bringMaterial);

            // The scale config is static, so the 330 x 415 dp limit is converted to pixels once
            // per process with the density of the first context.
            if (bringImageConfig == null) {
                DrawUtils.resetDensity(context);
                int maxLineWidth = DrawUtils.dip2px(330);
                int maxLineHeight = DrawUtils.dip2px(415);
                bringImageConfig = new AsyncImageLoader.ImageScaleConfig(maxLineWidth, maxLineHeight, true);
            }

            AsyncImageManager imageManager = AsyncImageManager.getInstance(context);
            imageManager.loadImage(null, bringMaterial, bringImageConfig, null,
                    new AsyncImageLoader.SimpleImageLoadResultCallBack() {
                        @Override
                        public void imageLoadSuccess(String imageUrl, Bitmap bitmap, String imageKey) {
                            // Runs only if the load succeeds; on failure the banner keeps its
                            // layout default.
                            bannerView.setImageBitmap(bitmap);
                        }
                    });
        }

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == closeView) {
                    // Each close adds one to the stored close count.
                    int bringClickCount = BringBannerPrefs.getInstance(context).getCloseCount();
                    BringBannerPrefs.getInstance(context).setCloseCount(bringClickCount + 1);

                    StatisticsReporter.uploadBringClose(context, bringKey, 0);
                } else {
                    // A banner click counts as a bring click and resets the close count.
                    enterChecker.onBringClicked();
                    BringBannerPrefs.getInstance(context).setCloseCount(0);

                    StatisticsReporter.uploadBringClick(context, bringKey, 0);
                }

                bringDialogShowing = false;
                // The dialog is not cancelable, so these two views and onDetachedFromWindow are
                // the only ways it goes away.
                enterDialog.dismiss();
            }
        };
        bannerView.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);

        enterDialog.setContentView(contentView);
        enterDialog.setCancelable(false);
        enterDialog.setCanceledOnTouchOutside(false);
        enterDialog.show();
        bringDialogShowing = true;

        // Stamps the show time right after showing, for later canShow checks.
        BringBannerPrefs.getInstance(context).setLastShowTime(System.currentTimeMillis());
        int bringClickCount = BringBannerPrefs.getInstance(context).getCloseCount();
        // A count of two or more is cleared at show time: after two closes the count reads 2, this
        // show resets it to 0, and counting starts again.
        if (bringClickCount >= 2){
            BringBannerPrefs.getInstance(context).setCloseCount(0);
        }

        StatisticsReporter.uploadBringShow(context, bringKey, 0);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses a still-open bring dialog so it does not outlive the view that created it.
        if (bringDialogShowing && enterDialog != null && enterDialog.isShowing()) {
            enterDialog.dismiss();
        }
        bringDialogShowing = false;
        AdLoaderHolder.getInstance(getContext()).unregister(this);
        AdLoaderHolder.getInstance(getContext()).release();
    }

    public void setCurrentItem(InfoPage infoPage) {
        // Uses the enum ordinal as the pager position, with smooth scrolling.
        setCurrentItem(infoPage.ordinal(), true);
    }

    @Nullable
    public InfoFlowPageView getCurrentView() {
        // Indexed by the pager's current position into the array built in the constructor.
        return pageViews[getCurrentItem()];
    }

    @Nullable
    public InfoFlowPageView getPageView(InfoPage infoPage) {
        return pageViews[infoPage.ordinal()];
    }

    public InfoPage getInfoPage(int position) {
        // Reads the page list again on each call rather than keeping it.
        return InfoPage.getCanShowInMain().get(position);
    }

    private final InfoFlowPageView[] pageViews;

    public void onActivityResume() {
        InfoFlowPageView currentView = getCurrentView();
        if (currentView != null) {
            Logger.debug("InfoFlowViewPager", "onActivityResume: " + currentView.getInfoPage());
            // Refocuses only the visible page; the others keep the state set by onPageSelected.
            currentView.onPageFocusChanged(true);
        } else {
            Logger.debug("InfoFlowViewPager", "onActivityResume: 当前界面不可知");
        }
    }

    public void onActivityPause() {
        Logger.debug("InfoFlowViewPager", "onActivityPause: ");
        InfoFlowPageView currentView = getCurrentView();
        if (currentView != null) {
            // Unfocuses the visible page while the activity is paused, matching onActivityResume.
            currentView.onPageFocusChanged(false);
            Logger.debug("InfoFlowViewPager", "onActivityPause: " + currentView.getInfoPage());
        } else {
            Logger.debug("InfoFlowViewPager", "onActivityPause: 当前界面不可知");
        }
    }
}
