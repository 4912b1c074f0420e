package com.cs.bd.infoflow.sdk.core.ad;

/** The loaded ads' way to the lists that show them. */
public class AdEvents {

    /** A list that can take an ad. */
    public interface AdListener {
        /** True when the ad was placed (or used up); false leaves it for the next chance. */
        boolean onAdLoaded(NativeAd ad);

        void onAdExposed(NativeAd ad);
    }

    /**
     * A host of several lists, which hands each ad to the list in view (dispatchInfoEvent), or a
     * detail page that places the ad itself (onAdLoaded) and hears of its show and click.
     */
    public interface AdListener2 {
        default boolean dispatchInfoEvent(NativeAd nativeAd) {
            return false;
        }

        default void forwardInfoEvent(NativeAd nativeAd) {
        }

        default boolean onAdLoaded(NativeAd ad) {
            return false;
        }

        default void onAdShown(NativeAd ad) {
        }

        default void onAdClick(NativeAd ad) {
        }
    }
}
