// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.sdk.adsrc;

/** An ad source adapter: loads one source's ads for the SDK. */
public interface AdLoader {
    void load(AdSrcCfg cfg, IAdLoadListener listener);
}
