/*
 * Routes camera UI calls to one of two targets, a ShootView controller or a SuperShotActivity,
 * picked by whichever setter ran last. Each setter clears both references before storing its own,
 * so at most one target is held at any time. Most methods forward only in controller mode and do
 * nothing in activity mode, while a few map to a differently named activity method. With mode 0,
 * before any setter runs, void calls do nothing and getters fall back to null, false, or true for
 * isReady.
 */
package com.video.master.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;

import com.video.master.function.shot.ShootView;
import com.video.master.function.shot.supershot.SuperShotActivity;

public class CameraDispatcher {
    private ShootView mShotController = null;
    private SuperShotActivity mActivity = null;
    // 1 = calls go to the shot controller, 2 = calls go to the super shot activity
    private int mMode = 0;

    /**
     * Leaves mode 0, so nothing is forwarded until setShotController or setActivity is called.
     */
    public CameraDispatcher() {
        reset();
    }

    /**
     * Called first by both setters, so switching targets drops the previous reference instead of
     * keeping both.
     */
    private void reset() {
        mShotController = null;
        mActivity = null;
        mMode = 0;
    }

    /**
     * After this call isControllerMode() is true and any previously set activity is no longer
     * reachable.
     */
    public void setShotController(ShootView pShotController) {
        reset();
        this.mShotController = pShotController;
        this.mMode = 1;
    }

    /**
     * After this call isActivityMode() is true and any previously set controller is no longer
     * reachable.
     */
    public void setActivity(SuperShotActivity pActivity) {
        reset();
        this.mActivity = pActivity;
        this.mMode = 2;
    }

    public void showFilterPanel() {
        if (isControllerMode()) {
            this.mShotController.showFilterPanel();
        } else if (isActivityMode()) {
        }
    }

    public void savePhoto() {
        if (isControllerMode()) {
            this.mShotController.savePhoto();
        } else if (isActivityMode()) {
        }
    }

    public void hideMenu() {
        if (isControllerMode()) {
            this.mShotController.hideMenu();
        } else if (isActivityMode()) {
        }
    }

    public void refreshPreview() {
        if (isControllerMode()) {
            this.mShotController.refreshPreview();
        } else if (isActivityMode()) {
        }
    }

    /**
     * In activity mode this calls setupFlashAnimation, not a gallery method.
     */
    public void openGallery() {
        if (isControllerMode()) {
            this.mShotController.openGallery();
        } else if (isActivityMode()) {
            this.mActivity.setupFlashAnimation();
        }
    }

    public void resetZoom() {
        if (isControllerMode()) {
            this.mShotController.resetZoom();
        } else if (isActivityMode()) {
        }
    }

    public void clearSelection() {
        if (isControllerMode()) {
            this.mShotController.clearSelection();
        } else if (isActivityMode()) {
        }
    }

    public void switchCamera() {
        if (isControllerMode()) {
            this.mShotController.switchCamera();
        } else if (isActivityMode()) {
        }
    }

    public void onCaptureDone() {
        if (isControllerMode()) {
            this.mShotController.onCaptureDone();
        } else if (isActivityMode()) {
        }
    }

    public void playShutterSound() {
        if (isControllerMode()) {
            this.mShotController.playShutterSound();
        } else if (isActivityMode()) {
        }
    }

    public void showGuide() {
        if (isControllerMode()) {
            this.mShotController.showGuide();
        } else if (isActivityMode()) {
        }
    }

    public void resetCountdown() {
        if (isControllerMode()) {
            this.mShotController.resetCountdown();
        } else if (isActivityMode()) {
        }
    }

    public void setFilterIndex(int pIndex) {
        if (isControllerMode()) {
            this.mShotController.setFilterIndex(pIndex);
        } else if (isActivityMode()) {
        }
    }

    public void setFaceDetect(boolean pEnable) {
        if (isControllerMode()) {
            this.mShotController.setFaceDetect(pEnable);
        } else if (isActivityMode()) {
        }
    }

    public void setShutterEnabled(boolean pEnable) {
        if (isControllerMode()) {
            this.mShotController.setShutterEnabled(pEnable);
        } else if (isActivityMode()) {
        }
    }

    public void updateThemeView() {
        if (isControllerMode()) {
            this.mShotController.updateThemeView();
        } else if (isActivityMode()) {
        }
    }

    public void setGridVisible(boolean pVisible) {
        if (isControllerMode()) {
            this.mShotController.setGridVisible(pVisible);
        } else if (isActivityMode()) {
        }
    }

    public void cancelCountdown() {
        if (isControllerMode()) {
            this.mShotController.cancelCountdown();
        } else if (isActivityMode()) {
        }
    }

    public void startCapture() {
        if (isControllerMode()) {
            this.mShotController.startCapture();
        } else if (isActivityMode()) {
        }
    }

    public void showCapturedBitmap(Bitmap pBitmap, int pOrientation) {
        if (isControllerMode()) {
            this.mShotController.showCapturedBitmap(pBitmap, pOrientation);
        } else if (isActivityMode()) {
        }
    }

    /**
     * Needs a target to be set, because in mode 0 getContext() returns null and the chained call
     * would throw a NullPointerException.
     */
    public boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The activity receives the same delay value through onTimeChanged.
     */
    public void setTimerDelay(long pDelay) {
        if (isControllerMode()) {
            this.mShotController.setTimerDelay(pDelay);
        } else if (isActivityMode()) {
            this.mActivity.onTimeChanged(pDelay);
        }
    }

    /**
     * In activity mode this calls refreshFlash on the activity.
     */
    public void hideControls() {
        if (isControllerMode()) {
            this.mShotController.hideControls();
        } else if (isActivityMode()) {
            this.mActivity.refreshFlash();
        }
    }

    public void setProgressVisible(boolean pVisible) {
        if (isControllerMode()) {
            this.mShotController.setProgressVisible(pVisible);
        } else if (isActivityMode()) {
        }
    }

    /**
     * In activity mode the path and flag go unchanged to the activity's onCameraError.
     */
    public void notifyFileSaved(String pFilePath, boolean pNewPhoto) {
        if (isControllerMode()) {
            this.mShotController.notifyFileSaved(pFilePath, pNewPhoto);
        } else if (isActivityMode()) {
            this.mActivity.onCameraError(pFilePath, pNewPhoto);
        }
    }

    public void setZoom(float pZoom) {
        if (isControllerMode()) {
            this.mShotController.setZoom(pZoom);
        } else if (isActivityMode()) {
        }
    }

    /**
     * In activity mode pItem.mode must be non-null, since its width and height are read directly.
     */
    public void dispatchItem(LabeledItem pItem) {
        if (isControllerMode()) {
            this.mShotController.setCameraParams(pItem);
        } else if (isActivityMode()) {
            // The same item goes to setCameraParams in controller mode and to onPreviewSize
            // in activity mode.
            this.mActivity.onPreviewSize(pItem.mode.width, pItem.mode.height);
        }
    }

    /**
     * Controller mode returns the controller's host activity. With no target the result is null.
     */
    public Context getContext() {
        if (isControllerMode()) {
            return this.mShotController.getHostActivity();
        } else if (isActivityMode()) {
            return this.mActivity.getContext();
        }
        return null;
    }

    /**
     * With no target set the runnable is dropped and never run.
     */
    public void runOnUiThread(Runnable pRunnable) {
        if (isControllerMode()) {
            this.mShotController.getHostActivity().runOnUiThread(pRunnable);
        } else if (isActivityMode()) {
            this.mActivity.runOnUiThread(pRunnable);
        }
    }

    /**
     * Only the controller supplies a handler, so callers get null in activity mode and in mode 0
     * and must check for it.
     */
    public Handler getHandler() {
        if (isControllerMode()) {
            return this.mShotController.getMainHandler();
        } else if (isActivityMode()) {
        }
        return null;
    }

    /**
     * Like getHandler, this is non-null only in controller mode.
     */
    public Location getLocation() {
        if (isControllerMode()) {
            return this.mShotController.getLocation();
        } else if (isActivityMode()) {
        }
        return null;
    }

    public boolean isControllerMode() {
        return this.mMode == 1;
    }

    public boolean isActivityMode() {
        return this.mMode == 2;
    }

    /**
     * In controller mode the result is the controller's isRecording(). In every other mode it is
     * false.
     */
    public boolean isFlashOn() {
        boolean lFlashOn = false;
        if (isControllerMode()) {
            lFlashOn = this.mShotController.isRecording();
        } else if (isActivityMode()) {
        }
        return lFlashOn;
    }

    /**
     * In controller mode the result is the controller's isPreviewing(). Otherwise it is false.
     */
    public boolean isZoomed() {
        boolean lZoomed = false;
        if (isControllerMode()) {
            lZoomed = this.mShotController.isPreviewing();
        } else if (isActivityMode()) {
        }
        return lZoomed;
    }

    /**
     * In controller mode the result is the controller's isCountingDown(). Otherwise it is false.
     */
    public boolean isBusy() {
        boolean lBusy = false;
        if (isControllerMode()) {
            lBusy = this.mShotController.isCountingDown();
        } else if (isActivityMode()) {
        }
        return lBusy;
    }

    /**
     * Defaults to true, so activity mode and mode 0 report ready. Controller mode uses
     * isFaceDetected().
     */
    public boolean isReady() {
        boolean lReady = true;
        if (isControllerMode()) {
            lReady = this.mShotController.isFaceDetected();
        } else if (isActivityMode()) {
        }
        return lReady;
    }

    /**
     * Controller mode returns isFrontCamera(), activity mode returns isPermissionGranted(), and
     * mode 0 returns false.
     */
    public boolean isPaused() {
        boolean lPaused = false;
        if (isControllerMode()) {
            lPaused = this.mShotController.isFrontCamera();
        } else if (isActivityMode()) {
            lPaused = this.mActivity.isPermissionGranted();
        }
        return lPaused;
    }

    /**
     * In controller mode the result is the controller's isFilterShowing(). Otherwise it is false.
     */
    public boolean isRecording() {
        boolean lRecoding = false;
        if (isControllerMode()) {
            lRecoding = this.mShotController.isFilterShowing();
        } else if (isActivityMode()) {
        }
        return lRecoding;
    }

    /**
     * Both modes take the intent from the hosting activity. In mode 0 the result is null.
     */
    public Intent getIntent() {
        if (isControllerMode()) {
            return this.mShotController.getHostActivity().getIntent();
        } else if (isActivityMode()) {
            return this.mActivity.getIntent();
        }
        return null;
    }
}
