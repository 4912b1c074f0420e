// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.params;

import android.content.Context;

import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.sdk.GdtAdCfg;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

/** The request that the app hands the SDK; the stand-in reads the module, listener and outer loader. */
public class AdSdkParamsBuilder {
    public final Context mContext;
    public final int mVirtualModuleId;
    public final AdSdkManager.ILoadAdvertDataListener mLoadAdvertDataListener;
    public final OuterAdLoader mOuterAdLoader;
    public final long mTimeOut;
    public final TouTiaoAdCfg mTouTiaoAdCfg;
    public final GdtAdCfg mGdtAdCfg;

    private AdSdkParamsBuilder(Builder b) {
        mContext = b.context;
        mVirtualModuleId = b.virtualModuleId;
        mLoadAdvertDataListener = b.listener;
        mOuterAdLoader = b.outerAdLoader;
        mTimeOut = b.outerAdLoader != null ? b.outerAdLoader.getTimeOut() : 30000L;
        mTouTiaoAdCfg = b.touTiaoAdCfg;
        mGdtAdCfg = b.gdtAdCfg;
    }

    public static class Builder {
        private final Context context;
        private final int virtualModuleId;
        private final AdSdkManager.ILoadAdvertDataListener listener;
        private OuterAdLoader outerAdLoader;
        private TouTiaoAdCfg touTiaoAdCfg;
        private GdtAdCfg gdtAdCfg;

        public Builder(Context context, int virtualModuleId, String tabCategory,
                       AdSdkManager.ILoadAdvertDataListener listener) {
            this.context = context;
            this.virtualModuleId = virtualModuleId;
            this.listener = listener;
        }

        public Builder returnAdCount(int count) {
            return this;
        }

        public Builder isNeedDownloadIcon(boolean need) {
            return this;
        }

        public Builder isNeedDownloadBanner(boolean need) {
            return this;
        }

        public Builder isPreResolveBeforeShow(boolean pre) {
            return this;
        }

        public Builder isRequestData(boolean request) {
            return this;
        }

        public Builder userFrom(Integer userFrom) {
            return this;
        }

        public Builder buyuserchannel(String channel) {
            return this;
        }

        public Builder cdays(Integer cdays) {
            return this;
        }

        public Builder supportAdTypeArray(AdSet adSet) {
            return this;
        }

        public Builder outerAdLoader(OuterAdLoader loader) {
            this.outerAdLoader = loader;
            return this;
        }

        public Builder touTiaoAdCfg(TouTiaoAdCfg cfg) {
            this.touTiaoAdCfg = cfg;
            return this;
        }

        public Builder gdtAdCfg(GdtAdCfg cfg) {
            this.gdtAdCfg = cfg;
            return this;
        }

        public AdSdkParamsBuilder build() {
            return new AdSdkParamsBuilder(this);
        }
    }
}
