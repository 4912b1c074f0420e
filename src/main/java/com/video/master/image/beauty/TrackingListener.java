/*
 * Callback interface whose one method receives a boolean flag when tracking is reported.
 */
package com.video.master.image.beauty;

public interface TrackingListener {
    void onTracking(boolean star);
}
