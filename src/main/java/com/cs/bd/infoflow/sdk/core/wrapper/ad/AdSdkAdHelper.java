/*
 * Adapts the host's ad SDK to IAdHelper: each load call sends one request for the set ad id
 * through AdSdkApi.loadAdBean, and the SDK's callbacks are forwarded to the info flow's
 * IAdListener. A result is reduced to its first ad, wrapped with its module bean in an Item, which
 * the show and click uploads later unpack. setContext and setAdId must be called before load,
 * since the builder reads them then; the ad types passed in are ignored.
 */
package com.cs.bd.infoflow.sdk.core.wrapper.ad;

import android.content.Context;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.cs.bd.infoflow.sdk.core.ad.AdTypeSpec;

import java.util.List;

/** The info flow's ads through the maker's ad SDK: one ad bean request per load, by ad id. */
public class AdSdkAdHelper implements IAdHelper {
    /**
     * The same tab string goes into every load request and every show and click upload.
     */
    private static final String TAB = "infoflow";

    @Override
    public IAdLoader newAdLoader() {
        return new Loader();
    }

    @Override
    public void uploadAdShow(Context context, IAdItem adItem) {
        // Only Items made by this class's Loader are accepted; any other IAdItem makes the cast
        // throw ClassCastException.
        Item item = (Item) adItem;
        AdSdkApi.sdkAdShowStatistic(context, item.module, item.wrapper, TAB);
    }

    @Override
    public void uploadAdClick(Context context, IAdItem adItem) {
        Item item = (Item) adItem;
        AdSdkApi.sdkAdClickStatistic(context, item.module, item.wrapper, TAB);
    }

    private static class Loader implements IAdLoader {
        private Context context;
        private int adId;

        @Override
        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public void setAdId(int adId) {
            this.adId = adId;
        }

        @Override
        public void setAdTypes(AdTypeSpec[] adTypes) {
            // The ad SDK's module config decides the network and type for the ad id.
        }

        @Override
        public void load(final IAdListener listener) {
            AdSdkManager.ILoadAdvertDataListener dataListener = new AdSdkManager.ILoadAdvertDataListener() {
                @Override
                public void onAdInfoFinish(boolean isCachedData, AdModuleInfoBean bean) {
                    // A missing ad source bean or an empty ad list is reported as a failure with
                    // STATUS_NO_AD_SOURCE rather than as a success without an ad.
                    List<SdkAdSourceAdWrapper> ads = bean.getSdkAdSourceAdInfoBean() != null
                            ? bean.getSdkAdSourceAdInfoBean().getAdViewList() : null;
                    if (ads == null || ads.isEmpty()) {
                        listener.onAdFail(AdSdkApi.STATUS_NO_AD_SOURCE);
                        return;
                    }
                    // Only the first ad of the list is used; any others are dropped, and the
                    // success flag passed here is always true.
                    listener.onAdInfoFinish(true, new Item(bean.getModuleDataItemBean(), ads.get(0)));
                }

                // Image loading results are not forwarded, since IAdListener has no matching
                // callback.
                @Override
                public void onAdImageFinish(AdModuleInfoBean bean) {
                }

                @Override
                public void onAdFail(int statusCode) {
                    listener.onAdFail(statusCode);
                }

                @Override
                public void onAdShowed(Object adViewObj) {
                    listener.onAdShowed(adViewObj);
                }

                @Override
                public void onAdClicked(Object adViewObj) {
                    listener.onAdClicked(adViewObj);
                }

                @Override
                public void onAdClosed(Object adViewObj) {
                    listener.onAdClosed(adViewObj);
                }
            };
            AdSdkApi.loadAdBean(new AdSdkParamsBuilder.Builder(context, adId, TAB, dataListener).build());
        }
    }

    private static class Item implements IAdItem {
        final BaseModuleDataItemBean module;
        final SdkAdSourceAdWrapper wrapper;

        Item(BaseModuleDataItemBean module, SdkAdSourceAdWrapper wrapper) {
            this.module = module;
            this.wrapper = wrapper;
        }

        @Override
        public Object getAdObject() {
            return wrapper.getAdObject();
        }

        @Override
        public String getAdUnitId() {
            return wrapper.getAppKey();
        }

        @Override
        public int getAdSource() {
            // Reports 0 when the SDK gave no module bean.
            return module != null ? module.getAdvDataSource() : 0;
        }
    }
}
