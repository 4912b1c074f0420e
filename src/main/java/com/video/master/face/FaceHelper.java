package com.video.master.face;

import com.video.master.subscribe.PayManager;

/**
 * Face detection helpers of the self-pose camera and the home screen.
 */
public class FaceHelper {

    /** The age camera shows only once face detection is set up. */
    public static boolean isSupported() {
        return FaceDetectManager.INSTANCE.isInitialized();
    }

    /** The paid age filters unlock only for a subscriber. */
    public static boolean isPaid() {
        return PayManager.isPurchased();
    }
}
