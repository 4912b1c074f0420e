// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.params;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;

/** The app's own loader for the outer ad sources; the SDK fills in which source to load before calling loadAd. */
public abstract class OuterAdLoader {
    private int adSourceType;
    private String adRequestId;
    private BaseModuleDataItemBean adSourceInfo;

    public interface OuterSdkAdSourceListener {
        void onFinish(SdkAdSourceAdInfoBean info);

        void onException(int errorCode);

        void onAdShowed(Object adObject);

        void onAdClicked(Object adObject);

        void onAdClosed(Object adObject);
    }

    public abstract void loadAd(OuterSdkAdSourceListener listener);

    public long getTimeOut() {
        return 30000L;
    }

    public void setAdSource(int adSourceType, String adRequestId, BaseModuleDataItemBean adSourceInfo) {
        this.adSourceType = adSourceType;
        this.adRequestId = adRequestId;
        this.adSourceInfo = adSourceInfo;
    }

    public int getAdSourceType() {
        return adSourceType;
    }

    public String getAdRequestId() {
        return adRequestId;
    }

    public BaseModuleDataItemBean getAdSourceInfo() {
        return adSourceInfo;
    }
}
