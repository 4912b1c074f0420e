// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.sdk;

/** Pangle options of a request: whether draw-feed ads come as express views. */
public class TouTiaoAdCfg {
    private final boolean useDrawAdExpress;

    public TouTiaoAdCfg(boolean useDrawAdExpress) {
        this.useDrawAdExpress = useDrawAdExpress;
    }

    public boolean isUseDrawAdExpress() {
        return useDrawAdExpress;
    }
}
