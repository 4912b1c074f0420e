/*
 * Singleton interstitial opt for MoPubInterstitial objects. prepare refuses plugin integration by
 * throwing, and AdRequester.doLoad catches that throw and leaves this opt's type out of the
 * request. Showing delegates to the ad. Closing finishes MraidActivity on the host Application
 * found through IEnvHelper, and each failure is only logged.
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
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MraidActivity;

public class MopubInterstitialAdOpt extends AbsInterstitialAdOpt {
    public static final String TAG = "MopubInterstitialAdOpt";
    public static final MopubInterstitialAdOpt INSTANCE = new MopubInterstitialAdOpt();

    private MopubInterstitialAdOpt() {
        super(TAG, new AdTypeSpec(39, 2));
    }
    @Override
    public void prepare(Context context, IAdHelper.IAdLoader adLoader) throws Throwable {
        // Both classes are passed to tellClass and, by canonical name with the context, to
        // tellClientClass before the plugin check runs.
        tellClass(MoPubInterstitial.class, MoPubActivity.class);
        tellClientClass(context, MoPubInterstitial.class.getCanonicalName(), MoPubActivity.class.getCanonicalName());

        // A missing IEnvHelper counts as local integration and lets the load go ahead.
        IEnvHelper helper = Wrappers.getSafe(IEnvHelper.class);
        if (helper != null && helper.isPluginIntegration()) {
            throw new IllegalStateException("禁止在插件上加载 Mopub 插屏广告");
        }
    }

    @Override
    public boolean canHandle(Object adObject) {
        return adObject instanceof MoPubInterstitial;
    }

    /**
     * The activity and context are ignored; the interstitial shows itself.
     */
    @Override
    public void show(Activity activity, Context context, Object adObject) {
        MoPubInterstitial moPubInterstitial = (MoPubInterstitial) adObject;
        moPubInterstitial.show();
    }

    @Override
    public void destroy(Object adObject) {
        super.destroy(adObject);
        ((MoPubInterstitial) adObject).destroy();
    }

    /**
     * Finishes MraidActivity through ActivityStackUtil. If there is no helper or no application,
     * nothing is closed. The result of finishActivity only decides which message is logged.
     */
    @Override
    public void close(Object adObject) {
        IEnvHelper helper = Wrappers.getSafe(IEnvHelper.class);
        Application application = null;
        if (helper != null) {
            application = helper.getApplication();
        }
        if (application != null) {
            if (ActivityStackUtil.getInstance(application).finishActivity(MraidActivity.class)) {
                InfoLog.debug(TAG, "close: 成功关闭插屏广告页面");
            } else {
                InfoLog.debug(TAG, "close: 关闭 MoPubActivity 失败");
            }
        } else {
            InfoLog.debug(TAG, "close: 无法获取到真实Application，无法关闭插屏");
        }
    }
}
