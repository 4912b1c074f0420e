/*
 * Declares the three surface lifecycle notifications, created, changed and destroyed, each given
 * the PlayerController concerned.
 */
package com.video.master.function.materialstore.widget;

public interface SurfaceCallback {

    void onSurfaceCreated(PlayerController controller);

    void onSurfaceChanged(PlayerController controller);

    void onSurfaceDestroyed(PlayerController controller);
}
