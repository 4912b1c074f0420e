package com.cs.bd.infoflow.sdk.core.ad;

import android.view.View;
import android.view.ViewGroup;

/**
 * One loaded ad as the feed places it: shown through its requester's opt, refreshed only while on
 * screen, and released once consumed.
 */
public class NativeAd extends AdBase {
    private final AdRequester requester;
    private boolean consumed;
    private boolean exposed;

    NativeAd(AdRequester requester) {
        this.requester = requester;
    }

    public int getAdId() {
        return requester.getAdId();
    }

    /** The ad network (source) that the ad came from. */
    public int getAdType() {
        return requester.getAdSource();
    }

    /** Whether the ad can make a view for that place: only opts that make views can. */
    public boolean canInflate(AdLayout layout) {
        return !consumed && requester.isLoaded() && requester.getAdOpt() instanceof AdViewMaker;
    }

    public boolean canBuildView(AdLayout layout) {
        return canInflate(layout);
    }

    /** Puts the ad's view into the container, replacing what it held; reports the show the first time. */
    public void addToView(ViewGroup container) {
        if (consumed || !requester.isLoaded()) {
            return;
        }
        View adView = container.getChildCount() > 0 ? container.getChildAt(0) : null;
        Object adObject = requester.getAdObject();
        if (adView == null || adView.getTag() != adObject) {
            container.removeAllViews();
            requester.addToView(container);
            if (container.getChildCount() > 0) {
                container.getChildAt(0).setTag(adObject);
            }
        }
        if (!exposed) {
            exposed = true;
            requester.reportShow();
        }
    }

    /** Lets the ad refresh itself only while it is on screen. */
    public void setRefreshable(boolean refreshable) {
        AdOpt opt = requester.getAdOpt();
        if (!consumed && opt != null && requester.isLoaded()) {
            opt.setRefresh(requester.getAdObject(), null, refreshable);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        setRefreshable(enabled);
    }

    public boolean isConsumed() {
        return consumed;
    }

    /** Releases the ad; it shows no more. */
    @Override
    public void consume() {
        if (!consumed) {
            consumed = true;
            requester.destroyAd();
        }
    }
}
