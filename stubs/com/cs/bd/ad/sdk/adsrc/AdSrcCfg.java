// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.sdk.adsrc;

import com.cs.bd.ad.params.AdSdkParamsBuilder;

/** One ad source to load for a request: its placement and the request's parameters. */
public class AdSrcCfg {
    private final AdSdkParamsBuilder adSdkParams;
    private final String appId;
    private final String placementId;
    private final int desireCount;

    public AdSrcCfg(AdSdkParamsBuilder adSdkParams, String appId, String placementId, int desireCount) {
        this.adSdkParams = adSdkParams;
        this.appId = appId;
        this.placementId = placementId;
        this.desireCount = desireCount;
    }

    public String getAppId() {
        return appId;
    }

    public int getDesireCount() {
        return desireCount;
    }

    public AdSdkParamsBuilder getAdSdkParams() {
        return adSdkParams;
    }

    public String getPlacementId() {
        return placementId;
    }
}
