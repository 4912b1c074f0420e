// Stand-in for the maker's ad loader SDK (not served by any registry; its server is not had): a load answers "no ad" as a failed network load would, unless a test serves an ad source for the module.
package com.cs.bd.ad.sdk;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.ADSize;

import java.util.Map;

/** GDT options of a request: native size and style, and where a splash goes. */
public class GdtAdCfg {
    private final ADSize nativeAdSize;
    private final boolean useNativeAdExpress;
    private final SplashCfg splashCfg;

    public GdtAdCfg(ADSize nativeAdSize, boolean useNativeAdExpress, SplashCfg splashCfg) {
        this.nativeAdSize = nativeAdSize;
        this.useNativeAdExpress = useNativeAdExpress;
        this.splashCfg = splashCfg;
    }

    public ADSize getNativeAdSize() {
        return nativeAdSize;
    }

    public boolean isUseNativeAdExpress() {
        return useNativeAdExpress;
    }

    public SplashCfg getSplashCfg() {
        return splashCfg;
    }

    public static class SplashCfg {
        private final ViewGroup container;
        private final View skipView;
        private final View floatView;
        private final int fetchDelay;
        private final Map<String, String> tags;

        public SplashCfg(ViewGroup container, View skipView, View floatView, int fetchDelay, Map<String, String> tags) {
            this.container = container;
            this.skipView = skipView;
            this.floatView = floatView;
            this.fetchDelay = fetchDelay;
            this.tags = tags;
        }

        public ViewGroup getContainer() {
            return container;
        }

        public View getSkipView() {
            return skipView;
        }

        public View getFloatView() {
            return floatView;
        }

        public int getFetchDelay() {
            return fetchDelay;
        }

        public Map<String, String> getTags() {
            return tags;
        }
    }
}
