/*
 * Declares what a shooting screen offers to the code that drives it. It has queries for its state
 * (previewing, recording, counting down, filter panel shown, face detected, front camera) and
 * commands for capture, countdown, camera switch, zoom, grid, filters and menus. It also has
 * callbacks for captured bitmaps and saved files, and access to the host FragmentActivity, a main
 * Handler and a Location.
 */
package com.video.master.function.shot;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.video.master.camera.LabeledItem;

public interface ShootView {
    boolean isPreviewing();

    boolean isRecording();

    void hideControls();

    void cancelCountdown();

    void switchCamera();

    void openGallery();

    void showFilterPanel();

    boolean isFilterShowing();

    boolean isCountingDown();

    void resetCountdown();

    void setTimerDelay(long delayMillis);

    void startCapture();

    void setFilterIndex(int idx);

    void setGridVisible(boolean visible);

    void updateThemeView();

    void savePhoto();

    FragmentActivity getHostActivity();

    Handler getMainHandler();

    void setFaceDetect(boolean faceDetect);

    void clearSelection();

    void hideMenu();

    void refreshPreview();

    void showCapturedBitmap(Bitmap bitmap, int displayOrientation);

    Location getLocation();

    void notifyFileSaved(final String path, boolean success);

    void setProgressVisible(boolean visible);

    void setShutterEnabled(boolean enabled);

    boolean isFaceDetected();

    void setZoom(float zoom);

    void resetZoom();

    void playShutterSound();

    void onCaptureDone();

    void setCameraParams(LabeledItem item);

    boolean isFrontCamera();

    void showGuide();
}
