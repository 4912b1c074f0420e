/*
 * Singleton interstitial opt for InterstitialAd objects. Showing asks the ad itself to display.
 * Closing finds the host Application through IEnvHelper and finishes the AdActivity the ad runs
 * in, since the ad object is not asked to close. Each failure in that path is only logged.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.cs.bd.infoflow.sdk.core.util.ActivityStackUtil;
import com.cs.bd.infoflow.sdk.core.util.InfoLog;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitialAdOpt extends AbsInterstitialAdOpt {
    public static final String TAG = "AdmobInOpt";
    public static final AdmobInterstitialAdOpt INSTANCE = new AdmobInterstitialAdOpt();

    private AdmobInterstitialAdOpt() {
        super(TAG, new AdTypeSpec(8, 2));
    }

    @Override
    public void prepare(Context context, IAdHelper.IAdLoader adLoader) throws Throwable {
        tellClass(InterstitialAd.class, AdActivity.class);
    }

    @Override
    public boolean canHandle(Object adObject) {
        return adObject instanceof InterstitialAd;
    }

    /**
     * The activity and context are not used; the interstitial opens its own screen.
     */
    @Override
    public void show(Activity activity, Context context, Object adObject) {
        ((InterstitialAd)adObject).show();
    }

    /**
     * Finishes the AdActivity through ActivityStackUtil on the host Application. If IEnvHelper is
     * missing, or it returns no application, nothing is closed. The result of finishActivity only
     * decides which message is logged.
     */
    @Override
    public void close(Object adObject) {
        IEnvHelper helper = Wrappers.getSafe(IEnvHelper.class);
        Application application = null;
        if (helper != null) {
            application = helper.getApplication();
        }
        if (application != null) {
            if (ActivityStackUtil.getInstance(application).finishActivity(AdActivity.class)) {
                InfoLog.debug(TAG, "close: 成功关闭插屏广告页面");
            } else {
                InfoLog.debug(TAG, "close: 关闭 AdActivity 失败");
            }
        } else {
            InfoLog.debug(TAG, "close: 无法获取到真实Application，无法关闭插屏");
        }
    }
}
