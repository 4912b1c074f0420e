/*
 * Drives one android.hardware.Camera for the capture screens: GPUImage supplies a SurfaceTexture,
 * and its arrival through onSurfaceReady opens the camera and starts preview on it. Recording
 * unlocks the camera to a MediaRecorder writing one cache file per clip; each clip that stops
 * cleanly joins recordedPaths, and concatClips appends the rest onto the first on a worker thread
 * before reporting back on the UI thread. The busy, previewing, focusLocked, recordError and
 * captureFailed flags are shared between these paths and the camera callbacks. Opening, preview
 * start and stop, and recording start and stop are synchronized on the controller.
 */
package com.video.master.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.GPUImageListener;
import com.video.master.gpuimage.filter.TimedRenderFilter;
import com.video.master.utils.log.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the device camera for the camera screens: opens it, shows its preview through GPUImage on
 * the screen's GLSurfaceView, switches facing and flash, focuses on a tap, records clips with
 * MediaRecorder, takes photos and joins the clips. UI events go back through the
 * CameraDispatcher, photo and preview events to the CameraCallback, and the preview surface to
 * the camera listener. Where the device has no camera, opening fails and the screens stay on
 * their idle state (hasRecordError/isCaptureFailed tell it).
 */
public class CameraController implements GPUImageListener {
    private static final String TAG = "CameraController";
    /**
     * Values of flashMode; they map to the platform torch or off modes only in applyFlash.
     */
    public static final String FLASH_OFF = "flash_off";
    public static final String FLASH_TORCH = "flash_torch";

    /** A preview size of the camera, as the screens take it (LabeledItem, setCameraParams). */
    public static class PreviewSize extends CameraSettings.PreviewSize {
        public PreviewSize(int width, int height) {
            super(width, height);
        }
    }

    /** What the self-pose screen hears from the camera. */
    public interface CameraCallback {
        void onPhotoCaptured(Bitmap photo, String photoPath);

        void onPreviewStarted();

        void setCameraStatusNotifyTime();

        void setCameraCapture();

        void setCameraPreview();

        boolean isCapturing();
    }

    private final CameraDispatcher dispatcher;
    private final GLSurfaceView surfaceView;
    private final FocusOverlay focusOverlay;
    private final GPUImage gpuImage;
    /**
     * Clip files in recording order; only clips whose recorder stopped without error are added,
     * and concatClips uses the first as the join target.
     */
    private final List<String> recordedPaths = new ArrayList<>();
    /**
     * Null until openCamera succeeds and again after releaseCamera; openCamera's early return
     * relies on this.
     */
    private Camera camera;
    /**
     * 1 means front and anything else back when opening; it is mapped to a facing, not used as a
     * device index.
     */
    private int cameraId;
    /**
     * Set once GPUImage reports its surface; startPreview does nothing while it is null.
     */
    private SurfaceTexture surfaceTexture;
    private MediaRecorder recorder;
    private String recordingPath;
    private CameraCallback callback;
    private GPUImageListener cameraListener;
    private TimedRenderFilter clips;
    private String flashMode = FLASH_OFF;
    private boolean focusEnabled = true;
    private boolean focusLocked;
    /**
     * True while a clip records or a photo is in flight; it also locks the flash control.
     */
    private boolean busy;
    private boolean recordError;
    private boolean captureFailed;
    /**
     * Tracks whether camera.startPreview has run, so repeated startPreview or stopPreview calls do
     * nothing extra.
     */
    private boolean previewing;
    private boolean paused;
    /**
     * 1 selects photo mode for updateShotState; other values mean recording.
     */
    private int previewMode;
    private int filterIndex;
    private int oldFilterLevel;
    private float zoom;

    public CameraController(CameraDispatcher dispatcher, Bundle savedInstanceState, GLSurfaceView surfaceView,
                            FocusOverlay focusOverlay, int cameraId) {
        this.dispatcher = dispatcher;
        this.surfaceView = surfaceView;
        this.focusOverlay = focusOverlay;
        // A saved camera_id overrides the argument, so a recreated screen keeps the facing chosen
        // before; saveState writes that key.
        this.cameraId = savedInstanceState != null ? savedInstanceState.getInt("camera_id", cameraId) : cameraId;
        this.gpuImage = new GPUImage(surfaceView.getContext());
        // The controller listens to GPUImage itself so onSurfaceReady can start preview and pass
        // the surface on to cameraListener.
        gpuImage.setListener(this);
        gpuImage.setGLSurfaceView(surfaceView);
    }

    public CameraController(CameraDispatcher dispatcher, Bundle savedInstanceState, GLSurfaceView surfaceView, int cameraId) {
        this(dispatcher, savedInstanceState, surfaceView, null, cameraId);
    }

    public void setCallback(CameraCallback callback) {
        this.callback = callback;
    }

    public void setCameraListener(GPUImageListener listener) {
        this.cameraListener = listener;
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }

    public void setFocusEnabled(boolean enabled) {
        focusEnabled = enabled;
        if (focusOverlay != null) {
            focusOverlay.setFocusEnabled(enabled);
        }
    }

    private Context getContext() {
        return surfaceView.getContext();
    }

    // ---- the preview surface (GPUImage) ----

    @Override
    public void onSurfaceReady(SurfaceTexture texture) {
        // Stored before startPreview, which returns early while surfaceTexture is null.
        surfaceTexture = texture;
        if (cameraListener != null) {
            cameraListener.onPreviewReady(texture);
        }
        // Also opens the camera if needed, since startPreview calls openCamera first.
        startPreview();
    }

    /** The screens call this with null when the screen comes back on: the preview restarts. */
    public void surfaceCreated(SurfaceHolder holder) {
        // With a known surface, preview is cycled on it; without one, only the camera opens and
        // preview waits for onSurfaceReady.
        if (surfaceTexture != null) {
            stopPreview();
            startPreview();
        } else {
            openCamera();
        }
    }

    // ---- opening and preview ----

    /** Opens the camera of the current facing; false where there is none. */
    public synchronized boolean openCamera() {
        // An open camera counts as success, so repeated calls keep the current lens.
        if (camera != null) {
            return true;
        }
        try {
            // findCamera falls back to index 0 when no camera faces that way, so a device with
            // only a back camera opens that one even when front is asked.
            camera = Camera.open(findCamera(cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT
                    : Camera.CameraInfo.CAMERA_FACING_BACK));
        } catch (RuntimeException e) {
            // Camera.open throws RuntimeException when it cannot connect; that becomes the failed
            // state below.
            DebugLog.warn(TAG, "open camera failed: " + e.getMessage());
            camera = null;
        }
        if (camera == null) {
            // Both flags go up so photo and record screens each see the failure; recordError stays
            // set until resetRecordFiles.
            captureFailed = true;
            recordError = true;
            return false;
        }
        captureFailed = false;
        // The camera's current preview size sizes the GPUImage output and is announced as a label
        // such as 1280x720 with its PreviewSize.
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            gpuImage.setImageSize(size.width, size.height);
            PreviewSize previewSize = new PreviewSize(size.width, size.height);
            dispatcher.dispatchItem(new LabeledItem(size.width + "x" + size.height, previewSize));
            if (cameraListener != null) {
                cameraListener.onPreviewSize(size.width, size.height);
            }
        }
        // The chosen flash mode is reapplied to each newly opened camera.
        applyFlash();
        return true;
    }

    /**
     * Returns the first index with the wanted facing, or 0 if none matches, including when no
     * cameras are reported.
     */
    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    public synchronized void startPreview() {
        // Needs an open camera, a surface and no running preview; any missing piece just returns.
        if (!openCamera() || surfaceTexture == null || previewing) {
            return;
        }
        try {
            // setPreviewTexture throws IOException, hence the broad catch; on failure previewing
            // stays false and the callback is not told.
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            previewing = true;
            paused = false;
            if (callback != null) {
                callback.onPreviewStarted();
            }
        } catch (Exception e) {
            DebugLog.warn(TAG, "start preview failed: " + e.getMessage());
        }
    }

    public synchronized void stopPreview() {
        // previewing is cleared even without a camera, so a released camera never looks like it is
        // previewing.
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }

    public void pausePreview() {
        paused = true;
        stopPreview();
        // GLSurfaceView.onPause pauses the GL render thread along with the camera preview.
        surfaceView.onPause();
    }

    public void resumePreview() {
        // The GL view resumes first so a surface can be delivered again before preview restarts.
        surfaceView.onResume();
        paused = false;
        startPreview();
    }

    public void startCamera() {
        openCamera();
        startPreview();
    }

    public void pauseCamera() {
        pausePreview();
    }

    public void resumeCamera() {
        resumePreview();
    }

    public synchronized void stopCamera() {
        // A running clip is finished and kept before preview stops.
        stopRecordingInternal();
        stopPreview();
    }

    public synchronized void releaseCamera() {
        // stopCamera first, so the recorder is released and the camera relocked before the camera
        // itself is released.
        stopCamera();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void release() {
        releaseCamera();
        // Callbacks are dropped so no screen is referenced after release.
        callback = null;
        cameraListener = null;
    }

    // ---- facing, flash, focus and zoom ----

    public boolean isFrontCamera() {
        return cameraId == 1;
    }

    public boolean isBackCamera() {
        return cameraId == 0;
    }

    public void switchCameraFacing() {
        // Read before releaseCamera, which clears previewing.
        boolean wasPreviewing = previewing;
        // Release is needed because openCamera keeps an already-open camera; after it,
        // startPreview opens the lens for the new cameraId.
        releaseCamera();
        cameraId = cameraId == 1 ? 0 : 1;
        flashMode = FLASH_OFF;
        // Preview restarts if it was running or a surface exists; otherwise the next surface
        // starts it.
        if (wasPreviewing || surfaceTexture != null) {
            startPreview();
        }
    }

    public void switchCamera() {
        switchCameraFacing();
    }

    public String getFlashMode() {
        return flashMode;
    }

    /** Mode 0 is off, any other the torch. */
    public void setFlashMode(int mode) {
        // Example: 0 gives FLASH_OFF; 1 or 2 give FLASH_TORCH.
        flashMode = mode == 0 ? FLASH_OFF : FLASH_TORCH;
        applyFlash();
    }

    public void switchFlashMode() {
        // Anything but the torch turns into the torch, so a fresh controller goes from off to
        // torch on the first call.
        flashMode = FLASH_TORCH.equals(flashMode) ? FLASH_OFF : FLASH_TORCH;
        applyFlash();
    }

    public void toggleFlashMode() {
        switchFlashMode();
    }

    public boolean isFlashUnsupported() {
        if (camera == null) {
            return true;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        // Torch support is the only test; a camera with other flash modes but no torch counts as
        // unsupported.
        return modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean isFlashLocked() {
        return isFrontCamera() || busy;
    }

    private void applyFlash() {
        // Without torch support the parameters are left alone while flashMode keeps the chosen
        // value.
        if (camera == null || isFlashUnsupported()) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(FLASH_TORCH.equals(flashMode) ? Camera.Parameters.FLASH_MODE_TORCH
                : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /** Focuses at a view point; the focus symbol shows there while the camera focuses. */
    public void focusAt(int x, int y) {
        // A tap during a running focus is ignored; focusLocked stays set until the autofocus
        // callback or a failed autoFocus call clears it.
        if (!focusEnabled || focusLocked) {
            return;
        }
        // The symbol shows before the camera check, so it appears even with no camera open.
        if (focusOverlay != null) {
            focusOverlay.showFocus(x, y);
        }
        if (camera == null) {
            return;
        }
        // Set before autoFocus so a second tap arriving first is dropped.
        focusLocked = true;
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera c) {
                    // The callback clears the lock and turns the symbol into success or failure.
                    focusLocked = false;
                    if (focusOverlay != null) {
                        focusOverlay.setFocusResult(success);
                    }
                }
            });
        } catch (RuntimeException e) {
            // autoFocus throws RuntimeException if starting autofocus fails; the lock is cleared
            // so later taps work.
            focusLocked = false;
        }
    }

    public boolean isFocusLocked() {
        return focusLocked;
    }

    /** Zoom from 0 (none) to 1 (the camera's largest). */
    public void setZoomValue(float value) {
        // Clamped first, so the value is kept even with no camera.
        zoom = Math.max(0f, Math.min(1f, value));
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            // Scales to the camera's zoom steps: with getMaxZoom 30, a value of 0.5 gives step 15.
            parameters.setZoom(Math.round(zoom * parameters.getMaxZoom()));
            camera.setParameters(parameters);
        }
        // The screens get the clamped value whenever a camera is open, whether or not it supports
        // zoom.
        dispatcher.setZoom(zoom);
    }

    /** Flash, focus and mirroring as the super shot screen sets them before a segment. */
    public void applyCameraConfig(boolean resetFlash, boolean resetFocus, boolean lockFocus) {
        // Each flag acts alone; with both resetFocus and lockFocus the lock wins because it is
        // applied last.
        if (resetFlash) {
            setFlashMode(0);
        }
        if (resetFocus) {
            focusLocked = false;
        }
        if (lockFocus) {
            focusLocked = true;
        }
    }

    public boolean isCameraBusy() {
        return busy;
    }

    public boolean isBusy() {
        return busy;
    }

    // ---- filters ----

    public void setFilterIndex(int index) {
        filterIndex = index;
    }

    public void setFilter(int index) {
        setFilterIndex(index);
    }

    public void setOldFilterLevel(int level) {
        oldFilterLevel = level;
    }

    public void setOldFilter(int level) {
        setOldFilterLevel(level);
    }

    public void clearFilter() {
        filterIndex = 0;
        oldFilterLevel = 0;
    }

    /** The look the camera records with: a change between clips tells the screens to note it. */
    public int getCameraState() {
        // Packs both values in one int, e.g. filter 3 with level 2 gives 302; two states compare
        // equal only if both parts match while the level stays below 100.
        return filterIndex * 100 + oldFilterLevel;
    }

    /** The timed layers that the super shot screen draws over the preview. */
    public void bindClips(TimedRenderFilter clips) {
        this.clips = clips;
        // The same filter becomes the GPUImage filter, so its layers draw into the preview.
        gpuImage.setFilter(clips);
    }

    // ---- recording ----

    public int getCurrentClipCount() {
        return recordedPaths.size();
    }

    public int getRecordCount() {
        return recordedPaths.size();
    }

    public List<String> getRecordedPaths() {
        // A copy, so callers cannot change the clip list.
        return new ArrayList<>(recordedPaths);
    }

    public boolean hasRecordError() {
        return recordError;
    }

    public boolean isCaptureFailed() {
        return captureFailed;
    }

    /** Starts a clip into a new file of the cache folder. */
    public synchronized void startRecord() {
        // Only one clip at a time, and only with an open camera.
        if (recorder != null || !openCamera()) {
            return;
        }
        File dir = new File(getContext().getCacheDir(), "camera_clips");
        dir.mkdirs();
        // Each clip is named clip_ plus the current millisecond time.
        recordingPath = new File(dir, "clip_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        try {
            // MediaRecorder can only take the camera once it is unlocked; stopRecordingInternal
            // locks it again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // The MediaRecorder state order: sources, then profile, then output file, then
            // prepare, then start.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // The profile's camera index comes from findCamera, matching the lens openCamera
            // picked.
            recorder.setProfile(CamcorderProfile.get(findCamera(isFrontCamera()
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK),
                    CamcorderProfile.QUALITY_HIGH));
            recorder.setOutputFile(recordingPath);
            recorder.prepare();
            recorder.start();
            // busy is set only after start succeeds.
            busy = true;
        } catch (Exception e) {
            DebugLog.warn(TAG, "start record failed: " + e.getMessage());
            // On failure the flag is raised and any half-built recorder is torn down through the
            // same stop path.
            recordError = true;
            stopRecordingInternal();
        }
    }

    public void startRecording(boolean resetFlash, boolean refocus) {
        // refocus clears the focus lock before the clip starts.
        if (refocus) {
            focusLocked = false;
        }
        startRecord();
    }

    public void startShooting() {
        startRecord();
    }

    private synchronized void stopRecordingInternal() {
        // Nothing runs when no clip is recording, so repeated stops are no-ops.
        if (recorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop throws RuntimeException when no valid data was recorded, e.g. a
            // clip stopped right after starting; that file is deleted and not listed.
            recorder.stop();
            recordedPaths.add(recordingPath);
        } catch (RuntimeException e) {
            recordError = true;
            new File(recordingPath).delete();
        } finally {
            // Runs on both paths: the recorder is freed, busy cleared and the camera relocked so
            // preview can keep using it.
            recorder.release();
            recorder = null;
            busy = false;
            if (camera != null) {
                try {
                    camera.lock();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    /** Ends the running clip; the flags tell whether the look changed since the first clip. */
    public void pauseRecord(boolean timeOut, boolean filterChanged) {
        stopRecordingInternal();
    }

    /**
     * A press of the shutter: in photo mode (1, the self-pose camera) the screen takes the photo
     * (ShootView.startCapture); otherwise the running clip ends.
     */
    public void updateShotState(boolean timeOut, boolean shotChanged) {
        // Photo mode hands the press to the dispatcher instead of ending a clip.
        if (previewMode == 1) {
            dispatcher.startCapture();
            return;
        }
        pauseRecord(timeOut, shotChanged);
    }

    public void stopShot() {
        stopRecordingInternal();
    }

    public void stopShooting() {
        stopRecordingInternal();
    }

    public void stopRecording() {
        stopRecordingInternal();
    }

    /** Drops the last clip. */
    public void deleteRecord() {
        // Removes the newest clip and deletes its file; an empty list does nothing.
        if (!recordedPaths.isEmpty()) {
            new File(recordedPaths.remove(recordedPaths.size() - 1)).delete();
        }
    }

    public void resetRecordFiles() {
        // A running clip is stopped first, so it is listed and then deleted with the rest.
        stopRecordingInternal();
        for (String path : recordedPaths) {
            new File(path).delete();
        }
        recordedPaths.clear();
        // This is the only place recordError returns to false.
        recordError = false;
    }

    public void resetRecording() {
        resetRecordFiles();
    }

    /** Joins the clips into the first one and hands the file to the screen. */
    public void concatClips() {
        // Stops any running clip so it joins too.
        stopRecordingInternal();
        if (recordedPaths.isEmpty()) {
            return;
        }
        // A snapshot, so the worker thread never reads the list the UI thread changes.
        final List<String> paths = new ArrayList<>(recordedPaths);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The first clip is the target and the others are appended in order; with one clip
                // the loop does nothing and saved is true.
                String target = paths.get(0);
                boolean ok = true;
                for (int i = 1; i < paths.size(); i++) {
                    // The non-short-circuit &= still appends every clip but reports false if any
                    // append failed.
                    ok &= VideoUtils.appendVideoOrCopy(target, paths.get(i));
                }
                final boolean saved = ok;
                // The result goes back on the UI thread through the dispatcher.
                dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dispatcher.notifyFileSaved(target, saved);
                    }
                });
            }
        }, "concat-clips").start();
    }

    public void finishRecording() {
        concatClips();
    }

    // ---- photos ----

    /** Takes a photo and hands it to the callback with the file it was saved to. */
    public void restoreCapture() {
        // Clears the failure so the photo screen can retry, then restarts preview, which a taken
        // photo leaves stopped.
        captureFailed = false;
        startPreview();
    }

    public void cancelCapture() {
        busy = false;
        if (callback != null) {
            callback.setCameraPreview();
        }
    }

    public void takePhoto() {
        // Without a running preview no picture can be taken, so this counts as a capture failure.
        if (camera == null || !previewing) {
            captureFailed = true;
            return;
        }
        busy = true;
        if (callback != null) {
            callback.setCameraCapture();
        }
        // Only the JPEG callback is passed; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                busy = false;
                // The camera stops its preview after takePicture, so previewing is cleared to let
                // startPreview run again.
                previewing = false;
                File file = new File(getContext().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
                // The JPEG bytes go unchanged to the cache; on a write failure no bitmap is
                // decoded and the callback is not called.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (Exception e) {
                    captureFailed = true;
                    return;
                }
                Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (callback != null) {
                    callback.onPhotoCaptured(photo, file.getAbsolutePath());
                }
            }
        });
    }

    public void saveState(Bundle outState) {
        // Read back by the constructor under the same key.
        outState.putInt("camera_id", cameraId);
    }
}
