package com.cs.bd.infoflow.sdk.core.wrapper.ad;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.ad.AdTypeSpec;

/** What the info flow asks of the host's ad SDK: a loader per request, and the show and click records. */
public interface IAdHelper {

    IAdLoader newAdLoader();

    void uploadAdShow(Context context, IAdItem adItem);

    void uploadAdClick(Context context, IAdItem adItem);

    /** One ad request: where, which ad id and which ad types, answered through the listener. */
    interface IAdLoader {
        void setContext(Context context);

        void setAdId(int adId);

        void setAdTypes(AdTypeSpec[] adTypes);

        void load(IAdListener listener);
    }

    /** A loaded ad: the network's ad object with its unit id and source. */
    interface IAdItem {
        Object getAdObject();

        String getAdUnitId();

        int getAdSource();
    }

    interface IAdListener {
        void onAdInfoFinish(boolean success, IAdItem adItem);

        void onAdFail(int code);

        void onAdShowed(Object adObject);

        void onAdClicked(Object adObject);

        void onAdClosed(Object adObject);
    }
}
