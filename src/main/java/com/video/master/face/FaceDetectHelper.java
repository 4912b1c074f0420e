package com.video.master.face;

import com.video.master.subscribe.PayManager;

/**
 * Face detection helpers of the older camera screen.
 */
public class FaceDetectHelper {

    /** The paid age levels unlock only for a subscriber. */
    public static boolean hasPaid() {
        return PayManager.isPurchased();
    }
}
