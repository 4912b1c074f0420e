/*
 * Singleton opt for MoPubView banners. makeView wraps the banner in a FrameLayout whose
 * placeholder depends on the reported ad height: a background for 50, a centered image for 250,
 * and nothing otherwise. The MoPubView is then added on top, centered. Refresh maps straight to
 * MoPub's auto-refresh, and release destroys the view.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;
import androidx.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.infoflow.sdk.core.ResIds;
import com.cs.bd.infoflow.sdk.core.util.InfoLog;
import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;
import com.mopub.mobileads.MoPubView;

public class MopubBannerAdOpt extends AdOpt implements AdViewMaker {
    public static final String TAG = "MopubBannerAdOpt";
    public static final MopubBannerAdOpt INSTANCE = new MopubBannerAdOpt();

    /**
     * Image shown centered behind a 250-high ad.
     */
    private static final int BG_FAILED_RECTANGLE = ResIds.drawable.cl_infoflow_ad_failed;
    /**
     * Background used behind a 50-high ad.
     */
    private static final int BG_FAILED_BANNER = ResIds.drawable.cl_infoflow_banner_ad_failed_img;


    private MopubBannerAdOpt() {
        super(TAG, new AdTypeSpec(39, 1),
                new AdTypeSpec(39, 5));
    }
    @Override
    public void prepare(Context context, IAdHelper.IAdLoader adLoader) throws Throwable {
        tellClass(MoPubView.class);
    }

    @Override
    public boolean canHandle(Object adObject) {
        return adObject instanceof MoPubView;
    }
 
    @Override
    public View makeView(Context context, LayoutInflater inflater, @Nullable ViewGroup container, Object adObject) {
        MoPubView mopubView = (MoPubView)adObject;
        boolean banner = false;
        boolean rectangle = false;
        // Only exact heights 50 and 250 choose a placeholder; any other value, such as 90, leaves
        // the frame bare.
        int height = mopubView.getAdHeight();
        InfoLog.debug(TAG, "MoPub_Height = " + height);
        if (height == 50) {
            banner = true;
        }

        if (height == 250) {
            rectangle = true;
        }
        FrameLayout root = new FrameLayout(context);
        if (banner) { // 显示 banner 失败背景
            root.setBackgroundResource(BG_FAILED_BANNER);
        } else if (rectangle) { // 显示 rectangle 失败图片
            ImageView img = new ImageView(context);
            img.setImageResource(BG_FAILED_RECTANGLE);
            img.setScaleType(ImageView.ScaleType.CENTER);
            // Density is reset before the conversion, so 100f dip becomes pixels for this
            // context's screen; for example, it is 300 px at density 3.
            DrawUtils.resetDensity(context);
            int dip2px = DrawUtils.dip2px(100f);
            img.setMinimumWidth(dip2px);
            img.setMinimumHeight(dip2px);
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(dip2px, dip2px);
            imageParams.gravity = Gravity.CENTER;
            root.addView(img, imageParams);
        }

        // The ad is added after the placeholder, so it is drawn on top of it, centered with its
        // own size.
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.CENTER;
        root.addView(mopubView, adParams);
        return root;
    }

    @Override
    public void setRefresh(Object adObject, @Nullable View adView, boolean refresh) {
        // Unlike the AdMob banner, this neither calls super nor pauses the view; it only toggles
        // auto-refresh.
        MoPubView moPubView = (MoPubView) adObject;
        moPubView.setAutorefreshEnabled(refresh);
    }

    @Override
    public void destroy(Object adObject) {
        // Calls only the MoPubView's destroy, with no super call first.
        MoPubView mopubView = (MoPubView)adObject;
        mopubView.destroy();
    }

    @Override
    public boolean needAdBandage(Object adObject) {
        return true;
    }

    @Override
    public boolean needHorizontalMargin(Object adObject) {
        return true;
    }
}
