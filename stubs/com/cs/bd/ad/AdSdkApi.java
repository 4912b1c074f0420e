// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.params.ClientParams;
import com.cs.bd.ad.params.OuterAdLoader;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * The module config would come from the maker's server; none is had, so a module has no ad source
 * and its load fails (status 20, no ad source) unless a test served one with serveModule. A served
 * source is loaded through the app's OuterAdLoader, as the SDK does for outer sources.
 */
public final class AdSdkApi {
    /** Status of a load whose module has no ad source. */
    public static final int STATUS_NO_AD_SOURCE = 20;

    private static final Map<Integer, BaseModuleDataItemBean> modules = new HashMap<>();

    private AdSdkApi() {
    }

    /** Only a test calls this: loads of this virtual module id get this ad source. */
    public static synchronized void serveModule(int virtualModuleId, BaseModuleDataItemBean source) {
        modules.put(virtualModuleId, source);
    }

    public static synchronized void clearModules() {
        modules.clear();
    }

    private static synchronized BaseModuleDataItemBean module(int virtualModuleId) {
        return modules.get(virtualModuleId);
    }

    /** The stand-in keeps no log of its own. */
    public static void setEnableLog(boolean enable) {
    }

    /** There is no server, test or live, to choose. */
    public static void setTestServer(boolean test) {
    }

    /** Nothing to set up: module configs come only from serveModule. */
    public static void initSDK(Context context, String packageName, String appName, String id,
                               String channel, ClientParams params) {
    }

    public static void loadAdBean(final AdSdkParamsBuilder params) {
        final BaseModuleDataItemBean source = module(params.mVirtualModuleId);
        final OuterAdLoader loader = params.mOuterAdLoader;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (source == null || loader == null) {
                    params.mLoadAdvertDataListener.onAdFail(STATUS_NO_AD_SOURCE);
                    return;
                }
                String requestId = String.valueOf(params.mVirtualModuleId);
                loader.setAdSource(source.getAdvDataSource(), requestId, source);
                loader.loadAd(new OuterAdLoader.OuterSdkAdSourceListener() {
                    @Override
                    public void onFinish(SdkAdSourceAdInfoBean info) {
                        params.mLoadAdvertDataListener.onAdInfoFinish(false, new AdModuleInfoBean(source, info));
                    }

                    @Override
                    public void onException(int errorCode) {
                        params.mLoadAdvertDataListener.onAdFail(errorCode);
                    }

                    @Override
                    public void onAdShowed(Object adObject) {
                        params.mLoadAdvertDataListener.onAdShowed(adObject);
                    }

                    @Override
                    public void onAdClicked(Object adObject) {
                        params.mLoadAdvertDataListener.onAdClicked(adObject);
                    }

                    @Override
                    public void onAdClosed(Object adObject) {
                        params.mLoadAdvertDataListener.onAdClosed(adObject);
                    }
                });
            }
        });
    }

    /** Show and click statistics go to the maker's server, which is not had: nothing is sent. */
    public static void sdkAdShowStatistic(Context context, BaseModuleDataItemBean bean,
                                          SdkAdSourceAdWrapper wrapper, String tab) {
    }

    public static void sdkAdClickStatistic(Context context, BaseModuleDataItemBean bean,
                                           SdkAdSourceAdWrapper wrapper, String tab) {
    }
}
