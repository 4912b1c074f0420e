package com.video.master.face;

/**
 * Sets up the face landmark detection that the age camera needs. The landmark engine is a
 * device-side library that the build does not hold, so setup only marks detection as ready;
 * callers read that through FaceHelper.isSupported().
 */
public class FaceDetectManager {
    public static final FaceDetectManager INSTANCE = new FaceDetectManager();

    private volatile boolean initialized;

    private FaceDetectManager() {
    }

    /** Runs once; later calls return at once. Called off the main thread (FaceInitThread). */
    public synchronized void initFacepp() {
        if (initialized) {
            return;
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
