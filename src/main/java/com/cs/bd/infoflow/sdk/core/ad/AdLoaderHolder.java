package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.config.AdSettings;
import com.cs.bd.infoflow.sdk.core.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feed's one ad at a time: loads it for the info flow's ad id (AdSettings), keeps it until a
 * list takes it, and loads the next only after one was placed. Lists ask with requestAd; a host of
 * several lists (the pager) registers to hand loaded ads to the list in view.
 */
public class AdLoaderHolder {
    private static final String TAG = "AdLoaderHolder";
    private static AdLoaderHolder sInstance;

    private final Context context;
    private final List<AdEvents.AdListener2> hosts = new CopyOnWriteArrayList<>();
    private AdEvents.AdListener listener;
    private AdEvents.AdListener2 listener2;
    private AdRequester requester;
    private NativeAd ready;

    private AdLoaderHolder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdLoaderHolder getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdLoaderHolder(context);
        }
        return sInstance;
    }

    public void register(AdEvents.AdListener2 host) {
        if (!hosts.contains(host)) {
            hosts.add(host);
        }
    }

    public void unregister(AdEvents.AdListener2 host) {
        hosts.remove(host);
    }

    /** The list asks for an ad: it gets the one waiting, else a load starts for it. */
    public void requestAd(AdEvents.AdListener listener) {
        this.listener = listener;
        if (ready != null) {
            offer(ready);
        } else {
            load();
        }
    }

    public void tryShow(AdEvents.AdListener listener) {
        requestAd(listener);
    }

    /** A detail page asks for an ad (see AdEvents.AdListener2). */
    public void requestAd(final AdEvents.AdListener2 page) {
        listener2 = page;
        requestAd(new AdEvents.AdListener() {
            @Override
            public boolean onAdLoaded(NativeAd ad) {
                return page.onAdLoaded(ad) || page.dispatchInfoEvent(ad);
            }

            @Override
            public void onAdExposed(NativeAd ad) {
                page.onAdShown(ad);
                page.forwardInfoEvent(ad);
            }
        });
    }

    public void tryShow(AdEvents.AdListener2 page) {
        requestAd(page);
    }

    public void addListener(AdEvents.AdListener2 page) {
        register(page);
    }

    public void removeListener(AdEvents.AdListener2 page) {
        unregister(page);
        if (listener2 == page) {
            listener2 = null;
            listener = null;
        }
    }

    public void removeListener(AdEvents.AdListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /** One ad was placed: load the next. */
    public void loadNext() {
        if (ready == null) {
            load();
        }
    }

    public void preloadNext() {
        loadNext();
    }

    public void onAdInserted() {
        loadNext();
    }

    /** Drops the waiting ad and any load in progress. */
    public void release() {
        if (ready != null) {
            ready.consume();
            ready = null;
        }
        if (requester != null) {
            requester.destroyAd();
            requester = null;
        }
        listener = null;
    }

    private void load() {
        AdSettings settings = AdSettings.getInstance(context);
        if (!settings.isAdEnabled() || (requester != null && !requester.isLoaded())) {
            return;
        }
        requester = new AdRequester(TAG, context, settings.getAdId(),
                AdmobBannerAdOpt.INSTANCE, MopubBannerAdOpt.INSTANCE).addListener(new AdRequester.Listener() {
            @Override
            public void onLoaded(AdRequester adRequester) {
                if (adRequester != requester) {
                    return;
                }
                requester = null;
                ready = new NativeAd(adRequester);
                offer(ready);
            }

            @Override
            public void onFailed(AdRequester adRequester) {
                if (adRequester == requester) {
                    requester = null;
                }
            }
        });
        requester.tryLoad();
    }

    /** To the list that asked, else to a host; kept when nobody takes it. */
    private void offer(NativeAd ad) {
        boolean taken = false;
        if (listener != null) {
            taken = listener.onAdLoaded(ad);
        } else {
            for (AdEvents.AdListener2 host : hosts) {
                if (host.onAdLoaded(ad) || host.dispatchInfoEvent(ad)) {
                    taken = true;
                    break;
                }
            }
        }
        Logger.d(TAG, "offer: " + ad + " taken=" + taken);
        if (taken && ready == ad) {
            ready = null;
        }
    }
}
