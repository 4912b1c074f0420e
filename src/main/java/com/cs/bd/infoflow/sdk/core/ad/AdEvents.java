package com.cs.bd.infoflow.sdk.core.ad;

/** The loaded ads' way to the lists that show them. */
public class AdEvents {

    /** A list that can take an ad. */
    public interface AdListener {
        /** True when the ad was placed (or used up); false leaves it for the next chance. */
        boolean onAdLoaded(NativeAd ad);

        void onAdExposed(NativeAd ad);
    }

    /** A host of several lists, which hands each ad to the list in view. */
    public interface AdListener2 {
        boolean dispatchInfoEvent(NativeAd nativeAd);

        void forwardInfoEvent(NativeAd nativeAd);
    }
}
