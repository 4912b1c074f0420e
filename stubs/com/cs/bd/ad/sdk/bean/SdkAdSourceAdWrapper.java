// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.sdk.bean;

public class SdkAdSourceAdWrapper {
    private final String appKey;
    private final Object adObject;

    public SdkAdSourceAdWrapper(String appKey, Object adObject) {
        this.appKey = appKey;
        this.adObject = adObject;
    }

    public String getAppKey() {
        return appKey;
    }

    public Object getAdObject() {
        return adObject;
    }
}
